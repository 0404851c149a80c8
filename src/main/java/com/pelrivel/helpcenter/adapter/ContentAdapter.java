/*
 * Shows a help article's blocks as a list, with each HelpArticle drawn by one of five holder
 * layouts chosen from its heading string. getItemViewType turns the heading into a type code from
 * 1 to 5. onCreateViewHolder inflates the layout and builds the holder for that code.
 * onBindViewHolder casts the holder back by the same code and fills it from the article, so the
 * three code mappings must stay in step. Video rows also open the article's content as a URL when
 * their title is tapped.
 */
package com.pelrivel.helpcenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.LayoutRes;
import com.pelrivel.helpcenter.adapter.holder.FlatTextHolder;
import com.pelrivel.helpcenter.adapter.holder.ListBulletHolder;
import com.pelrivel.helpcenter.adapter.holder.NumberListHolder;
import com.pelrivel.helpcenter.adapter.holder.ParagraphHolder;
import com.pelrivel.helpcenter.adapter.holder.VideoHolder;
import com.pelrivel.helpcenter.model.HelpArticle;

import java.util.ArrayList;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String tag = ContentAdapter.class.getSimpleName();


    /**
     * Rows in display order, held by reference as passed in, so the caller's list and this adapter
     * share the same elements.
     */
    private ArrayList<HelpArticle> items;

    /**
     * Used to open URLs and to give nested holders a context for their layout managers.
     */
    private Context context;

    public ContentAdapter(Context context, ArrayList<HelpArticle> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Hands the URL to whichever installed app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException when no app can handle the URI.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Runs on every call, and RecyclerView asks for view types often while laying out and
        // scrolling.
        Log.d(tag, "getItemViewType() == " + items.get(position).getHeading() + " at postion  " + position);
        int itemViewType;

        // Switching on a String throws on null; any heading not listed falls to type 1 and is
        // shown as flat text.
        switch (items.get(position).getHeading()) {
            // Matching is exact and case-sensitive, so a heading that differs in any character
            // goes to the default flat-text type.
            case "list-bullet":
                itemViewType = 2;
                break;
            case "list-number":
                itemViewType = 4;
                break;
            case "video-youtub":
                itemViewType = 5;
                break;
            // For example, a "title-level2" heading gives 3, so the row is inflated from
            // titleLevel2 and drawn by ParagraphHolder.
            case "title-level2":
                itemViewType = 3;
                break;
            case "flat-text":
                itemViewType = 1;
                break;
            default:
                itemViewType = 1;
                break;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the video click listener below can capture this position's article.
        final HelpArticle article = items.get(position);

        // holder.getItemViewType() is the type the holder was created with, so each cast matches
        // the class onCreateViewHolder built for that code; a code with no branch binds nothing.
        if (holder.getItemViewType() == 1) {
            FlatTextHolder flatTextHolder = (FlatTextHolder) holder;
            flatTextHolder.bind(article.getBodyLines());

        } else if (holder.getItemViewType() == 2) {
            ListBulletHolder listBulletHolder = (ListBulletHolder) holder;
            listBulletHolder.bind(article.getBodyLines());

        } else if (holder.getItemViewType() == 3) {
            ParagraphHolder paragraphHolder = (ParagraphHolder) holder;
            paragraphHolder.bind(article.getBodyLines());

        } else if (holder.getItemViewType() == 4) {
            NumberListHolder numberListHolder = (NumberListHolder) holder;
            numberListHolder.bind(article.getBodyLines());

        } else if (holder.getItemViewType() == 5) {
            VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.bind(article);
            // The listener is replaced on each bind, so a recycled holder opens the article now at
            // this position and not the one it showed before.
            videoHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty content string means the row has no link, and a tap does nothing.
                    if (!article.getContent().isEmpty()) {
                        openUrl(ContentAdapter.this.context, article.getContent());
                    }
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are inflated with the parent's context and attachToRoot false, because
        // RecyclerView adds each row view itself.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.flatText, parent, false);
            return new FlatTextHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.listBullet, parent, false);
            // The adapter's context goes to holders that build a LinearLayoutManager for their
            // nested list.
            return new ListBulletHolder(itemView, context);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.titleLevel2, parent, false);
            return new ParagraphHolder(itemView);
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.listNumber, parent, false);
            return new NumberListHolder(itemView, context);
        } else if (viewType == 5) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.video, parent, false);
            return new VideoHolder(itemView, context);
        }
        // Only a type outside 1 to 5 reaches here, and RecyclerView does not accept a null holder,
        // so every heading must map to types 1 to 5.
        return null;
    }


}
