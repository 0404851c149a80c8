/*
 * Pairs a column number with its header text. Its lookups give the position of the first header in
 * a list that matches a number or an exact text value, or -1 when none matches. The lookups sit in
 * the nested HeaderFinder, reached through the static Companion instance because its constructors
 * are not otherwise reachable. Each Intrinsics check throws NullPointerException when a non-null
 * parameter receives null.
 */
package com.pelrivel.featuresmodule.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class ColumnHeader {
    public static final HeaderFinder Companion = new HeaderFinder(null);
    private int number;
    private String value;

    public ColumnHeader(int number, String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.number = number;
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public final int getNumber() {
        return this.number;
    }

    public static final class HeaderFinder {
        private HeaderFinder() {
        }

        /**
         * The marker argument is ignored; this constructor exists so Companion can be built from
         * outside the private no-argument constructor.
         */
        public /* synthetic */ HeaderFinder(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a list position, not a column number. Example: for [(3, "Date"), (5, "Amount")],
         * indexOfNumber(5) returns 1 and indexOfNumber(4) returns -1.
         */
        public final int indexOfNumber(int number, ArrayList<ColumnHeader> fromList) {
            Intrinsics.checkNotNullParameter(fromList, "fromList");
            Iterator it = fromList.iterator();
            int i = 0;
            while (it.hasNext()) {
                if (((ColumnHeader) it.next()).getNumber() == number) {
                    return i;
                }
                i++;
            }
            return -1;
        }

        public final int indexOfValue(String num, ArrayList<ColumnHeader> fromList) {
            Intrinsics.checkNotNullParameter(num, "num");
            Intrinsics.checkNotNullParameter(fromList, "fromList");
            Iterator it = fromList.iterator();
            int i = 0;
            while (it.hasNext()) {
                // areEqual is a null-tolerant equals, so matching is exact and case-sensitive:
                // "date" does not match "Date".
                if (Intrinsics.areEqual(((ColumnHeader) it.next()).getValue(), num)) {
                    return i;
                }
                i++;
            }
            return -1;
        }
    }
}
