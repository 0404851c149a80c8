/*
 * Callback through which a list of TrashObject entries reaches an implementer.
 */
package com.welrotor.diamondcoming.isavemoneygo.trash;

import com.welrotor.diamondcoming.isavemoneygo.domaines.TrashObject;

import java.util.ArrayList;

public interface TrashListener {
    void onChanges(ArrayList<TrashObject> trashObjects);
}
