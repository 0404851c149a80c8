// Stand-in for MPAndroidChart's ComponentBase (the chart library is not served): the look
// settings shared by axes, legend and description, kept for the chart that owns them.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = Color.BLACK;
    protected float textSize = 10f;
    protected Typeface typeface;
    protected float xOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        // Stored as given; MPAndroidChart clamps the size to 6–24 and converts it from dp to
        // pixels.
        textSize = size;
    }

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }
}
