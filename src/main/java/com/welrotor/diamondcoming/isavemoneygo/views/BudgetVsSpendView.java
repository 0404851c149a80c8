/*
 * Fills its whole area with a two-colour bar comparing a budget with spending. When both are zero
 * it draws a neutral grey fill. Otherwise the larger value fills the view and the smaller is drawn
 * from the bottom up as a share of it. Values arrive through setRefreshValues, which triggers a
 * redraw; onDraw reads the measured size on each pass.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class BudgetVsSpendView extends View {
    Context context;
    int viewHeight,viewWidth;
    Paint greenPaint,redPaint,backgroundPaint;

    int firstValue;
    int secondValue;

    double budget = 0;
    double spent = 0;

    public BudgetVsSpendView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public BudgetVsSpendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Reads indexes 0 and 1 of the CircleText styleable, so they follow that declaration's
        // attribute order; both default to 0.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleText, 0, 0);
        try {

            firstValue = attributeArray.getInteger(0, 0);
            secondValue = attributeArray.getInteger(1, 0);

        } finally {
            attributeArray.recycle();
        }

        Log.v("StatVals","init 2");
        initPaints();
    }

    private void initPaints() {
        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setStyle(Paint.Style.FILL);
        greenPaint.setAntiAlias(true);
        greenPaint.setColor(Color.parseColor("#E8F5E9"));

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.parseColor("#FFCDD2"));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#f4f4f4"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        Log.v("StatVals","WhatToRender "+budget+"/"+spent);
        // The both-zero case draws only the background. It also keeps the ratios below from
        // dividing zero by zero.
        if(budget == 0 && spent == 0){
            Log.v("StatVals","In...");
            canvas.drawRect(0,0,viewWidth,viewHeight,backgroundPaint);
        }else if(budget > spent){
            Log.v("StatVals","In...1");
            float spentHeight = new Float(Math.round(viewHeight * spent / budget ));
            Log.v("StatVals","...."+spentHeight);
            canvas.drawRect(0,0,viewWidth,viewHeight,greenPaint);
            canvas.drawRect(0,viewHeight-spentHeight,viewWidth,viewHeight,redPaint);
        }else{
            Log.v("StatVals","In...2");
            float budgetHeight = new Float(Math.round(viewHeight * budget / spent ));
            canvas.drawRect(0,0,viewWidth,viewHeight,redPaint);
            canvas.drawRect(0,viewHeight-budgetHeight,viewWidth,viewHeight,greenPaint);
        }

    }

    /**
     * Both values are only stored here; the proportions are computed at draw time.
     */
    public void setRefreshValues(double budget,double spent){
        this.budget = budget;
        this.spent = spent;
        Log.v("StatVals","Stat vals "+budget+"/"+spent);
        invalidate();
    }

}
