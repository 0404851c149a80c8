package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete field whose screen picks the suggestions itself while the user types and hands
 * them over through setAdapter. The field therefore does not narrow them again by the typed text:
 * the drop-down offers every item of the adapter.
 */
public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteView(Context context) {
        super(context);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The typed text is dropped here, while keyCode passes through. Filtering still runs, so the
     * drop-down is rebuilt from the adapter's current items.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // An empty filter text keeps all of the adapter's items.
        super.performFiltering("", keyCode);
    }
}
