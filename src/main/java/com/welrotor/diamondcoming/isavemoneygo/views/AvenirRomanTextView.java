/*
 * A text view that replaces its typeface with the Avenir Roman font loaded from the app's assets.
 * Each of the three constructors covers one creation path: plain code, XML inflation, and
 * inflation with a default style. Each calls super first and then loads and sets the font, so the
 * face is the same whichever path creates the view.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AvenirRomanTextView extends AppCompatTextView {
    public AvenirRomanTextView(Context context) {
        super(context);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        setTypeface(tf);
    }

    public AvenirRomanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        setTypeface(tf);
    }

    public AvenirRomanTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        setTypeface(tf);
    }
}
