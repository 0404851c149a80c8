package app.chart.style;

import android.graphics.Color;

import d.d.a.a.d.j_2;
import d.d.a.a.d.l;

import java.util.ArrayList;

// Builds a filled cubic-bezier line data set colored by its index in colorsList.
public final class CubicLineStyles {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        /**
         * index must be a valid position in colorsList, or the lookup throws
         * ArrayIndexOutOfBoundsException; the same color is used for line and fill.
         */
        public final l create(int index, ArrayList<j_2> data, int[] colorsList, String legend) {

            l lineDataSet = new l(data, legend);

            lineDataSet.g1(l.a.CUBIC_BEZIER);
            lineDataSet.d1(0.2F);
            lineDataSet.W0(true);
            lineDataSet.f1(false);
            lineDataSet.Z0(1.8F);
            lineDataSet.c1(4.0F);
            lineDataSet.x(9.0F);
            lineDataSet.b1(Color.WHITE);
            // This color is fixed for every series, while line and fill colors follow the index.
            lineDataSet.U0(Color.rgb(244, 117, 117));
            lineDataSet.L0(colorsList[index]);
            lineDataSet.Y0(colorsList[index]);
            lineDataSet.X0(50);
            lineDataSet.e1(false);
            lineDataSet.N0(false);
            lineDataSet.V0(false);

            return lineDataSet;
        }
    }
}
