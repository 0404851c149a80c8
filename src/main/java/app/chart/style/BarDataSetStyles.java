package app.chart.style;

import d.d.a.a.d.b_2;
import d.d.a.a.d.c_2;

import java.util.ArrayList;

// Builds a single-colored bar data set without value labels.
public final class BarDataSetStyles {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        /**
         * Callers pass a color int and entries; the set has no value labels and the single color
         * applies to all bars.
         */
        public final b_2 create(int color, ArrayList<c_2> data, String legend) {
            b_2 set = new b_2(data, legend);
            set.N0(false);
            set.L0(color);
            return set;
        }
    }
}
