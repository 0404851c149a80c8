/*
 * Shows a video row, with the article's body lines joined into the title text. ContentAdapter puts
 * a click listener on the public title that opens the article's content as a URL.
 */
package com.pelrivel.helpcenter.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.model.HelpArticle;

public class VideoHolder extends RecyclerView.ViewHolder {
    public TextView title;
    private ImageView thumbnail;
    private Context context;

    public VideoHolder(View view, Context context) {
        super(view);
        this.context = context;
        thumbnail = view.findViewById(IdRes.videoThumbnail);
        title = view.findViewById(IdRes.videoTitle);
    }

    /**
     * Joins the body lines with a space after each, so {"Watch", "setup"} becomes "Watch setup ".
     * The content field is left for the URL the tap opens.
     */
    public void bind(HelpArticle article) {
        StringBuilder joined = new StringBuilder();
        for (String line : article.getBodyLines()) {
            joined.append(line).append(" ");
        }
        title.setText(joined);
    }
}
