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
            Description description = new Description();
            description.setText("");
            barChart.setDescription(description);
            barChart.setNoDataText(mContext.getString(StringRes.noDataText));
            barChart.setPinchZoom(true);
            barChart.setDrawGridBackground(false);

            XAxis xAxis2 = barChart.getXAxis();
            xAxis2.setEnabled(true);
            xAxis2.setAvoidFirstLastClipping(false);
            xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis2.setAxisLineWidth(0.75f);
            xAxis2.setTypeface(tyFace);
            xAxis2.setDrawAxisLine(false);
            xAxis2.setDrawGridLines(false);

            YAxis leftAxis2 = barChart.getAxisLeft();
            leftAxis2.setAxisMinimum(0f);
            leftAxis2.setDrawLabels(false);
            leftAxis2.setAxisLineWidth(0f);
            leftAxis2.setTypeface(tyFace);
            leftAxis2.setDrawAxisLine(true);
            leftAxis2.setEnabled(false);


            ComponentBase rightAxis2 = barChart.getAxisRight();
            rightAxis2.setEnabled(false);


            Legend l2 = barChart.getLegend();
            l2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l2.setForm(Legend.LegendForm.CIRCLE);
            l2.setFormToTextSpace(10f);
            l2.setTypeface(tyFace);
            l2.setFormSize(9f);
            l2.setTextSize(11f);
            l2.setXEntrySpace((float) 4);
            l2.setYEntrySpace(20f);
            // The legend text follows the night mode text colour so it stays readable on the
            // themed background.
            l2.setTextColor(ThemeColors.instance.getTextColor(mContext));
            return barChart;
        }
    }
}
