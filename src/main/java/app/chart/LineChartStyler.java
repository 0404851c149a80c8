package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;

import app.resources.StringRes;
import d.d.a.a.c.b_2;
import d.d.a.a.c.c_2;
import d.d.a.a.c.e_2;
import d.d.a.a.c.h_2;
import d.d.a.a.c.i_2;

/**
 * Applies the shared plain line chart look and returns the same chart instance.
 */
public final class LineChartStyler {
    public static final LineChartStylerCompanion instance = new LineChartStylerCompanion();

    public static final class LineChartStylerCompanion {
        private LineChartStylerCompanion() {
        }

        /**
         * The message parameter is not read; a null context keeps the chart default no-data text.
         */
        public LineChart style(LineChart mLineChart, Context mContext, String message) {
            Typeface tyFace = Typeface.createFromAsset(mContext != null ? mContext.getAssets() : null,
                    "Avenir-Roman.otf");
            mLineChart.setDrawGridBackground(false);
            c_2 description = new c_2();
            description.o("");
            mLineChart.setDescription(description);
            if (mContext != null) {
                mLineChart.setNoDataText(mContext.getString(StringRes.noDataText));
            }
            mLineChart.setHighlightPerTapEnabled(true);
            mLineChart.setHighlightPerDragEnabled(true);
            mLineChart.setTouchEnabled(true);
            mLineChart.setDragEnabled(true);
            mLineChart.setScaleEnabled(true);
            mLineChart.setScaleXEnabled(true);
            mLineChart.setScaleYEnabled(true);
            mLineChart.setPinchZoom(true);

            h_2 xAxis2 = mLineChart.getXAxis();

            xAxis2.g(true);
            xAxis2.Q(false);
            xAxis2.S(h_2.a.BOTTOM);
            xAxis2.G(0.75f);
            xAxis2.j(tyFace);
            // The 45 setting here is the only x-axis difference from the other line and bar
            // stylers.
            xAxis2.R(45f);
            xAxis2.J(false);
            xAxis2.I(false);

            i_2 leftAxis2 = mLineChart.getAxisLeft();
            leftAxis2.H(0f);
            leftAxis2.g(false);
            leftAxis2.K(false);
            leftAxis2.G(0f);
            leftAxis2.j(tyFace);
            // Unlike the bar styler, this left-axis flag is false.
            leftAxis2.I(false);


            b_2 rightAxis2 = mLineChart.getAxisRight();
            rightAxis2.g(false);


            e_2 l2 = mLineChart.getLegend();
            l2.N(e_2.f_2.BOTTOM);
            l2.M(e_2.d_2.LEFT);
            l2.J(e_2.c_2.CIRCLE);
            l2.L(5f);
            l2.j(tyFace);
            l2.K(9f);
            l2.i(11f);
            // Legend spacing here is 20 for both values, wider than the 4 used by the bar and
            // smooth line stylers.
            l2.P(20f);
            l2.Q(20f);
            l2.h(ThemeColors.instance.getTextColor(mContext));
            return mLineChart;
        }
    }
}
