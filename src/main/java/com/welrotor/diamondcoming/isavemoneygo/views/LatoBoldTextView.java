/*
 * A TextView that, in each of its constructors, loads the Lato-Bold.ttf font from the app's assets
 * and applies it once the superclass has finished setting up the view.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LatoBoldTextView extends AppCompatTextView {
    public LatoBoldTextView(Context context) {
        super(context);
        // createFromAsset runs once per constructed view, so every instance builds its own
        // Typeface object.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf"));
    }

    public LatoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf"));
    }

    public LatoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Bold.ttf"));
    }
}
