/*
 * A stateless Companion singleton holds the factory, so callers go through
 * BarDataSetStyles.Companion.create, and each call builds a new BarDataSet from the given entries
 * and legend.
 */
package app.chart.style;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

// Builds a single-colored bar data set without value labels.
public final class BarDataSetStyles {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        public final BarDataSet create(int color, ArrayList<BarEntry> data, String legend) {
            BarDataSet set = new BarDataSet(data, legend);
            // Labels are switched off first, then one color is applied to every bar in the set.
            set.setDrawValues(false);
            set.setColor(color);
            return set;
        }
    }
}
