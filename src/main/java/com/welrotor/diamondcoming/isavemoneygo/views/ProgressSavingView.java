/*
 * Draws a circular savings gauge. A full background ring is drawn first, then an arc whose sweep
 * is currentValue's share of maxValue, with a caption and a value text centred inside the ring.
 * The two-argument constructor reads colours, stroke widths, text sizes and the three texts from
 * XML attributes, and initPaints then turns them into Paint objects once. setRefreshValues stores
 * the figures and invalidates the view, and onDraw recomputes the geometry from the measured size
 * on each pass. When maxValue is at or below zero, only defaultText is drawn, at the vertical
 * centre.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class ProgressSavingView extends View {

	Context context;

	int backgroundColor;
	int progressColor;
	int remainingColor;
	int exceededColor;

	int labelColor;
	float labelTextSize;
	int valueColor;
	float valueTextSize;


	String defaultText;
	String valueText="";
	String captionText;
	String footerText;

	Typeface baseTypeface;
	Typeface normalTypeface;
	Typeface boldTypeface;
	float textOffset;
	float strokeWidth;
	float progressStrokeWidth;
	long arcRadius;
	Paint backgroundPaint;
	Paint progressPaint;
	Paint progressArcPaint;
	Paint labelPaint;
	Paint valuePaint;
	int centerX;
	int centerY;
	double maxValue=0;
	double currentValue=0;

	/**
	 * Measures text width with a throwaway Paint set to the given typeface and size, and truncates
	 * the float result to int.
	 */
	public static int getApproxTextWidth(String text, Typeface typeFace, int size) {
		Paint p = new Paint();
		p.setTypeface(typeFace);
		p.setTextSize(size);
		return (int) p.measureText(text);
	}

	/**
	 * Returns the left x that centres the text in maxWidth, which is half the leftover width,
	 * truncated. For maxWidth 300 and text 100 px wide it gives 100. Text wider than maxWidth
	 * gives a negative x.
	 */
	public static int getApproxXToCenterText(String text, Typeface typeFace, int size,int maxWidth) {
		Paint p = new Paint();
		p.setTypeface(typeFace);
		p.setTextSize(size);
		int xToCenterText = (int) ((maxWidth -p.measureText(text)) / 2);
		return xToCenterText;
	}

	/**
	 * With no attributes, every colour, width and text size keeps its field default of zero, so
	 * initPaints builds its paints from those zero values.
	 */
	public ProgressSavingView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public ProgressSavingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.ProgressSavingView,
				0, 0);
		// indices are attribute positions within R.styleable.ProgressSavingView
		try {
			backgroundColor = a.getInteger(0, 0);
			strokeWidth = a.getDimension(1, 12);
			labelColor = a.getInteger(4, 0);
			labelTextSize = a.getDimension(5, 12);

			progressColor = a.getInteger(7, 0);
			progressStrokeWidth = a.getDimension(8, 12);
			exceededColor = a.getInteger(10, 0);

			valueColor = a.getInteger(12, 0);
			valueTextSize = a.getDimension(13, 12);

			remainingColor = a.getInteger(9, 0);

			textOffset = a.getDimension(11, 12);

			// getString returns null for an unset attribute; the layout sets all three texts.
			defaultText = a.getString(6);
			captionText= a.getString(2);
			footerText = a.getString(3);

		} finally {
			a.recycle();
		}

		initPaints();
	}

	/**
	 * Must run after the attributes are read, because each Paint copies the colour, width and size
	 * fields at this moment; later changes to those fields do not reach the paints. The typeface
	 * is loaded from the app's assets by file name.
	 */
	private void initPaints() {
		baseTypeface = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
		normalTypeface = Typeface.create(baseTypeface, Typeface.NORMAL);
		boldTypeface = Typeface.create(baseTypeface, Typeface.BOLD);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(backgroundColor);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressStrokeWidth);
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);

		progressArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressArcPaint.setStyle(Paint.Style.STROKE);
		progressArcPaint.setStrokeWidth(progressStrokeWidth);
		progressArcPaint.setAntiAlias(true);
		progressArcPaint.setColor(remainingColor);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setTypeface(normalTypeface);
		labelPaint.setColor(labelColor);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(valueTextSize);
		valuePaint.setTypeface(boldTypeface);
		valuePaint.setColor(valueColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// Geometry is recomputed from the measured size on every draw, so it follows layout
		// changes.
		centerX = (int) ((this.getMeasuredWidth()) / 2);
		centerY = (int) ((this.getMeasuredHeight()) / 2);
		arcRadius = 0;

		float x = centerX;
		float y = centerY;
		// The radius is half the height minus the full stroke width. A stroke straddles its path,
		// so this leaves half a stroke of margin at top and bottom. Height 200 with stroke 12
		// gives centerY 100 and radius 88.
		arcRadius = Math.round(centerY-strokeWidth);

		RectF rect = new RectF();
		rect.set(x - arcRadius, y - arcRadius, x + arcRadius, y + arcRadius);
		// 180 degrees is the left side of the circle, and a positive sweep runs clockwise, so
		// progress grows from the left over the top.
		float initArc = new Float(180);
		float maxPercent = new Float(360);
		canvas.drawArc(rect, initArc, maxPercent, false, backgroundPaint);
		if (maxValue >0){
			// Converts the ratio to degrees, capped at a full circle. maxValue 200 and
			// currentValue 50 give 50*360/200 = 90, an arc from the left edge to the top.
			double percentValue=currentValue*360/maxValue;
			if (percentValue>360){
				percentValue=360;
			}
			RectF rectProgress = new RectF();
			rectProgress.set(x - arcRadius, y - arcRadius, x + arcRadius, y + arcRadius);
			float arcPercent = new Float( percentValue);

			// remainingColor applies only while currentValue is strictly below maxValue. Equal
			// values already switch to exceededColor.
			progressArcPaint.setColor((maxValue>currentValue) ? remainingColor :exceededColor);
			canvas.drawArc(rectProgress, initArc, arcPercent, false, progressArcPaint);


			int caption=getApproxXToCenterText(captionText,normalTypeface, Math.round((float)labelTextSize),centerX*2);
			// The caption baseline sits at 40% of the height and the value baseline at 55%. Text
			// sizes are rounded to whole pixels for the centring measurement.
			canvas.drawText(captionText, caption, Math.round((double)centerY*2*0.4), labelPaint);

			int value=getApproxXToCenterText(valueText,normalTypeface, Math.round((float)valueTextSize),centerX*2);

			canvas.drawText(valueText, value, Math.round((double)centerY*2*0.55), valuePaint);
		}else{
			int final_text=getApproxXToCenterText(defaultText,normalTypeface, Math.round((float)labelTextSize),centerX*2);
			canvas.drawText(defaultText, final_text, Math.round(centerY), labelPaint);
		}


	}
	/**
	 * Stores budget as the full extent of the circle, left as the arc value and value as the
	 * middle text. invalidate schedules a redraw that picks up all three.
	 */
	public void setRefreshValues(double budget, double left,String value) {
		this.maxValue = budget;
		this.currentValue=left;
		this.valueText=value;
		invalidate();
	}


}
