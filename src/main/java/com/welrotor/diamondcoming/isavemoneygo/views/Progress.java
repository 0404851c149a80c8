/*
 * A horizontal progress bar. onDraw paints a full-width track of height thickness, then a fill
 * whose length is value/total of the width. The fill's gradient is chosen by how full the bar is,
 * and a centered percent label is drawn when showText is set. setRefreshValues stores total and
 * value, and in its three-argument form also showText, then redraws. Colors and sizes come from
 * layout attributes with built-in hex defaults, read before initPaints builds the paints.
 * onTouchEvent returns false, so touches fall through to views underneath.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.Const;

public class Progress extends View {
    Context context;
    Paint backgroundPaint, progressPaint, textPaint;
    int backgroundColor, startColor, endColor, overStartColor, overEndColor, textColor, halfWidth, halfHeight, midStartColor, midEndColor;
    double total, value;
    Typeface typeface;
    String unit;
    boolean showText = false;
    private float textSize = 12;
    private float cornerRadius = 6;
    private float thickness = 16;

    OnCustomEventListener listener;

    public Progress(Context context) {
        super(context);
        this.context = context;

        Log.v("StatVals", "init 1");
        initPaints();
    }

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Progress, 0, 0);
        try {
            // Each color falls back to its hex default when the attribute is absent. The
            // one-argument constructor reads no attributes, so its colors stay 0.
            backgroundColor = typedArray.getInteger(4, Color.parseColor("#e3e3f4"));
            startColor = typedArray.getInteger(11, Color.parseColor("#68d460"));
            endColor = typedArray.getInteger(6, Color.parseColor("#68d460"));
            midStartColor = typedArray.getInteger(10, Color.parseColor("#f37335"));
            midEndColor = typedArray.getInteger(5, Color.parseColor("#f37335"));
            overStartColor = typedArray.getInteger(12, Color.parseColor("#f0236d"));
            overEndColor = typedArray.getInteger(7, Color.parseColor("#f0236d"));
            unit = typedArray.getString(13);
            textSize = typedArray.getDimension(15, 12);
            textColor = typedArray.getInteger(14, Color.parseColor("#252525"));
            // From attributes the thickness defaults to 8, replacing the field's initial 16.
            thickness = typedArray.getDimension(2, 8);
            Log.v("StatVals", "tickNess " + thickness + " / " + backgroundColor);
        }
        finally {
            typedArray.recycle();
        }
        Log.v("StatVals", "init 2");
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        typeface = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        typeface = Typeface.create(typeface, Typeface.NORMAL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);

    }

    public static int getApproxXToCenterText(String text, Typeface typeface, int textSize, int viewWidth) {
        Paint textsize_paint = new Paint();

        textsize_paint.setTypeface(typeface);
        textsize_paint.setTextSize(textSize);
        return (int) (((viewWidth - textsize_paint.measureText(text))) / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        halfWidth = this.getMeasuredWidth() / 2;
        halfHeight = this.getMeasuredHeight() / 2;
        // This uses integer math: a 40-pixel-high view gives halfHeight 20 and cornerRadius 40 /
        // 10 = 4, which is the inset applied around the fill.
        cornerRadius = halfHeight * 2/10;

        Log.v("StatVals", "viewHeightHalf " + halfHeight + " thickness " + thickness);
        backgroundPaint.setColor(backgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the track gets fully rounded ends, with a corner radius of half
            // the thickness. Older versions draw a plain rectangle.
            canvas.drawRoundRect(0, 0, halfWidth * 2, thickness, thickness/2, thickness/2, backgroundPaint);
        } else {
            canvas.drawRect(0, 0, halfWidth * 2, thickness, backgroundPaint);
        }

        // The fill length is value's share of the full width, capped at that width. A width of
        // 300, total 200 and value 50 give 75.
        float width = (float) ((halfWidth * value) * 2 / total);

        if (width > halfWidth * 2) {
            width = halfWidth * 2;
        }

        float progressHeight = thickness;
        float yOffset = 0;
        // A fill shorter than the thickness has its height cut to its length and is centered
        // vertically. Thickness 16 and width 10 give a height of 10 and a yOffset of 3.
        if (width < thickness && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressHeight = width;
            yOffset = (thickness - width) / 2;
        }

        double progress = (value / total) * 100;
        Shader shader = new LinearGradient(0, progressHeight/2, halfWidth, progressHeight/2, startColor, endColor, Shader.TileMode.CLAMP);
        // Above 100 percent the over colors are used and the label turns white. Above 50 up to 100
        // the mid colors apply, and 50 or less keeps the start and end colors. Each gradient spans
        // x 0 to halfWidth, and CLAMP holds the end color beyond that.
        if (progress > 100) {
            textPaint.setColor(Color.WHITE);
            shader = new LinearGradient(0, progressHeight/2, halfWidth, progressHeight/2, overStartColor, overEndColor, Shader.TileMode.CLAMP);
        } else if (progress > 50 && progress <= 100) {
            shader = new LinearGradient(0, progressHeight/2, halfWidth, progressHeight/2, midStartColor, midEndColor, Shader.TileMode.CLAMP);
        }
        progressPaint.setShader(shader);

        // Nothing is filled for a zero or negative value. The rounded fill is inset by
        // cornerRadius on every side.
        if (value > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(0 + cornerRadius, 0 + cornerRadius + yOffset, width - cornerRadius, progressHeight + yOffset - cornerRadius, progressHeight/2, progressHeight/2, progressPaint);
            } else {
                canvas.drawRect(0, 0, width, thickness, progressPaint);
            }
        }

        if (showText) {
            String text = "";
            double precent = 0;
            // This guard keeps the label at 0 when either value or total is 0, instead of
            // dividing.
            if (value != 0 && total != 0) {
                precent = value / total * 100;
            }
            // The number is formatted with Const.df2, then " %" and, if one is set, a space and
            // the unit are appended.
            text = Const.df2.format(precent);
            text = text + " %";
            if (unit != null && unit.length() > 0) {
                text = text + " " + unit;
            }

            int x = getApproxXToCenterText(text, typeface, (int) textSize, halfWidth * 2);
            // The baseline sits at three quarters of the view height, halfHeight + halfHeight/2.
            canvas.drawText(text, x, halfHeight + halfHeight/2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        return result;
    }

    public void setCustomEventListener(OnCustomEventListener eventListener) {
        listener = eventListener;
    }

    public interface OnCustomEventListener {
        public void onEvent(boolean hasBackLayer);
    }

    /**
     * This form leaves showText unchanged; the three-argument form sets it as well.
     */
    public void setRefreshValues(double maxValue, double currentValue) {
        total = maxValue;
        value = currentValue;
        Log.v("StatVals", "Stat vals " + total + "/" + value);
        invalidate();
    }

    public void setRefreshValues(double maxValue, double currentValue, boolean hasText) {
        total = maxValue;
        value = currentValue;
        showText = hasText;

        Log.v("StatVals", "Stat vals " + total + "/" + value);

        invalidate();
    }
}
