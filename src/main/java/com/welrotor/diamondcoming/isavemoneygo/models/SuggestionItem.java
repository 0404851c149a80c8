/*
 * Pairs a name with a list of strings that starts empty.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import java.util.ArrayList;

public final class SuggestionItem {

    public ArrayList<String> items = new ArrayList<>();

    public String name;
}
