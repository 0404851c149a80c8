/*
 * Holds a search text and its update time, which defaults to the creation moment in epoch
 * milliseconds.
 */
package com.welrotor.diamondcoming.isavemoneygo.search.searchfunctions

import java.util.Date

data class MySearches(
    var searchText: String,
    var updatedOn: Long = Date().time
)
