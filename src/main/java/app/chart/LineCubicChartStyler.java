/*
 * Styles an MPAndroidChart line chart: the built-in description is switched off, touch, drag,
 * scaling and pinch zoom are on, x labels sit at the bottom without axis or grid lines, both
 * y-axes are hidden, and a small-circle legend sits bottom left in the night-mode-aware text
 * colour. It ends by starting an entry animation and returns the same chart.
 */
package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;

import app.resources.StringRes;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

public final class LineCubicChartStyler {
    public static final LineCubicChartStylerCompanion instance = new LineCubicChartStylerCompanion();

    public static final class LineCubicChartStylerCompanion {
        private LineCubicChartStylerCompanion() {
        }

        public LineChart style(LineChart lineCubicChart, Context mContext) {
            Typeface tyFace = Typeface.createFromAsset(mContext != null ? mContext.getAssets() : null,
                    "Avenir-Roman.otf");
            ComponentBase description = lineCubicChart.getDescription();
            // The existing description is disabled here rather than replaced with an empty one.
            description.setEnabled(false);
            lineCubicChart.setNoDataText(mContext != null ? mContext.getString(StringRes.noDataText) : null);
            lineCubicChart.setTouchEnabled(true);
            lineCubicChart.setDragEnabled(true);
            lineCubicChart.setScaleEnabled(true);
            lineCubicChart.setPinchZoom(true);
            lineCubicChart.setDrawGridBackground(false);

            XAxis xAxis = lineCubicChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAxisLineWidth(0.75f);
            xAxis.setTypeface(tyFace);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);

            lineCubicChart.getAxisRight().setEnabled(false);

            ComponentBase leftAxis = lineCubicChart.getAxisLeft();
            leftAxis.setEnabled(false);

            Legend legend = lineCubicChart.getLegend();
            legend.setEnabled(true);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setFormSize(5f);
            legend.setTextSize(12f);
            legend.setFormToTextSpace(5f);
            legend.setXEntrySpace(4f);
            legend.setTypeface(tyFace);
            legend.setTextColor(ThemeColors.instance.getTextColor(mContext));
            // Both axes animate over 2000 ms each, so the chart draws in from empty and shows its
            // full data after two seconds.
            lineCubicChart.animateXY(2000, 2000);
            return lineCubicChart;
        }
    }
}
