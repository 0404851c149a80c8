/*
 * Pairs a display label with a value string, both fixed after construction, and provides a lookup
 * that finds an option's position in a list by its label.
 */
package app.filter.model;

import java.util.ArrayList;
import java.util.Objects;

public final class FilterOption {

    public static final Companion Companion = new Companion();

    private String label;
    private String value;

    public FilterOption(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    public final String getLabel() {
        return label;
    }

    public static final class Companion {

        private Companion() {}

        /**
         * Returns the first match, using Objects.equals so a null label matches a null label; for
         * example, label B in [A, B, B] gives 1, and an empty list gives -1.
         */
        public final int indexOf(String label, ArrayList<FilterOption> fromList) {
            for (int index = 0; index < fromList.size(); index++) {
                if (Objects.equals(fromList.get(index).getLabel(), label)) {
                    return index;
                }
            }
            return -1;
        }
    }
}
