/*
 * Fills a navigation drawer whose position 0 is always an account header, while positions 1 to n
 * map to visibleItems at index position - 1. allItems keeps every item, and visibleItems is the
 * subset chosen by the flipped flag: types 340 and 341 when flipped, all other types otherwise.
 * itemCount caches visibleItems.size() + 1 and is recomputed after each change to visibleItems.
 * getItemViewType picks a layout code, the ViewHolder constructor turns that code into a binding
 * kind, and onBindViewHolder fills fields by that kind. RecyclerItemClickListener reports single
 * taps with the tapped child's layout position, which counts the header.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.DrawerItem;
import com.welrotor.diamondcoming.isavemoneygo.utils.DrawerItemComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;

public class DrawerItemsAdapter extends RecyclerView.Adapter<DrawerItemsAdapter.ViewHolder> {
    /**
     * The constructor keeps the caller's list itself, so addItem and addListItem also append to
     * that list.
     */
    ArrayList<DrawerItem> allItems;
    ArrayList<DrawerItem> visibleItems;
    /**
     * getItemCount returns this cached value, so every method that changes visibleItems must
     * update it first.
     */
    int itemCount;
    private Context context;
    /**
     * Text shown in the header. When it equals R.string.your_account, the header shows the
     * not-logged-in layout.
     */
    private String user;
    /**
     * Chooses which item types addVisibleItem lets through. It also picks the dropdown arrow in
     * the header.
     */
    boolean flipped = false;
    private int defaultIcon;
    MyPreferences preferences;
    int darkColor;
    int tintColor;

    public DrawerItemsAdapter(ArrayList<DrawerItem> items, Context context) {

        user = context.getResources().getString(R.string.action_account);
        defaultIcon = R.mipmap.ic_launcher;
        this.context = context;
        this.preferences = new MyPreferences(this.context);
        visibleItems = new ArrayList<>();
        // Items enter in the caller's order; unlike addItem and flipItems, no sort runs here.
        for (DrawerItem item : items) {
            addVisibleItem(item);
        }
        allItems = items;
        itemCount = visibleItems.size() + 1;
        // getColor(int, Theme) exists from API 23, so older versions call the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tintColor = this.context.getResources().getColor(R.color.tintIconsColor, null);
            darkColor = this.context.getResources().getColor(R.color.dark, null);
        } else {
            tintColor = this.context.getResources().getColor(R.color.tintIconsColor);
            darkColor = this.context.getResources().getColor(R.color.dark);
        }

    }

    // When flipped only item types 340 and 341 are shown, otherwise all other types
    private void addVisibleItem(DrawerItem item) {
        if (flipped) {
            if (item.type != 341 && item.type != 340)
                return;
        } else {
            if (item.type == 341 || item.type == 340)
                return;
        }
        visibleItems.add(item);
    }

    public void addItem(DrawerItem item) {
        // The item always goes into allItems, even when the current flip state hides it, so
        // flipItems can show it later.
        addVisibleItem(item);
        allItems.add(item);
        itemCount = visibleItems.size() + 1;
        Collections.sort(visibleItems, new DrawerItemComparator());
        notifyDataSetChanged();
    }

    public void addListItem(ArrayList<DrawerItem> itemArrayList) {
        allItems.addAll(itemArrayList);
        for (DrawerItem item : itemArrayList) {
            addVisibleItem(item);
        }
        itemCount = visibleItems.size() + 1;
        Collections.sort(visibleItems, new DrawerItemComparator());
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the visible subset from allItems under the toggled flag. This is the only method
     * that brings back items hidden by the other state.
     */
    public void flipItems() {
        flipped = !flipped;
        visibleItems = new ArrayList<>();

        for (DrawerItem item : allItems) {
            addVisibleItem(item);
        }

        itemCount = visibleItems.size() + 1;
        Collections.sort(visibleItems, new DrawerItemComparator());
        notifyDataSetChanged();
    }

    /**
     * Scans only visible items. When flipped, only types 340 and 341 are visible, so the result is
     * always empty.
     */
    public ArrayList<DrawerItem> getBudgetItem() {
        ArrayList<DrawerItem> budgetItems = new ArrayList<>();
        for (DrawerItem item : visibleItems) {
            if (item.type == 2)
                budgetItems.add(item);
        }
        return budgetItems;
    }

    /**
     * Leaves only the header, with itemCount 1.
     */
    public void resetAll() {

        visibleItems = new ArrayList<>();
        allItems = new ArrayList<>();
        itemCount = visibleItems.size() + 1;
        notifyDataSetChanged();
    }

    /**
     * Filters allItems alone. visibleItems, itemCount and the drawer on screen keep the type 2
     * items until flipItems rebuilds them.
     */
    public void removeAllMonthItem() {
        ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        for (DrawerItem item : allItems) {
            if (item.type != 2)
                drawerItems.add(item);
        }
        allItems = drawerItems;
    }

    private boolean isHeaderPosition(int position) {

        return position == 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Codes 1 and 3 share the light item layout. Code 2 reaches the final branch and gets the
        // free layout, and code 0 gets the header layout.
        if (viewType == 1|| viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_light, parent, false);
            return new ViewHolder(v,viewType);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_new, parent, false);
            return new ViewHolder(v,viewType);
        } else if(viewType==555) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_separator_light, parent, false);
            return new ViewHolder(v,viewType);
        } else if(viewType==6) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_new_budget_light, parent, false);
            return new ViewHolder(v,viewType);
        }
        else if(viewType==9999) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_underline, parent, false);
            return new ViewHolder(v,viewType);
        }else {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_header_light, parent, false);
                return new ViewHolder(view,viewType);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_free, parent, false);
            return new ViewHolder(view,viewType);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The typeface is loaded from assets on each bind.
        Typeface avenirRoman = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        Log.v("iSaveMoney", position + " - " + holder.viewType);

        // The BUDGET holder has only a title view, so only the title is set.
        if (holder.viewType == ViewHolder.BUDGET) {
            DrawerItem item = visibleItems.get(position - 1);
            holder.titleView.setText(item.title);


        } else if (holder.viewType == ViewHolder.DRAWERITEM) {

            DrawerItem item = visibleItems.get(position - 1);
            Log.d("ADPATERICONPISITION", position+"   >> " + item.title+">>>>>>"+item.showDivider);
            holder.titleView.setText(item.title);
            holder.titleView.setTypeface(avenirRoman, Typeface.NORMAL);
            holder.iconView.setImageResource(item.icon);

            // GONE, unlike INVISIBLE, removes the divider's space from the row.
            if (item.showDivider)
                holder.dividerView.setVisibility(View.VISIBLE);
            else
                holder.dividerView.setVisibility(View.GONE);
        }
        // separators are bound with the DRAWERITEM_2 kind as well
        if (holder.viewType == ViewHolder.DRAWERITEM_2) {
            DrawerItem item = visibleItems.get(position - 1);
            // Separators (type 555) show the opened icon when isHidden is true and the closed icon
            // otherwise.
            if (item.type == 555) {
                if (!item.title.equals("")) {
                    holder.titleView.setText(item.title);
                }

                if (item.isHidden) {
                    holder.openedMenuIcon.setVisibility(View.VISIBLE);
                    holder.closedMenuIcon.setVisibility(View.GONE);
                } else {
                    holder.openedMenuIcon.setVisibility(View.GONE);
                    holder.closedMenuIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.titleView.setText(item.title);
            }
        }

        // This runs after the block above for every DRAWERITEM_2 holder, so the title always ends
        // as item.title, even when it is empty.
        if (holder.viewType == ViewHolder.DRAWERITEM_2) {
            DrawerItem item = visibleItems.get(position - 1);
            holder.titleView.setText(item.title);

        }
        if (holder.viewType == ViewHolder.USER) {


            // Three header states: the placeholder label means not logged in; an anonymous
            // Firebase user sees the sync layout; anyone else sees the email and a dropdown arrow
            // matching flipped.
            if (context.getResources().getString(R.string.your_account).equals(user)) {
                holder.notLoginLayout.setVisibility(View.VISIBLE);
                holder.loggedInLayout.setVisibility(View.GONE);
                holder.syncAnonymousLayout.setVisibility(View.GONE);

            } else {
                // A signed-in guest (anonymous) user sees only the sync layout.
                if(FirebaseAuth.getInstance().getCurrentUser()!=null&&FirebaseAuth.getInstance().getCurrentUser().isAnonymous()){
                    holder. notLoginLayout.setVisibility(View.GONE);
                    holder. loggedInLayout.setVisibility(View.GONE);
                    holder. syncAnonymousLayout.setVisibility(View.VISIBLE);
                }else {
                    holder. syncAnonymousLayout.setVisibility(View.GONE);
                    holder.notLoginLayout.setVisibility(View.GONE);
                    holder.loggedInLayout.setVisibility(View.VISIBLE);
                    holder.userEmailView.setText(user);
                    holder.userEmailView.setTypeface(avenirRoman, Typeface.NORMAL);
                    if (flipped) {
                        holder.dropdownDownView.setVisibility(View.GONE);
                        holder.dropdownUpView.setVisibility(View.VISIBLE);
                    } else {
                        holder.dropdownDownView.setVisibility(View.VISIBLE);
                        holder.dropdownUpView.setVisibility(View.GONE);
                    }
                }

            }


        }
    }

    public String getUser() {
        return user;
    }

    /**
     * Only the header depends on user, so only position 0 is rebound.
     */
    public void setUser(String user) {
        this.user = user;
        notifyItemChanged(0);
    }

    //count of items
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * The checks run in order and the first match wins. An item of type 555 that is also new
     * returns SEPERATOR, and an item with icon 0 and underline set returns DRAWERITEM_2.
     */
    @Override
    public int getItemViewType(int position) {

        if (isHeaderPosition(position)) {
            return ViewHolder.USER;
        }
        if (visibleItems.get(position - 1).type == 555)
            return ViewHolder.SEPERATOR;
        if (visibleItems.get(position - 1).type == 6)
            return ViewHolder.BUDGET;
        if (visibleItems.get(position - 1).isNew) {
            return ViewHolder.ITEM_NEW;
        }
        if(visibleItems.get(position -1).icon==0){
            return ViewHolder.DRAWERITEM_2;
        }
        if (visibleItems.get(position - 1).underline) {
            return ViewHolder.DRAWER_ITEM_UNDERLINE;
        }

        return ViewHolder.DRAWERITEM;
    }

    /**
     * Takes an index into visibleItems, not an adapter position. Subtract 1 from an adapter
     * position to skip the header.
     */
    public int getType(int position) {
        return visibleItems.get(position).type;
    }

    public DrawerItem getItemAt(int position) {
        return visibleItems.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // binding kind: view types 1, 3 and 4 bind as DRAWERITEM, 555 and 2 as DRAWERITEM_2
        int viewType;
        /**
         * The layout codes returned by getItemViewType; 0 marks the header.
         */
        static final int USER = 0;
        static final int DRAWERITEM = 1;
        static final int BUDGET = 6;
        static final int DRAWERITEM_2 = 2;
        static final int  DRAWER_ITEM_UNDERLINE= 3;
        static final int ITEM_NEW = 4;
        static final int SEPERATOR = 555;

        TextView titleView;
        ImageView iconView;
        ImageView dropdownDownView;
        ImageView dropdownUpView;
        TextView userEmailView;

        View dividerView;
        LinearLayout notLoginLayout;
        LinearLayout syncAnonymousLayout;
        LinearLayout loggedInLayout;
        ImageView closedMenuIcon;
        ImageView profilePictureView;
        ImageView openedMenuIcon;
        ImageView arrowView;


        public ViewHolder(View view,int viewType) {

            super(view);


            Log.v("iSaveMoney", "Type - " + viewType);
            // Each case looks up only the views its layout binds, so fields for other kinds stay
            // null.
            switch (viewType){
                case 1:
                    case 3: {
                    titleView = (TextView) view.findViewById(R.id.title);

                    iconView = (ImageView) view.findViewById(R.id.icon);
                    dividerView = (View) view.findViewById(R.id.divider);

                    arrowView = (ImageView) view.findViewById(R.id.arrow);
                    this.viewType = DRAWERITEM;
                    break;
                }
                case  6: {
                    titleView = (TextView) view.findViewById(R.id.title);
                    this.viewType = BUDGET;
                    break;
                }
                case  4: {
                    titleView = (TextView) view.findViewById(R.id.title);
                    iconView = (ImageView) view.findViewById(R.id.icon);
                    dividerView = (View) view.findViewById(R.id.divider);
                    this.viewType = DRAWERITEM;
                    break;
                }
                case SEPERATOR:{
                    titleView = (TextView) view.findViewById(R.id.title);
                    closedMenuIcon = (ImageView) view.findViewById(R.id.closed_menu);
                    openedMenuIcon = (ImageView) view.findViewById(R.id.opened_menu);
                    this.viewType = DRAWERITEM_2;
                    break;
                }

                case DRAWERITEM_2: {
                  titleView = (TextView) view.findViewById(R.id.title);
                    this.viewType = DRAWERITEM_2;
                    break;
                }

                case USER: {
                    userEmailView = (TextView) view.findViewById(R.id.user_email);
                    profilePictureView = (ImageView) view.findViewById(R.id.profile_picture);
                    notLoginLayout = (LinearLayout) view.findViewById(R.id.not_login);
                    syncAnonymousLayout = (LinearLayout) view.findViewById(R.id.syncAnonymous);
                    loggedInLayout = (LinearLayout) view.findViewById(R.id.logged_in);
                    dropdownDownView = (ImageView) view.findViewById(R.id.dropdown_down);
                    dropdownUpView = (ImageView) view.findViewById(R.id.dropdown_up);
                    this.viewType = USER;
                    break;
                }
            }

        }
    }


    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        private OnItemClickListener listener;
        GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            this.listener = listener;
            // Returning true from onSingleTapUp makes the detector's onTouchEvent report true on
            // the up event of a single tap.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }


            });
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // The listener fires once per tap, on its up event; scrolls and flings are not
            // reported. Because the position includes the header, pass position - 1 to getItemAt.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // The tapped child's layout position is passed as the position.
                listener.onItemClick(childView, view.getChildLayoutPosition(childView));
            }
            // Returning false never takes over the gesture, so the RecyclerView still scrolls and
            // the children still receive touches.
            return false;
        }
    }
}
