// Stand-in for MPAndroidChart's AxisBase (the chart library is not served): the settings shared by
// the x and y axes.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected float axisLineWidth = 1f;
    protected Float axisMinimum;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;

    /**
     * Stored as given; MPAndroidChart converts this width from dp to pixels.
     */
    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }
}
