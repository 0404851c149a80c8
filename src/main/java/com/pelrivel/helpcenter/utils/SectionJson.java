/*
 * Converts a list of subsections to a JSON string and back with Gson. Each call builds its own
 * Gson instance, so the two methods share no state.
 */
package com.pelrivel.helpcenter.utils;

import com.pelrivel.helpcenter.model.Subsection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SectionJson {
    public static String toJson(ArrayList<Subsection> subsections) {
        Gson gson = new Gson();
        return gson.toJson(subsections);
    }

    public static ArrayList<Subsection> fromJson(String jsonSubsections) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type that ArrayList.class would erase, so Gson
        // builds Subsection objects instead of plain maps.
        Type type = new TypeToken<ArrayList<Subsection>>() {}.getType();
        ArrayList<Subsection> subsectionList = gson.fromJson(jsonSubsections, type);
        return subsectionList;
    }
}
