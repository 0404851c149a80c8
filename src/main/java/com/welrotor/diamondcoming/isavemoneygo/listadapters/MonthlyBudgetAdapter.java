/*
 * Shows a user's budgets either as active or as archived. Each row shows the budget's formatted
 * title, an unread tag, a marker for the budget saved as current in preferences, and the owner's
 * name. Budgets are kept in budgetsById by gid. addItem, removeItem and changeActiveType change
 * that map or the filter, then updateList rebuilds the visible list and notifies. Owner names
 * arrive later from the application object, so each bind tags its row to drop answers meant for an
 * earlier budget.
 */
package com.welrotor.diamondcoming.isavemoneygo.listadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.User;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MonthlyBudgetAdapter extends
		RecyclerView.Adapter<MonthlyBudgetAdapter.ViewHolder> {

	private ArrayList<UserOwnBudget> budgets;
	private Context context;
	MyPreferences preferences;
	/**
	 * Values of UserOwnBudget.active. activeType selects which of them updateList keeps, and
	 * getItemViewType returns them to pick a row layout.
	 */
	public static int ACTIVED = 1, ARCHIVE = 2;
	private int activeType = ACTIVED;
	boolean needsRefresh = true;
	String[] months;
	FirebaseFirestore firestore;
	FbUser user;
	ISaveMoneyApplication app;
	/**
	 * Every known budget by gid, whatever its active value; budgets holds only the filtered,
	 * sorted subset that is shown.
	 */
	private HashMap<String, UserOwnBudget> budgetsById;

	public MonthlyBudgetAdapter(ArrayList<UserOwnBudget> budgets,
			Context context, FirebaseFirestore firestore,
			ISaveMoneyApplication app) {

		this.budgets = budgets;
		this.context = context;
		months = this.context.getResources().getStringArray(R.array.months_array);

		preferences = new MyPreferences(this.context);
		this.firestore = firestore;
		user = new FbUser(this.firestore);
		this.app = app;
		budgetsById = new HashMap<>();
	}

	// Rebuilds the visible list from the budgets of the current active type, newest start date first.
	private void updateList() {

		budgets = new ArrayList<>();

		for (Map.Entry<String, UserOwnBudget> entry : budgetsById.entrySet()){


			UserOwnBudget entry2 = entry.getValue();

			Log.d("LOGS", "New USER_OWN_BUDGETS::: Type " +
					entry2.active + " " +
					entry2.budgetTitle);

			if (entry2.active == activeType) {
				budgets.add(entry2);
			}
		}

		// Sorts newest first: rhs is compared to lhs, so start dates 100 and 200 come out as 200,
		// 100.
		Collections.sort(budgets, new Comparator<UserOwnBudget>() {
			@Override
			public int compare(UserOwnBudget lhs, UserOwnBudget rhs) {
				return Double.compare(rhs.start_date, lhs.start_date);
			}
		});

		notifyDataSetChanged();

	}

	public void addItem(UserOwnBudget budget) {

		// A status of -1 marks a budget to drop, so it is removed by gid instead of stored.
		if (budget.status == -1) {
			removeItem(budget);
		} else {
					// Putting by gid replaces any older copy of the same budget, so an update does
					// not add a second row.
					budgetsById.put(budget.gid, budget);
					updateList();
		}

	}

	public void addItem(ArrayList<UserOwnBudget> budgets) {

		// Clearing first makes this a full replacement of the known set; if two entries share a
		// gid, the later one wins.
		budgetsById.clear();

		for (UserOwnBudget budget : budgets) {
			budgetsById.put(budget.gid, budget);
		}

		updateList();

	}

	public void changeActiveType(int type) {
		activeType = type;
		Log.d("LOGS", "New USER_OWN_BUDGETS::: Type " + activeType);
		updateList();
	}

	/**
	 * Returns the list shown now; updateList swaps in a new list object on each rebuild, so a held
	 * reference can go stale.
	 */
	public ArrayList<UserOwnBudget> getAllBudget() {
		return budgets;
	}

	@Override
	public int getItemCount() {

		Log.v("iSaveMoney", "New Adapter Number Now " + budgets.size());
		return budgets.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Maps active value 2 to the archive layout and any other value to the active one,
		// whatever activeType is.
		if (budgets.get(position).active == 2)
			return ARCHIVE;
		else
			return ACTIVED;
	}

	public UserOwnBudget getSelectedItem(int position) {
		return budgets.get(position);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {


		final MyPreferences prefs = new MyPreferences(context);

		final UserOwnBudget ownBudget = budgets.get(position);
		// Copies the dates, type and title into a Budget so DateFormatterClass.budgetTitle can
		// build the row title.
		final Budget budget = new Budget();
		budget.start_date = ownBudget.start_date;
		budget.end_date = ownBudget.end_date;
		budget.type = ownBudget.type;
		budget.comment = ownBudget.budgetTitle;

		// budgetGid, not the row's gid, is the value compared with the current id to show the
		// marker.
		budget.gid = ownBudget.budgetGid;

		// For the user's own budgets the 'you' text is set at once, before the peer lookup
		// answers.
		if (ownBudget.owner != null && ownBudget.owner.equals(prefs.getUserIdentifier())) {
			holder.ownerNameView.setText(context.getString(R.string.owner).replace("[owner_name]", context.getString(R.string.you)));
		}

		holder.titleView.setText(DateFormatterClass.budgetTitle(
				budget, context, months) +  (ownBudget.unread ? " (" + context.getString(R.string.text_unread) + ")" : ""));

		if(ownBudget.unread) {
			holder.titleView.setTextColor(Util.getColor(R.color.blue, context.getResources()));
			holder.titleView.setText(DateFormatterClass.budgetTitle(
					budget, context, months) + " (" + context.getString(R.string.text_unread) + ")");

		}
		else {
			holder.titleView.setText(DateFormatterClass.budgetTitle(
					budget, context, months));
		}

		Log.v("DisplayStar", prefs.getCurrentId() + ".equals("+ budget.gid);
		if (budget.gid != null && prefs.getCurrentId().equals(budget.gid)) {
			holder.activeImage.setVisibility(View.VISIBLE);
		} else
			holder.activeImage.setVisibility(View.GONE);

		// The answer arrives later and writes to this holder only if it still shows this budget.
		holder.ownerNameView.setTag(ownBudget);
		app.getPeer(ownBudget.owner, new OnEntryRead<User>() {
			@Override
			public void onRead(User value) {
				// Reference comparison: the tag is replaced on every bind, so an answer for a
				// recycled row fails this check and is ignored.
				if (holder.ownerNameView.getTag() != ownBudget)
					return;

				// Prefers the first name; without one, falls back to the text before the first '@'
				// of the email.
				if (value.first_name != null && !value.first_name.equals(""))
					holder.ownerNameView.setText(value.first_name);
				else {
					if (value.email != null)
						holder.ownerNameView.setText(value.email.split("@")[0]);
				}

				// Repeated after the lookup so the 'you' text replaces the peer's own name for
				// budgets the user owns.
				if (ownBudget.owner != null && ownBudget.owner.equals(prefs.getUserIdentifier())) {

					holder.ownerNameView.setText(context.getString(R.string.owner).replace("[owner_name]", context.getString(R.string.you)));

				}
			}

			@Override
			public void onError(ISAError error) {

			}

			@Override
			public void onDelete(User value) {

			}
		});

	}

	@Override
	public MonthlyBudgetAdapter.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, final int i) {

		View view;

		// i is the value from getItemViewType, so archived budgets get the archive layout.
		if (i == ARCHIVE) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.monthly_budget_item_archive_light, viewGroup, false);
		} else
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.monthly_budget_item_light, viewGroup, false);

		return new MonthlyBudgetAdapter.ViewHolder(view);

	}

	/**
	 * Acts on the visible list only, not on budgetsById, which updateList rebuilds from.
	 */
	public void remove(int position) {
		budgets.remove(position);
		needsRefresh = true;
		notifyItemRemoved(position);
		notifyDataSetChanged();

	}

	public void removeItem(UserOwnBudget budget) {

		if (budgetsById.containsKey(budget.gid)) {
			budgetsById.remove(budget.gid);
			updateList();
		}

	}

	/**
	 * Copies into the current visible list rather than keeping the caller's list; budgetsById is
	 * left unchanged.
	 */
	public void reset(ArrayList<UserOwnBudget> budgets) {
		this.budgets.clear();
		this.budgets.addAll(budgets);
		needsRefresh = true;
		this.notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView titleView, ownerNameView;
		ImageView activeImage;

		public ViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			activeImage = (ImageView) itemView.findViewById(R.id.active);
			ownerNameView  = (TextView) itemView.findViewById(R.id.owner_name);
		}
	}

}
