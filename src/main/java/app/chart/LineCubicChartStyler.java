package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;

import app.resources.StringRes;
import d.d.a.a.c.b_2;
import d.d.a.a.c.e_2;
import d.d.a.a.c.h_2;

/**
 * Applies the shared smooth line chart look and returns the same chart instance.
 */
public final class LineCubicChartStyler {
    public static final LineCubicChartStylerCompanion instance = new LineCubicChartStylerCompanion();

    public static final class LineCubicChartStylerCompanion {
        private LineCubicChartStylerCompanion() {
        }

        public LineChart style(LineChart lineCubicChart, Context mContext) {
            // A null context passes null assets to createFromAsset; only the no-data text lookup
            // is guarded.
            Typeface tyFace = Typeface.createFromAsset(mContext != null ? mContext.getAssets() : null,
                    "Avenir-Roman.otf");
            b_2 description = lineCubicChart.getDescription();
            description.g(false);
            // With a null context the no-data text is set to null rather than the resource string.
            lineCubicChart.setNoDataText(mContext != null ? mContext.getString(StringRes.noDataText) : null);
            lineCubicChart.setTouchEnabled(true);
            lineCubicChart.setDragEnabled(true);
            lineCubicChart.setScaleEnabled(true);
            lineCubicChart.setPinchZoom(true);
            lineCubicChart.setDrawGridBackground(false);

            h_2 xAxis2 = lineCubicChart.getXAxis();
            xAxis2.g(true);
            xAxis2.Q(false);
            xAxis2.S(h_2.a.BOTTOM);
            xAxis2.G(0.75f);
            xAxis2.j(tyFace);
            xAxis2.I(false);
            xAxis2.J(false);

            lineCubicChart.getAxisRight().g(false);

            b_2 leftAxis2 = lineCubicChart.getAxisLeft();
            leftAxis2.g(false);

            e_2 l2 = lineCubicChart.getLegend();
            l2.g(true);
            l2.M(e_2.d_2.LEFT);
            l2.N(e_2.f_2.BOTTOM);
            l2.J(e_2.c_2.CIRCLE);
            l2.K(5f);
            l2.i(12f);
            l2.L(5f);
            l2.P((float) 4);
            l2.j(tyFace);
            // Calls getTextColor even when mContext is null, which on API 29 and above builds
            // preferences from that context.
            l2.h(ThemeColors.instance.getTextColor(mContext));
            // Runs with 2000 for both arguments, after all styling is applied.
            lineCubicChart.f(2000, 2000);
            return lineCubicChart;
        }
    }
}
