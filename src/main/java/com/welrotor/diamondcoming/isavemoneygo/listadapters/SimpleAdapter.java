/*
 * Shows TextAndImage entries as a title with an image in the text_image_view layout, reusing any
 * recycled view because every row shares that layout.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.TextAndImage;

import java.util.List;

public class SimpleAdapter extends ArrayAdapter<TextAndImage> {
    Context context;
    public SimpleAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }
    public SimpleAdapter(Context context, int resource, List<TextAndImage> items) {
        super(context, resource, items);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(
                    R.layout.text_image_view,
                    null);
        }
        // A null item leaves a recycled view showing its previous title and image.
        TextAndImage item = getItem(position);
        if (item != null) {
            TextView rowItem = v.findViewById(R.id.title);
            ImageView imageItem = v.findViewById(R.id.image);
            // The image is set only inside the title check, so a layout without the title view
            // also gets no image.
            if (rowItem != null) {
                rowItem.setText(item.getTitle());
                imageItem.setImageResource(item.getImageRes());
            }
        }
        return v;
    }
}
