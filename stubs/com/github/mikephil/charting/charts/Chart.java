// Stand-in for MPAndroidChart's Chart (the chart library is not served): a View that holds the data
// it is given, its description, legend and x axis, and tells its listener which value is selected.
// Only the no-data text is drawn, while the chart holds no entries; no data is rendered.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private String noDataText = "No chart data available.";
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeftOffset, extraTopOffset, extraRightOffset, extraBottomOffset;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike MPAndroidChart, which shows this text only while the data is null, this stub also
        // shows it for data whose sets hold no entries; a null text draws nothing.
        if (noDataText == null || (data != null && data.getEntryCount() > 0)) return;
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
    }

    /**
     * Touch settings are only stored: the stub handles no touch events, so a tap never selects a
     * value and only highlightValue reaches the listener, unlike MPAndroidChart.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        dragDecelerationFrictionCoef = newValue;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeftOffset = left;
        extraTopOffset = top;
        extraRightOffset = right;
        extraBottomOffset = bottom;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    /** Runs the drawing phases from 0 to 1, x and y each over its own duration. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(true, durationMillisX);
        animatePhase(false, durationMillisY);
    }

    public void animateY(int durationMillis) {
        animatePhase(false, durationMillis);
    }

    private void animatePhase(final boolean x, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (float) animation.getAnimatedValue();
                } else {
                    phaseY = (float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Selects the entry at x of the given data set, as a tap on it would, and tells the listener;
     * no such entry means nothing is selected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        Entry entry = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            entry = entryForX(data.getDataSetByIndex(dataSetIndex), x);
        }
        if (selectionListener == null) {
            return;
        }
        if (entry == null) {
            selectionListener.onNothingSelected();
        } else {
            selectionListener.onValueSelected(entry, new Highlight(x, entry.getY(), dataSetIndex));
        }
    }

    /**
     * Only an entry whose x equals the given x exactly is found; MPAndroidChart picks the entry
     * closest to x, so an x between two entries selects nothing here.
     */
    protected Entry entryForX(IDataSet<? extends Entry> set, float x) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == x) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }
}
