/*
 * Lists payers with a first-letter badge, a name and a total balance. The total is summed again
 * from the payer's incomes in Firestore on each bind. Add and remove calls match payers by gid and
 * edit the adapter's list in place. The holder remembers the gid it was last bound to, and a query
 * answer updates the row only while that gid still matches.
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
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.domaines.PayerObject;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.helpers.ColorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

public class PayerAdapter extends RecyclerView.Adapter<PayerAdapter.ViewHolder> {

	ArrayList<PayerObject> payers;
	Context context;
	boolean isFirst = true;
	MyPreferences preferences;

	FirebaseFirestore firestore;

	public PayerAdapter(ArrayList<PayerObject> payers, Context context) {
		this.context = context;
		this.payers = payers;
		// Uses the default Firestore instance rather than one passed in by the caller.
		firestore = FirebaseFirestore.getInstance();
		preferences = new MyPreferences(this.context);

		Log.v("TestData", "Graph Items size: " + this.payers.size());
	}

	/**
	 * Same gid means an update: the entry is replaced and only its row refreshed; otherwise the
	 * payer is appended.
	 */
	public void addItem(PayerObject payer) {
		boolean found = false;
		int i = 0;

		for (PayerObject eachPayer: payers) {

			if (eachPayer.gid.equals(payer.gid)) {

				found = true;
				payers.set(i, payer);
				notifyItemChanged(i);
				break;
			}

			i ++;
		}

		if (!found) {
			payers.add(payer);
			notifyDataSetChanged();
		}
	}

	public void addItemAt(PayerObject payer, int position) {
		payers.add(position, payer);

		notifyDataSetChanged();

	}

	public PayerObject get(int position) {
		return payers.get(position);
	}

	@Override
	public int getItemCount() {
		return payers.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		final Locale cCurr = CCurrency.getCurrencyCode(new MyPreferences(context).getCurrency());

		final PayerObject payer = payers.get(position);

		FbIncome incomeFb = new FbIncome(firestore);
		// Set before the query starts so the callback can tell whether this holder was rebound in
		// the meantime.
		holder.boundGid = payer.gid;
		holder.nameView.setText(payer.name);


		holder.totalView.setText(context.getString(R.string.payer_total_balance_text)+ " "+ CurrencyFormat.format(payer.total, cCurr));

		if (payer.name != null && payer.name.length()>0) {

			holder.circleTextView.setText(payer.name.substring(0,1).toUpperCase());
			holder.circleTextView.setVisibility(View.VISIBLE);

		} else {
			holder.circleTextView.setVisibility(View.GONE);
		}

		// Tints the badge background that comes from the layout; below API 21 it keeps its
		// original colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int color = ColorHelper.colorFor(payer.name, context);
			holder.circleTextView.getBackground().setTint(color);
		}


		// Runs on every bind; the answer only writes to the holder if it still shows this payer.
		incomeFb.forPayer(payer.gid, new OnListOfEntryRead<Income>() {
			@Override
			public void onRead(ArrayList<Income> values) {

				// Reset to 0 before summing so repeated binds do not add onto an older total; the
				// stored total also serves the next bind.
				payer.total = 0.0;

				for (Income income: values) {
					payer.total += income.amount;
				}

				// Objects.equals treats two null gids as a match, so a payer without a gid still
				// gets its total shown.
				if (Objects.equals(payer.gid, holder.boundGid)) {
					holder.totalView.setText(context.getString(R.string.payer_total_balance_text)+ " "+ CurrencyFormat.format(payer.total, cCurr));
				}

			}

			@Override
			public void onError(ISAError error) {
				Log.v("ReadError", error.message);
			}
		});


	}

	@Override
	public PayerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			final int i) {

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.recyclerview_item_payer, viewGroup, false);
		return new PayerAdapter.ViewHolder(view);

	}

	/**
	 * Does not notify the adapter; the caller has to signal the removal.
	 */
	public PayerObject remove(int position) {
		return payers.remove(position);
	}

	public void remove(PayerObject payer) {
		payers.remove(payer);
		notifyDataSetChanged();
	}

	public void removeItem(PayerObject payer) {

		// Iterator removal drops every entry with a matching gid, not just the first.
		for (Iterator<PayerObject> iterator = payers.iterator(); iterator.hasNext(); ) {
			PayerObject value = iterator.next();
			if (value.gid.equals(payer.gid)) {
				iterator.remove();
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Adopts the caller's list, so later edits here change that list too.
	 */
	public void reset(ArrayList<PayerObject> payers) {
		this.payers = payers;
		this.notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView nameView, totalView;
		TextView circleTextView;
		/**
		 * gid of the payer last bound to this row, compared by the income callback.
		 */
		Object boundGid;

		public ViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.name);
			totalView = (TextView) itemView.findViewById(R.id.total);

			circleTextView = (TextView) itemView.findViewById(R.id.circleText);

		}
	}

}
