/*
 * Shows a subsection title as underlined text for each TopicAdapter row.
 */
package com.pelrivel.helpcenter.adapter.holder;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.model.Subsection;

public class TopicHolder extends RecyclerView.ViewHolder {
    private TextView text;

    public TopicHolder(View view, Context context) {
        super(view);
        text = view.findViewById(IdRes.itemText);
        // The OR keeps the existing paint flags while adding the underline, and it is done once
        // here so rebinding never repeats it.
        text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void bind(Subsection subsection) {
        text.setText(subsection.getTitle());
    }
}
