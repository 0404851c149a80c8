/*
 * Shows one budget category with its header figures, progress graph and expense list, and keeps
 * them current through Firestore listeners. onCreateView binds the views, onViewCreated builds the
 * adapter and wires it with those views into categoryDetails, and onStart starts loading. The
 * category listener restarts the expense listener on each update, and a second listener fills
 * categoriesByGid with every category of the budget for the transfer picker. Swiping an expense
 * saves it with status 2 and offers a snackbar undo that saves it with status 1. A transfer picks
 * another category through a combo-box dialog tagged with action 57, checks the amount against
 * amountRemaining and writes both categories.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ComboBoxExtendedFragment;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CategoryDetailsObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ComboBoxItem;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.BudgetItemsAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.ComboBoxComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.welrotor.diamondcoming.isavemoneygo.views.Progress;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;

import app.filter.model.FilterOption;
import app.ui.helpers.ColorHelper;
import app.log.TaggedLogger;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BudgetSectionFragment extends BaseFragment {

	/**
	 * Filled in onCreate from the "gid" and "budgetGid" arguments; both stay empty strings when
	 * there are no arguments.
	 */
	String categoryGid = "";
	String budgetGid = "";

	RecyclerView itemsRecycler;

	BudgetItemsAdapter budgetAdapter;

	private String tag = "BudgetSectionFragment";

	TaggedLogger logger = new TaggedLogger("BudgetSectionFragment");

	private String sectionCode = "ism006";

	ArrayList<FilterOption> sectionList = new ArrayList<>();
	private TextView headerLetterText;

	private TextView titleText;

	private TextView transferToText;

	private TextView amountText;

	private TextView budgetSpentText;

	private TextView initialAmountText;

	Progress GraphContainer;

	FirebaseFirestore firestore;
	FbCategory categoryDb;
	FbExpense expenseDb;
	Category category;
	private View rootView;
	CategoryDetailsObject categoryDetails;
	/**
	 * Every category of the budget keyed by gid, filled by the budget listener. It is null until
	 * loadCategories runs, so readers check for null first.
	 */
	HashMap<String,Category> categoriesByGid;

	/**
	 * Transfer targets rebuilt from categoriesByGid on each change of that map, and passed to the
	 * picker dialog.
	 */
	ArrayList<ComboBoxItem> comboBoxItems = new ArrayList<>();

	/**
	 * Kept so onStop can remove them; expenseListener is also replaced each time loadExpenses
	 * runs.
	 */
	ListenerRegistration budgetListener;
	ListenerRegistration categoryListener,expenseListener;

	private ImageButton addItemButton;

	ViewGroup learnWipeContainer;

	Button learnedWipeButton;

	ImageView dismissWipeImage;

	private MyPreferences preferences;
	private RelativeLayout emptyView;

	/**
	 * Hides the swipe hint and stores the flag, so later calls to learnWipeDelete no longer show
	 * it.
	 */
	private void onLearnedWipeClicked(View view) {
		learnWipeContainer.setVisibility(View.GONE);
		preferences.setLearnedWipeExpense(true);
	}

	/**
	 * The budget gid comes from categoryDetails, not from the fragment argument. Destination 3
	 * also receives an "expense" key when a row is tapped.
	 */
	private void onAddItemClicked(View view) {
		Bundle b = new Bundle();
		b.putString("category",categoryGid);
		b.putString("budgetGid",categoryDetails.budget_gid);
		hostActivityInterface.gotoFragment(3,b);

	}

	private void onTransferClicked(View view) {
		showCategoryPicker();
	}

	/**
	 * Hides the hint for now only; the flag stays unset, so the hint comes back on the next
	 * learnWipeDelete call.
	 */
	private void onDismissWipeClicked(View view) {
		learnWipeContainer.setVisibility(View.GONE);
	}

	private void loadCategories(){
		FbCategory budgetCategoryDb = new FbCategory(firestore);
		categoriesByGid = new HashMap<>();

		budgetListener = budgetCategoryDb.getForBudgetSync(budgetGid, new OnEntryRead<Category>() {
			@Override
			public void onRead(Category item) {
				if(item!=null) {
					Log.v(tag, item.title + " " + item.gid);
					categoriesByGid.put(item.gid, item);
					// Each single read or delete rebuilds the whole picker list from the map.
					refreshCategoryList();
				}
			}

			@Override
			public void onDelete(Category item) {
				Log.v(tag, item.title + " " + item.gid);
				categoriesByGid.remove(item.gid);
				refreshCategoryList();

			}

			@Override
			public void onError(ISAError error) {

			}
		});
	}

	/**
	 * Skips the category on screen, comparing gids without regard to case, so a category cannot be
	 * picked as its own transfer target.
	 */
	private void refreshCategoryList(){
		comboBoxItems = new ArrayList<>();
		if(categoriesByGid!=null){
			for (Map.Entry<String, Category> entry : categoriesByGid.entrySet()) {
				Category item = entry.getValue();
				if(!item.gid.equalsIgnoreCase(categoryGid)){
					ComboBoxItem comboBoxItem = new ComboBoxItem(item.title,item.gid, false);
					comboBoxItems.add(comboBoxItem);
				}
			}
		}
		// Compares trimmed, lower-cased values, so " Food" sorts before "rent".
		Collections.sort(sectionList, new Comparator<FilterOption>() {
            @Override
            public int compare(FilterOption lhs, FilterOption
                    rhs) {
                return lhs.getValue().trim().toLowerCase().compareTo(rhs.getValue().trim().toLowerCase());
            }
        });
	}

	/**
	 * dialogResponse handles results tagged with action 57 by opening the transfer dialog with the
	 * returned value and key.
	 */
	private void showCategoryPicker(){
		Bundle bundle = new Bundle();
		Collections.sort(comboBoxItems, new ComboBoxComparator());
		bundle.putParcelableArrayList("listItems", comboBoxItems);
		bundle.putInt("action",57);
		bundle.putInt("cancelButton",R.string.cancel_text);
		ComboBoxExtendedFragment cop = ComboBoxExtendedFragment.newInstance(bundle);
		cop.show(getActivity().getSupportFragmentManager(), "categoryPicker");
	}

	/**
	 * Scans the whole map and compares gids without regard to case. If several entries match, the
	 * last one visited wins. It returns null when nothing matches or the map is not loaded yet.
	 */
	private Category findCategoryByGid(String gid){
		Category category= null;
		if(categoriesByGid!=null){
			for (Map.Entry<String, Category> entry : categoriesByGid.entrySet()) {
				Category item = entry.getValue();
				if(item.gid.equalsIgnoreCase(gid))
					category = item;
			}
		}
		return category;
	}

	/**
	 * The given args become the fragment arguments that onCreate reads.
	 */
	public static BudgetSectionFragment newInstance(Bundle args) {
		BudgetSectionFragment f = new BudgetSectionFragment();
		Bundle b = new Bundle();
		f.setArguments(args);
		return f;
	}

	/**
	 * Runs each time updateEmptyState finds rows. The hint shows only while the learned flag is
	 * unset, and the click listeners are bound again on every call, replacing the earlier ones.
	 */
	public void learnWipeDelete() {
		if(!preferences.didLearnedWipeExpense()){
			learnWipeContainer.setVisibility(View.VISIBLE);
		}
		dismissWipeImage.setOnClickListener(v -> BudgetSectionFragment.this.onDismissWipeClicked(v));
		learnedWipeButton.setOnClickListener(v -> BudgetSectionFragment.this.onLearnedWipeClicked(v));

	}

	@Override
	public boolean onBackPressed() {
		// Always returns true after logging.
		logThis("onBackPressed()");
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so that the loaders started in onStart have a Firestore instance.
		this.firestore = FirebaseFirestore.getInstance();
		if (this.getArguments() != null) {
			this.categoryGid = this.getArguments().getString("gid","");
			this.budgetGid = this.getArguments().getString("budgetGid","");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created before the views are bound; onViewCreated, the hint and the swipe callbacks all
		// read it.
		preferences = new MyPreferences(getContext());
		this.rootView = inflater.inflate(R.layout.fragment_budget_section,container,false);
		itemsRecycler = rootView.findViewById(R.id.listBudgetItems);
		emptyView =  rootView.findViewById(R.id.empty_recyclerView);
		titleText = rootView.findViewById(R.id.title);
		transferToText = rootView.findViewById(R.id.transferTo);
		headerLetterText = rootView.findViewById(R.id.headerLetter);
		amountText = rootView.findViewById(R.id.amount);
		budgetSpentText = rootView.findViewById(R.id.budgetSpentLabel);
		initialAmountText = rootView.findViewById(R.id.initialAmount);
		GraphContainer = rootView.findViewById(R.id.GraphContainer);
		addItemButton = rootView.findViewById(R.id.add_item_button);

		learnWipeContainer =  rootView.findViewById(R.id.learn_wipe_delete);
		learnedWipeButton = rootView.findViewById(R.id.learned_wipe_delete);
		dismissWipeImage = rootView.findViewById(R.id.dismiss_wipe_delete);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		// Listeners are attached here and the category, budget and expense ones are removed in onStop, so
		// they only run while the screen is visible.
		super.onStart();
		loadCategory();
		this.loadCategories();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(categoryListener!=null){
			categoryListener.remove();
		}
		if(expenseListener!=null){
			expenseListener.remove();
		}
		if(budgetListener!=null){
			budgetListener.remove();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setHasOptionsMenu(true);
		this.hostActivityInterface.setTitleForFragment(this.getStr(R.string.budget_section_title), false);
		this.hostActivityInterface.setOptionButtons(new int[]{8});
		// The currency chosen in preferences is turned into a Locale and handed to
		// categoryDetails.
		Locale localCurrency = CCurrency.getCurrencyCode(preferences.getCurrency());
		// The adapter starts empty and must exist before setupRecyclerView attaches it.
		budgetAdapter = new BudgetItemsAdapter(this.getContext(),new ArrayList<>());
		setupRecyclerView(itemsRecycler);

		// categoryDetails receives the adapter and the header views before init; init runs again
		// after every category read.
		categoryDetails = new CategoryDetailsObject(this.getContext(), localCurrency);
		categoryDetails.mBudgetItemsAdapter = budgetAdapter;
		categoryDetails.textTitle = titleText;
		categoryDetails.headerTitle = headerLetterText;
		categoryDetails.textAmount = amountText;
		categoryDetails.textBudgetSpent = budgetSpentText;
		categoryDetails.textInitialAmount = initialAmountText;
		categoryDetails.GraphContainer = GraphContainer;
		categoryDetails.init();
		addItemButton.setOnClickListener(v -> BudgetSectionFragment.this.onAddItemClicked(v));
		transferToText.setOnClickListener(v -> BudgetSectionFragment.this.onTransferClicked(v));
	}

	@Override
	public String getTagText() {
		return this.tag;
	}

	/**
	 * The swipe callbacks of the expense list; undoDismiss is the snackbar's undo of a delete.
	 */
	abstract class ExpenseListener implements SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
		abstract Unit undoDismiss(Expense expense);
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(budgetAdapter);
		// Swipe gestures on rows are passed to the ExpenseListener callbacks below through a
		// RecyclerViewAdapter wrapper.
		SwipeToDismissTouchListener<RecyclerViewAdapter> listener = new SwipeToDismissTouchListener(new RecyclerViewAdapter(recyclerView),
				new ExpenseListener() {

					private Unit restoreExpense(Expense expense) {
						expense.status = 1;
						// Seconds since the epoch, cut to int: for example 5,250 ms becomes 5.
						expense.last_update = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
						saveExpense(expense);
						return null;
					}

					@Override
					public boolean canDismiss(int position) {
						// Every row may be swiped.
						return true;
					}

					@Override
					public void onDismiss(RecyclerViewAdapter recyclerViewAdapter, int position) {
						// The expense is saved as status 2 at once. DeleteExpenseAction gets this
						// callback object and the expense so the snackbar's undo can call
						// undoDismiss. A swipe also counts as having learned the gesture.
						Expense expense = budgetAdapter.getExpenseAt(position);
						expense.status = 2;
						expense.last_update = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
						saveExpense(expense);
						DeleteExpenseAction action = new DeleteExpenseAction(this,expense);
						ColorHelper.showSnackbar(recyclerView, getString(R.string.movedToTrash), getString(R.string.undo_text), action);
						preferences.setLearnedWipeExpense(true);
					}

					public Unit undoDismiss(Expense expense) {
						this.restoreExpense(expense);
						return null;
					}
				});
		recyclerView.setOnTouchListener(listener);
		// The listener's scroll listener is cast to RecyclerView.OnScrollListener before it is
		// attached.
		recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) listener.makeScrollListener());
		recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(this.getActivity(), new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Positions outside the adapter range, such as -1, are ignored.
				if (position >= 0 && position < BudgetSectionFragment.this.budgetAdapter.getItemCount()) {
					// Delete and undo texts inside a row commit or cancel the pending dismiss.
					// Taps on the hint views do nothing. Any other tap opens the expense for
					// editing.
					if (view.getId() == R.id.txt_delete) {
						listener.processPendingDismisses();
					} else if (view.getId() != R.id.dismiss_wipe_delete && view.getId() != R.id.learned_wipe_delete && view.getId() != R.id.learn_wipe_delete) {
						if (view.getId() == R.id.txt_undo) {
							preferences.setLearnedWipeExpense(true);
							listener.undoPendingDismiss();
						} else {
							Bundle b = new Bundle();
							Expense item = BudgetSectionFragment.this.budgetAdapter.getItem(position);
							// The full Expense is looked up in categoryDetails by the row's gid
							// and passed on as JSON.
							Expense expense = BudgetSectionFragment.this.categoryDetails.expensesObjectHashMap.get(item.gid).getExpense();
							b.putString("expense", new Gson().toJson(expense));
							b.putString("budgetGid", categoryDetails.budget_gid);

							hostActivityInterface.gotoFragment(3, b);
						}
					}
				}
			}
		}));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The edit action opens destination 5 with the category gid; other items go to the
		// superclass.
		if (item.getItemId() == R.id.action_edit) {
			Bundle b = new Bundle();
			b.putString("gid",categoryGid);
			this.hostActivityInterface.gotoFragment(5, b);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only action 57 is handled: "value" becomes the dialog title and "key" the target gid.
	 */
	@Override
	public void dialogResponse(Bundle bundle){
		int action = bundle.getInt("action");
		switch (action){
			case 57:
				showTransferDialog(bundle.getString("value"),bundle.getString("key"));
				break;
		}
	}

	/**
	 * Hides both the list and the empty view until the first expenses arrive.
	 */
	private void loadCategory(){
		itemsRecycler.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		categoryDb = new FbCategory(firestore);
		categoryListener = categoryDb.getSync(categoryGid, new OnEntryRead<Category>() {
			@Override
			public void onRead(Category category) {
				// Skips null reads and categories without a valid gid.
				if(category!=null&&Util.validString(category.gid)) {
					logThis("CategoryDisplay: "+category.toMap().toString()+" - "+category.status);
					// spent is zeroed and loadExpenses clears the adapter and listens again, so
					// every category update reloads the expenses from the start.
					category.spent = 0.0;
					categoryDetails.addCategory(category);
					BudgetSectionFragment.this.category = category;
					categoryDetails.init();
					loadExpenses(category);
				}
			}

			@Override
			public void onDelete(Category item) {
				if(item!=null&&Util.validString(item.gid)) {
					logThis("CategoryDisplay: "+item.toMap().toString()+" - "+item.status);
					// When the category is deleted elsewhere, shows a toast and leaves this
					// screen.
					Toast.makeText(getContext(),getStr(R.string.categry_removed), Toast.LENGTH_LONG).show();
					hostActivityInterface.popBackStack();
				}
			}

			@Override
			public void onError(ISAError error) {
				Log.v("ErrorReadingCat",""+error.message);

			}
		});
	}

	/**
	 * Shows the empty view and clears the adapter first. The previous expense listener is removed
	 * so only one stays live.
	 */
	private void loadExpenses(Category category){
		itemsRecycler.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		budgetAdapter.reset(new ArrayList<>());
		this.expenseDb = new FbExpense(firestore);

		if(expenseListener!=null){
			expenseListener.remove();
		}

		expenseListener = this.expenseDb.forCategorySync(category.gid, new OnEntryRead<Expense>() {
			@Override
			public void onRead(Expense item) {
				logger.infoWithArg("TraceUpdateExpense","Trace Update Expense...");
				// Each change goes into categoryDetails, and then the visibility is rechecked
				// against the adapter count.
				categoryDetails.addThisExpense(item);
				updateEmptyState();

			}

			@Override
			public void onDelete(Expense item) {
				categoryDetails.removeThisExpense(item);
				updateEmptyState();
			}

			@Override
			public void onError(ISAError error) {
				logger.error("ErrorReadingExpense "+error.message);
			}
		});

	}

	/**
	 * title and gid describe the target category chosen in the picker.
	 */
	private void showTransferDialog(String title, String gid) {
		final Dialog dialog = new Dialog(requireContext());
		dialog.setContentView(R.layout.dialog_transfer_amount);

		TextView titleText = (TextView) dialog.findViewById(R.id.title);
		TextView amountText = (TextView) dialog.findViewById(R.id.amount);
		TextView cancelText = (TextView) dialog.findViewById(R.id.cancel);
		TextView saveText = (TextView) dialog.findViewById(R.id.save);

		titleText.setText(title);

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Tapping the title reopens the picker and closes this dialog, so a new choice comes back
		// through dialogResponse.
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryPicker();
				dialog.dismiss();
			}
		});

		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double amount;
				try {
					amount = Double.parseDouble(amountText.getText().toString());
				} catch (NumberFormatException e) {
					// Empty or non-numeric amount: keep the dialog open
					return;
				}
				// With 40 remaining, 50 shows an error and keeps the dialog open, while 40 is
				// saved and the dialog closes.
				if(amount>categoryDetails.amountRemaining){
					amountText.setError("You can transfer only upto "+categoryDetails.amountRemaining);
				}else{
					saveSection(title,gid,amount);
					dialog.dismiss();
				}

			}
		});

		dialog.show();
	}

	/**
	 * Moves amount from the category on screen to the target: with 40, amounts of 100 and 20
	 * become 60 and 60.
	 */
	public void saveSection(String title, String gid, double amount){

		closeKeyboard();
		FbCategory db = new FbCategory(firestore);
		Category fromCategory = category;
		Category toCategory = findCategoryByGid(gid);
		// Leaves both categories unchanged when the target is not in categoriesByGid.
		if(toCategory==null){
			return;
		}

		// Both local objects change before the writes. The two updates run on their own, and each
		// shows an error toast if it fails.
		fromCategory.amount = fromCategory.amount-amount;
		toCategory.amount = toCategory.amount+amount;

		db.update(fromCategory, new OnEntryRead<Category>() {
			@Override
			public void onRead(Category item) {

			}

			@Override
			public void onDelete(Category item) {

			}

			@Override
			public void onError(ISAError error) {
				Toast.makeText(getContext(), R.string.alert_error_save,Toast.LENGTH_SHORT).show();
			}
		});

		db.update(toCategory, new OnEntryRead<Category>() {
			@Override
			public void onRead(Category item) {

			}

			@Override
			public void onDelete(Category item) {

			}

			@Override
			public void onError(ISAError error) {
				Toast.makeText(getContext(), R.string.alert_error_save,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Replaces the expenseDb field with a new FbExpense; all three callbacks are empty, so the
	 * result is ignored.
	 */
	private void saveExpense(Expense expense){
		expenseDb = new FbExpense(firestore);
		expenseDb.update(expense, new OnEntryRead<Expense>() {
			@Override
			public void onRead(Expense item) {
			}

			@Override
			public void onDelete(Expense item) {
			}

			@Override
			public void onError(ISAError error) {
			}
		});
	}

	/**
	 * Reads the adapter count after categoryDetails has added or removed the expense.
	 */
	private void updateEmptyState(){
		if(budgetAdapter.getItemCount()>0) {
			itemsRecycler.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			BudgetSectionFragment.this.learnWipeDelete();
		}else{
			itemsRecycler.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

	}
}
