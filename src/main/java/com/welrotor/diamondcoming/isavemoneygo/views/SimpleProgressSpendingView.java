/*
 * Draws a horizontal spending bar. It fills the whole view with a background, then adds a progress
 * fill whose width is currentValue's share of maxValue, switching to exceededColor when the fill
 * would pass the full width. When the showPercent attribute is set, a centred percentage is drawn
 * as well. Attributes are read in the two-argument constructor and paints are built once in
 * initPaints. setRefreshValues stores the figures and invalidates the view, so onDraw recomputes
 * from the measured size.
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

public class SimpleProgressSpendingView extends View {

	Context context;
	Progress.OnCustomEventListener eventListener;
	int backgroundColor;
	int progressColor;
	int exceededColor;
	int labelColor;
	float labelTextSize;
	/**
	 * False by default, both as a field and as the attribute fallback; while it is false, onDraw
	 * skips the percentage text.
	 */
	boolean showPercent;

	Typeface baseTypeface;
	Typeface normalTypeface;
	private float cornerRadius = 5;
	Paint backgroundPaint;
	Paint progressPaint;
	Paint labelPaint;

	int halfWidth;
	int halfHeight;

	double maxValue;
	double currentValue;

	public static int getApproxXToCenterText(String text, Typeface typeFace, int size, int maxWidth) {
		Paint p = new Paint();
		p.setTypeface(typeFace);
		p.setTextSize(size);
		int xToCenterText = (int) ((maxWidth - p.measureText(text)) / 2);
		return xToCenterText;
	}

	public SimpleProgressSpendingView(Context context) {
		super(context);
		this.context = context;
		Log.v("StatVals", "init 1");
		initPaints();
	}

	public SimpleProgressSpendingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.SimpleProgressSpendingView,
				0, 0);
		// indices are attribute positions within R.styleable.SimpleProgressSpendingView
		try {
			backgroundColor = a.getInteger(5, 0);
			progressColor = a.getInteger(6, 0);
			exceededColor = a.getInteger(4, 0);
			cornerRadius = a.getDimension(3, 5);
			labelTextSize = a.getDimension(2, 12);
			showPercent = a.getBoolean(0, false);
			labelColor = a.getInteger(1, 0);

		} finally {
			a.recycle();
		}
		Log.v("StatVals", "init 2");

		initPaints();
	}

	/**
	 * Each paint copies the colour and size fields at this moment, so the attribute reads must
	 * come before this call.
	 */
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
		normalTypeface = Typeface.create(baseTypeface, Typeface.NORMAL);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setTypeface(normalTypeface);
		labelPaint.setColor(labelColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		halfWidth = (int) ((this.getMeasuredWidth()) / 2);
		halfHeight = (int) ((this.getMeasuredHeight()) / 2);
		if (Build.VERSION.SDK_INT >= 21) {
			// On API 21 and above, a square strip of cornerRadius height is drawn over the top
			// after the rounded rectangle, so only the bottom corners show rounding.
			canvas.drawRoundRect(0, 0, halfWidth * 2, halfHeight * 2, cornerRadius, cornerRadius, backgroundPaint);
			canvas.drawRect(0, 0, halfWidth * 2, cornerRadius, backgroundPaint);
		} else {
			canvas.drawRect(0, 0, halfWidth * 2, halfHeight * 2, backgroundPaint);
		}
		// Width 200, budget 80 and left 100 give 250, which is clamped to 200 and painted in
		// exceededColor. The else branch sets progressColor again because the paint persists
		// between draws.
		float progressWidth = (float) (currentValue * halfWidth * 2 / maxValue);

		if (progressWidth > halfWidth * 2) {
			progressWidth = halfWidth * 2;
			progressPaint.setColor(exceededColor);
		} else {
			progressPaint.setColor(progressColor);
		}

		if (Build.VERSION.SDK_INT >= 21) {
			canvas.drawRoundRect(0, 0, progressWidth, halfHeight * 2, cornerRadius, cornerRadius, progressPaint);
			canvas.drawRect(0, 0, progressWidth, cornerRadius, progressPaint);
		} else {
			canvas.drawRect(0, 0, progressWidth, halfHeight * 2, progressPaint);

		}

		if (showPercent) {
			double percent = 0;
			// Zero spending yields 0 % with no division. The text is centred using labelTextSize
			// truncated to int, with its baseline at three quarters of the height: height 40 gives
			// 20 + 10 = 30.
			if (currentValue != 0) {
				percent = 100 * (currentValue / maxValue);
			}
			String percentString = Const.df2.format(percent) + " %";
			int final_text = getApproxXToCenterText(percentString, normalTypeface, (int) labelTextSize, halfWidth * 2);
			canvas.drawText(percentString, final_text, halfHeight + halfHeight / 2, labelPaint);
		}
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
		this.currentValue = left;
		invalidate();
	}


	public interface OnCustomEventListener {
		void onEvent(boolean event);
	}

}
