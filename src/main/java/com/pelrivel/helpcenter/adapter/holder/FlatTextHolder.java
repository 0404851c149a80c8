/*
 * Shows an article's body lines as one block of text, with a space appended after each line.
 */
package com.pelrivel.helpcenter.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;

public class FlatTextHolder extends RecyclerView.ViewHolder {
    private TextView text;

    public FlatTextHolder(View view) {
        super(view);
        text = view.findViewById(IdRes.flatText);
    }

    /**
     * For example, {"Open", "Settings"} becomes "Open Settings " with a trailing space, and an
     * empty array gives empty text.
     */
    public void bind(String[] lines) {
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            joined.append(line).append(" ");
        }
        text.setText(joined);
    }
}
