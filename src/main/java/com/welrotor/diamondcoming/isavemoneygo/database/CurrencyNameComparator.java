/*
 * Orders currency sets by name. Each element is cast to CurrencySet, and Kotlin's compareValues
 * puts a null name before any non-null one.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import com.welrotor.diamondcoming.isavemoneygo.domaines.CurrencySet;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Orders currency sets by name.
public final class CurrencyNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((CurrencySet)first).name, ((CurrencySet)second).name);
    }
}
