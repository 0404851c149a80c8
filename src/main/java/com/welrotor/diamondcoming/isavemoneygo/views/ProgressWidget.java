/*
 * Draws a thin horizontal gauge along the top of the view. A full-width background strip of
 * thickness height comes first, and over it a gradient-filled strip whose width is currentValue's
 * share of maxValue, capped at the view width. The two-argument constructor reads colours and
 * thickness from attributes. setRefreshValues stores the figures and invalidates the view to
 * trigger onDraw.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class ProgressWidget extends View {

	Context context;
	OnCustomEventListener eventListener;
	int backgroundColor;
	int gradientStartColor;
	int gradientEndColor;
	/**
	 * The value 4 applies only with the one-argument constructor; the attribute read falls back to
	 * 8.
	 */
	private float thickness = 4;
	Paint backgroundPaint;
	Paint gradientPaint;

	int halfWidth;
	int halfHeight;

	double maxValue;
	double currentValue;

	public ProgressWidget(Context context) {
		super(context);
		this.context = context;
		Log.v("StatVals", "init 1");
		initPaints();
	}

	public ProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.ProgressWidget,
				0, 0);
		// indices are attribute positions within R.styleable.ProgressWidget
		try {
			backgroundColor = a.getInteger(1, 0);
			gradientStartColor = a.getInteger(3, 0);
			gradientEndColor = a.getInteger(2, 0);
			thickness = a.getDimension(0, 8);
			Log.v("StatVals", "tickNess " + thickness + " / " + backgroundColor);
		} finally {
			a.recycle();
		}
		Log.v("StatVals", "init 2");

		initPaints();
	}

	/**
	 * Colours and the shader are applied in onDraw instead, so these paints carry only the fill
	 * style and anti-aliasing.
	 */
	private void initPaints() {
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);
		gradientPaint = new Paint();
		gradientPaint.setStyle(Paint.Style.FILL);
		gradientPaint.setAntiAlias(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		halfWidth = (int) ((this.getMeasuredWidth()) / 2);
		halfHeight = (int) ((this.getMeasuredHeight()) / 2);
		Log.v("StatVals", "viewHeightHalf " + halfHeight + " thickness " + thickness);
		backgroundPaint.setColor(backgroundColor);
		canvas.drawRect(0, 0, halfWidth * 2, thickness, backgroundPaint);

		// The gradient runs from the left edge to the middle at mid-thickness, and CLAMP paints
		// the right half in the end colour. A new shader is built on each draw from the current
		// width.
		Shader gradient = new LinearGradient(0, thickness / 2, halfWidth, thickness / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);

		gradientPaint.setShader(gradient);
		// Width 400 with budget 100 and left 25 gives 100 px. Values above the budget are capped
		// at the full width without any colour change.
		float progressWidth = (float) (currentValue * halfWidth * 2 / maxValue);
		if (progressWidth > halfWidth * 2) {
			progressWidth = halfWidth * 2;
		}
		canvas.drawRect(0, 0, progressWidth, thickness, gradientPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return false;

	}

	public void setCustomEventListener(OnCustomEventListener listener) {
		eventListener = listener;
	}

	public void setRefreshValues(double budget, double left) {
		this.maxValue = budget;
		this.currentValue = left;
		Log.v("StatVals", "Stat vals " + maxValue + "/" + currentValue);
		invalidate();
	}


	public interface OnCustomEventListener {
		void onEvent(boolean event);
	}

}
