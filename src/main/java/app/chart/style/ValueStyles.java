package app.chart.style;

import android.content.Context;
import android.graphics.Typeface;

import app.chart.ThemeColors;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

// Wraps a data set and styles its value labels.
public final class ValueStyles {

    public static final Companion Companion = new Companion();
    // Same object under the name Kotlin callers use (a Kotlin caller resolves "Companion" to the nested class).
    public static final Companion instance = Companion;

    public static final class Companion {

        private Companion() {}

        /**
         * Returns a new wrapper around set; the label text color comes from the theme background
         * for the given context, at size 11.
         */
        public final PieData create(Context context, PieDataSet set) {

            Typeface typeFace = Typeface.SANS_SERIF;
            PieData styledDataSet = new PieData(set);

            styledDataSet.setValueFormatter(new PercentFormatter());
            styledDataSet.setValueTextSize(11.0F);
            styledDataSet.setValueTextColor(ThemeColors.instance.getBackgroundColor(context));
            styledDataSet.setValueTypeface(typeFace);

            return styledDataSet;
        }
    }

}
