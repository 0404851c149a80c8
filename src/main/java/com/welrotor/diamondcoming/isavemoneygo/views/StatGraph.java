/*
 * Draws a left-aligned circular gauge and, on the right, a column of label/value text rows above a
 * horizontal progress bar. The attribute constructor reads colours, labels, text sizes, stroke
 * width and bar height from styled attributes, and initPaints then builds the paints from those
 * sizes, so it must run after the reads. setRefreshValues replaces the displayed strings, arc
 * sweep, primary/secondary mode and bar amounts, then calls invalidate so onDraw runs again.
 * onDraw recomputes all geometry from the measured size on every pass.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

/**
 * Sets the graph mode (primary or secondary) and draws it in canvas
 */
public class StatGraph extends View {

    /**
     * These field defaults apply only with the one-argument constructor; the attribute constructor
     * overwrites them, falling back to 14, 14, 4 and 4 pixels.
     */
    private float smallTextSize = 1, largeTextSize = 1, strokeWidth = 4, barHeight=4;
    int circleColor, primaryStartColor, secondaryStartColor, primaryEndColor, secondaryEndColor;
    int trackColor, progressColor;
    int textColor, valueColor;
    String primaryLabel, secondaryLabel, label2, label3;
    String headerLabel, footerLabel;
    String extraLabel;
    Paint circlePaint, arcPaint;
    Paint centerTextPaint;
    Paint leftBoldPaint, rightTextPaint, trackPaint, progressPaint;
    Paint titlePaint, subtitlePaint;
    Paint detailPaint, rightSmallPaint;
    int radius, centerX, centerY;
    float sweepAngle;
    String mainValue;
    String secondValue, thirdValue, headerValue;
    boolean isPrimary;
    /**
     * value and maxTotal set the progress bar's fill ratio in onDraw, and setRefreshValues clamps
     * both to zero or more.
     */
    double amount, value, maxTotal, offset;
    Context context;
    OnCustomEventListener eventListener;

    public StatGraph(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public StatGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The numeric indices read below are positions in the R.styleable.StatGraph array, so if
        // those positions change, each field receives a different attribute.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.StatGraph,
                0, 0);
        try {


            // The 0x000000 fallback has zero alpha, so any colour left unset in the layout draws
            // fully transparent.
            circleColor = a.getInteger(1, 0x000000);
            primaryStartColor = a.getInteger(4, 0x000000);
            secondaryStartColor = a.getInteger(5, 0x000000);
            primaryEndColor = a.getInteger(6, 0x000000);
            secondaryEndColor = a.getInteger(7, 0x000000);
            trackColor = a.getInteger(0, 0x000000);
            progressColor = a.getInteger(9, 0x000000);
            textColor = a.getInteger(3, 0x000000);
            valueColor = a.getInteger(19, 0x000000);
            primaryLabel = a.getString(15);
            secondaryLabel = a.getString(11);
            extraLabel = a.getString(12);
            label2 = a.getString(14);
            label3 = a.getString(17);
            footerLabel = a.getString(10);
            headerLabel = a.getString(13);
            smallTextSize = a.getDimension(16, 14);
            largeTextSize = a.getDimension(18, 14);
            strokeWidth = a.getDimension(2, 4);
            barHeight = a.getDimension(8,4);


        } finally {
            // Recycling in finally releases the TypedArray even if a read throws, and the array
            // must not be used after this point.
            a.recycle();
        }
        // initPaints copies strokeWidth and both text sizes into the paints, so it has to run
        // after the attribute reads above.
        initPaints();
    }

    /**
     * Shrinks text by its length so long values fit the layout: 11 to 15 characters give 4/5 of
     * the size, 16 to 19 give 2/3, and 20 or more give 0.56. For example, a 12-character value at
     * 30px is drawn at 24px. The string must not be null.
     */
    private float fitTextSize(String string, float defaultSize) {
        if (string.length() > 10 && string.length() < 16)
            return defaultSize * 4 / 5;
        else if (string.length() >= 16 && string.length() < 20)
            return defaultSize * 2 / 3;
        else if (string.length() >= 20)
            return defaultSize * 0.56f;
        return defaultSize;
    }

    /**
     * Besides building paints, this resets the values to "0.00", the sweep to zero and the mode to
     * primary, so a draw before setRefreshValues still has text to show.
     */
    private void initPaints() {
        mainValue = "0.00";
        secondValue = "0.00";
        thirdValue = "0.00";
        headerValue = "0.00";
        sweepAngle = new Float(0);
        isPrimary = true;

        // createFromAsset fails if the font asset is not packaged, and the bold face is derived
        // from the same asset.
        Typeface mainFont = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        Typeface normalFont = Typeface.create(mainFont, Typeface.NORMAL);
        Typeface boldFont = Typeface.create(mainFont, Typeface.BOLD);

        // With STROKE style, drawCircle draws only a ring of strokeWidth thickness around the
        // centre.
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);

        centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerTextPaint.setStyle(Paint.Style.FILL);
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        // onDraw temporarily shrinks this size for the main value and restores it right after.
        centerTextPaint.setTextSize(largeTextSize);
        centerTextPaint.setTypeface(normalFont);

        leftBoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftBoldPaint.setStyle(Paint.Style.FILL);
        leftBoldPaint.setAntiAlias(true);
        leftBoldPaint.setTextAlign(Paint.Align.LEFT);
        leftBoldPaint.setTextSize(smallTextSize);
        leftBoldPaint.setTypeface(boldFont);

        rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightTextPaint.setStyle(Paint.Style.FILL);
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setTextAlign(Paint.Align.RIGHT);
        rightTextPaint.setTextSize(smallTextSize);
        rightTextPaint.setTypeface(normalFont);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTextSize(smallTextSize);
        titlePaint.setTypeface(normalFont);

        subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextAlign(Paint.Align.LEFT);
        subtitlePaint.setTextSize(smallTextSize);
        subtitlePaint.setTypeface(normalFont);

        detailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        detailPaint.setStyle(Paint.Style.FILL);
        detailPaint.setAntiAlias(true);
        detailPaint.setTextAlign(Paint.Align.LEFT);
        detailPaint.setTextSize(smallTextSize);
        detailPaint.setTypeface(normalFont);

        rightSmallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightSmallPaint.setStyle(Paint.Style.FILL);
        rightSmallPaint.setAntiAlias(true);
        rightSmallPaint.setTextAlign(Paint.Align.RIGHT);
        rightSmallPaint.setTextSize(largeTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry is recomputed from the measured size on every draw, so a resize needs no extra
        // handling.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;

        // The radius is the smaller half-dimension minus twice the floored stroke width. For
        // example, a 400x200 view with stroke 4.5 gives centerX 200, centerY 100 and radius 100 -
        // 8 = 92.
        radius = 0;
        if (centerX > centerY)
            radius = (centerY - (((int) Math.floor(strokeWidth)) * 2));
        else
            radius = (centerX - (((int) Math.floor(strokeWidth)) * 2));
        RectF arcOval;

        //Set the top left corner of the oval container
        float left, top, right, bottom;

        // Continuing that example, the oval runs from (4.5, 8) to (188.5, 192). Its centre (96.5,
        // 100) matches the circle centre (radius + left, centerY), so the arc lies on the ring.
        left = strokeWidth;
        top = ((int) Math.floor(strokeWidth)) * 2;

        //Set the bottom right corner of the oval container
        right = radius * 2 + strokeWidth;
        bottom = radius * 2 + ((int) Math.floor(strokeWidth)) * 2;

        //Draw the main circle background
        circlePaint.setColor(circleColor);
        canvas.drawCircle(radius + left, centerY, radius, circlePaint);

        arcOval = new RectF();
        arcOval.set(left, top, right, bottom);
        //Set the shader that creates the gradient colors
        if (isPrimary)
            arcPaint.setShader(new RadialGradient(left, ((int) Math.floor(strokeWidth)), radius * 2, primaryStartColor, primaryEndColor, Shader.TileMode.CLAMP));
        else
            arcPaint.setShader(new RadialGradient(left, ((int) Math.floor(strokeWidth)), radius * 2, secondaryStartColor, secondaryEndColor, Shader.TileMode.CLAMP));
        // A start angle of 180 degrees is the leftmost point of the ring, and sweepAngle runs
        // clockwise from there. Passing false for useCenter draws only the stroked arc, without
        // wedges to the centre.
        canvas.drawArc(arcOval, 180, sweepAngle, false, arcPaint);

        centerTextPaint.setColor(textColor);
        // Both labels must be set as attributes, because toUpperCase is called on whichever one
        // the mode selects.
        String label = isPrimary ? primaryLabel : secondaryLabel;
        // The label baseline sits 3/4 of largeTextSize above centerY and the value baseline 3/4
        // below it. With size 40, they fall at centerY - 30 and centerY + 30.
        canvas.drawText(label.toUpperCase(), radius + left, centerY - largeTextSize + largeTextSize / 4, centerTextPaint);

        centerTextPaint.setColor(valueColor);
        centerTextPaint.setTextSize(fitTextSize(mainValue, largeTextSize));
        canvas.drawText(mainValue, radius + left, centerY + largeTextSize - largeTextSize / 4, centerTextPaint);
        centerTextPaint.setTextSize(largeTextSize);

        leftBoldPaint.setColor(textColor);
        leftBoldPaint.setTextSize(smallTextSize);
        rightTextPaint.setColor(valueColor);
        // Labels start at the full width minus 6 × smallTextSize minus width/4.4, and values are
        // right-aligned to the right edge. Rows are spaced 1.5 × smallTextSize apart from
        // centerY/6 + 2 × stroke. With height 200, size 20 and stroke 4, centerY/6 is integer 16,
        // so the rows fall at 24, 54, 84 and 114.
        canvas.drawText(headerLabel+ " ",
                centerX*2-smallTextSize*6 - (centerX /new Float(2.2f)) ,
                centerY /6 +  strokeWidth*2,
                leftBoldPaint);
        leftBoldPaint.setTextSize(smallTextSize*new Float(0.60f));
        rightTextPaint.setTextSize(fitTextSize(headerValue,smallTextSize));
        canvas.drawText(headerValue,
                centerX*2,
                centerY /6 +  strokeWidth*2,
                rightTextPaint);
        rightTextPaint.setTextSize(smallTextSize);

        canvas.drawText(label2+ " ",
                centerX*2-smallTextSize*6 - (centerX /new Float(2.2)) ,
                centerY /6 + smallTextSize *2- smallTextSize / 2 + strokeWidth*2,
                leftBoldPaint);
        rightTextPaint.setTextSize(fitTextSize(secondValue,smallTextSize));
        canvas.drawText(secondValue,
                centerX*2,
                centerY /6 + smallTextSize *2-smallTextSize / 2 +  strokeWidth*2,
                rightTextPaint);
        rightTextPaint.setTextSize(smallTextSize);

        canvas.drawText(label3,
                centerX*2-smallTextSize*6 - (centerX /new Float(2.2)) ,
                centerY /6 + (smallTextSize *2-smallTextSize / 2)*2 + strokeWidth*2,
                leftBoldPaint);
        rightTextPaint.setTextSize(fitTextSize(thirdValue,smallTextSize));
        canvas.drawText(thirdValue,
                centerX*2,
                centerY /6 + (smallTextSize *2-smallTextSize / 2)*2 +  strokeWidth*2,
                rightTextPaint);
        rightTextPaint.setTextSize(smallTextSize);

        canvas.drawText(label3,
                centerX*2-smallTextSize*6 - (centerX /new Float(2.2)) ,
                centerY /6 + (smallTextSize *2-smallTextSize / 2)*3 + strokeWidth*2,
                leftBoldPaint);
        rightTextPaint.setTextSize(fitTextSize(thirdValue,smallTextSize));
        canvas.drawText(thirdValue,
                centerX*2,
                centerY /6 + (smallTextSize *2-smallTextSize / 2)*3 +  strokeWidth*2,
                rightTextPaint);
        rightTextPaint.setTextSize(smallTextSize);

        // The bar spans the label column, from the labels' left x to the right edge. Its top is at
        // the fourth row's baseline y.
        float width = centerX/new Float(2.2)+smallTextSize*6;
        float y = centerY /6 + (smallTextSize *2-smallTextSize / 2)*3 +  strokeWidth*2;
        float x = centerX*2 - width;

        trackPaint.setColor(trackColor);
        Log.v("PositionVB", "V1: "+x+" / "+width);
        // The float drawRoundRect overload needs API 21, so older devices get square corners. A
        // corner radius of half the bar height gives rounded ends.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            canvas.drawRoundRect(x, y, x + width, y + barHeight, barHeight / 2, barHeight / 2, trackPaint);
        else
            canvas.drawRect(x, y, x + width, y + barHeight, trackPaint);

        // The fill length is value / maxTotal × width, capped at width. For example, width 200,
        // value 30 and maxTotal 120 give 50. With maxTotal 0 and a positive value, the quotient is
        // infinite and the cap yields a full bar.
        double y1= value;
        double z=  width ;
        double z2 = y1*z/ maxTotal;
        float j = (float)z2;
        float s = j > width ?  width : j ;
        progressPaint.setColor(progressColor);
        Log.v("PositionVB", "V2: "+x+" / "+width);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            float distTopBottom = barHeight;
            Float distToAdd = new Float(0);
            // A fill shorter than the bar height is drawn as a smaller bar centred vertically, so
            // the corner radius never exceeds the fill length. With barHeight 8 and s 4, it spans
            // y+2 to y+6 with radius 2.
            if (s < barHeight) {
                distTopBottom = s;
                distToAdd = (barHeight - distTopBottom) / 2;
            }
            canvas.drawRoundRect(x, y + distToAdd, x + s, y + distTopBottom + distToAdd, distTopBottom / 2, distTopBottom / 2, progressPaint);
        }
        else
            canvas.drawRect(x, y, x + s, y + barHeight, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed, so they pass on to the parent.
        return false;
    }

    public void setCustomEventListener(OnCustomEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Replaces all displayed state in one call; note that value comes last, after the maximum. The
     * four strings go through fitTextSize and must be non-null, and negative amounts are stored as
     * 0.
     */
    public void setRefreshValues(String mainValue, String secondValue, String thirdValue, String headerValue, float sweepAngle, boolean isPrimary, double amount, double maxTitalAmount,double value) {
        this.mainValue = mainValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.headerValue = headerValue;
        this.isPrimary = isPrimary;
        this.sweepAngle = sweepAngle;
        this.amount = amount > 0 ? amount : 0;
        this.maxTotal = maxTitalAmount > 0 ? maxTitalAmount : 0;
        this.offset = 0;
        this.value = value> 0? value:0;
        invalidate();
    }

    public interface OnCustomEventListener {
        public void onEvent(boolean isSecondaryGraph);
    }
}
