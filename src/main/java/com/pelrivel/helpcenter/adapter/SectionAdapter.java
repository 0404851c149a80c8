/*
 * Shows the top-level sections as collapsible rows. Each bind builds a NamedTopicAdapter for that
 * section's subsections and attaches it to the row's nested list. Tapping a row toggles the nested
 * list between gone and visible and swaps the arrow drawable to match.
 */
package com.pelrivel.helpcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.DrawableRes;
import com.pelrivel.helpcenter.LayoutRes;
import com.pelrivel.helpcenter.adapter.holder.SectionHolder;
import com.pelrivel.helpcenter.model.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionHolder> {

    private List<Section> sections;

    private Context context;

    /**
     * Holds only the adapter made by the latest bind; each row keeps its own adapter through
     * holder.children.
     */
    private NamedTopicAdapter childAdapter;

    public SectionAdapter(Context context, ArrayList<Section> sections) {
        this.sections = sections;
        this.context = context;
    }

    /**
     * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged for
     * the rows to refresh.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        Section section = sections.get(position);
        holder.bind(section);

        // A new child adapter on each bind makes a recycled row show this section's subsections,
        // not those of the section it showed before.
        childAdapter = new NamedTopicAdapter(context, section.getSubsections(), section.getTitle());
        holder.children.setAdapter(childAdapter);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // This state belongs to the listener, which is made anew at each bind, so it starts at
            // false again after every rebind. The first tap then shows the children with the
            // expanded arrow, and the second tap hides them.
            boolean expanded = false;

            @Override
            public void onClick(View view) {
                if (expanded) {
                    holder.arrow.setImageDrawable(context.getResources().getDrawable(DrawableRes.collapsedArrow));
                    expanded = false;
                    holder.children.setVisibility(View.GONE);
                } else {
                    holder.arrow.setImageDrawable(context.getResources().getDrawable(DrawableRes.expandedArrow));
                    expanded = true;
                    holder.children.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.section, parent, false);
        return new SectionHolder(itemView, context);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
