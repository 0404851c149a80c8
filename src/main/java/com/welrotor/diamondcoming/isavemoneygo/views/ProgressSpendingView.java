/*
 * Draws a horizontal spending bar. It fills the whole view with a background, adds a progress fill
 * whose width is currentValue's share of maxValue, a fixed label at the left and a centred
 * percentage. The two-argument constructor reads colours, corner radius, text size and label text
 * from attributes, and initPaints turns them into paints once. setRefreshValues stores the figures
 * and invalidates the view, so onDraw recomputes widths from the measured size. Touch events are
 * not consumed.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.Const;

public class ProgressSpendingView extends View {

	Context context;
	Progress.OnCustomEventListener eventListener;
	int backgroundColor;
	int progressColor;
	int exceededColor;
	int labelColor;
	private String labelText;
	Typeface baseTypeface;
	Typeface normalTypeface;
	/**
	 * These field defaults of 5 and 12 matter only for the one-argument constructor; the attribute
	 * reads fall back to the same values.
	 */
	private float cornerRadius=5;
	private float textSize=12;
	Paint backgroundPaint;
	Paint progressPaint;
	Paint labelPaint;
	Paint percentPaint;

	int halfWidth;
	int halfHeight;

	double maxValue;
	double currentValue;

	public static int getApproxXToCenterText(String text, Typeface typeFace, int size,int maxWidth) {
		Paint p = new Paint();
		p.setTypeface(typeFace);
		p.setTextSize(size);
		int xToCenterText = (int) ((maxWidth -p.measureText(text)) / 2);
		return xToCenterText;
	}

	public ProgressSpendingView(Context context) {
		super(context);
		this.context = context;
		Log.v("StatVals","init 1");
		initPaints();
	}

	public ProgressSpendingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.ProgressSpendingView,
				0, 0);
		// indices are attribute positions within R.styleable.ProgressSpendingView
		try {
			backgroundColor = a.getInteger(2, 0);
			exceededColor = a.getInteger(1, 0);
			progressColor = a.getInteger(3, 0);
			cornerRadius=a.getDimension(0, 5);
			labelColor=a.getInteger(4, 0);
			textSize=a.getDimension(6, 12);
			labelText=a.getString(5);

		} finally {
			a.recycle();
		}
		Log.v("StatVals","init 2");

		initPaints();
	}

	private void initPaints() {
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(backgroundColor);
		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);

		baseTypeface = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
		normalTypeface = Typeface.create(baseTypeface,Typeface.NORMAL);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);
		// The label text is three quarters of textSize, while the percentage uses textSize itself;
		// a textSize of 16 px gives a 12 px label.
		labelPaint.setTextSize(new Float(textSize*(double)0.75));
		labelPaint.setTypeface(normalTypeface);
		labelPaint.setColor(labelColor);

		percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		percentPaint.setStyle(Paint.Style.FILL);
		percentPaint.setAntiAlias(true);
		percentPaint.setTextSize(textSize);
		percentPaint.setTypeface(normalTypeface);
		percentPaint.setColor(labelColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Halving and then doubling drops one pixel on odd sizes: a measured width of 301 gives
		// halfWidth 150, so the fills span 300.
		halfWidth = (int) ((this.getMeasuredWidth()) / 2);
		halfHeight = (int) ((this.getMeasuredHeight()) / 2);
		if (Build.VERSION.SDK_INT >= 21) {
			// From API 21, a rounded rectangle is drawn and then a plain strip of cornerRadius
			// height covers the top edge. This squares the top corners and leaves only the bottom
			// ones rounded. Older API levels draw a plain rectangle.
			canvas.drawRoundRect(0, 0, halfWidth * 2, halfHeight * 2,cornerRadius,cornerRadius, backgroundPaint);
			canvas.drawRect(0, 0, halfWidth * 2, cornerRadius, backgroundPaint);
		} else {
			canvas.drawRect(0, 0, halfWidth * 2, halfHeight * 2, backgroundPaint);
		}
		// Scales currentValue to the view width. Past the full width the fill is clamped and
		// painted in exceededColor; otherwise progressColor is set again, because the paint is
		// shared between draws. Width 300, budget 200 and left 50 give 75.
		float progressWidth = (float) (currentValue * halfWidth * 2 / maxValue);
		if (progressWidth > halfWidth*2){
			progressWidth=halfWidth*2;
			progressPaint.setColor(exceededColor);
		} else {
			progressPaint.setColor(progressColor);
		}

		if (Build.VERSION.SDK_INT >= 21) {
			canvas.drawRoundRect(0, 0, progressWidth, halfHeight * 2,cornerRadius,cornerRadius,progressPaint);
			canvas.drawRect(0, 0, progressWidth,cornerRadius, progressPaint);
		} else {
			canvas.drawRect(0, 0, progressWidth, halfHeight * 2, progressPaint);
		}
        // The label sits 30 px from the left, with its baseline near 70% of the height by integer
        // arithmetic: height 100 gives 50 + 100/5 = 70.
        canvas.drawText(labelText,  30, halfHeight+halfHeight*2/5, labelPaint);

		double percent=0;
		// The percentage stays 0 when currentValue is 0, with no division. Otherwise 30 of 120
		// gives 25, which is formatted by Const.df2 with " %" appended and centred at three
		// quarters of the height.
		if (currentValue !=0){
			percent=100*(double)(currentValue/maxValue);
		}
		String percentString= Const.df2.format(percent)+ " %";
		int final_text=getApproxXToCenterText(percentString,normalTypeface,(int)textSize,halfWidth*2);
		canvas.drawText(percentString,  final_text, halfHeight+halfHeight/2, percentPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return false;

	}

	public void setCustomEventListener(Progress.OnCustomEventListener listener) {
		eventListener = listener;
	}

	public void setRefreshValues(double budget, double left) {
		this.maxValue = budget;
		this.currentValue=left;
		invalidate();
	}



	public interface OnCustomEventListener {
		void onEvent(boolean event);
	}

}
