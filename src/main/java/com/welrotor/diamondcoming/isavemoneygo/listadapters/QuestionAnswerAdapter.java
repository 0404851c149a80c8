/*
 * Shows FAQ entries in a RecyclerView, one row per entry with only its question text; the answer
 * is not bound here. Rows are read directly from the list passed to the constructor or to reset.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.models.Faq;

import java.util.ArrayList;

public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.ViewHolder> {

	ArrayList<Faq> faqs;
	Context context;


	public QuestionAnswerAdapter(ArrayList<Faq> faqs, Context context) {
		this.context = context;
		this.faqs = faqs;
	}

	/**
	 * Gives callers the full entry behind a row position, including fields the row does not show.
	 */
	public Faq getItem(int position){
		return this.faqs.get(position);
	}


	@Override
	public int getItemCount() {
		return this.faqs.size();
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(final QuestionAnswerAdapter.ViewHolder holder, final int position) {

		Faq faq = faqs.get(position);

		holder.questionView.setText(faq.question);

	}

	@Override
	public QuestionAnswerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.question_list, viewGroup, false);
		return new QuestionAnswerAdapter.ViewHolder(view);

	}

	/**
	 * Replaces the backing list with the caller's list and redraws every row.
	 */
	public void reset(ArrayList<Faq> faqs) {
		this.faqs = faqs;
		this.notifyDataSetChanged();
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView questionView;

		public ViewHolder(View itemView) {
			super(itemView);

			// Only the question view is looked up from the question_list row layout.
			questionView = (TextView) itemView.findViewById(R.id.question);

		}
	}

}
