package app.chart.style;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

// Builds a filled cubic-bezier line data set colored by its index in colorsList.
public final class CubicLineStyles {

    public static final Companion Companion = new Companion();
    // Same object under the name Kotlin callers use (a Kotlin caller resolves "Companion" to the nested class).
    public static final Companion instance = Companion;

    public static final class Companion {

        private Companion() {}

        /**
         * index must be a valid position in colorsList, or the lookup throws
         * ArrayIndexOutOfBoundsException; the same color is used for line and fill.
         */
        public final LineDataSet create(int index, ArrayList<Entry> data, int[] colorsList, String legend) {

            LineDataSet lineDataSet = new LineDataSet(data, legend);

            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setCubicIntensity(0.2F);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setLineWidth(1.8F);
            lineDataSet.setCircleRadius(4.0F);
            lineDataSet.setValueTextSize(9.0F);
            lineDataSet.setCircleColor(Color.WHITE);
            // This color is fixed for every series, while line and fill colors follow the index.
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            lineDataSet.setColor(colorsList[index]);
            lineDataSet.setFillColor(colorsList[index]);
            lineDataSet.setFillAlpha(50);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);

            return lineDataSet;
        }
    }
}
