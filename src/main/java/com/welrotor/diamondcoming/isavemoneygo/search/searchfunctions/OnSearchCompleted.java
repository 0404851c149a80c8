/*
 * Receives search results as a list, or an error code.
 */
package com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions;

import java.util.ArrayList;

public interface OnSearchCompleted {
    void searchResult(ArrayList<SearchItem> result);

    void error(int errorCode);
}
