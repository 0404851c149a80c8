/*
 * Shows the lines of a title-level2 row in the titleText view, with a space appended after each
 * line.
 */
package com.pelrivel.helpcenter.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;

public class ParagraphHolder extends RecyclerView.ViewHolder {
    private TextView text;

    public ParagraphHolder(View view) {
        super(view);
        text = view.findViewById(IdRes.titleText);
    }

    /**
     * For example, {"Account", "basics"} becomes "Account basics ", and an empty array gives empty
     * text.
     */
    public void bind(String[] lines) {
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            joined.append(line).append(" ");
        }
        text.setText(joined);
    }
}
