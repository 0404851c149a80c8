/*
 * Sets up an MPAndroidChart line chart for interactive use: tap and drag highlighting, dragging,
 * pinch zoom and scaling on both axes, bottom x-axis labels tilted 45 degrees, hidden y-axes with
 * a zero floor, and a bottom-left circle legend coloured through ThemeColors. It edits the given
 * chart in place and returns it. When the context is null the no-data text is left as the chart
 * already had it.
 */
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

public final class LineChartStyler {
    public static final LineChartStylerCompanion instance = new LineChartStylerCompanion();

    public static final class LineChartStylerCompanion {
        private LineChartStylerCompanion() {
        }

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

            XAxis xAxis = mLineChart.getXAxis();

            xAxis.setEnabled(true);
            xAxis.setAvoidFirstLastClipping(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setAxisLineWidth(0.75f);
            xAxis.setTypeface(tyFace);
            // Tilting the labels 45 degrees lets long labels fit under closely spaced points
            // without running into each other.
            xAxis.setLabelRotationAngle(45f);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);

            YAxis leftAxis = mLineChart.getAxisLeft();
            // The minimum is pinned at zero, so lines keep a zero baseline even though the axis
            // itself is hidden just below.
            leftAxis.setAxisMinimum(0f);
            leftAxis.setEnabled(false);
            leftAxis.setDrawLabels(false);
            leftAxis.setAxisLineWidth(0f);
            leftAxis.setTypeface(tyFace);
            leftAxis.setDrawAxisLine(false);


            ComponentBase rightAxis = mLineChart.getAxisRight();
            rightAxis.setEnabled(false);


            Legend legend = mLineChart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setFormToTextSpace(5f);
            legend.setTypeface(tyFace);
            legend.setFormSize(9f);
            legend.setTextSize(11f);
            legend.setXEntrySpace(20f);
            legend.setYEntrySpace(20f);
            // On API 29 and above this reads the night-mode preference through the given context.
            legend.setTextColor(ThemeColors.instance.getTextColor(mContext));
            return mLineChart;
        }
    }
}
