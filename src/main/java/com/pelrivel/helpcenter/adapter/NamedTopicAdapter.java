/*
 * Lists the subsections of one section as underlined links, and is nested inside a section row by
 * SectionAdapter. Tapping a link puts that subsection's articles into the static
 * ContentStore.contentItems. It then starts DetailsActivity with the section title and the
 * subsection title as extras, so that screen depends on the store being set before it starts.
 */
package com.pelrivel.helpcenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.DetailsActivity;
import com.pelrivel.helpcenter.LayoutRes;
import com.pelrivel.helpcenter.adapter.holder.LinkHolder;
import com.pelrivel.helpcenter.utils.ContentStore;
import com.pelrivel.helpcenter.model.Subsection;

import java.util.ArrayList;
import java.util.List;

public class NamedTopicAdapter extends RecyclerView.Adapter<LinkHolder> {
    private final String tag = NamedTopicAdapter.class.getSimpleName();


    private Context context;
    private List<Subsection> topics;

    /**
     * Section title sent as the "title" extra for every link in this list.
     */
    private String title;

    /**
     * Package-private; SectionAdapter makes one for each section row it binds.
     */
    NamedTopicAdapter(Context context, ArrayList<Subsection> topics, String title) {
        this.topics = topics;
        this.context = context;
        this.title = title;
    }

    @Override
    public void onBindViewHolder(LinkHolder holder, int position) {
        final Subsection subsection = topics.get(position);
        holder.bind(subsection);
        // Set again on each bind, so a recycled holder opens the subsection now at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DetailsActivity reads the articles from the shared store
                ContentStore.contentItems = subsection.getArticles();
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("subtitle", subsection.getTitle());
                // The store is assigned before the start, and each later tap overwrites it, so it
                // holds only the last tapped subsection's articles.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public LinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.topicItem, parent, false);
        return new LinkHolder(itemView, context);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
