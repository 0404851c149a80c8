/*
 * Shows labels in a RecyclerView, one row per label with its title and a tinted image. The adapter
 * reads straight from the list it was given or last passed to reset, so edits to that list show
 * only after a notify call.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Label;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.util.ArrayList;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> {

	ArrayList<Label> labels;
	Context context;
	MyPreferences preferences;


	public LabelAdapter(ArrayList<Label> labels, Context context) {
		this.context = context;
		this.labels = labels;
		preferences = new MyPreferences(this.context);
	}

	public Label get(int position){
		return this.labels.get(position);
	}


	@Override
	public int getItemCount() {
		return this.labels.size();
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(final LabelAdapter.ViewHolder holder, final int position) {

		Label label = labels.get(position);
		holder.nameView.setText(label.title);
		// Tints the image using the label's expense_id value as the colour int.
		holder.labelImage.setColorFilter(label.expense_id);

	}

	@Override
	public LabelAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.label_item, viewGroup, false);
		return new LabelAdapter.ViewHolder(view);

	}

	/**
	 * Removes from the backing list without notifying the adapter, so the caller has to signal the
	 * removal itself.
	 */
	public Label remove(int position) {
		return labels.remove(position);
	}

	/**
	 * Adopts the given list as the backing list; later removals act on that same list object.
	 */
	public void reset(ArrayList<Label> labels) {
		this.labels = labels;
		this.notifyDataSetChanged();
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		ImageView labelImage;

		public ViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.name);
			labelImage = (ImageView) itemView.findViewById(R.id.label_image);
		}
	}

}
