/*
 * Hosts a nested vertical list that shows an article's body lines as bullets through
 * StringListAdapter.
 */
package com.pelrivel.helpcenter.adapter.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.adapter.StringListAdapter;

public class ListBulletHolder extends RecyclerView.ViewHolder {
    private RecyclerView list;

    public ListBulletHolder(View view, Context context) {
        super(view);
        list = view.findViewById(IdRes.bulletList);
        // Set once at creation, because a RecyclerView lays out nothing without a layout manager.
        list.setLayoutManager(new LinearLayoutManager(context));
    }

    public void bind(String[] lines) {
        // A new adapter on each bind, so a recycled holder shows only this article's lines.
        StringListAdapter adapter = new StringListAdapter(lines);
        list.setAdapter(adapter);
    }
}
