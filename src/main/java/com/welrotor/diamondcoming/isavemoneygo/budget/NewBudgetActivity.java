/*
 * Drives a two-step screen for creating a budget. The first step picks a start and end date,
 * defaulting to the current month, plus an optional initial balance, name and out-of-range flag.
 * The second step lists income and expense templates parsed from a bundled JSON asset, which the
 * user activates and prices. Next swaps the layouts and rebuilds the list under headings, while
 * Back or Up reverses the swap, or leaves for MainActivity from the first step. Done writes the
 * budget through FbBudget; once the stored budget comes back with its gid, it is recorded in
 * preferences and the recent-budget list, each active income or expense element is written, and
 * the activity finishes.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.analytics.AnalyticsEvents;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.Calculator;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.CreateBudgetCategoryFrom;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.CreateBudgetIncomeFrom;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.DatePickerFragment;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.MainActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.domaines.BudgetItem;
import com.welrotor.diamondcoming.isavemoneygo.domaines.InitialBudgetElement;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.BudgetCategoriesAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.JSONutils;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseForm.OnFragmentInteractionListener so dialog fragments can hand results back
 * through onFragmentInteraction, which routes them to dialogResponse.
 */
public class NewBudgetActivity extends BaseActivity implements BaseForm.OnFragmentInteractionListener {
    private String logTag="NewBudgetActivity";
    /**
     * Holds the PIN, user identifier, selected budget and recent-budget string that are read and
     * written while a budget is created.
     */
    private MyPreferences preferences;
    Button nextButton,doneButton;
    TextView startDateText,endDateText;
    RecyclerView budgetItemsList;
    private BudgetCategoriesAdapter categoriesAdapter;
    LinearLayout budgetItemsLayout,monthLayout;
    TextView categoryCountText,incomeCountText;
    /**
     * Template rows. After rebuildElementList it is the same list handed to the adapter, so click
     * positions from the adapter index it directly.
     */
    ArrayList<InitialBudgetElement> budgetElements;
    MenuItem optionsMenuItem;
    String budgetScope ="Personal";
    /**
     * Written as budget.type in saveBudget; it stays 1 unless saveHandler has run, which sets it
     * to 6.
     */
    int budgetType=1;
    /**
     * Parallel to menuItemIds: entry i decides whether the item with id menuItemIds[i] is shown,
     * and only the next item starts visible.
     */
    boolean[] menuVisibility={true,false};
    int[] menuItemIds={R.id.action_next,R.id.action_all_done};
    int stepIndex=0;
    /**
     * onFirstStep tells Back and Up whether to leave the screen or slide back to the date step.
     */
    boolean onFirstStep=true,isDirty=false;
    /**
     * Range bounds in epoch milliseconds; saveBudget stores them on the budget as whole seconds.
     */
    long startMillis=0,endMillis=0;
    int rangeDays=335;
    FirebaseFirestore firestore;
    TextView moreOptionsText;
    LinearLayout moreOptionsLayout,moreOptionsButton;
    EditText initialAmountEdit,budgetNameEdit;
    ImageButton calculatorButton;
    SwitchCompat outRangeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mISaveMoneyApplication = (ISaveMoneyApplication) getApplicationContext();
        preferences = new MyPreferences(getApplicationContext());
        firestore = FirebaseFirestore.getInstance();
        setContentView(R.layout.activity_new_budget);
        // A stored, non-empty PIN sets the logged-in flag in preferences before the rest of the
        // screen is set up.
        if(!preferences.getPINCode().equals("")) {
            preferences.setLoggedIn(true);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.new_monthly_budget_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        monthNames = this.getResources().getStringArray(R.array.months_array);
        monthLayout = (LinearLayout) findViewById(R.id.select_month);
        startDateText = (TextView) findViewById(R.id.startDate);
        endDateText = (TextView) findViewById(R.id.endDate);
        nextButton = (Button) findViewById(R.id.next);
        doneButton = (Button) findViewById(R.id.done);
        budgetItemsList = (RecyclerView) findViewById(R.id.listBudgetItem);
        budgetItemsLayout = (LinearLayout) findViewById(R.id.list_budget_items);
        monthLayout = (LinearLayout) findViewById(R.id.select_month);
        incomeCountText = (TextView) findViewById(R.id.numberIncomes);
        categoryCountText = (TextView) findViewById(R.id.numberCategory);
        moreOptionsText = (TextView) findViewById(R.id.more_options_text);
        moreOptionsLayout = (LinearLayout) findViewById(R.id.moreOptions);
        moreOptionsButton = (LinearLayout) findViewById(R.id.more_options_button);
        initialAmountEdit = (EditText) findViewById(R.id.initialAmount);
        calculatorButton = (ImageButton) findViewById(R.id.calculator);
        outRangeSwitch = (SwitchCompat) findViewById(R.id.switchOutRange);
        budgetNameEdit = (EditText) findViewById(R.id.budgetName);
        moreOptionsText.setText(R.string.advanced);
        budgetElements = new ArrayList<>();
        // The adapter is created over an empty list. The templates parsed from the asset only
        // reach it later, when rebuildElementList passes them to categoriesAdapter.reset.
        setUpBudgetList(budgetItemsList,budgetElements);
        budgetElements = new ArrayList<>();
        budgetElements = this.convertJSONToArray(JSONutils.loadJSONFromAsset(getResources(),0));
        Calendar cal = Calendar.getInstance();
        // The default range runs from the first to the last date of the month and year read from
        // the device clock.
        startMillis=Util.getFirstDateOfMonth(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR));
        endMillis=Util.getLastDateOfMonth(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR));
        Bundle extras = getIntent().getExtras();
        // Extras carry dates as epoch seconds and are scaled to milliseconds, so start_date 86400
        // becomes 86,400,000 ms. A missing or zero value keeps the current-month default.
        if (extras != null) {
            int start_date = extras.getInt("start_date", 0);
            if (start_date != 0)
                startMillis = extras.getInt("start_date", 0) * 1000L;
            int end_date = extras.getInt("end_date", 0);
            if (end_date != 0)
                endMillis = extras.getInt("end_date", 0) * 1000L;
        }
        startDateText.setText(DateFormatterClass.formatInput(startMillis,getApplicationContext()));
        endDateText.setText(DateFormatterClass.formatInput(endMillis,getApplicationContext()));
        // Toggles the advanced section and flips its label between the advanced and simple
        // strings.
        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(moreOptionsLayout.getVisibility()==View.VISIBLE) {
                    moreOptionsLayout.setVisibility(View.GONE);
                    moreOptionsText.setText(R.string.advanced);
                } else {
                    moreOptionsLayout.setVisibility(View.VISIBLE);
                    moreOptionsText.setText(R.string.simple);
                }
            }
        });
        calculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundlePass = new Bundle();
                // The calculator opens with action 64 and the current amount, or 0.0 when the
                // field is empty; dialogResponse matches that same action when the result comes
                // back.
                bundlePass.putInt("action", 64);
                bundlePass.putDouble("value",(initialAmountEdit.getText().toString().length() > 0)?Util.getDoubleFromTextEdit(initialAmountEdit.getText().toString()):0.0);
                Calculator calculatorFragment = Calculator.newInstance(bundlePass);
                calculatorFragment.show(getSupportFragmentManager(), "calculator");
            }
        });
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The picker is seeded with the current start so it opens on that day. The chosen
                // day goes to onStartDateSelected, which may also move the end.
                args.putInt("action", 99);
                args.putLong("current_date", startMillis);
                DatePickerFragment fragmentDatePicker = DatePickerFragment.newInstance(args);
                fragmentDatePicker.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar cal) {
                        onStartDateSelected(cal);
                    }
                });
                fragmentDatePicker.show(getSupportFragmentManager(), "date_picker");
            }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // Same as the start picker but seeded with endMillis; the result goes to
                // onEndDateSelected, which may move the start.
                args.putInt("action", 100);
                args.putLong("current_date", endMillis);
                DatePickerFragment fragmentDatePicker = DatePickerFragment.newInstance(args);
                fragmentDatePicker.setListener(new DatePickerFragment.OnDateSelected() {
                    @Override
                    public void onSelected(Calendar cal) {
                        onEndDateSelected(cal);
                    }
                });
                fragmentDatePicker.show(getSupportFragmentManager(), "date_picker");
            }
        });
        // Next moves on to the element step, while Done saves at once with whatever has been set
        // so far.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHandler();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBudget();
            }
        });
    }

    /**
     * Attaches a linear list backed by the categories adapter and routes taps on add, remove or
     * the row itself to the element dialogs. Swipe handling is installed, but canDismiss returns
     * false for every row, so no row can be swiped away.
     */
    private void setUpBudgetList(RecyclerView recyclerView, ArrayList<InitialBudgetElement> elements) {
        recyclerView.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        categoriesAdapter = new BudgetCategoriesAdapter(elements, getApplicationContext());
        recyclerView.setAdapter(categoriesAdapter);
        ////////////// SWIPE TO DISMISS CALLBACK /////////////////
        SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(recyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        return false;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {

                    }
                });

        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(this,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // Positions outside 0 to itemCount-1 are ignored before budgetElements is
                        // indexed with them.
                        if (position>=0 &&  position< categoriesAdapter.getItemCount()) {
                            if(view.getId() == R.id.btn_add) {
                                InitialBudgetElement potentialFilledElement=budgetElements.get(position);
                                // Add on a row that already has a non-zero amount just reactivates
                                // it. With a zero amount, the edit dialog for the row's type opens
                                // so a value can be entered first. Heading rows of type 3 match no
                                // branch and do nothing.
                                if(potentialFilledElement.value!=0 && potentialFilledElement.value!=0.0) {
                                    InitialBudgetElement budgetElement = categoriesAdapter.getBudgetElement(position);
                                    budgetElement.active = 1;
                                    categoriesAdapter.updateBudgetElement(budgetElement, position);
                                    updateCounts();
                                } else
                                if(budgetElements.get(position).type==2) {
                                    // Expense rows (type 2) open the category dialog seeded with
                                    // title, position and amount. Its result overwrites the row's
                                    // title and value, activates it and refreshes the counts.
                                    final BudgetItem budgetItem = categoriesAdapter.getBudgetElement(position);
                                    Bundle args = new Bundle();
                                    args.putString("title", budgetItem.getTitle());
                                    args.putInt("position", position);
                                    args.putDouble("value",budgetItem.value);
                                    CreateBudgetCategoryFrom createBudgetFrom = CreateBudgetCategoryFrom.newInstance(args);
                                    createBudgetFrom.setOnCategoryUpdated(new CreateBudgetCategoryFrom.OnCategoryUpdated() {
                                        @Override
                                        public void onUpdate(Bundle bundle) {
                                            InitialBudgetElement budgetElement = categoriesAdapter.getBudgetElement(position);
                                            budgetElement.value = bundle.getDouble("value");
                                            budgetElement.title = bundle.getString("title");
                                            budgetElement.active = 1;
                                            categoriesAdapter.updateBudgetElement(budgetElement, position);
                                            updateCounts();
                                        }
                                    });
                                    createBudgetFrom.show(getSupportFragmentManager(), "CreateBudgetCategoryFrom");
                                } else
                                if(budgetElements.get(position).type==1) {
                                    // Income rows (type 1) use the income dialog in the same way:
                                    // the returned title and value are stored and the row is
                                    // activated.
                                    final BudgetItem budgetItem = categoriesAdapter.getBudgetElement(position);
                                    Bundle args = new Bundle();
                                    args.putString("title", budgetItem.getTitle());
                                    args.putInt("position", position);
                                    args.putDouble("value",budgetItem.value);
                                    CreateBudgetIncomeFrom createBudgetIncomeFrom = CreateBudgetIncomeFrom.newInstance(args);
                                    createBudgetIncomeFrom.setOnIncomeUpdated(new CreateBudgetIncomeFrom.OnIncomeUpdated() {
                                        @Override
                                        public void onUpdate(Bundle bundle) {
                                            InitialBudgetElement budgetElement = categoriesAdapter.getBudgetElement(position);
                                            budgetElement.value = bundle.getDouble("value");
                                            budgetElement.title = bundle.getString("title");
                                            budgetElement.active = 1;
                                            categoriesAdapter.updateBudgetElement(budgetElement, position);
                                            updateCounts();
                                        }
                                    });
                                    createBudgetIncomeFrom.show(getSupportFragmentManager(), "CreateBudgetIncomeFrom");
                                }
                            } else
                            if(view.getId() == R.id.btn_remove) {
                                // Remove deactivates the row and zeroes its value, so a later add
                                // opens the dialog again instead of silently reactivating the old
                                // amount.
                                InitialBudgetElement budgetElement = categoriesAdapter.getBudgetElement(position);
                                budgetElement.active = 0;
                                budgetElement.value = 0;
                                categoriesAdapter.updateBudgetElement(budgetElement, position);
                                updateCounts();
                            } else {
                                // A tap elsewhere on the row always opens the edit dialog for its
                                // type, even when the row already has a value.
                                if(budgetElements.get(position).type==2) {
                                    final BudgetItem budgetItem = categoriesAdapter.getBudgetElement(position);
                                    Bundle args = new Bundle();
                                    args.putString("title", budgetItem.getTitle());
                                    args.putInt("position", position);
                                    args.putDouble("value",budgetItem.value);
                                    CreateBudgetCategoryFrom createBudgetFrom = CreateBudgetCategoryFrom.newInstance(args);
                                    createBudgetFrom.setOnCategoryUpdated(new CreateBudgetCategoryFrom.OnCategoryUpdated() {
                                        @Override
                                        public void onUpdate(Bundle bundle) {
                                            InitialBudgetElement budgetElement = categoriesAdapter.getBudgetElement(position);
                                            budgetElement.value = bundle.getDouble("value");
                                            budgetElement.title = bundle.getString("title");
                                            budgetElement.active = 1;
                                            categoriesAdapter.updateBudgetElement(budgetElement, position);
                                            updateCounts();
                                        }
                                    });
                                    createBudgetFrom.show(getSupportFragmentManager(), "CreateBudgetCategoryFrom");
                                } else
                                if(budgetElements.get(position).type==1) {
                                    final BudgetItem budgetItem = categoriesAdapter.getBudgetElement(position);
                                    Bundle args = new Bundle();
                                    args.putString("title", budgetItem.getTitle());
                                    args.putInt("position", position);
                                    args.putDouble("value",budgetItem.value);
                                    CreateBudgetIncomeFrom createBudgetIncomeFrom = CreateBudgetIncomeFrom.newInstance(args);
                                    createBudgetIncomeFrom.setOnIncomeUpdated(new CreateBudgetIncomeFrom.OnIncomeUpdated() {
                                        @Override
                                        public void onUpdate(Bundle bundle) {
                                            InitialBudgetElement budgetElement = categoriesAdapter.getBudgetElement(position);
                                            budgetElement.value = bundle.getDouble("value");
                                            budgetElement.title = bundle.getString("title");
                                            budgetElement.active = 1;
                                            categoriesAdapter.updateBudgetElement(budgetElement, position);
                                            updateCounts();
                                        }
                                    });
                                    createBudgetIncomeFrom.show(getSupportFragmentManager(), "CreateBudgetIncomeFrom");
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Builds the Budget from the chosen dates and the first-step fields, then writes it. All
     * follow-up work waits for onRead, which supplies the stored budget with its gid.
     */
    private void saveBudget() {
        FbBudget budgetDb = new FbBudget(firestore);
        final Budget budget = new Budget();
        Calendar cal=Calendar.getInstance();
        // The range is widened to whole days before conversion to seconds. cal keeps the start,
        // which saveBudgetItems uses as the transaction date of every income.
        startMillis= Util.getFirstHourOfDay(startMillis);
        endMillis=Util.getLastHourOfDay(endMillis);
        budget.start_date = (int) (startMillis / 1000);
        budget.end_date = (int) (endMillis / 1000);
        cal.setTimeInMillis(startMillis);
        budget.type = budgetType;
        budget.owner = preferences.getUserIdentifier();
        // insert_date is the current time in epoch seconds.
        budget.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
        budget.active = 1;
        budget.initialBalance=0.0;
        if(!initialAmountEdit.getText().toString().isEmpty()) {
            budget.initialBalance=Util.getDoubleFromTextEdit(initialAmountEdit.getText().toString());
        }
        budget.allowOutRange=outRangeSwitch.isChecked();
        // The comment defaults to a title built from the date range and is replaced by the typed
        // name when one is given.
        budget.comment= DateFormatterClass.makeTitle(budget.start_date,budget.end_date,getApplicationContext());
        if(!budgetNameEdit.getText().toString().isEmpty()) {
            budget.comment=budgetNameEdit.getText().toString();
        }
        budgetDb.write(budget, new OnEntryRead<Budget>() {
            @Override
            public void onDelete(Budget deletedUniqueId) { }
            @Override
            public void onRead(Budget readBudget) {
                // The returned gid becomes the selected budget and is copied into both gid and
                // budgetGid of the UserOwnBudget entry.
                preferences.setSelectedBudget(readBudget.gid);
                final UserOwnBudget userBudget=new UserOwnBudget();
                userBudget.budgetGid=  userBudget.gid=readBudget.gid;
                userBudget.start_date=readBudget.start_date;
                userBudget.userGid= userBudget.owner=readBudget.owner;
                userBudget.active=1;
                userBudget.end_date=readBudget.end_date;
                userBudget.last_used= (int) (Calendar.getInstance().getTimeInMillis()/1000);
                userBudget.budgetTitle=readBudget.comment;
                userBudget.initialBalance=readBudget.initialBalance;
                userBudget.allowOutRange=readBudget.allowOutRange;
                // The new entry goes to the front of the application's cached recent list so it is
                // listed first; an empty list simply gets it as its only entry.
                ArrayList<UserOwnBudget> lastThreeBudgets=mISaveMoneyApplication.getLastThreeBudgets();
                if(lastThreeBudgets.size()>0) {
                    lastThreeBudgets.add(0,userBudget);
                } else {
                    lastThreeBudgets.add(userBudget);
                }
                preferences.setSelectedBudget(userBudget.budgetGid);
                // Recent budgets are kept as one preference string. RecentBudgetsManager returns
                // the updated string, which is stored back.
                String recentBudgets=preferences.getRecentBudget();
                recentBudgets= RecentBudgetsManager.Companion.appendBudget(userBudget,recentBudgets,getApplicationContext());
                preferences.setRecentBudget(recentBudgets);
                preferences.setRemindMissingBudget(true);
                // saveBudgetItems writes the elements and calls finish. The analytics call after
                // it still runs, because finish only schedules the end of the activity.
                saveBudgetItems(readBudget, cal);

                AnalyticsEvents.logBudgetCreated(getApplicationContext());
            }
            @Override
            public void onError(ISAError error) {
                // A failed budget write only shows the error text. The activity stays open, so
                // Done can be pressed again.
                Toast.makeText(NewBudgetActivity.this,error.description,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Slides fromLayout out and toLayout in at the same time. toLayout becomes visible when the
     * outgoing animation starts, and fromLayout is set GONE only when it ends, so both show during
     * the slide.
     */
    private void crossfadeLayouts(final LinearLayout fromLayout ,final LinearLayout toLayout) {
        Animation animFadeOutRight = AnimationUtils.loadAnimation(this,
                R.anim.fragment_slide_out_right);
        Animation animFadeInRight = AnimationUtils.loadAnimation(this,
                R.anim.fragment_slide_in_right);

        animFadeOutRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationStart(Animation animation) {
                toLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fromLayout.setVisibility(View.GONE);
            }
        });

        fromLayout.startAnimation(animFadeOutRight);
        toLayout.startAnimation(animFadeInRight);
    }

    /**
     * Refreshes the two count labels from the adapter, whose array holds the income count at index
     * 0 and the expense count at index 1; a shorter array leaves the labels unchanged. The
     * [number] placeholder in each string is replaced, so 3 incomes puts 3 in the income text.
     */
    private void updateCounts() {
        int[] countElements=categoriesAdapter.getIncomeExpenseCount();
        if(countElements.length<2) return;
        int income=countElements[0];
        int category=countElements[1];
        incomeCountText.setText(getString(R.string.new_budget_count_income).replace("[number]",Integer.toString(income)));
        categoryCountText.setText(getString(R.string.new_budget_count_expense).replace("[number]",Integer.toString(category)));
    }

    /**
     * Stores the chosen end at the last hour of its day. When the range becomes too short, it
     * moves the start to keep the range valid.
     */
    private void onEndDateSelected(Calendar cal) {
        endMillis=Util.getLastHourOfDay(cal.getTimeInMillis());
        endDateText.setText(DateFormatterClass.formatInput(endMillis,getApplicationContext()));
        // 604,795,000 ms is five seconds under one week (604,800,000 ms), and a range no longer
        // than that is rejected. For example, a start on day 3 and an end picked on day 6 gives
        // about four days, so the toast shows and the start moves.
        if(endMillis-604795000L<=startMillis) {
            Toast.makeText(NewBudgetActivity.this, getString(R.string.new_monthly_budget_validate_range), Toast.LENGTH_LONG).show();
            Calendar proposed = Calendar.getInstance();
            proposed.setTimeInMillis(endMillis);
            // When the chosen end is the last day of its month, the start is pulled back to the
            // first of that month at the end's time of day; otherwise the start becomes the end
            // minus the same just-under-a-week span.
            if(proposed.get(Calendar.DAY_OF_MONTH)==proposed.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                proposed.set(Calendar.DAY_OF_MONTH,proposed.getActualMinimum(Calendar.DAY_OF_MONTH));
                startMillis=proposed.getTimeInMillis();
            } else {
                startMillis = endMillis - 604795000L;
            }
            startDateText.setText(DateFormatterClass.formatInput(startMillis,getApplicationContext()));
        }
    }

    /**
     * Mirror of onEndDateSelected: the start is stored at the first hour of its day, and when the
     * end falls within the just-under-a-week span, the end is moved instead of the start.
     */
    private void onStartDateSelected(Calendar cal) {
        startMillis=Util.getFirstHourOfDay(cal.getTimeInMillis());
        startDateText.setText(DateFormatterClass.formatInput(startMillis,getApplicationContext()));
        if(startMillis+604795000L>=endMillis) {
            Toast.makeText(NewBudgetActivity.this, getString(R.string.new_monthly_budget_validate_range), Toast.LENGTH_LONG).show();
            Calendar proposed = Calendar.getInstance();
            proposed.setTimeInMillis(startMillis);
            // A start on the first of the month stretches the end to that month's last day,
            // keeping the start's time of day. Any other start puts the end exactly the span
            // later. For example, picking day 1 of a 30-day month with the end on day 4 moves the
            // end to day 30.
            if(proposed.get(Calendar.DAY_OF_MONTH)==proposed.getActualMinimum(Calendar.DAY_OF_MONTH)) {
                proposed.set(Calendar.DAY_OF_MONTH,proposed.getActualMaximum(Calendar.DAY_OF_MONTH));
                endMillis=proposed.getTimeInMillis();
            } else {
                endMillis = startMillis + 604795000L;
            }
            endDateText.setText(DateFormatterClass.formatInput(endMillis,getApplicationContext()));
        }
    }

    /**
     * Writes each active element of the adapter's data under the saved budget's gid, as a Category
     * for type 2 or an Income for type 1. It then reports success and finishes with RESULT_OK
     * without waiting for those writes, whose callbacks are empty.
     */
    private void saveBudgetItems(Budget savedBudget, Calendar cal) {
        FbCategory categoryDb = new FbCategory(firestore);
        FbIncome incomeDb = new FbIncome(firestore);
        FbUser userDb = new FbUser(firestore);
        int countFilled=0;
        // The data set is read back from the adapter so that values edited through the dialogs are
        // included.
        budgetElements = categoriesAdapter.getDataSet();
        for (int i = 0; i < budgetElements.size(); i++) {
            InitialBudgetElement budgetElement = budgetElements.get(i);
            if (budgetElement.active == 1) {
                if (budgetElement.type == 2) {
                    Category newCategory=new Category();
                    newCategory.title=budgetElement.title;
                    // A new category starts with amount and originalAmount both equal to the
                    // planned value.
                    newCategory.amount=newCategory.originalAmount=budgetElement.value;
                    newCategory.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
                    newCategory.budget_gid=savedBudget.gid;
                    newCategory.user_gid=preferences.getUserIdentifier();
                    categoryDb.write(newCategory, new OnEntryRead<Category>() {
                        @Override
                        public void onDelete(Category deletedUniqueId) {  }
                        @Override
                        public void onRead(Category readEntry) {  }
                        @Override
                        public void onError(ISAError error) {
                        }
                    });
                } else if (budgetElement.type == 1) {
                    Income newIncome=new Income();
                    newIncome.title=budgetElement.title;
                    newIncome.amount=budgetElement.value;
                    newIncome.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
                    newIncome.budget_gid=savedBudget.gid;
                    newIncome.user_gid=preferences.getUserIdentifier();
                    // Incomes are dated at the budget start held in cal, not at the current time.
                    newIncome.transaction_date = cal.getTimeInMillis() / 1000;
                    newIncome.toStringValue();
                    incomeDb.write(newIncome, new OnEntryRead<Income>() {
                        @Override
                        public void onDelete(Income deletedUniqueId) { }
                        @Override
                        public void onRead(Income readEntry) {   }
                        @Override
                        public void onError(ISAError error) {
                        }
                    });
                }
                // countFilled counts active elements whatever their type.
                countFilled++;
            }
        }
        // When nothing was activated, a placeholder category and a placeholder income of amount
        // 0.0 are written, so the new budget still gets one of each.
        if(countFilled<=0) {
            Category newCategory=new Category();
            newCategory.title=getString(R.string.sample_category);
            newCategory.amount=0.0;
            newCategory.budget_gid=savedBudget.gid;
            newCategory.user_gid=preferences.getUserIdentifier();
            newCategory.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
            categoryDb.write(newCategory, new OnEntryRead<Category>() {
                @Override
                public void onDelete(Category deletedUniqueId) {  }
                @Override
                public void onRead(Category readEntry) {  }
                @Override
                public void onError(ISAError error) { }
            });
            Income newIncome=new Income();
            newIncome.title=getString(R.string.sample_income);
            newIncome.amount=0.0;
            newIncome.budget_gid=savedBudget.gid;
            newIncome.user_gid=preferences.getUserIdentifier();
            newIncome.transaction_date = cal.getTimeInMillis() / 1000;
            newIncome.insert_date = Calendar.getInstance().getTimeInMillis() / 1000;
            newIncome.toStringValue();
            incomeDb.write(newIncome, new OnEntryRead<Income>() {
                @Override
                public void onDelete(Income deletedUniqueId) { }
                @Override
                public void onRead(Income readEntry) {   }
                @Override
                public void onError(ISAError error) {
                }
            });
        }
        // Success is shown and RESULT_OK is set as soon as the writes have been issued.
        Toast.makeText(NewBudgetActivity.this,R.string.alert_save_success,Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK,new Intent());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Applies the menuVisibility flags to the menu first; the return value comes from the
     * superclass's onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuVisibility(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up behaves like onBackPressed. On the first step it opens MainActivity and finishes;
     * otherwise it slides back to the date step, restores the title and menu flags and resets the
     * step state.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(onFirstStep) {
                    startActivity(new Intent(NewBudgetActivity.this, MainActivity.class));
                    finish();
                } else {
                    crossfadeLayouts(budgetItemsLayout,monthLayout);
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setTitle(getString(R.string.new_monthly_budget_title));
                    menuVisibility[0]=true;
                    menuVisibility[1]=false;
                    supportInvalidateOptionsMenu();
                    if (optionsMenuItem != null)
                        optionsMenuItem.setVisible(true);
                    onFirstStep = true;
                    stepIndex = 0;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Next handler: switches to the element step and sets the scope and type that saveBudget will
     * store.
     */
    public void saveHandler() {
        setUpCategories();
        budgetScope ="Personal";
        budgetType=6;
    }

    /**
     * Logs the analytics step and retitles the action bar. It then clears onFirstStep so Back
     * returns to the dates, slides to the element list and rebuilds its rows.
     */
    public void setUpCategories() {
        AnalyticsEvents.logCreateBudgetPickCategories(getApplicationContext());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.create_budget_setup));
        onFirstStep = false;
        crossfadeLayouts(monthLayout,budgetItemsLayout);
        rebuildElementList();
    }

    /**
     * Reorders the elements into an income section and an expense section, each headed by a type 3
     * row. Rows of other types, including earlier headings, are dropped, so going back and calling
     * it again does not duplicate headings. The same element objects are reused, so active flags
     * and values survive. Example: [expense A, income B] becomes [income heading, B, expense
     * heading, A].
     */
    void rebuildElementList() {
        ArrayList<InitialBudgetElement> backupList = budgetElements;
        budgetElements = new ArrayList<>();
        InitialBudgetElement heading1 = new InitialBudgetElement();
        heading1.type = 3;
        heading1.setTitle(getString(R.string.new_budget_income_heading));
        budgetElements.add(heading1);
        for (InitialBudgetElement element : backupList) {
            if (element.type == 1)
                budgetElements.add(element);
        }
        InitialBudgetElement heading2 = new InitialBudgetElement();
        heading2.type = 3;
        heading2.setTitle(getString(R.string.new_budget_category_expense_heading));
        budgetElements.add(heading2);
        for (InitialBudgetElement element : backupList) {
            if (element.type == 2)
                budgetElements.add(element);
        }
        // The new list goes to the adapter, and the click handlers index budgetElements with
        // adapter positions, so both must hold this same ordering.
        categoriesAdapter.reset(budgetElements);
        updateCounts();
    }

    /**
     * Dialog fragments report here, and the result is handled in dialogResponse.
     */
    @Override
    public void onFragmentInteraction(Bundle args) { dialogResponse(args); }

    /**
     * Hides the soft keyboard for the focused view; it does nothing when no view has focus.
     */
    public void closeKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Parses the template JSON: an object whose data array holds entries with name, amount and
     * type, plus for type 2 an items array of strings kept in expenses. Every element starts
     * inactive. On a JSONException the message is logged and the elements parsed before the
     * failing entry are returned, so a bad asset yields a partial or empty list instead of an
     * exception.
     */
    public ArrayList<InitialBudgetElement> convertJSONToArray(String jsonString) {
        ArrayList<InitialBudgetElement> elementList=new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray dataArray = obj.getJSONArray("data");
            Log.v("jsonTrace",": "+dataArray.length());
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jObj=dataArray.getJSONObject(i);
                InitialBudgetElement element=new InitialBudgetElement();
                element.title=jObj.getString("name");
                element.value=jObj.getDouble("amount");
                element.type=jObj.getInt("type");
                element.active=0;
                if(element.type==2) {
                    element.expenses=new ArrayList<>();
                    JSONArray jsonArray2=jObj.getJSONArray("items");
                    for (int j=0; j< jsonArray2.length(); j++){
                        element.expenses.add(jsonArray2.getString(j));
                    }
                }
                elementList.add(element);
            }
        } catch (JSONException e) {
            Log.v("jsonTrace",e.getMessage());
        }
        return elementList;
    }

    /**
     * Shows or hides each item listed in menuItemIds according to its flag in menuVisibility; ids
     * that are absent from the menu are skipped.
     */
    private void updateMenuVisibility(Menu menu) {
        for (int i = 0; i < menuItemIds.length; i++) {
            MenuItem item = menu.findItem(menuItemIds[i]);
            if (item != null) {
                item.setVisible(menuVisibility[i]);
            }
        }
    }

    /**
     * On the first step Back leaves through MainActivity. On the element step it slides back to
     * the dates and resets onFirstStep, stepIndex and the menu flags, leaving the element choices
     * untouched.
     */
    @Override
    public void onBackPressed() {
        if(onFirstStep) {
            startActivity(new Intent(NewBudgetActivity.this, MainActivity.class));
            finish();
        } else {
            crossfadeLayouts(budgetItemsLayout,monthLayout);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.new_monthly_budget_title));
            menuVisibility[0]=true;
            menuVisibility[1]=false;
            this.supportInvalidateOptionsMenu();
            if (optionsMenuItem != null)
                optionsMenuItem.setVisible(true);
            onFirstStep = true;
            stepIndex = 0;
        }
    }

    /**
     * Returns null; this activity reaches the application through the mISaveMoneyApplication field
     * set in onCreate.
     */
    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() { return null;  }

    /**
     * Handles dialog results by their action code. For 64, the code the calculator was opened
     * with, the returned value string is written into the initial amount field; other codes are
     * ignored.
     */
    public void dialogResponse(Bundle args){
        int action=args.getInt("action");
        switch (action) {
            case 64:
                initialAmountEdit.setText(args.getString("value"));
                break;
        }
    }
    /**
     * Month names from the months_array resource, loaded in onCreate.
     */
    String[] monthNames;
}
