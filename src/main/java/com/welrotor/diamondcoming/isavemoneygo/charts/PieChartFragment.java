/*
 * Shows two pie charts of totals per calendar month: one for expenses and one for incomes. After
 * the view is created, the fragment reads the user's budgets from Firestore and files each budget
 * under every month its start-to-end span touches. When the last budget read returns, it selects
 * the three most recent months. For the selected months it reloads the expenses and incomes of
 * their budgets, keeps only the items dated inside each month, and rebuilds both charts as results
 * arrive. A multi-choice dialog lets the user replace the selection; every step works on the
 * shared mGroupMonthBudgets list and the mSelectedGroups selection.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.firestore.FirebaseFirestore;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Both charts report taps to this fragment; onValueSelected does nothing and onNothingSelected
 * only logs.
 */
public class PieChartFragment extends Fragment implements OnChartValueSelectedListener {
    private PieChart mChart;
    private PieChart mChartIncomes;
    /**
     * Month names are indexed by zero-based Calendar.MONTH, so index 0 is the first entry of
     * R.array.months_array; addInGroupList uses them to build group labels.
     */
    String[] Months;
    /**
     * Loaded from assets in onViewCreated and applied to the center text, legend and slice values
     * of both charts.
     */
    private Typeface mTf;
    Context mContext;
    private String mID = "ism040";
    private String mTag = "DailyChartFragment";
    FirebaseFirestore mDatabase;
    MyPreferences myPreferences;
    private View mFragmentView;
    TextView pickMonth;

    /**
     * One checked flag per group, all reset to false each time the dialog opens.
     */
    boolean[] mIsMonthYearAll;
    ArrayList<String> mMonthYear;
    /**
     * Dialog labels in the same order as mGroupMonthBudgets, so a position reported by the dialog
     * indexes that list directly.
     */
    String[] mMonthYearAll;
    /**
     * Budget gids whose expenses and incomes get reloaded; collected without duplicates from the
     * selected groups.
     */
    ArrayList<String> selectedItemsGid;
    /**
     * Dialog positions currently checked, kept in the order the user checked them.
     */
    ArrayList<Integer> selectedItemsIndexList;

    /**
     * Budget reads still pending in fetchOtherMonths; refreshData runs when this drops to zero.
     */
    int countNumberBudgets = 0;
    AlertDialog.Builder builder;

    public PieChartFragment() {
    }

    public static PieChartFragment newInstance() {
        return new PieChartFragment();
    }

    /**
     * Rebuilt from empty on each refreshGraph call; each x list holds the label text that the
     * matching PieEntry also carries.
     */
    ArrayList<PieEntry> yValsExpense;
    ArrayList<String> xValsExpense;
    ArrayList<PieEntry> yValsIncome;
    ArrayList<String> xValsIncome;

    /**
     * All month groups built from the user's budgets, one per month and year pair, replaced by
     * each fetchOtherMonths call.
     */
    ArrayList<GroupMonthBudget> mGroupMonthBudgets = new ArrayList<>();
    /**
     * Groups whose totals are drawn; refreshGraph reads it whenever an expense or income arrives,
     * so it must be set before callUpdateGraph starts the reads.
     */
    ArrayList<GroupMonthBudget> mSelectedGroups = new ArrayList<>();
    /**
     * Locale used to format the amounts in slice labels, set in onCreateView from the saved
     * currency.
     */
    Locale locale;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for getGlobalApplication, which returns null until this runs.
        mContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDatabase = FirebaseFirestore.getInstance();

        Months = getGlobalApplication().getResources().getStringArray(R.array.months_array);

        mTf = Typeface.createFromAsset(getGlobalApplication().getAssets(), "Avenir-Roman.otf");

        // mFragmentView is set in onCreateView, which the Fragment lifecycle runs before
        // onViewCreated.
        mChart = (PieChart) mFragmentView.findViewById(R.id.pie_chart);
        mChartIncomes = (PieChart) mFragmentView.findViewById(R.id.pie_chart_incomes);

        pickMonth = (TextView) mFragmentView.findViewById(R.id.pick_month);
        pickMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickSomeMonths();


            }
        });

        // With percent values on, each slice shows its share of the chart total rather than the
        // amount. The hole radius of 58 inside a translucent ring of 61 draws a thin ring around
        // the hole. The income chart below gets the same settings.
        mChart.setUsePercentValues(true);
        mChart.setDescription(new Description());
        mChart.setNoDataText(getGlobalApplication().getString(R.string.no_data));
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setCenterTextTypeface(mTf);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        mChart.setCenterTextColor(Color.WHITE);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setHighlightPerTapEnabled(true);
        mChart.animateY(1400);
        mChart.setClickable(true);
        mChart.setActivated(true);
        Legend l = mChart.getLegend();
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(7f);
        l.setWordWrapEnabled(true);
        l.setTypeface(mTf);

        // chart income
        mChartIncomes.setUsePercentValues(true);
        mChartIncomes.setDescription(new Description());
        mChartIncomes.setNoDataText(getGlobalApplication().getString(R.string.no_data));
        mChartIncomes.setDragDecelerationFrictionCoef(0.95f);
        mChartIncomes.setCenterTextTypeface(mTf);
        mChartIncomes.setDrawHoleEnabled(true);
        mChartIncomes.setHoleColor(Color.TRANSPARENT);
        mChartIncomes.setTransparentCircleColor(Color.WHITE);
        mChartIncomes.setTransparentCircleAlpha(110);
        mChartIncomes.setCenterTextColor(Color.WHITE);
        mChartIncomes.setHoleRadius(58f);
        mChartIncomes.setTransparentCircleRadius(61f);
        mChartIncomes.setDrawCenterText(true);
        mChartIncomes.setRotationAngle(0);
        mChartIncomes.setRotationEnabled(true);
        mChartIncomes.setTouchEnabled(true);
        mChartIncomes.setOnChartValueSelectedListener(this);
        mChartIncomes.setHighlightPerTapEnabled(true);
        mChartIncomes.animateY(1400);
        mChartIncomes.setClickable(true);
        mChartIncomes.setActivated(true);
        Legend l2 = mChartIncomes.getLegend();
        l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l2.setForm(Legend.LegendForm.CIRCLE);
        l2.setXEntrySpace(7f);
        l2.setYEntrySpace(7f);
        l2.setWordWrapEnabled(true);
        l2.setTypeface(mTf);

        // Starts the asynchronous load; both charts show the no-data text until refreshGraph sets
        // data.
        fetchOtherMonths();
    }

    /**
     * Lists every month group in the dialog with none checked. On continue, the checked groups
     * become the selection and their budgets are reloaded.
     */
    private void pickSomeMonths() {

        builder = new AlertDialog.Builder(getActivity());

        mMonthYear = new ArrayList<>();
        selectedItemsIndexList = new ArrayList<>();

        int index = 0;
        mMonthYearAll = new String[mGroupMonthBudgets.size()];
        mIsMonthYearAll = new boolean[mGroupMonthBudgets.size()];

        for (GroupMonthBudget budget : mGroupMonthBudgets) {
            mMonthYearAll[index] = budget.monthOfYear;
            mIsMonthYearAll[index] = false;
            index++;
        }
        // The previous selection is cleared when the dialog opens, before the user confirms
        // anything.
        selectedItemsGid = new ArrayList<>();
        mSelectedGroups = new ArrayList<>();

        builder.setMultiChoiceItems(mMonthYearAll, mIsMonthYearAll, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedItemsIndexList.add(which);
                }
                else if (selectedItemsIndexList.contains(which)) {
                    // Integer.valueOf makes this call remove(Object), so the position value is
                    // removed rather than the element stored at that position.
                    selectedItemsIndexList.remove(Integer.valueOf(which));
                }

            }

        });

        builder.setPositiveButton(R.string.edit_budget_item_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Groups are appended in the order their boxes were checked, and that
                        // order sets slice order and colour in both charts.
                        for (int i : selectedItemsIndexList) {
                            GroupMonthBudget budget = mGroupMonthBudgets.get(i);
                            for (String item : budget.budgetsGid) {
                                if (!selectedItemsGid.contains(item)) {
                                    selectedItemsGid.add(item);
                                }
                            }

                            mSelectedGroups.add(mGroupMonthBudgets.get(i));
                        }

                        // The limit counts distinct budget gids, not months. Two months sharing
                        // one budget count once, and one month holding three budgets counts three.
                        // Above six, a toast with [nbMonth] replaced by 6 is shown and no reload
                        // starts.
                        int MAX_NUMBER_GROUPS = 6;
                        if (selectedItemsGid.size() > MAX_NUMBER_GROUPS) {
                            String noMonths = getGlobalApplication().getString(R.string.select_max);
                            noMonths = noMonths.replace("[nbMonth]", Integer.toString(MAX_NUMBER_GROUPS));
                            Toast.makeText(getActivity(), noMonths, Toast.LENGTH_LONG).show();
                        } else {

                            callUpdateGraph(selectedItemsGid);
                        }
                    }
                });
        builder.setNegativeButton(R.string.edit_budget_item_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * Reads every expense of one budget and offers it to each group that lists the budget.
     * GroupMonthBudget.addExpense keeps only items dated inside its month, so a budget spanning
     * three months splits its expenses among three groups. Both charts are rebuilt after each
     * offer, so they fill in as results arrive. A read error leaves this budget's expenses out.
     */
    private void addExpense(final Budget budget) {
        Log.v("TrackExpense", "addExpense...");
        FbExpense expenseRepository = new FbExpense(mDatabase);
        expenseRepository.expensesForBudget(budget.gid, new OnListOfEntryRead<Expense>() {
            @Override
            public void onRead(ArrayList<Expense> expenses) {
                for (Expense item : expenses) {
                    for (GroupMonthBudget group : mGroupMonthBudgets) {
                        if (group.budgetsGid.contains(budget.gid)) {
                            group.addExpense(item);
                            refreshGraph();
                        }
                    }
                }
            }

            @Override
            public void onError(ISAError error) {
                // noop
            }
        });
    }

    /**
     * Mirrors addExpense for incomes: each income goes to the groups listing the budget, each
     * group keeps it only if it is dated within the group's month, and the charts are rebuilt
     * after each offer.
     */
    private void addIncome(final Budget budget) {
        FbIncome incomeRepository = new FbIncome(mDatabase);
        incomeRepository.forBudget(budget.gid, new OnListOfEntryRead<Income>() {
            @Override
            public void onRead(ArrayList<Income> incomes) {
                for (Income item : incomes) {
                    for (GroupMonthBudget group : mGroupMonthBudgets) {
                        if (group.budgetsGid.contains(budget.gid)) {
                            group.addIncome(item);
                            refreshGraph();
                        }
                    }
                }
            }

            @Override
            public void onError(ISAError error) {
                // noop
            }
        });
    }

    /**
     * Sets the default selection after the initial load and starts the reload of its budgets.
     */
    private void refreshData() {
        Log.v("RefreshForCount","Count: " + mGroupMonthBudgets.size());
        selectedItemsGid = new ArrayList<>();
        mSelectedGroups = new ArrayList<>();
        int index = 0;
        // Sorting by rang in descending order puts the newest month first; pickSomeMonths later
        // lists the groups in this same order.
        Collections.sort(mGroupMonthBudgets, new Comparator<GroupMonthBudget>() {
            @Override
            public int compare(GroupMonthBudget groupMonthBudget, GroupMonthBudget t1) {
                return Double.compare(t1.rang, groupMonthBudget.rang);
            }
        });
        // Selects only the first three groups after sorting. With fewer than three groups, all of
        // them are selected.
        int MAX_COUNT = 3;
        for (GroupMonthBudget item : mGroupMonthBudgets) {
            if (index < MAX_COUNT) {
                for (String bgid : item.budgetsGid) {
                    if (!selectedItemsGid.contains(bgid)) {
                        selectedItemsGid.add(bgid);
                    }
                }

                mSelectedGroups.add(item);
                Log.v("GroupToDisplay", item.toString());
            }
            index++;
        }

        callUpdateGraph(selectedItemsGid);
    }

    /**
     * Rebuilds both charts from mSelectedGroups using totals held so far. Because this runs once
     * per arriving item, totals grow over successive calls until all reads finish.
     */
    private void refreshGraph() {


        yValsExpense = new ArrayList<PieEntry>();
        xValsExpense = new ArrayList<>();

        yValsIncome = new ArrayList<PieEntry>();
        xValsIncome = new ArrayList<>();

        for (GroupMonthBudget mSelected : mSelectedGroups) {
            for (GroupMonthBudget item : mGroupMonthBudgets) {
                // addInGroupList creates one group per month and year, so rang is unique and this
                // match finds the selected group itself.
                if (((mSelected.rang) == (item.rang))) {
                    // expenses

                    double expenseTotal = item.getTotalExpenses();
                    // For a total of 250, the label is monthOfYear followed by 250 formatted for
                    // the locale in parentheses.
                    xValsExpense.add(item.monthOfYear + " ("+ CurrencyFormat.format(expenseTotal, locale) +")");

                    Log.v("TrackExpense", item.monthOfYear + " (" + CurrencyFormat.format(expenseTotal, locale) + ")");
                    // The entry reuses the label just added and carries the zero-based month as
                    // its data object.
                    yValsExpense.add(new PieEntry((float) expenseTotal, xValsExpense.get(xValsExpense.size() - 1), item.month));

                    // incomes
                    double incomeTotal = item.getTotalIncomes();
                    xValsIncome.add(item.monthOfYear + " ("+ CurrencyFormat.format(incomeTotal, locale) +")");

                    yValsIncome.add(new PieEntry((float) incomeTotal, xValsIncome.get(xValsIncome.size() - 1), item.month));
                }
            }
        }


        // Both charts use this list and add entries in the same group order, so a month gets the
        // same colour in both charts.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.rgb(96, 125, 139));
        colors.add(Color.rgb(255, 87, 34));
        colors.add(Color.rgb(76, 175, 80));
        colors.add(Color.rgb(33, 150, 243));
        colors.add(Color.rgb(244, 67, 54));
        colors.add(Color.rgb(205, 220, 57));

        PieDataSet dataSet = new PieDataSet(yValsExpense, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // PercentFormatter together with usePercentValues shows each slice as a percentage. With
        // entry labels off, the month names and amounts appear only in the legend.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(mTf);
        mChart.setData(data);

        mChart.setUsePercentValues(true);
        mChart.setDrawEntryLabels(false);
        mChart.invalidate();

        PieDataSet dataSetIncome = new PieDataSet(yValsIncome, "");
        dataSetIncome.setSliceSpace(1f);
        dataSetIncome.setSelectionShift(5f);
        dataSetIncome.setColors(colors);

        PieData dataIncomeChart = new PieData(dataSetIncome);
        dataIncomeChart.setValueFormatter(new PercentFormatter());
        dataIncomeChart.setValueTextSize(11f);
        dataIncomeChart.setValueTextColor(Color.BLACK);
        dataIncomeChart.setValueTypeface(mTf);
        mChartIncomes.setData(dataIncomeChart);

        mChartIncomes.setDrawEntryLabels(false);
        mChartIncomes.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    /**
     * One calendar month, the budgets overlapping it, and the expenses and incomes of those
     * budgets dated inside the month.
     */
    public class GroupMonthBudget {
        public ArrayList<String> budgetsGid;
        public ArrayList<Expense> expenses = new ArrayList<>();
        public ArrayList<Income> incomes = new ArrayList<>();
        /**
         * Zero-based month, as in Calendar.MONTH.
         */
        public int month;
        public int year;
        /**
         * Millisecond bounds set in addInGroupList; an item is kept when its scaled date lies
         * between them, both ends included.
         */
        public long startDate;
        public long endDate;
        public String monthOfYear;
        /**
         * Month 4 of year Y gives the digits of Y followed by 04, and month 11 gives Y followed by
         * 11, so numeric order matches calendar order.
         */
        public int rang; //YM
        public GroupMonthBudget() {
        }

        public void addExpense(Expense expense) {
            // transaction_date is in seconds and is scaled to milliseconds to compare with the
            // group bounds; the range includes both startDate and endDate.
            if (startDate <= (expense.transaction_date * 1000L) && (expense.transaction_date * 1000L) <= endDate) {
                expenses.add(expense);
            }
        }

        public void addIncome(Income income) {
            // Same seconds-to-milliseconds scaling and inclusive range as addExpense.
            if (startDate <= (income.transaction_date * 1000L) && (income.transaction_date * 1000L) <= endDate) {
                incomes.add(income);
            }
        }

        /**
         * Returns zero when no expense fell in the month, which gives that month an empty slice.
         */
        public double getTotalExpenses() {
            double total = 0;
            for (Expense b : expenses) {
                total += b.amount;
            }
            return total;
        }

        public double getTotalIncomes() {
            double total = 0;
            for (Income b : incomes) {
                total += b.amount;
            }
            return total;
        }

        @Override
        public String toString() {
            return "GroupMonthBudgets{" +
                    "budgetsGid=" + budgetsGid +
                    ", expenses=" + expenses +
                    ", incomes=" + incomes +
                    ", month=" + month +
                    ", year=" + year +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    ", monthOfYear='" + monthOfYear + '\'' +
                    ", rang=" + rang +
                    '}';
        }
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    public boolean onBackPressed() {
        Log.v("iSaveMoney", "DailyChartFragment not consuming back button ");
        return true;
    }

    /**
     * Returns the context stored in onAttach; it is null before the fragment is attached.
     */
    Context getGlobalApplication() {
        return mContext;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {

        // Inflate views

        mFragmentView = layoutInflater.inflate(R.layout.fragment_piechart, viewGroup, false);

        // Used here only to read the currency; fetchOtherMonths creates its own instance.
        myPreferences = new MyPreferences(getGlobalApplication());

        // The returned Locale is what CurrencyFormat uses for the amounts in chart labels.
        locale = CCurrency.getCurrencyCode(myPreferences.getCurrency());

        return mFragmentView;
    }



    public String getTagText() {
        return mTag;
    }

    /**
     * Loads the budgets in two stages: first the user's list of budget links, then each linked
     * Budget. Every budget is filed into month groups, and the selection is chosen once the last
     * read returns.
     */
    public void fetchOtherMonths() {
        Context context = getGlobalApplication();
        mGroupMonthBudgets = new ArrayList<>();

        myPreferences = new MyPreferences(context);
        final FbBudget budgetRepository = new FbBudget(mDatabase);

        budgetRepository.getUserBudgets(myPreferences.getUserIdentifier(), new OnListOfEntryRead<UserOwnBudget>() {
            @Override
            public void onRead(ArrayList<UserOwnBudget> budget2List) {
                // Every inner read, success or error, decrements this counter, and the read that
                // brings it to zero calls refreshData. An empty list starts no inner read, so
                // refreshData is not reached and the charts keep their no-data text.
                countNumberBudgets = budget2List.size();
                for (UserOwnBudget element : budget2List) {
                    Log.v("FoundBudgetGid", element.gid);
                    final UserOwnBudget budget2 = element;
                    budgetRepository.get(budget2.budgetGid, new OnEntryRead<Budget>() {
                        @Override
                        public void onRead(Budget budget) {
                            countNumberBudgets--;
                            // A null budget still counts as finished, so it does not hold back
                            // refreshData.
                            if (budget != null) {
                                classBudgetInGroups(budget);
                            }

                            if (countNumberBudgets <= 0) {
                                refreshData();
                            }
                        }

                        @Override
                        public void onError(ISAError error) {
                            countNumberBudgets--;
                            if (countNumberBudgets <= 0) {
                                refreshData();
                            }
                        }
                        @Override public void onDelete(Budget budget) { }
                    });
                }
            }

            // If the budget list cannot be read, no groups are built and the charts stay empty.
            @Override
            public void onError(ISAError error) {
                // noop
            }
        });
    }

    /**
     * Adds the gid to the group for this month and year. If no such group exists, it creates one
     * with a label, a rang and inclusive bounds running from the first to the last day of the
     * month.
     */
    void addInGroupList(final int month, final int year, final String gid) {

        Log.v("AddOneBudget", Months[month] + " " + year);
        Log.v("AddInGroupList", gid + " " + month + " " + year);
        boolean isFound = false;

        for (GroupMonthBudget budget : mGroupMonthBudgets) {
            if (budget.month == month && budget.year == year) {
                budget.budgetsGid.add(gid);
                Log.v("AddInGroupList", "Add in group " + gid);
                Log.v("AddInGroupListAllFound", "Add in group " + budget.budgetsGid);
                isFound = true;
            }
        }

        if (!isFound) {
            Log.v("AddInGroupList", "Not found...");
            GroupMonthBudget newBudget = new GroupMonthBudget();

            newBudget.budgetsGid = new ArrayList<>();
            newBudget.year = year;
            newBudget.month = month;

            newBudget.budgetsGid.add(gid);
            newBudget.monthOfYear = Months[month] + " " + year;
            Log.v("AddInGroupList", "Month Group "+newBudget.monthOfYear);
            // Month 3 becomes the text "03" and month 11 stays "11"; each is appended to the year
            // and parsed, so the digits of Y become Y followed by 03.
            newBudget.rang = Integer.parseInt(year + "" + ((month + "").length() > 1 ? month : (0 + "" + month)));
            // Takes the current instant, moves it to day 1 of the given month and year, then
            // passes it through Util.getFirstHourOfDay to get the lower bound.
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.set(Calendar.DAY_OF_MONTH, 1);
            calendarStart.set(Calendar.MONTH, month);
            calendarStart.set(Calendar.YEAR, year);

            long startDate = Util.getFirstHourOfDay(calendarStart.getTimeInMillis());
            calendarStart.setTimeInMillis(startDate);

            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
            // getActualMaximum gives the month's real length, for example 28 or 29 for the second
            // month depending on the year, so the upper bound lands on the last day.
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            long endDate = Util.getLastHourOfDay(calendarEnd.getTimeInMillis());
            calendarEnd.setTimeInMillis(endDate);

            newBudget.startDate = calendarStart.getTimeInMillis();
            newBudget.endDate = calendarEnd.getTimeInMillis();

            Log.v("AddInGroupList", "New Group " + newBudget.rang);
            mGroupMonthBudgets.add(newBudget);
            Log.v("AddInGroupList", "Groups Count: "+mGroupMonthBudgets.size());
        }


    }

    /**
     * Converts the budget's second-based dates to Calendars and files the budget gid under every
     * month from the start month to the end month, both included.
     */
    public synchronized void classBudgetInGroups(Budget budget) {

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(budget.start_date * 1000L); // time is in seconds

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(budget.end_date * 1000L);

        int eYear = calendarEnd.get(Calendar.YEAR);
        int eMonth = calendarEnd.get(Calendar.MONTH);

        int sYear = calendarStart.get(Calendar.YEAR);
        int sMonth = calendarStart.get(Calendar.MONTH);

        Log.v("AddOneBudget", DateFormatterClass.formatTransactionDate(budget.start_date, mContext) + " " + DateFormatterClass.formatTransactionDate(budget.end_date, mContext));

        Log.v("AddOneBudget", sMonth + "-" + sYear + " " + eMonth + "-" + eYear);

        // A budget within a single month joins one group.
        if (sYear == eYear && sMonth == eMonth) {
            addInGroupList(sMonth, sYear, budget.gid);
        } else {
            // If the end is not after the start and the months differ, the budget joins no group.
            if (calendarStart.getTimeInMillis() < calendarEnd.getTimeInMillis()) {
                boolean repeat = true;
                do {
                    addInGroupList(sMonth, sYear, budget.gid);
                    calendarStart.add(Calendar.MONTH, 1); // add one month
                    sYear = calendarStart.get(Calendar.YEAR);
                    sMonth = calendarStart.get(Calendar.MONTH);
                    // The loop stops once the start is at or past the end and sits in a later
                    // month. For a start in month 3 and an end mid-month 5, it adds 3, 4 and 5,
                    // then stops at 6. When stepping lands on month 5 past the end's instant, the
                    // equal month keeps the loop going, so month 5 is still added.
                    repeat = !(calendarStart.getTimeInMillis() >= calendarEnd.getTimeInMillis() && (sYear != eYear || sMonth != eMonth));
                } while (repeat);
            }
        }

    }

    /**
     * Reloads the expenses and incomes of the given budgets into the groups; refreshGraph then
     * redraws whatever mSelectedGroups holds.
     */
    public void callUpdateGraph(ArrayList<String> gids) {
        Log.v("RefreshForCount","callUpdateGraph");
        FbBudget budgetRepository = new FbBudget(mDatabase);

        //reset all informations for everyone

        for (GroupMonthBudget budget : mGroupMonthBudgets) {
            // Clearing every group first keeps totals from piling up across reloads, since
            // addExpense and addIncome only append.
            budget.expenses = new ArrayList<>();
            budget.incomes = new ArrayList<>();
        }
        for (String gid : gids) {

            Log.v("BudgetSelection", gid);

            // Null gids are skipped and start no read.
            if (gid != null) {
                budgetRepository.get(gid, new OnEntryRead<Budget>() {


                    @Override
                    public void onRead(Budget budget) {
                        // A null budget or a read error adds nothing for that gid.
                        if (budget != null) {
                            Log.v("BudgetSelection", budget.toMap().toString());
                            addExpense(budget);
                            addIncome(budget);
                        }
                    }

                    @Override
                    public void onError(ISAError error) {
                    }
                    @Override public void onDelete(Budget budget) { }
                });
            }
        }
    }

}
