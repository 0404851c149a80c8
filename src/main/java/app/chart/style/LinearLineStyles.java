package app.chart.style;

import d.d.a.a.d.j_2;
import d.d.a.a.d.l;

import java.util.ArrayList;

// Builds a plain line data set colored by its index in colorsList.
public final class LinearLineStyles {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        /**
         * index must be a valid position in colorsList, or ArrayIndexOutOfBoundsException is
         * thrown; line, circle and fill all take that one color.
         */
        public final l create(int index, ArrayList<j_2> data, int[] colorsList, String legend) {

            l lineDataSet = new l(data, legend);

            lineDataSet.L0(colorsList[index]);
            lineDataSet.b1(colorsList[index]);
            lineDataSet.Z0(2.0F);
            lineDataSet.c1(3.0F);
            lineDataSet.x(9.0F);
            lineDataSet.W0(false);
            lineDataSet.f1(false);
            lineDataSet.X0(90);
            lineDataSet.Y0(colorsList[index]);
            lineDataSet.N0(false);
            lineDataSet.e1(false);

            return lineDataSet;
        }
    }

}
