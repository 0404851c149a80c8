package app.chart.style;

import android.content.Context;
import android.graphics.Typeface;

import app.chart.ThemeColors;

import d.d.a.a.d.o;
import d.d.a.a.d.p;
import d.d.a.a.e.e_2;

// Wraps a data set and styles its value labels.
public final class ValueStyles {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        /**
         * Returns a new wrapper around set; the label text color comes from the theme background
         * for the given context, at size 11.
         */
        public final o create(Context context, p set) {

            Typeface typeFace = Typeface.SANS_SERIF;
            o styledDataSet = new o(set);

            styledDataSet.t(new e_2());
            styledDataSet.v(11.0F);
            styledDataSet.u(ThemeColors.instance.bgColor(context));
            styledDataSet.w(typeFace);

            return styledDataSet;
        }
    }

}
