package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.PieChart;

import app.resources.StringRes;
import d.d.a.a.c.c_2;
import d.d.a.a.c.e_2;

/**
 * Applies the shared pie chart look and returns the same chart instance.
 */
public final class PieChartStyler {
    public static final PieChartStylerCompanion instance = new PieChartStylerCompanion();

    public static final class PieChartStylerCompanion {
        private PieChartStylerCompanion() {
        }

        public PieChart style(PieChart mPieChartLabels, Context mContext) {
            Typeface tyFace = Typeface.createFromAsset(mContext != null ? mContext.getAssets() : null,
                    "Avenir-Roman.otf");
            mPieChartLabels.setNoDataText(mContext != null ? mContext.getString(StringRes.noDataText) : null);
            c_2 description = new c_2();
            description.o("");
            mPieChartLabels.setDescription(description);
            mPieChartLabels.setUsePercentValues(true);
            // Offsets and friction are set again further down with identical values, so changing
            // only one copy has no effect.
            mPieChartLabels.v(5f, 10f, 5f, 5f);
            mPieChartLabels.setDragDecelerationFrictionCoef(0.95f);
            mPieChartLabels.setCenterTextTypeface(tyFace);
            mPieChartLabels.setDrawHoleEnabled(true);
            // Hole and ring use the theme background so the centre blends with the screen in both
            // modes.
            mPieChartLabels.setHoleColor(ThemeColors.instance.getBackgroundColor(mContext));
            mPieChartLabels.setDrawEntryLabels(false);
            // Superseded by the 61f radius set below, the later call is the one that sticks.
            mPieChartLabels.setTransparentCircleRadius(60f);
            mPieChartLabels.setTransparentCircleColor(ThemeColors.instance.getBackgroundColor(mContext));
            mPieChartLabels.setTransparentCircleAlpha(12);
            mPieChartLabels.setCenterTextColor(ThemeColors.instance.getTextColor(mContext));
            // A hole radius of 45 stays inside the 61 transparent ring, leaving a visible ring
            // band.
            mPieChartLabels.setHoleRadius(45f);
            mPieChartLabels.setTransparentCircleRadius(61f);
            mPieChartLabels.setDrawCenterText(true);
            mPieChartLabels.setRotationAngle(0f);
            mPieChartLabels.setRotationEnabled(true);
            // Called with 1400 once the look is configured.
            mPieChartLabels.g(1400);

            mPieChartLabels.setUsePercentValues(true);
            mPieChartLabels.v(5f, 10f, 5f, 5f);
            mPieChartLabels.setDragDecelerationFrictionCoef(0.95f);
            mPieChartLabels.setCenterTextTypeface(tyFace);

            e_2 l2 = mPieChartLabels.getLegend();
            // Legend spacing uses 7 in each of these three settings.
            l2.P(7f);
            l2.Q(7f);
            l2.k(7f);

            l2.J(e_2.c_2.CIRCLE);
            l2.M(e_2.d_2.CENTER);
            l2.N(e_2.f_2.BOTTOM);
            l2.O(true);
            l2.h(ThemeColors.instance.getTextColor(mContext));

            return mPieChartLabels;
        }
    }
}
