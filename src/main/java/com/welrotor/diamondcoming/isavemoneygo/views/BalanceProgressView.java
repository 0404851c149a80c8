/*
 * Draws a circular balance gauge: a ring outline, a gradient arc whose sweep shows progress, an
 * uppercase label for a positive or negative total with the currency symbol, and the amount in the
 * middle. The XML constructor reads colours, labels and sizes from styled attributes and the
 * currency symbol from preferences, then builds the paints. onDraw recomputes the geometry from
 * the measured size on every pass. Callers push new data through setRefreshValues, which stores
 * the amount, sign and angle and requests a redraw.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import app.crash.CrashReporter;

import java.util.Currency;
import java.util.Locale;

public class BalanceProgressView extends View {
    Context context;
    int centerX,centerY,radius;
    String amountText; // amount to be displayed in the center
    int amountColor; // amount color
    /**
     * Placeholder of 1; the XML constructor replaces it with the amount_text_size attribute, which
     * defaults to 18 px.
     */
    float amountTextSize = 1;
    String positiveLabel; // string to be displayed above in uppercase for a total >=0
    String negativeLabel; // string to be displayed above in uppercase for a total <0
    float sweepAngle; // the angle of the arc
    int ringColor; // color of the border
    int positiveGradientStart; // gradient color start for total >=0
    int positiveGradientEnd; // gradient color end for total >=0
    int negativeGradientStart; // gradient color start for total <0
    int negativeGradientEnd; // gradient color end for total <0
    boolean positive; // passed value by the user is positive or negative
    Paint borderPaint,arcPaint,labelPaint,amountPaint; // paints used for drawing the different views
    int labelColor; // label color
    private float labelTextSize = 1;
    private float strokeWidth = 4;
    /**
     * Stays empty when the code-only constructor is used or when the currency preference cannot be
     * parsed.
     */
    String currencySymbol = "";

    public BalanceProgressView(Context context) {
        super(context);
        this.context = context;
        Log.v("Constructor","Number 1");
        initPaints();
    }

    public BalanceProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.v("Constructor","Number 2");
        this.context = context;
        try {
            // The currency preference is split on "_" into a language and a country, for example
            // "en_US" into "en" and "US". The resulting Locale supplies the currency symbol. A
            // missing part or an unknown country throws, is reported, and leaves the symbol empty.
            MyPreferences pref = new MyPreferences(context);
            String prefCurrency = pref.getCurrency();
            String[] currencyData = prefCurrency.split("_");
            currencySymbol = Currency.getInstance(new Locale(currencyData[0],currencyData[1])).getSymbol();
        }catch (Exception ex){
            CrashReporter.logException(ex);
        }

        // Attributes are read by index into the BalanceProgressView styleable, so each index must
        // match the declared attribute order. Colours default to black; the label, stroke and
        // amount sizes default to 14, 12 and 18 px.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BalanceProgressView, 0, 0);
        try {

            ringColor = attributeArray.getInteger(0, Color.BLACK);
            positiveGradientStart = attributeArray.getInteger(1, Color.BLACK);
            negativeGradientStart = attributeArray.getInteger(2, Color.BLACK);
            positiveGradientEnd = attributeArray.getInteger(3, Color.BLACK);
            negativeGradientEnd = attributeArray.getInteger(4, Color.BLACK);
            labelColor = attributeArray.getInteger(5, Color.BLACK);
            amountColor = attributeArray.getInteger(10, Color.BLACK);
            positiveLabel = attributeArray.getString(9);
            negativeLabel = attributeArray.getString(8);
            Log.v("Constructor",negativeLabel);
            Log.v("Constructor",positiveLabel);
            labelTextSize = attributeArray.getDimension(6, 14);
            strokeWidth = attributeArray.getDimension(11, 12);
            amountTextSize = attributeArray.getDimension(7, 18);

        } catch (Exception ex) {
            Log.v("Constructor",ex.getMessage());
        } finally {
            // The TypedArray is recycled in finally so it is returned even when a read throws.
            attributeArray.recycle();
        }

        // Runs after the attributes are read, because the paints copy strokeWidth and
        // labelTextSize at creation.
        initPaints();
    }

    /**
     * Shrinks the amount font for long strings so the text stays inside the ring. Up to 10
     * characters keep the size; 11 to 15 use 4/5; 16 to 19 use 2/3; 20 or more use 0.56. For
     * example, size 18 with a 12-character amount gives 14.4.
     */
    private float scaleTextSize(String s, float size){

        float newSize;

        if(s.length()> 10 && s.length()< 16){
            // scale 5/4
            newSize = (size*4)/5;
        }else if(s.length()>= 16 && s.length()< 20){
            // scale 3/2
            newSize = (size*2)/3;
        }else if(s.length()>= 20){
            // scale 25/14
            newSize = size*0.56f;
        }else{
            newSize = size;
        }

        return newSize;
    }

    /**
     * Resets the shown state to "0.00", a zero sweep and a positive sign, then builds the four
     * paints. The text typeface is Avenir Roman from assets.
     */
    private void initPaints() {
        amountText = "0.00";
        sweepAngle = new Float(0);
        positive = true;
        Typeface avenir = Typeface.createFromAsset(context.getAssets(),"Avenir-Roman.otf");
        Typeface tf = Typeface.create(avenir, Typeface.NORMAL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setAntiAlias(true);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTypeface(tf);

        amountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        amountPaint.setStyle(Paint.Style.FILL);
        amountPaint.setAntiAlias(true);
        amountPaint.setTextAlign(Paint.Align.CENTER);
        // Only an initial size; onDraw replaces it on every pass with the scaled amount size.
        amountPaint.setTextSize(labelTextSize);
        amountPaint.setTypeface(tf);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is half the smaller dimension minus the stroke width, which keeps the stroke
        // inside the view. For a 300x200 view with stroke 12: centre 150,100 and radius 100-12=88.
        centerX = getMeasuredWidth()/2;
        centerY = getMeasuredHeight()/2;
        radius=0;

        if(centerX>centerY){
            radius = centerY - (int) Math.floor(strokeWidth);
        }else{
            radius = centerX - (int) Math.floor(strokeWidth);
        }

        float xPosition = strokeWidth;

        borderPaint.setColor(ringColor);
        canvas.drawCircle(centerX,centerY,radius,borderPaint);

        RectF arcRect = new RectF();
        // The arc's bounding square starts one stroke width in from the top-left corner and is
        // 2*radius wide. For a 200x200 view with stroke 12 it spans 12..188 on both axes, the same
        // box as the ring.
        arcRect.set(xPosition,
                (int) Math.floor(strokeWidth),
                radius*2 + xPosition,
                (int) Math.floor(strokeWidth)+(radius*2));

        Shader shader;
        if(positive){
            // The radial gradient is centred on the top-left corner of the arc square with radius
            // 2*radius, so the colour shifts from start to end across the arc. The sign chooses
            // the positive or negative colour pair.
            shader = new RadialGradient(xPosition,(int) Math.floor(strokeWidth),radius*2,positiveGradientStart,positiveGradientEnd, Shader.TileMode.CLAMP);
        }else{
            shader = new RadialGradient(xPosition,(int) Math.floor(strokeWidth),radius*2,negativeGradientStart,negativeGradientEnd, Shader.TileMode.CLAMP);
        }
        arcPaint.setShader(shader);

        // Starts at 90 degrees, the bottom of the circle, since Android measures angles clockwise
        // from three o'clock. A positive sweep therefore runs up the left side first.
        canvas.drawArc(arcRect,90,sweepAngle,false,arcPaint);

        labelPaint.setColor(labelColor);
        // The label is uppercased and followed by the currency symbol in parentheses, for example
        // "BALANCE ($)".
        String sText = positive?positiveLabel.toUpperCase() + " ("+currencySymbol+")":negativeLabel.toUpperCase() + " ("+currencySymbol+")";
        // The x position radius + xPosition is the centre of the arc square. The label baseline
        // sits 3/4 of the label size above the centre and the amount baseline 3/4 below it. With a
        // label size of 40, these are centerY-30 and centerY+30.
        canvas.drawText(sText, radius + xPosition, centerY - labelTextSize+(labelTextSize/4), labelPaint);

        amountPaint.setColor(amountColor);
        amountPaint.setTextSize(scaleTextSize(amountText,amountTextSize));
        canvas.drawText(amountText, radius + xPosition, centerY + labelTextSize-(labelTextSize/4), amountPaint);
    }

    /**
     * Removes the currency symbol from the amount, because the label already shows it: "$12.50"
     * becomes "12.50" when the symbol is "$". The angle is a sweep in degrees.
     */
    public void setRefreshValues(String amount, boolean positive,float angle){
        amountText = amount.replace(currencySymbol,"");
        this.positive = positive;
        this.sweepAngle = angle;
        invalidate();
    }

}
