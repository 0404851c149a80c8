/*
 * Draws one centred line of text in Lato Bold, filled with a vertical two-colour gradient. The
 * text, colours and size are read from XML attributes, and initPaint builds the shader once, so
 * all of them are fixed after construction. With the code-only constructor the text stays null and
 * nothing is drawn.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class GradientTextView extends View {
    Context context;
    int centerX,centerY;

    String text;
    int startColor; // gradient color start
    int endColor; // gradient color end

    Paint textPaint;

    private float textSize = 1;

    public GradientTextView(Context context) {
        super(context);
        this.context = context;
        Log.v("StatVals","init 1");
        initPaint();
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Attribute indexes follow the GradientTextView styleable: text 0, end colour 1, size 2,
        // start colour 3. Colours default to black and the size to 14 px.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientTextView, 0, 0);
        try {

            text = attributeArray.getString(0);
            startColor = attributeArray.getInteger(3, Color.BLACK);
            endColor = attributeArray.getInteger(1, Color.BLACK);
            textSize = attributeArray.getDimension(2, 14);

        } finally {
            attributeArray.recycle();
        }

        Log.v("StatVals","init 2");
        initPaint();
    }

    private void initPaint() {
        // The gradient runs from y 0 to y 100 in view pixels, from startColor to endColor. CLAMP
        // keeps endColor below y 100, so the blend shows only on text within the top 100 pixels.
        Shader shader = new LinearGradient(60, 0, 60, 100, new int[]{startColor,endColor}, new float[]{ 0, 1}, Shader.TileMode.CLAMP);
        Typeface lato = Typeface.createFromAsset(context.getAssets(),"Lato-Bold.ttf");
        Typeface tf = Typeface.create(lato, Typeface.NORMAL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(tf);
        textPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getMeasuredWidth()/2;
        centerY = getMeasuredHeight()/2;

        if (text != null) {
            // Lowering the baseline by a third of the text size centres the glyphs roughly. With
            // height 100 and size 30, the baseline is at y 60.
            canvas.drawText(text, centerX, centerY+(textSize/3), textPaint);
        }


    }

}
