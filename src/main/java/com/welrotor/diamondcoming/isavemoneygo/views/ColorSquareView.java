/*
 * A colour swatch that fills its bounds with its colour and, when checked, draws a smaller centred
 * square in the check colour. A down-touch on an unchecked swatch checks it and reports its
 * position to a ColorTouch listener. The view never unchecks itself; only setChecked(false) clears
 * the mark. Colour, check colour, checked state and mark size come from XML attributes, and
 * setPosition assigns the position.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ColorTouch;

public class ColorSquareView extends View {
    Context context;

    int viewHeight,viewWidth;
    Paint squarePaint,checkPaint;
    ColorTouch colorTouchListener;

    int color;
    boolean checked = false;
    int checkColor;
    float squareSize;
    int position = 0;

    public ColorSquareView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public ColorSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Reads by index into the colorSquare styleable. Colours default to 0 (transparent), the
        // checked state to false and the mark size to 24 px.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.colorSquare, 0, 0);
        try {

            color = attributeArray.getInteger(2, 0);
            checkColor = attributeArray.getInteger(0, 0);
            checked = attributeArray.getBoolean(3, false);
            squareSize = attributeArray.getDimension(1,new Float(24.0));

        } finally {
            attributeArray.recycle();
        }

        initPaints();
    }

    private void initPaints() {
        squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        squarePaint.setStyle(Paint.Style.FILL);
        squarePaint.setAntiAlias(true);
        squarePaint.setColor(color);

        checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkPaint.setStyle(Paint.Style.FILL);
        checkPaint.setAntiAlias(true);
        checkPaint.setColor(checkColor);
    }

    public boolean getChecked(){
        return checked;
    }

    public int getColor(){
        return color;
    }

    public int getPosition(){
        return position;
    }

    /**
     * Reads no attributes, so colour, check colour and mark size stay 0.
     */
    public ColorSquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // viewWidth/2 is integer division and truncates before the float conversion; a width of 49
        // gives 24.
        float startPointHoriz = viewWidth/2;
        float startPointVer = viewHeight/2;

        // Top-left corner of the centred mark. For a 48x48 view with squareSize 24, the mark spans
        // 12..36 on both axes.
        int startPointF = Math.round(startPointHoriz - (squareSize/2));
        int startPointV = Math.round(startPointVer - (squareSize/2));

        canvas.drawRect(0,0,viewWidth,viewHeight,squarePaint);

        if(checked){
            canvas.drawRect(startPointF,startPointV,startPointF+Math.round(squareSize),startPointV+Math.round(squareSize),checkPaint);
        }

    }

    public void setChecked(boolean checked){
        this.checked = checked;
        invalidate();
    }

    public void setColorTouch(ColorTouch colorTouchListener){
        this.colorTouchListener = colorTouchListener;
    }

    public void setPosition(int position){
        this.position = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Acts only on an unchecked swatch, so touching a checked one neither toggles it nor
            // notifies the listener.
            if(!checked) {
                // checked is false inside this branch, so this always sets it to true.
                checked = !checked;
                invalidate();
                if (colorTouchListener != null) {
                    colorTouchListener.onTouch(this.position);
                }
            }
        }

        // When the view is not clickable, super returns false for ACTION_DOWN, so later events of
        // the same gesture go elsewhere. The check above needs only the down event.
        return super.onTouchEvent(event);
    }

}
