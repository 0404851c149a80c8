/*
 * A TextView that applies the Lato-Regular.ttf asset font in each of its three constructors, after
 * the superclass has handled any layout attributes.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LatoRegularTextView extends AppCompatTextView {
    public LatoRegularTextView(Context context) {
        super(context);
        // The font is read from assets on every construction, so each view gets a separate
        // Typeface instance.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
    }

    public LatoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
    }

    public LatoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
    }
}
