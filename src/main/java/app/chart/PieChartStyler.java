/*
 * Styles an MPAndroidChart pie chart as a donut: values shown as percentages, no labels drawn on
 * the slices, a hole and translucent ring painted in the theme background colour, centre text in
 * the theme text colour, free rotation from zero degrees, and a centred word-wrapped circle legend
 * at the bottom. ThemeColors is consulted four times per call, each reading the night-mode
 * preference. It starts a 1.4 second vertical animation and returns the same chart.
 */
package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.PieChart;

import app.resources.StringRes;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

public final class PieChartStyler {
    public static final PieChartStylerCompanion instance = new PieChartStylerCompanion();

    public static final class PieChartStylerCompanion {
        private PieChartStylerCompanion() {
        }

        public PieChart style(PieChart mPieChartLabels, Context mContext) {
            Typeface tyFace = Typeface.createFromAsset(mContext != null ? mContext.getAssets() : null,
                    "Avenir-Roman.otf");
            mPieChartLabels.setNoDataText(mContext != null ? mContext.getString(StringRes.noDataText) : null);
            Description description = new Description();
            description.setText("");
            mPieChartLabels.setDescription(description);
            // With percent values on, each slice shows its share of the total rather than its raw
            // amount.
            mPieChartLabels.setUsePercentValues(true);
            mPieChartLabels.setExtraOffsets(5f, 10f, 5f, 5f);
            mPieChartLabels.setDragDecelerationFrictionCoef(0.95f);
            mPieChartLabels.setCenterTextTypeface(tyFace);
            mPieChartLabels.setDrawHoleEnabled(true);
            mPieChartLabels.setHoleColor(ThemeColors.instance.getBackgroundColor(mContext));
            mPieChartLabels.setDrawEntryLabels(false);
            mPieChartLabels.setTransparentCircleRadius(60f);
            mPieChartLabels.setTransparentCircleColor(ThemeColors.instance.getBackgroundColor(mContext));
            // An alpha of 12 out of 255 leaves the ring only faintly visible over the slices.
            mPieChartLabels.setTransparentCircleAlpha(12);
            mPieChartLabels.setCenterTextColor(ThemeColors.instance.getTextColor(mContext));
            // The hole covers 45 percent of the radius and the ring set just below reaches 61
            // percent, leaving a translucent band 16 percent wide around the hole.
            mPieChartLabels.setHoleRadius(45f);
            mPieChartLabels.setTransparentCircleRadius(61f);
            mPieChartLabels.setDrawCenterText(true);
            mPieChartLabels.setRotationAngle(0f);
            mPieChartLabels.setRotationEnabled(true);
            mPieChartLabels.animateY(1400);

            mPieChartLabels.setUsePercentValues(true);
            mPieChartLabels.setExtraOffsets(5f, 10f, 5f, 5f);
            mPieChartLabels.setDragDecelerationFrictionCoef(0.95f);
            mPieChartLabels.setCenterTextTypeface(tyFace);

            Legend legend = mPieChartLabels.getLegend();
            legend.setXEntrySpace(7f);
            legend.setYEntrySpace(7f);
            legend.setXOffset(7f);

            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setWordWrapEnabled(true);
            legend.setTextColor(ThemeColors.instance.getTextColor(mContext));

            return mPieChartLabels;
        }
    }
}
