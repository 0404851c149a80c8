/*
 * Lists subsections as underlined links, with the list filled later through setTopics. Tapping a
 * link stores its articles in the static ContentStore.contentItems. It then starts DetailsActivity
 * with the subsection title as the subtitle. Unlike NamedTopicAdapter, it sends no section name as
 * the title.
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
import com.pelrivel.helpcenter.adapter.holder.TopicHolder;
import com.pelrivel.helpcenter.utils.ContentStore;
import com.pelrivel.helpcenter.model.Subsection;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {

    private Context context;
    /**
     * Starts empty, so the item count is 0 until setTopics is called; the field is
     * package-private.
     */
    ArrayList<Subsection> topics = new ArrayList<>();

    public TopicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        final Subsection subsection = topics.get(position);
        holder.bind(subsection);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DetailsActivity reads the articles from the shared store
                ContentStore.contentItems = subsection.getArticles();
                Intent intent = new Intent(context, DetailsActivity.class);
                // The title extra carries no section name here.
                intent.putExtra("title", "");
                intent.putExtra("subtitle", subsection.getTitle());
                // The store is set first, and a later tap on any link overwrites it.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.topicItem, parent, false);
        return new TopicHolder(itemView, context);
    }

    /**
     * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged
     * afterward for the rows to refresh.
     */
    public void setTopics(ArrayList<Subsection> topics) {
        this.topics = topics;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
