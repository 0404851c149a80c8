/*
 * Captures the generic List of MySearches type so Gson can decode elements.
 */
package com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class MySearchesListType extends TypeToken<List<? extends MySearches>> {
    MySearchesListType() {
    }
}
