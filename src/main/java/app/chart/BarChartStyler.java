package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.BarChart;

import app.resources.StringRes;
import d.d.a.a.c.b_2;
import d.d.a.a.c.c_2;
import d.d.a.a.c.e_2;
import d.d.a.a.c.h_2;
import d.d.a.a.c.i_2;

/**
 * Applies the shared bar chart look and returns the same chart it was given.
 */
public final class BarChartStyler {
    public static final BarChartStylerCompanion instance = new BarChartStylerCompanion();

    public static final class BarChartStylerCompanion {
        private BarChartStylerCompanion() {
        }

        /**
         * The message parameter is never read here; mContext must be non-null because it is
         * dereferenced for assets and strings.
         */
        public BarChart style(BarChart barChart, Context mContext, String message) {
            Typeface tyFace = Typeface.createFromAsset(mContext.getAssets(), "Avenir-Roman.otf");
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(false);
            // An empty description text suppresses the corner label.
            c_2 description = new c_2();
            description.o("");
            barChart.setDescription(description);
            barChart.setNoDataText(mContext.getString(StringRes.noDataText));
            barChart.setPinchZoom(true);
            barChart.setDrawGridBackground(false);

            h_2 xAxis2 = barChart.getXAxis();
            xAxis2.g(true);
            xAxis2.Q(false);
            xAxis2.S(h_2.a.BOTTOM);
            xAxis2.G(0.75f);
            xAxis2.j(tyFace);
            xAxis2.I(false);
            xAxis2.J(false);

            i_2 leftAxis2 = barChart.getAxisLeft();
            leftAxis2.H(0f);
            leftAxis2.K(false);
            leftAxis2.G(0f);
            leftAxis2.j(tyFace);
            leftAxis2.I(true);
            leftAxis2.g(false);


            b_2 rightAxis2 = barChart.getAxisRight();
            rightAxis2.g(false);


            e_2 l2 = barChart.getLegend();
            l2.N(e_2.f_2.BOTTOM);
            l2.M(e_2.d_2.LEFT);
            l2.J(e_2.c_2.CIRCLE);
            l2.L(10f);
            l2.j(tyFace);
            l2.K(9f);
            l2.i(11f);
            l2.P((float) 4);
            l2.Q(20f);
            // The legend text follows the night mode text colour so it stays readable on the
            // themed background.
            l2.h(ThemeColors.instance.getTextColor(mContext));
            return barChart;
        }
    }
}
