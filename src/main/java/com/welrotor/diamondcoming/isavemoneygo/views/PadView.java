/*
 * A round keypad button. onDraw fills a circle with a horizontal gradient and centers a label in
 * it, and a touch-down passes that label to the registered listener. Colors, label and text size
 * come from layout attributes that are read before initPaints fixes the text size and color on
 * textPaint. A GestureDetector sees each touch first. Scrolls and flings are claimed by it, so
 * only a touch it leaves unclaimed can count as a key press. setRefreshValues swaps the label and
 * redraws.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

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

import com.welrotor.diamondcoming.isavemoneygo.R;

public class PadView extends View {
    Context context;
    Paint textPaint, gradientPaint;
    int startColor, endColor, textColor, centerX, centerY;
    String text;
    private float textSize = 1;

    OnCustomEventListener listener;
    private GestureDetector gestureDetector;

    public PadView(Context context) {
        super(context);
        this.context = context;

        Log.v("StatVals", "init 1");
        initPaints();
    }

    public PadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Attribute indexes map as follows: 0 is the start color, 1 the end color, 2 the label, 3
        // the text color and 4 the text size, which defaults to 14 pixels.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleText, 0, 0);
        try {
            startColor = typedArray.getInteger(0, 0);
            endColor = typedArray.getInteger(1, 0);
            textColor = typedArray.getInteger(3, 0);
            text = typedArray.getString(2);
            textSize = typedArray.getDimension(4, 14);
        }
        finally {
            typedArray.recycle();
        }
        Log.v("StatVals", "init 2");
        initPaints();
    }

    private void initPaints() {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        typeface = Typeface.create(typeface, Typeface.NORMAL);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);

        gestureDetector = new GestureDetector(context, new NoopGestureListener());
        // Long-press detection is switched off, so holding a key does not trigger a long-press
        // callback.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // The gradient runs horizontally from x 0 to centerX, going from endColor to startColor.
        // CLAMP keeps startColor across the right half. For a 120x120 view it spans x 0 to 60.
        Shader shader = new LinearGradient(0, centerX /2, centerX, centerX /2, endColor, startColor, Shader.TileMode.CLAMP);

        gradientPaint.setShader(shader);
        // The radius is half the height, so the circle spans the view vertically, for example
        // centered at (60,60) with radius 60.
        canvas.drawCircle(centerX, centerY, centerY, gradientPaint);

        // The paint is center-aligned, so x marks the middle of the text. Adding a third of the
        // text size lowers the baseline so the glyphs sit roughly centered vertically.
        canvas.drawText(text, centerX, centerY + textSize/3, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);

        if (!result) {
            // Only ACTION_DOWN reports the key. Returning true for it keeps the rest of that
            // gesture coming to this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.addThisChar(text);
                result = true;
            }
        }
        return result;
    }

    public void setCustomEventListener(OnCustomEventListener eventListener) {
        listener = eventListener;
    }

    private class NoopGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            return true;
        }

    }

    public void setRefreshValues(String text) {
        this.text = text;
        invalidate();
    }

    public interface OnCustomEventListener {
        public void addThisChar(String selectedCharactor);
    }

}
