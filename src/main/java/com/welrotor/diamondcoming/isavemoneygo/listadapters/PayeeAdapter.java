/*
 * Lists payees with a letter avatar, a name and a total balance. The total is recomputed from
 * Firestore on every bind by summing the payee's expenses. Items are matched by gid when added or
 * removed, and the list given to the constructor or to reset is edited in place. Each bind tags
 * its total view with the payee's gid so a late query answer does not overwrite a row rebound to
 * another payee.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.domaines.PayeeObject;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.helpers.ColorHelper;
import app.ui.helpers.LetterAvatar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class PayeeAdapter extends RecyclerView.Adapter<PayeeAdapter.ViewHolder> {

	ArrayList<PayeeObject> payees;
	Context context;
	boolean isFirst = true;
	MyPreferences preferences;

	FirebaseFirestore firestore;



	public PayeeAdapter(ArrayList<PayeeObject> payees, Context context, FirebaseFirestore firestore) {
		this.context = context;
		this.payees = payees;
		preferences = new MyPreferences(this.context);
		this.firestore = firestore;

		Log.v("TestData", "Graph Items size: " + this.payees.size());
	}

	/**
	 * Replaces the entry with the same gid in place and refreshes just that row; a payee not found
	 * is appended at the end.
	 */
	public void addItem(PayeeObject payee) {
		boolean found = false;
		int i = 0;

		for (PayeeObject eachPayee: payees) {

			if (eachPayee.gid.equals(payee.gid)) {

				found = true;
				payees.set(i, payee);
				notifyItemChanged(i);
				break;
			}

			i ++;
		}

		if (!found) {
			payees.add(payee);
			notifyDataSetChanged();
		}
	}

	public void addItemAt(PayeeObject payee, int position) {
		payees.add(position, payee);

		notifyDataSetChanged();

	}

	public PayeeObject get(int position) {
		return payees.get(position);
	}

	@Override
	public int getItemCount() {
		return payees.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Locale for formatting amounts, read from the saved currency once per bind and reused by
		// the callback.
		final Locale cCurr = CCurrency.getCurrencyCode(new MyPreferences(context).getCurrency());

		final PayeeObject payee = payees.get(position);
		holder.nameView.setText(payee.name);


		// Shows the last known total first; the query below then replaces it.
		holder.totalView.setText(context.getString(R.string.payee_total_balance_text)+ " "+ CurrencyFormat.format(payee.total, cCurr));



		// The avatar shows the first letter in upper case, e.g. 'M' for 'market'; an empty or null
		// name hides it.
		if (payee.name != null && payee.name.length()>0) {

			holder.circleTextView.setText(payee.name.substring(0,1).toUpperCase());
			holder.circleTextView.setBackground(new LetterAvatar(context).letterDrawable(payee.name));
			holder.circleTextView.setVisibility(View.VISIBLE);

		} else {
			holder.circleTextView.setVisibility(View.GONE);
		}

		// Tinting needs API 21; older devices keep the untinted LetterAvatar background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int color = ColorHelper.colorFor(payee.name, context);
			holder.circleTextView.getBackground().setTint(color);
		}

		// A new query starts on every bind, including scrolling; the answer writes to the holder
		// only if it still shows the same payee.
		holder.totalView.setTag(payee.gid);
		new FbExpense(firestore).allPayeeExpense(payee.gid, new OnListOfEntryRead<Expense>() {
			@Override
			public void onRead(ArrayList<Expense> values) {

				// Sum of all returned expense amounts; an empty result gives 0.
				double total = 0;

				for (Expense expense: values) {
					total += expense.amount;
				}

				// Stored on the payee even when the row has moved on, so the next bind shows this
				// total at once.
				payee.total = total;

				if (payee.gid == null || !payee.gid.equals(holder.totalView.getTag())) {
					return;
				}

				holder.totalView.setText(context.getString(R.string.payee_total_balance_text)+ " "+ CurrencyFormat.format(payee.total, cCurr));

			}

			@Override
			public void onError(ISAError error) {
				Log.v("ReadError", error.message);
			}
		});

	}

	@Override
	public PayeeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			final int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.recyclerview_item_payee, viewGroup, false);
		return new PayeeAdapter.ViewHolder(view);

	}

	/**
	 * Returns the removed payee typed as its Payee supertype and does not notify the adapter.
	 */
	public Payee remove(int position) {
		return payees.remove(position);
	}

	/**
	 * Uses the list's equals-based removal, so only the first equal entry is removed.
	 */
	public void remove(PayeeObject payee) {
		payees.remove(payee);
		notifyDataSetChanged();
	}

	public void removeItem(PayeeObject payee) {

		// Removing through the iterator drops every entry with the same gid without a
		// ConcurrentModificationException.
		for (Iterator<PayeeObject> iterator = payees.iterator(); iterator.hasNext(); ) {
			PayeeObject value = iterator.next();
			if (value.gid.equals(payee.gid)) {
				iterator.remove();
			}
		}

		notifyDataSetChanged();
	}

	public void reset(ArrayList<PayeeObject> payees) {
		this.payees = payees;
		this.notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView nameView, totalView;
		TextView circleTextView;

		public ViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.name);
			totalView = (TextView) itemView.findViewById(R.id.total);

			circleTextView = (TextView) itemView.findViewById(R.id.circleText);

		}
	}

}
