/*
 * Generic callback for a list of read items, or an ISAError.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import java.util.ArrayList;

public interface OnListOfEntryRead<T> {
    void onRead(ArrayList<T> dataList);
    void onError(ISAError error);
}
