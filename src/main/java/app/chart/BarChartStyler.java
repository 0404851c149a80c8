/*
 * Gives an MPAndroidChart bar chart one fixed look: a bundled font, bottom x-axis labels without
 * axis or grid lines, both y-axes hidden with the left one floored at zero, and a bottom-left
 * circle legend whose text colour follows the night-mode setting through ThemeColors. It changes
 * the chart passed in and returns that same instance.
 */
package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.BarChart;

import app.resources.StringRes;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public final class BarChartStyler {
    public static final BarChartStylerCompanion instance = new BarChartStylerCompanion();

    public static final class BarChartStylerCompanion {
        private BarChartStylerCompanion() {
        }

        public BarChart style(BarChart barChart, Context mContext, String message) {
            // The font is loaded from assets again on every call, and the context must be non-null
            // here because getAssets is called on it directly.
            Typeface tyFace = Typeface.createFromAsset(mContext.getAssets(), "Avenir-Roman.otf");
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(false);
            Description description = new Description();
            description.setText("");
            barChart.setDescription(description);
            barChart.setNoDataText(mContext.getString(StringRes.noDataText));
            barChart.setPinchZoom(true);
            barChart.setDrawGridBackground(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAxisLineWidth(0.75f);
            xAxis.setTypeface(tyFace);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);

            YAxis leftAxis = barChart.getAxisLeft();
            // Pinning the minimum at zero makes bars rise from zero instead of from a minimum
            // fitted to the data.
            leftAxis.setAxisMinimum(0f);
            leftAxis.setDrawLabels(false);
            leftAxis.setAxisLineWidth(0f);
            leftAxis.setTypeface(tyFace);
            leftAxis.setDrawAxisLine(true);
            // Turning the axis off hides it, so the label, line-width and font settings above only
            // show if it is enabled again.
            leftAxis.setEnabled(false);


            ComponentBase rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);


            Legend legend = barChart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setFormToTextSpace(10f);
            legend.setTypeface(tyFace);
            legend.setFormSize(9f);
            legend.setTextSize(11f);
            legend.setXEntrySpace(4f);
            legend.setYEntrySpace(20f);
            // The colour is read from the night-mode preference on each call, so styling again
            // after a theme change picks up the new colour.
            legend.setTextColor(ThemeColors.instance.getTextColor(mContext));
            return barChart;
        }
    }
}
