/*
 * Hosts a nested vertical list that shows an article's body lines as numbered items through
 * NumberedListAdapter.
 */
package com.pelrivel.helpcenter.adapter.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.IdRes;
import com.pelrivel.helpcenter.adapter.NumberedListAdapter;

public class NumberListHolder extends RecyclerView.ViewHolder {
    RecyclerView list;

    public NumberListHolder(View view, Context context) {
        super(view);
        list = view.findViewById(IdRes.numberList);
        // Set once at creation, because a RecyclerView lays out nothing without a layout manager.
        list.setLayoutManager(new LinearLayoutManager(context));
    }

    public void bind(String[] lines) {
        // A new adapter on each bind restarts the numbering at 1 for this article's lines.
        NumberedListAdapter adapter = new NumberedListAdapter(lines);
        list.setAdapter(adapter);
    }
}
