package app.chart;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.LineChart;

import app.resources.StringRes;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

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
            Description description = new Description();
            description.setText("");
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

            XAxis xAxis2 = mLineChart.getXAxis();

            xAxis2.setEnabled(true);
            xAxis2.setAvoidFirstLastClipping(false);
            xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis2.setAxisLineWidth(0.75f);
            xAxis2.setTypeface(tyFace);
            // The 45 setting here is the only x-axis difference from the other line and bar
            // stylers.
            xAxis2.setLabelRotationAngle(45f);
            xAxis2.setDrawGridLines(false);
            xAxis2.setDrawAxisLine(false);

            YAxis leftAxis2 = mLineChart.getAxisLeft();
            leftAxis2.setAxisMinimum(0f);
            leftAxis2.setEnabled(false);
            leftAxis2.setDrawLabels(false);
            leftAxis2.setAxisLineWidth(0f);
            leftAxis2.setTypeface(tyFace);
            // Unlike the bar styler, this left-axis flag is false.
            leftAxis2.setDrawAxisLine(false);


            ComponentBase rightAxis2 = mLineChart.getAxisRight();
            rightAxis2.setEnabled(false);


            Legend l2 = mLineChart.getLegend();
            l2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l2.setForm(Legend.LegendForm.CIRCLE);
            l2.setFormToTextSpace(5f);
            l2.setTypeface(tyFace);
            l2.setFormSize(9f);
            l2.setTextSize(11f);
            // Legend spacing here is 20 for both values, wider than the 4 used by the bar and
            // smooth line stylers.
            l2.setXEntrySpace(20f);
            l2.setYEntrySpace(20f);
            l2.setTextColor(ThemeColors.instance.getTextColor(mContext));
            return mLineChart;
        }
    }
}
