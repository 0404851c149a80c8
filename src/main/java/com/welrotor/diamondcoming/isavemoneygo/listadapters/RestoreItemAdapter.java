/*
 * Lists restore items in which type 0 rows are plain section titles and every other type is a
 * checkable row. Alongside the list it keeps activeTokens, the tokens of items whose active flag
 * is 1, which reset and updateItem adjust and getActiveId rebuilds from scratch. getItemViewType
 * returns the item's own type, so onCreateViewHolder and the ViewHolder pick the layout and the
 * view lookups that match each item.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.RestoreItem;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;

public class RestoreItemAdapter extends RecyclerView.Adapter<RestoreItemAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        ImageView activeIcon;
        CheckBox selectedBox;

        /**
         * Type 0 rows only have a title; other types also look up activeIcon and selectedBox,
         * which stay null on title rows.
         */
        public ViewHolder(View v, int type){
            super(v);
            titleView = v.findViewById(R.id.title);
            switch (type){
                case 0:
                    titleView = v.findViewById(R.id.title);
                    break;
                default:
                    titleView = v.findViewById(R.id.title);
                    activeIcon = v.findViewById(R.id.active);
                    selectedBox = v.findViewById(R.id.selected_item);
            }
        }
    }

    private ArrayList<RestoreItem> items;
    private int selectedPosition;
    private Context context;
    public static int ACTIVED = 2;
    public static int ARCHIVE = 1;
    ArrayList<String> activeTokens;

    public RestoreItemAdapter(ArrayList<RestoreItem> items, Context context){
        this.items = items;
        Log.v("iSaveMoney", "New Adapter number " + this.items.size());
        selectedPosition = 0;
        this.context = context;
        activeTokens = new ArrayList<>();
    }

    /**
     * Adds id only when no equal token is present, so this path never creates duplicates.
     */
    private void addActiveToken(String id){
        boolean already_in = false;
        for (String token : activeTokens) {
            if (token.equals(id)){
                already_in = true;
                break;
            }
        }
        if (!already_in){
            activeTokens.add(id);
        }
    }

    /**
     * Builds a new list without any token equal to id and leaves the old list object as it was, so
     * a list handed out earlier by getActiveId keeps its old tokens.
     */
    private void removeActiveToken(String id){
        ArrayList<String> temp = activeTokens;
        activeTokens = new ArrayList<>();
        for (String token : temp) {
            if (!token.equals(id)){
                activeTokens.add(token);
            }
        }
    }

    /**
     * Replaces activeTokens with a fresh list of tokens from items whose active is 1, whose type
     * is not 0 and whose token is non-empty, and returns that internal list itself. Unlike reset,
     * this leaves out title rows and empty tokens.
     */
    public ArrayList<String> getActiveId(){
        activeTokens = new ArrayList<>();
        for (RestoreItem item : items) {
            if (item.active == 1 && item.type != 0 && !item.token.equals("")){
                activeTokens.add(item.token);
            }
        }
        return activeTokens;
    }

    public ArrayList<RestoreItem> getAllBudget(){
        return items;
    }

    public void remove(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies the new items into the existing list object, so the list first given to the
     * constructor is emptied and refilled. Tokens of active items are added to activeTokens
     * without clearing the earlier ones.
     */
    public void reset(ArrayList<RestoreItem> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        for (RestoreItem item : this.items) {
            if (item.active == 1){
                addActiveToken(item.token);
            }
        }
    }

    /**
     * Only adjusts the token list and redraws the row at position, passing item as the payload;
     * item is not written into the list, so it has to be the object already stored there or the
     * row shows the old data.
     */
    public void updateItem(RestoreItem item, int position){
        if (item.active == 1){
            addActiveToken(item.token);
        } else {
            removeActiveToken(item.token);
        }
        notifyItemChanged(position, item);
    }

    /**
     * Logs on every call, and RecyclerView calls this often.
     */
    public int getItemCount(){
        Log.v("iSaveMoney", "New Adapter Number Now " + items.size());
        return items.size();
    }

    public RestoreItem getSelectedItem(int position){
        return items.get(position);
    }

    /**
     * Title rows only get their text; other rows set the checkbox from active == 1 on every bind,
     * because a recycled holder keeps the previous checked state.
     */
    @Override
    public void onBindViewHolder (@NonNull ViewHolder viewHolder, final int i){
        MyPreferences preferences = new MyPreferences(context);
        CCurrency.getCurrencyCode(preferences.getCurrency());
        final RestoreItem item = items.get(i);
        viewHolder.titleView.setText(item.title);
        switch (item.type){
            case 0:
                break;
            default:
                viewHolder.itemView.setVisibility(View.VISIBLE);

                if (item.active == 1){
                    viewHolder.selectedBox.setChecked(true);
                } else {
                    viewHolder.selectedBox.setChecked(false);
                }
                break;
        }
    }

    @Override
    public RestoreItemAdapter.ViewHolder onCreateViewHolder (final ViewGroup parent, int viewType){
        View v;
        switch (viewType){
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listbudget_title, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.monthly_budget_item_bluetooth, parent, false);
                break;
        }

        return new ViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }
}
