/*
 * A semicircular gauge. onDraw first strokes a full half-circle track in backgroundColor. It then
 * strokes a second arc whose sweep is currentValue's share of 180 degrees, and draws the rounded
 * percentage and a sub-label centered in the view. When maxValue is zero or less, only the
 * empty-state text is drawn. Colors, texts and sizes come from layout attributes that are read
 * before initPaints fixes stroke widths and colors. Text sizes are set again on every draw because
 * textPaint is shared by several labels. setRefreshValues stores new values and redraws.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class PercentageProgressView extends View {
    Context context;
    Paint textPaint, smallTextPaint, arcPaint, progressPaint;
    int backgroundColor, fullStartColor, fullEndColor, partStartColor, partEndColor, textColor, halfWidth, halfHeight;
    double maxValue = 0, currentValue = 0;
    String emptyText = "", subText = "";
    private float mainTextSize = 2, emptyTextSize = 2, subTextSize = 2, strokeWidth = 4, progressStrokeWidth = 8, padding = 0;
    Typeface baseTypeface, regularTypeface, boldTypeface;
    long radius;

    public PercentageProgressView(Context context) {
        super(context);
        this.context = context;

        initPaints();
    }

    public PercentageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The numbers here are indexes into R.styleable.PercentageProgressView. Each size default,
        // such as 32 pixels for the main text, applies when its attribute is absent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PercentageProgressView, 0, 0);
        try {
            backgroundColor = typedArray.getInteger(5, 0);
            fullStartColor = typedArray.getInteger(10, 0);
            fullEndColor = typedArray.getInteger(9, 0);
            partStartColor = typedArray.getInteger(12, 0);
            partEndColor = typedArray.getInteger(11, 0);
            textColor = typedArray.getInteger(7, 0);
            subText = typedArray.getString(1);
            emptyText = typedArray.getString(3);
            mainTextSize = typedArray.getDimension(8, 32);
            emptyTextSize = typedArray.getDimension(0, 12);
            subTextSize = typedArray.getDimension(2, 12);
            strokeWidth = typedArray.getDimension(6, 4);
            progressStrokeWidth = typedArray.getDimension(13, 8);
            padding = typedArray.getDimension(4, 0);
        }
        finally {
            typedArray.recycle();
        }
        initPaints();
    }

    private void initPaints() {
        baseTypeface = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        regularTypeface = Typeface.create(baseTypeface, Typeface.NORMAL);
        boldTypeface = Typeface.create(baseTypeface, Typeface.BOLD);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(backgroundColor);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(mainTextSize);
        textPaint.setTypeface(regularTypeface);
        textPaint.setColor(textColor);

        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setAntiAlias(true);
        // This is only a starting size; onDraw resets it to half the main text size before drawing
        // the percent sign.
        smallTextPaint.setTextSize(14);
        smallTextPaint.setTypeface(regularTypeface);
        smallTextPaint.setColor(textColor);
    }

    /**
     * Measures text with a throwaway Paint so the view's own paints keep their settings, and
     * returns the advance width truncated to an int.
     */
    public static int getApproxTextWidth(String text, Typeface typeface, int textSize) {
        Paint textsize_paint = new Paint();

        textsize_paint.setTypeface(typeface);
        textsize_paint.setTextSize(textSize);

        return (int) (textsize_paint.measureText(text));
    }

    /**
     * Returns the left x that centers text across viewWidth. For a width of 400 and text measuring
     * 60, (400 - 60) / 2 gives 170. Text wider than the view yields a negative x.
     */
    public static int getApproxXToCenterText(String text, Typeface typeface, int textSize, int viewWidth) {
        Paint textsize_paint = new Paint();

        textsize_paint.setTypeface(typeface);
        textsize_paint.setTextSize(textSize);
        return (int) (((viewWidth - textsize_paint.measureText(text))) / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF;
        long cx, cy;
        halfWidth = this.getMeasuredWidth() / 2;
        halfHeight = this.getMeasuredHeight() / 2;
        radius = 0;

        // halfWidth is used as the base only when the view is more than four times as wide as it
        // is tall; otherwise the full height is used. For a 400x100 view, halfWidth 200 is not
        // above 200, so the base is 100. With padding 0 and strokeWidth 4 the radius is round(100
        // + 2) = 102.
        radius = (long) Math.round(((halfWidth > halfHeight * 4 ? halfWidth : halfHeight * 2) - padding * 2 + strokeWidth/2));

        cx = halfWidth;
        // The center sits on the bottom edge, so only the upper half of the circle falls inside
        // the view.
        cy = halfHeight * 2;
        Float fProgress = new Float(180.0);
        float offset = strokeWidth + progressStrokeWidth;

        rectF = new RectF();
        rectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Angles run clockwise from 3 o'clock, so starting at 180 and sweeping 180 degrees traces
        // the top half from left to right.
        canvas.drawArc(rectF, 180, fProgress.floatValue(), false, arcPaint);

        if (maxValue > 0) {
            // The sweep is the value's share of 180 degrees, capped at 180. A max of 200 and a
            // current of 50 give 45 degrees.
            double proVal = (currentValue * 180) / maxValue;

            if (proVal > 180) {
                proVal = 180;
            }

            rectF = new RectF();
            rectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
            Shader shader;
            // While current is below max the full colors are used. Once it reaches or passes max,
            // the part colors are used instead.
            if (maxValue > currentValue) {
                shader = new RadialGradient(offset, (int) Math.floor(progressStrokeWidth), radius * 2, fullStartColor, fullEndColor, Shader.TileMode.CLAMP);
                progressPaint.setShader(shader);
                canvas.drawArc(rectF, 180, new Float(proVal).floatValue(), false, progressPaint);
            } else {
                shader = new RadialGradient(offset, (int) Math.floor(progressStrokeWidth), radius * 2, partStartColor, partEndColor, Shader.TileMode.CLAMP);
                progressPaint.setShader(shader);
                canvas.drawArc(rectF, 180, new Float(proVal).floatValue(), false, progressPaint);
            }

            textPaint.setTextSize(mainTextSize);
            int x = 0;
            // The percentage is rounded to a whole number, so 50 of 200 becomes "25".
            String str = Long.toString(Math.round(currentValue * 100 / maxValue));
            x = getApproxXToCenterText(str, regularTypeface, Math.round(mainTextSize), halfWidth * 2);
            canvas.drawText(str, x, halfHeight + mainTextSize /3, textPaint);
            float textWidth = getApproxTextWidth(str, regularTypeface, Math.round(mainTextSize));
            smallTextPaint.setTextSize(mainTextSize / 2);
            // The percent sign starts where the measured number ends and shares its baseline,
            // drawn at half the main size.
            canvas.drawText("%", x + textWidth, halfHeight + mainTextSize /3, smallTextPaint);

            textPaint.setTextSize(subTextSize);
            x = getApproxXToCenterText(subText, regularTypeface, Math.round(subTextSize), halfWidth * 2);
            // The sub-label's baseline sits two thirds of the main text size below the center
            // line, under the number.
            canvas.drawText(subText, x, halfHeight + mainTextSize *2/3, textPaint);
        } else {
            textPaint.setTextSize(emptyTextSize);
            int x = 0;
            x = getApproxXToCenterText(emptyText, regularTypeface, Math.round(emptyTextSize), halfWidth * 2);
            // With no maximum set, the empty text is centered horizontally and placed slightly
            // below the middle.
            canvas.drawText(emptyText, x, halfHeight + emptyTextSize *2/3, textPaint);
        }
    }

    public void setRefreshValues(double max, double current) {
        maxValue = max;
        currentValue = current;

        invalidate();
    }

}
