/*
 * Draws a horizontal spending bar chart in a RecyclerView. Each row shows a GraphItem's title with
 * its amount in the preferred currency, its share of totalSpent as a percentage, and a bar scaled
 * so that maxSpent fills deviceWidth pixels. The bar width is computed during bind and written
 * back into item.spendingGraph. reset swaps the items, and its three-argument form also replaces
 * the totals used for scaling.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.GraphItem;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GraphAdapter extends RecyclerView.Adapter<GraphAdapter.ViewHolder> {
    ArrayList<GraphItem> items;
    Context context;
    /**
     * The amount drawn at full width. It is a boxed Double, so it must be set before any row
     * binds.
     */
    Double maxSpent;
    Double totalSpent;
    int deviceWidth;
    Typeface typeface;


    int[] colors = {R.color.blue, R.color.green, R.color.orange, R.color.light_red};

    public GraphAdapter(ArrayList<GraphItem> items, Context context, Double maxSpent, Double totalSpent, int deviceWidth) {
        this.context = context;
        this.items = items;
        this.maxSpent = maxSpent;
        this.totalSpent = totalSpent;
        this.deviceWidth = deviceWidth;
        typeface = Typeface.createFromAsset(context.getAssets(), "Avenir-Roman.otf");
        Log.v("SpendingGraph", "device: " + deviceWidth);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The view type follows item.type, but onCreateViewHolder inflates the same layout for
        // every type.
        return items.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.graph_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MyPreferences preferences = new MyPreferences(context);
        final Locale currencyCode = CCurrency.getCurrencyCode(preferences.getCurrency());

        GraphItem item = items.get(position);
        holder.titleView.setText(item.title + " (" + CurrencyFormat.format(item.spent, currencyCode) + ")");
        holder.titleView.setTypeface(typeface, Typeface.NORMAL);
        NumberFormat df2 = new DecimalFormat("#0.00");
        // For example, spent 25 of a total of 200 gives "12.50%". A total of 0 or below shows
        // "0.0%" and avoids dividing by zero.
        if (totalSpent > 0) {
            holder.spentView.setText(df2.format(item.spent / totalSpent * 100) + "%");
        } else
            holder.spentView.setText("0.0%");

        holder.spentView.setTypeface(typeface, Typeface.NORMAL);
        Log.v("SpendingGraph", "Spent: " + item.spent + " / " + maxSpent);

        // Width = deviceWidth × spent / maxSpent, rounded. With deviceWidth 1000, spent 30 and
        // maxSpent 120, the bar is 250 px.
        if (item.spent > 0)
            item.spendingGraph = (int) Math.round(deviceWidth * item.spent / maxSpent);
        else {
            item.spendingGraph = 0;
        }

        // Caps the bar at the device width when maxSpent is below an item's spent value.
        if (item.spendingGraph > deviceWidth) {
            item.spendingGraph = deviceWidth;
        }
        Log.v("SpendingGraph", ": " + item.spendingGraph);

        // Bitmap.createBitmap rejects a width of 0, so a zero-width bar hides the container
        // instead.
        if (item.spendingGraph > 0) {
            Paint paint = new Paint();
            DisplayMetrics dm = new DisplayMetrics();

            paint.setColor(context.getResources().getColor(colors[0]));
            // The bar is a 30 px high bitmap filled by one solid rectangle.
            Bitmap b = Bitmap.createBitmap(item.spendingGraph, 30, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b);

            c.drawRect(0, 0, item.spendingGraph, 30, paint);

            // adding image to layout
            ImageView iv = new ImageView(context);
            iv.setImageBitmap(b);
            // Recycled holders keep their old children, so they are cleared before the new bar is
            // added.
            holder.graphContainer.removeAllViews();
            holder.graphContainer.addView(iv);
            holder.graphContainer.setVisibility(View.VISIBLE);
        } else {
            holder.graphContainer.setVisibility(View.GONE);

        }


    }

    /**
     * Keeps the earlier totalSpent and maxSpent, so percentages and bar widths still use the old
     * totals.
     */
    public void reset(ArrayList<GraphItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }



    public void reset(ArrayList<GraphItem> items, double totalSpent, double maxSpent) {
        this.totalSpent = totalSpent;
        this.maxSpent = maxSpent;
        this.items = items;
        notifyDataSetChanged();
    }




    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView spentView;
        RelativeLayout graphContainer;


        public ViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);

            spentView = (TextView) view.findViewById(R.id.spent);

            graphContainer = (RelativeLayout) view.findViewById(R.id.GraphContainer);
        }

    }
}
