/*
 * A View that draws one horizontal line along its bottom edge, spanning the full measured width.
 * The line color comes from a layout attribute read in the two-argument constructor. initPaints
 * then copies that color into the paint, so the attribute has to be read before it is called.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class LineView extends View {
    Paint linePaint;
    int measuredWidth;
    int measuredHeight;
    Context context;
    int lineColor;
    private float strokeSize = 1;

    public LineView(Context context) {
        super(context);
        this.context = context;

        // This constructor and the three-argument one read no attributes, so lineColor stays 0,
        // which is fully transparent.
        initPaints();
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
        try {
            // Index 0 of the styled attributes supplies the line color, and a missing attribute
            // leaves it at 0.
            lineColor = typedArray.getInteger(0, 0);
            strokeSize = typedArray.getDimension(1, 14);
        }
        finally {
            typedArray.recycle();
        }
        initPaints();
    }

    public LineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(new Float(1.4));
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.v("CustomRelativeLayout2", "borderColor " + lineColor);
        measuredHeight = this.getMeasuredHeight();
        measuredWidth = this.getMeasuredWidth();

        Log.v("CustomRelativeLayout2", "0" + ", " + measuredHeight + ", " + measuredWidth + "," + measuredHeight + ",- paint- " + linePaint);

        // Both y values equal the measured height, so the stroke is centered on the bottom edge.
        // For a 200x40 view the line runs from (0,40) to (200,40).
        canvas.drawLine(0, measuredHeight, measuredWidth, measuredHeight, linePaint);
    }

}
