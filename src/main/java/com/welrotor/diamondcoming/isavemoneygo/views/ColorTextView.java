/*
 * Draws a bordered box with an inset filled background and one line of right-aligned text.
 * Colours, text size and border width come from XML attributes. The paints copy the colours once,
 * in initPaints, so a later redraw shows only changes to textString. setRefreshValues just
 * requests that redraw. Every touch is consumed.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class ColorTextView extends View {
    Context context;

    int viewHeight,viewWidth;
    public String textString = "";

    public int backColor;
    public int borderColor;
    public int textColor;

    Paint backPaint,textPaint,borderPaint;

    private float textSize = 1;
    private float borderWidth = 1;

    public ColorTextView(Context context) {
        super(context);
        this.context = context;
        Log.v("StatVals","init 1");
        initPaints();
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Reads by index into the ColorTextView styleable. Colours default to 0 (transparent), the
        // text size to 14 px and the border width to 2 px.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorTextView, 0, 0);
        try {

            backColor = attributeArray.getInteger(0, 0);
            borderColor = attributeArray.getInteger(1, 0);
            textColor = attributeArray.getInteger(3, 0);
            textSize = attributeArray.getDimension(4, 14);
            borderWidth = attributeArray.getDimension(2, 2);

        } finally {
            attributeArray.recycle();
        }

        Log.v("StatVals","init 2");
        initPaints();
    }

    private void initPaints() {
        Typeface avenir = Typeface.createFromAsset(context.getAssets(),"Avenir-Roman.otf");
        Typeface tf = Typeface.create(avenir, Typeface.NORMAL);

        borderPaint = new Paint();
        backPaint = new Paint();
        textPaint = new Paint();

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setAntiAlias(true);
        backPaint.setColor(backColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        // Right alignment means the x given to drawText is where the text ends.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(tf);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // The background is inset by three border widths on each side. With border 2 on a 200x60
        // view, it spans 6..194 by 6..54, and the text ends at x 194.
        float startPointHoriz = borderWidth*3;
        float startPointVer = borderWidth*3;

        // A stroke is centred on the rectangle's edge, so the outer half of the border falls
        // outside the view and is clipped.
        canvas.drawRect(0,0,viewWidth,viewHeight,borderPaint);
        canvas.drawRect(startPointHoriz,startPointVer,viewWidth-(3*borderWidth),viewHeight-(3*borderWidth),backPaint);
        // The baseline is half the height plus 2/5 of the text size. With height 60 and size 30 it
        // sits at y 42.
        canvas.drawText(textString, viewWidth-(3*borderWidth), (viewHeight/2)+(2*textPaint.getTextSize()/5), textPaint);
    }

    /**
     * Only requests a redraw; callers change textString first.
     */
    public void setRefreshValues(){
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true without calling super, so every touch is claimed and View's click handling
        // never runs.
        return true;
    }
}
