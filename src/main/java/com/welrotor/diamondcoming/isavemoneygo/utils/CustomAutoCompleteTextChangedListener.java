/*
 * Forwards only onTextChanged to a NoticeTextWatchListener, which the screen uses to supply
 * suggestions; the before and after callbacks do nothing.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes each change of a CustomAutoCompleteView's text to the screen, which then supplies the
 * matching suggestions.
 */
public class CustomAutoCompleteTextChangedListener implements TextWatcher {

    Context context;
    NoticeTextWatchListener listener;

    public CustomAutoCompleteTextChangedListener(Context context, NoticeTextWatchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.onInputTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Receives the same arguments as TextWatcher.onTextChanged: the whole text, where the change
     * starts, how many characters it replaced and how many it inserted.
     */
    public interface NoticeTextWatchListener {
        void onInputTextChanged(CharSequence input, int start, int before, int count);
    }
}
