package app.chart.style;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

// Builds a plain line data set colored by its index in colorsList.
public final class LinearLineStyles {

    public static final Companion Companion = new Companion();
    // Same object under the name Kotlin callers use (a Kotlin caller resolves "Companion" to the nested class).
    public static final Companion instance = Companion;

    public static final class Companion {

        private Companion() {}

        /**
         * index must be a valid position in colorsList, or ArrayIndexOutOfBoundsException is
         * thrown; line, circle and fill all take that one color.
         */
        public final LineDataSet create(int index, ArrayList<Entry> data, int[] colorsList, String legend) {

            LineDataSet lineDataSet = new LineDataSet(data, legend);

            lineDataSet.setColor(colorsList[index]);
            lineDataSet.setCircleColor(colorsList[index]);
            lineDataSet.setLineWidth(2.0F);
            lineDataSet.setCircleRadius(3.0F);
            lineDataSet.setValueTextSize(9.0F);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setFillAlpha(90);
            lineDataSet.setFillColor(colorsList[index]);
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawCircleHole(false);

            return lineDataSet;
        }
    }

}
