/*
 * Draws a filled circle with a horizontal colour gradient and one line of centred text on top. The
 * XML constructor reads the gradient colours, text colour, text and size before initPaints builds
 * the paints, so only the text can change later, through setRefreshValues. Every touch is
 * consumed.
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
import android.view.MotionEvent;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class CircleText extends View {
    Context context;
    int centerX,centerY;

    String text;
    int gradientStartColor; // gradient color start
    int gradientEndColor; // gradient color end
    int textColor;

    Paint gradientPaint,textPaint;

    private float textSize = 1;

    public CircleText(Context context) {
        super(context);
        this.context = context;
        Log.v("StatVals","init 1");
        initPaints();
    }

    public CircleText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Reads by index into the CircleText styleable. Colours default to 0, which is fully
        // transparent, and the text size defaults to 14 px.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleText, 0, 0);
        try {

            gradientStartColor = attributeArray.getInteger(0, 0);
            gradientEndColor = attributeArray.getInteger(1, 0);
            textColor = attributeArray.getInteger(3, 0);
            text = attributeArray.getString(2);
            textSize = attributeArray.getDimension(4, 14);

        } finally {
            attributeArray.recycle();
        }

        Log.v("StatVals","init 2");
        initPaints();
    }

    private void initPaints() {
        Typeface avenir = Typeface.createFromAsset(context.getAssets(),"Avenir-Roman.otf");
        Typeface tf = Typeface.create(avenir, Typeface.NORMAL);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(tf);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getMeasuredWidth()/2;
        centerY = getMeasuredHeight()/2;

        // The gradient runs from x=0 to x=centerX, with the end colour on the left and the start
        // colour at centerX. CLAMP holds the start colour beyond centerX, so on a 200-wide view
        // the blend covers 0..100 and the right half is solid.
        Shader linearShader = new LinearGradient(0, centerX/2, centerX, centerX/2,
                gradientEndColor ,gradientStartColor , Shader.TileMode.CLAMP);

        gradientPaint.setShader(linearShader);

        // The radius is half the height, so the circle exactly fills a square view.
        canvas.drawCircle(centerX,centerY,centerY,gradientPaint);
        // Lowering the baseline by a third of the text size centres the glyphs roughly on the
        // circle. With size 30 and height 100, the baseline is at y 60.
        canvas.drawText(text, centerX, centerY+(textSize/3), textPaint);


    }

    public void setRefreshValues(String text){
        this.text = text;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true without calling super, so every touch is claimed and View's own click
        // handling never runs.
        return true;
    }
}
