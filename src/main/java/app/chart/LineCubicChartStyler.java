package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;

import app.resources.StringRes;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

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
            ComponentBase description = lineCubicChart.getDescription();
            description.setEnabled(false);
            // With a null context the no-data text is set to null rather than the resource string.
            lineCubicChart.setNoDataText(mContext != null ? mContext.getString(StringRes.noDataText) : null);
            lineCubicChart.setTouchEnabled(true);
            lineCubicChart.setDragEnabled(true);
            lineCubicChart.setScaleEnabled(true);
            lineCubicChart.setPinchZoom(true);
            lineCubicChart.setDrawGridBackground(false);

            XAxis xAxis2 = lineCubicChart.getXAxis();
            xAxis2.setEnabled(true);
            xAxis2.setAvoidFirstLastClipping(false);
            xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis2.setAxisLineWidth(0.75f);
            xAxis2.setTypeface(tyFace);
            xAxis2.setDrawAxisLine(false);
            xAxis2.setDrawGridLines(false);

            lineCubicChart.getAxisRight().setEnabled(false);

            ComponentBase leftAxis2 = lineCubicChart.getAxisLeft();
            leftAxis2.setEnabled(false);

            Legend l2 = lineCubicChart.getLegend();
            l2.setEnabled(true);
            l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l2.setForm(Legend.LegendForm.CIRCLE);
            l2.setFormSize(5f);
            l2.setTextSize(12f);
            l2.setFormToTextSpace(5f);
            l2.setXEntrySpace((float) 4);
            l2.setTypeface(tyFace);
            // Calls getTextColor even when mContext is null, which on API 29 and above builds
            // preferences from that context.
            l2.setTextColor(ThemeColors.instance.getTextColor(mContext));
            // Runs with 2000 for both arguments, after all styling is applied.
            lineCubicChart.animateXY(2000, 2000);
            return lineCubicChart;
        }
    }
}
