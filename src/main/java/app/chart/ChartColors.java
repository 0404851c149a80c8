/*
 * Turns the chart colour string array resource into packed colour ints, one per entry and in the
 * same order.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import app.resources.ArrayRes;

public final class ChartColors {
    public static final ChartColorsCompanion instance = new ChartColorsCompanion();

    public static final class ChartColorsCompanion {
        private ChartColorsCompanion() {
        }

        public int[] loadChartColors(Context mContext) {
            String[] hexColors = mContext.getResources().getStringArray(ArrayRes.chartColors);

            int numColors = hexColors.length;
            int[] colors = new int[numColors];
            for (int i = 0; i < numColors; i++) {
                // Color.parseColor throws IllegalArgumentException on an entry it cannot parse, so
                // one bad entry fails the whole load.
                colors[i] = Color.parseColor(hexColors[i]);
            }
            return colors;
        }
    }
}
