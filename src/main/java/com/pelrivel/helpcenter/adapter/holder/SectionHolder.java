/*
 * Holds a section row made of a title, an arrow and a nested child list. SectionAdapter reaches
 * the arrow and the list through their public fields to attach the child adapter and toggle them.
 */
package com.pelrivel.helpcenter.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.model.Section;

public class SectionHolder extends RecyclerView.ViewHolder {
    private TextView title;
    public ImageView arrow;
    public RecyclerView children;

    public SectionHolder(View view, Context context) {
        super(view);
        title = view.findViewById(IdRes.sectionTitle);
        arrow = view.findViewById(IdRes.sectionArrow);

        children = view.findViewById(IdRes.sectionChildren);
        // The vertical layout manager is set here, so SectionAdapter only has to attach an adapter
        // on each bind.
        children.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Sets only the title; SectionAdapter handles the child list and the arrow.
     */
    public void bind(Section s) {
        title.setText(s.getTitle());
    }
}
