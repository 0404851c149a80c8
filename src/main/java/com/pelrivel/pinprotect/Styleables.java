/*
 * Aliases for the CircleText styleable. The array is what obtainStyledAttributes takes, and each
 * int is an index into the TypedArray it returns.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class Styleables {
    public static final int[] CircleText = R.styleable.CircleText;
    /**
     * Each index is valid only for a TypedArray obtained with the CircleText array above.
     */
    public static final int CircleText_backCircleColor = R.styleable.CircleText_backCircleColor;
    public static final int CircleText_backCircleStartColor = R.styleable.CircleText_backCircleStartColor;
    public static final int CircleText_textToCircle = R.styleable.CircleText_textToCircle;
    public static final int CircleText_textToCircleColor = R.styleable.CircleText_textToCircleColor;
    public static final int CircleText_textToCircleSize = R.styleable.CircleText_textToCircleSize;
}
