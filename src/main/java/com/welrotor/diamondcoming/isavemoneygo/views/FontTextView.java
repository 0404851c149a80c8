/*
 * A text view that draws a line along its bottom edge and plays a colour animator on touch. The
 * XML constructor reads the line colour and a text size; the other two constructors read nothing,
 * so the line colour stays 0. The first two constructors use sans-serif; the default-style one
 * loads Avenir Roman from assets.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class FontTextView extends AppCompatTextView {
    Context context;
    int viewHeight,viewWidth;
    Paint linePaint;

    int lineColor; // underline color
    private float textSize = 1;

    public FontTextView(Context context) {
        super(context);
        this.context = context;
        setTypeface(Typeface.SANS_SERIF);
        initPaint();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTypeface(Typeface.SANS_SERIF);
        // Reads by index into the FontTextView styleable. The line colour defaults to 0
        // (transparent) and the size to 14 px.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
        try {

            lineColor = attributeArray.getInteger(0, 0);
            textSize = attributeArray.getDimension(1, 14);

        } finally {
            attributeArray.recycle();
        }
        initPaint();
    }

    public FontTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        setTypeface(tf);
        initPaint();
    }

    private void initPaint(){
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // No stroke width is set, so the default of 0 draws the line as a hairline.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        Log.v("LineLimits", "0, "+viewHeight+", "+viewWidth+","+viewHeight+","+linePaint);

        // Drawn after super.onDraw, so the line sits over the text at y = viewHeight.
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A new animator set is loaded for every touch event, including moves and the final up, so
        // one gesture can start several animations. The animator resource decides which property
        // of this view changes.
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.property_color_animator);
        set.setTarget(this);
        set.start();
        return super.onTouchEvent(event);
    }
}
