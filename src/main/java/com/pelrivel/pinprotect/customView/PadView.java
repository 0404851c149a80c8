/*
 * Draws a round key with a gradient fill and a centred label, and reports a press by passing that
 * label to a registered listener. The constructor reads colours, label and text size from the
 * CircleText styled attributes, then builds the paints and a gesture detector. Touches go to the
 * detector first, and only a down event it leaves unhandled counts as a press.
 */
package com.pelrivel.pinprotect.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelrivel.pinprotect.Styleables;

public class PadView extends View {

    Context context;

    Paint fillPaint;
    Paint textPaint;

    String text;

    private GestureDetector gestureDetector;

    public interface CustomEventListener
    {
        void addThisChar(String c);
    }

    CustomEventListener customEventListener;

    int centerX;
    int centerY;
    int backCircleColor;
    int backCircleStartColor;
    int textToCircleColor;

    /**
     * Size in pixels: getDimension converts the attribute to pixels and falls back to 14 when it
     * is absent.
     */
    private float textToCircleSize = 1;

    public PadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, Styleables.CircleText, 0, 0
        );

        try
        {
            // Missing colours fall back to 0; the finally recycles the TypedArray even if a read
            // throws.
            backCircleColor = a.getInteger(Styleables.CircleText_backCircleColor, 0);
            backCircleStartColor = a.getInteger(Styleables.CircleText_backCircleStartColor, 0);
            textToCircleColor = a.getInteger(Styleables.CircleText_textToCircleColor, 0);
            text = a.getString(Styleables.CircleText_textToCircle);
            textToCircleSize = a.getDimension(Styleables.CircleText_textToCircleSize, 14);

        } finally {
            a.recycle();
        }

        Log.v("StatVals", "init 2");

        setupPaints();
    }

    private void setupPaints() {
        final Typeface tf = Typeface.create(Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf"), Typeface.NORMAL);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textToCircleSize);
        textPaint.setTypeface(tf);
        textPaint.setColor(textToCircleColor);

        gestureDetector = new GestureDetector(context, new ConsumingGestureListener());
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Scrolls and flings return true, so onTouchEvent treats those move events as handled. onDown
     * keeps its default of false, so a down event falls through to the press path.
     */
    private class ConsumingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Consumes the event while doing nothing.
            return true;
        }

    }

    /**
     * The label's baseline is lowered by a third of the text size to sit near the circle's middle,
     * so a 42 px size is drawn at centerY + 14.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Coordinates of the canvas..
        centerX = getMeasuredWidth()/2; // middle of the canvas
        // Half the height is also the circle's radius, so a 200 by 160 view draws a circle of
        // radius 80 centred at (100, 80).
        centerY = getMeasuredHeight()/2;

        // Color of the background, when waiting clicking
        Shader shader = new LinearGradient(0, centerX/2, centerX, centerX/2, backCircleStartColor, backCircleColor, Shader.TileMode.CLAMP);
        // The gradient runs horizontally from x = 0 to x = centerX and is clamped beyond. For a
        // 200 px wide view it blends from backCircleStartColor at the left edge to backCircleColor
        // at x = 100, and the right half is solid backCircleColor.
        fillPaint.setShader(shader);

        // Draw background
        canvas.drawCircle(centerX, centerY, centerY, fillPaint);


        // Draw text
        canvas.drawText(text, centerX, centerY + (textToCircleSize / 3), textPaint);
    }

    /**
     * Returning true on the down event keeps later events of the gesture coming to this view; the
     * label is sent on the down itself, not on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);

        if (!result && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            customEventListener.addThisChar(text);
            return true;
        }
        return result;
    }

    public void setCustomEventListener(CustomEventListener eventListener) {
        this.customEventListener = eventListener;
    }

    /**
     * Replaces both the drawn label and the value sent on the next press; invalidate schedules the
     * redraw.
     */
    public void setRefreshValues(String text) {
        this.text = text;
        invalidate();
    }


}
