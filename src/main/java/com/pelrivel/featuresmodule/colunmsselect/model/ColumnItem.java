/*
 * Immutable key, label and extra text; toString returns only the label, so anything that renders
 * the item through toString shows just the label.
 */
package com.pelrivel.featuresmodule.colunmsselect.model;

public class ColumnItem {
    public final String key;
    public final String label;
    public final String extra;

    public ColumnItem(String key, String label, String extra) {
        this.key = key;
        this.label = label;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return label;
    }

}
