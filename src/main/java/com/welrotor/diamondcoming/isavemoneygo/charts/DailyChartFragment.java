/*
 * Plots the daily expense totals of several calendar months on a line chart, one colored line per
 * month, with the day of the month on the x axis. Once the view is set up, fetchOtherMonths reads
 * the user's budgets, and classBudgetInGroups files each budget under every month its date range
 * spans, which builds the shared mGroupMonthBudgets list. When the last budget read returns,
 * refreshData picks the three newest months. callUpdateGraph then loads expenses and incomes of
 * the chosen budgets into the month groups whose date range holds them, and each arrival reruns
 * refreshGraph, which sums expenses per day and hands each month to placeDataOnGraph. The month
 * picker dialog replaces the selection and repeats the callUpdateGraph step; incomes are stored on
 * the groups but only expenses are plotted.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.callbacks.DataError;
import com.welrotor.diamondcoming.isavemoneygo.callbacks.ListReadCallback;
import com.welrotor.diamondcoming.isavemoneygo.callbacks.ReadCallback;
import com.welrotor.diamondcoming.isavemoneygo.data.BudgetRepository;
import com.welrotor.diamondcoming.isavemoneygo.data.ExpenseRepository;
import com.welrotor.diamondcoming.isavemoneygo.data.IncomeRepository;
import com.welrotor.diamondcoming.isavemoneygo.data.UserRepository;
import com.welrotor.diamondcoming.isavemoneygo.items.ChartItem;
import com.welrotor.diamondcoming.isavemoneygo.model.Budget;
import com.welrotor.diamondcoming.isavemoneygo.model.Budget2;
import com.welrotor.diamondcoming.isavemoneygo.model.Expense;
import com.welrotor.diamondcoming.isavemoneygo.model.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyAxisFormatter;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.DataLabelFormatter;
import com.welrotor.diamondcoming.isavemoneygo.utils.DataPointComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.firestore.FirebaseFirestore;

import d.b.a.a.f.c_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DailyChartFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener
{
    private String mTag = "DailyChartFragment";
    private String mID = "ism015";
    private View mFragmentView;
    private LineChart mChart;
    private TextView mValueSelected, mDateSelected;
    /**
     * Line palette; a dataset takes the color at its position among the drawn months modulo five,
     * so the sixth line (position 5) reuses the first color.
     */
    private int[] mColors = new int[]
            {
                    Color.rgb(96, 125, 139),
                    Color.rgb(255, 87, 34),
                    Color.rgb(76, 175, 80),
                    Color.rgb(33, 150, 243),
                    Color.rgb(244, 67, 54)
            };
    /**
     * Months holds month names indexed by the zero-based Calendar.MONTH and mDays holds day labels
     * indexed by day of month minus one; both are loaded in onViewCreated, and dayFormat and
     * addInGroupList index into them.
     */
    String[] Months, mDays;
    
    ArrayList<String> mLegends;
    
    ArrayList<ChartItem> mDataSetItem;
    
    ArrayList<Integer> pointPositions;
    Context mContext;
    FirebaseFirestore mDatabase;
    
    ArrayList<MonthKey> mBudgets;
    ArrayList<LineDataSet> dataSets;
    ArrayList<String> xVals;
    Locale locale;
    
    ArrayList<String> mMonthYear;
    ArrayList<String> selectedItemsGid;
    ArrayList<Integer> selectedItemsId;
    ArrayList<Integer> selectedItemsIndexList;
    /**
     * One entry per calendar month touched by any budget, each listing the gids of the budgets
     * spanning that month; rebuilt by fetchOtherMonths and ordered newest first by refreshData.
     */
    ArrayList<MonthGroup> mGroupMonthBudgets = new ArrayList<>();
    
    AlertDialog.Builder builder;
    String[] mMonthYearAll;
    boolean[] mIsMonthYearAll;
    MyPreferences myPreferences;
    
    
    /**
     * Running maximum and minimum of the plotted values, starting at 200 and 0; placeDataOnGraph
     * only ever widens them.
     */
    private float upperLimit = 200f, lowerLimit = 0f;
    
    /**
     * Months currently drawn, in the order that fixes each line's color; replaced by refreshData
     * and by the month picker.
     */
    ArrayList<MonthGroup> mSelectedGroups = new ArrayList<>();
    
    
    public String getTagText()
    {
        return mTag;
    }
    
    public static DailyChartFragment newInstance()
    {
        return new DailyChartFragment();
    }
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // getGlobalApplication returns this stored context, so every method that reads resources,
        // preferences or repositories needs the fragment to be attached first.
        mContext = context;
    }
    
    public boolean onBackPressed()
    {
        Log.v("iSaveMoney", "DailyChartFragment not consuming back button ");
        return true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mFragmentView = inflater.inflate(R.layout.fragment_daily_chart, container, false);
        
        myPreferences = new MyPreferences(getGlobalApplication());
        // The locale comes from the stored currency setting and formats every currency string
        // shown by this fragment.
        locale = CCurrency.getCurrencyCode(myPreferences.getCurrency());
        return mFragmentView;
    }
    
    
    @Override
    public void onViewCreated(View view, Bundle on)
    {
        super.onViewCreated(view, on);
        
        mDatabase = FirebaseFirestore.getInstance();
        Months = getGlobalApplication().getResources().getStringArray(R.array.months_array);
        mDays = getGlobalApplication().getResources().getStringArray(R.array.days_of_month);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Avenir-Roman.otf");
        mChart = (LineChart) mFragmentView.findViewById(R.id.chart1);
        mValueSelected = (TextView) mFragmentView.findViewById(R.id.valueSelected);
        mDateSelected = (TextView) mFragmentView.findViewById(R.id.dateSelected);
    
        TextView pickMonth = (TextView) mFragmentView.findViewById(R.id.pick_month);
        pickMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickSomeMonths();
            }
        });
        
        
        xVals = new ArrayList<>();
        // Index 0 is left blank so that index d holds the label of day d, matching the
        // day-of-month x index used by placeDataOnGraph; an expense on the 5th lands at index 5,
        // labeled mDays[4].
        xVals.add("");
        
        for (int x = 1; x <= 31; x++)
        {
            xVals.add(dayFormat(x));
        }
        
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);

        // no description text
        mChart.setDescription("");
        mChart.setNoDataTextDescription(getGlobalApplication().getString(R.string.no_data_description));
        mChart.setNoDataText(getGlobalApplication().getString(R.string.no_data));

        // enable touch gestures
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(true);
        mChart.setPinchZoom(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.g(true);
        xAxis.F(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.v(0.75f);

        xAxis.setTypeface(tf);
        xAxis.w(false);
    
        
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.T(true);
        leftAxis.x(false);
        leftAxis.v(0f);
        
        leftAxis.setTypeface(tf);
        leftAxis.w(true);
        leftAxis.U(new CurrencyAxisFormatter(getGlobalApplication()));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.g(false);
        
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.L(10f);
        l.setTypeface(tf);
        
        mChart.invalidate();
        mBudgets = new ArrayList<>();
        
        dataSets = new ArrayList<>();
    
        
        // Loading starts only after the chart is configured and dataSets exists, because the chain
        // of callbacks it starts ends in placeDataOnGraph writing to both.
        fetchOtherMonths();
    }
    
    /**
     * Offers every known month group, in the current list order and with none checked, as a
     * multi-choice dialog; on Continue the checked groups become the drawn months and their budget
     * gids are reloaded through callUpdateGraph.
     */
    private void pickSomeMonths()
    {
        builder = new AlertDialog.Builder(getActivity());
        mMonthYear = new ArrayList<>();
        // Indexes of the checked rows in the order they were ticked; that order becomes the order
        // of mSelectedGroups and so decides the line colors.
        selectedItemsIndexList = new ArrayList<>();
        
        
        int groupCount = mGroupMonthBudgets.size();
        int count2 = 0;
        mMonthYearAll = new String[groupCount];
        mIsMonthYearAll = new boolean[groupCount];

        for (MonthGroup group : mGroupMonthBudgets)
        {
            mMonthYearAll[count2] = group.monthOfYear;
            mIsMonthYearAll[count2] = false;

            count2++;
        }

        selectedItemsGid = new ArrayList<>();
        // The selection is emptied when the dialog is built, before the user confirms or cancels.
        mSelectedGroups = new ArrayList<>();

        builder.setMultiChoiceItems(mMonthYearAll, mIsMonthYearAll, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
                if (isChecked)
                {
                    selectedItemsIndexList.add(which);
                }
                else if (selectedItemsIndexList.contains(which))
                {
                    // Else, if the item is already in the array, remove it
                    selectedItemsIndexList.remove(Integer.valueOf(which));
                }
            }
        }).setPositiveButton(R.string.edit_budget_item_continue, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int i)
            {
                for (int index : selectedItemsIndexList)
                {
                    for (String val : mGroupMonthBudgets.get(index).budgetsGid)
                    {
                        // Gids are deduplicated because a budget spanning several chosen months is
                        // listed in each of those groups.
                        if (!selectedItemsGid.contains(val)) selectedItemsGid.add(val);
                    }
                    
                    mSelectedGroups.add(mGroupMonthBudgets.get(index));
                }
                
                // The limit counts distinct budget gids, not months: two chosen months holding
                // four different budgets each give 8, which shows the toast, and callUpdateGraph
                // is not called.
                if (selectedItemsGid.size() > 6)
                {
                    Toast.makeText(getActivity(), getGlobalApplication().getString(R.string.select_max).replace("[nbMonth]", Integer.toString(6)), Toast.LENGTH_LONG).show();
                    
                }
                else
                {
                    callUpdateGraph(selectedItemsGid);
                }
                
                
            }
        }).setNegativeButton(R.string.edit_budget_item_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int i)
            {
            }
        });
        
        builder.show();
    }
    
    /**
     * Maps a day of month from 1 to 31 to its label; 0, or a value beyond the length of mDays,
     * throws.
     */
    private String dayFormat(int value)
    {
        return mDays[value - 1];
    }
    
    /**
     * Turns one month's day points into a dataset, appends it to dataSets and replaces the chart
     * data with every dataset added so far; refreshGraph resets dataSets before its loop, so only
     * lines from the current pass are shown.
     */
    public void placeDataOnGraph(ArrayList<DataPoint> dataPoints, int color, String monthOfYear)
    {
        ArrayList<Entry> yVals = new ArrayList<>();
        // A local flag, so each call writes the labels from its own first point; after a
        // refreshGraph pass the labels show the first point of the last month drawn.
        boolean byDefaultDisplay = false;
        
        Collections.sort(dataPoints, new DataPointComparator());
        
        for (DataPoint point : dataPoints)
        {
            float value = (float) point.mValue;
            float max = value > upperLimit ? value : upperLimit;
            float min = value < lowerLimit ? value : lowerLimit;
            this.upperLimit = max;
            this.lowerLimit = min;
            
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(point.mDate);
            
            // Fills the [day], [month] and [year] placeholders of the marker template; a point on
            // the 5th of zero-based month 2 of 2021 uses mDays[4], Months[2] and 2021.
            String day = getGlobalApplication().getString(R.string.daily_chart_fragment_marker).replace("[day]", "" + dayFormat(calendar.get(Calendar.DAY_OF_MONTH))).replace("[month]", "" + Months[calendar.get(Calendar.MONTH)]).replace("[year]", "" + calendar.get(Calendar.YEAR));
            
            // The day of month is the x index into xVals, so points from different months line up
            // by day.
            yVals.add(new Entry(value, calendar.get(Calendar.DAY_OF_MONTH), day));
            
            if (!byDefaultDisplay)
            {
                mValueSelected.setText(CurrencyFormat.format(value, locale));
                mDateSelected.setText(day);
                
                byDefaultDisplay = true;
            }
        }
        
        // Wraps the caller's position into the palette; position 7 gives 7 % 5 = 2, the third
        // color.
        color = color % mColors.length;
        LineDataSet set1;
        set1 = new LineDataSet(yVals, monthOfYear);
        set1.A(mColors[color]);
        set1.k0(mColors[color]);
        set1.Y(2f);
        set1.l0(3f);
        set1.n0(false);
        set1.H(9f);
        
        set1.n0(true);
        set1.F(new DataLabelFormatter(getGlobalApplication()));
        set1.W(90);
        set1.X(mColors[color]);
    
        set1.D(false);
        dataSets.add(set1); // add the datasets
        LineData data = new LineData(xVals, dataSets);
        
        // set data
        mChart.setData(data);
        mChart.invalidate();
        
    }
    
    
    @Override
    public void onChartLongPressed(MotionEvent me)
    {
        Log.v("LongPress", "Chart longpressed.");
    }
    
    @Override
    public void onChartDoubleTapped(MotionEvent me)
    {
        Log.v("DoubleTap", "Chart double-tapped.");
    }
    
    @Override
    public void onChartSingleTapped(MotionEvent me)
    {
        Log.v("SingleTap", "Chart single-tapped.");
    }
    
    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY)
    {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }
    
    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY)
    {
    
    }
    
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY)
    {
    
    }
    
    /**
     * Updates the two labels from the selected entry, formatting one of its fields as currency
     * with the locale read in onCreateView and showing another as the date text.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, c_2 highlight)
    {
        
        mValueSelected.setText(CurrencyFormat.format(e.c(), locale));
        mDateSelected.setText(e.b().toString());
        
        Log.v("dataSetIndex", "dataSetIndex: " + e.b().toString());
    }
    
    @Override
    public void onNothingSelected()
    {
    
    }
    
    /**
     * Rebuilds the month groups from scratch. The budget list read sets the number of pending
     * single-budget reads, each read decrements it whether it succeeds or fails, and the read that
     * brings it to zero calls refreshData. With no budgets no read is issued, so refreshData never
     * runs and the chart keeps its no-data text; a failed list read leaves it empty too.
     */
    public void fetchOtherMonths()
    {
        Context context = getGlobalApplication();
        mGroupMonthBudgets = new ArrayList<>();
        
        myPreferences = new MyPreferences(context);
        BudgetRepository fbBudget = new BudgetRepository(mDatabase);
        
        UserRepository fbUser = new UserRepository(mDatabase);
        
        fbBudget.getUserBudgets(myPreferences.getUserIdentifier(), new ListReadCallback<Budget2>()
        {
            @Override
            public void onRead(ArrayList<Budget2> budgets)
            {
                countNumberBudgets = budgets.size();
                
                for (final Budget2 b : budgets)
                {
                    Log.v("FoundBudgetGid", b.budgetGid);
                    fbBudget.get(b.budgetGid, new ReadCallback<Budget>()
                    {
                        @Override
                        public void onError(DataError databaseError)
                        {
                            countNumberBudgets--;
                            if (countNumberBudgets <= 0) refreshData();
                        }
                        
                        @Override
                        public void onRead(Budget budget)
                        {
                            countNumberBudgets--;
    
                            // A null budget still counts as answered, so the countdown can finish.
                            if (budget != null) classBudgetInGroups(budget);
    
                            if (countNumberBudgets <= 0) refreshData();
                        }
                    });
                    
                }
            }
            
            @Override
            public void onError(DataError databaseError)
            {
                
            }
        });
    }
    
    /**
     * Sorts groups newest first by rang and selects the first three as the drawn months,
     * collecting each of their budget gids once; with fewer than three groups, all are selected.
     */
    private void refreshData()
    {
        Log.v("RefreshForCount", "Count: " + mGroupMonthBudgets.size());
        selectedItemsGid = new ArrayList<>();
        mSelectedGroups = new ArrayList<>();

        Collections.sort(mGroupMonthBudgets, new Comparator<MonthGroup>()
        {
            @Override
            public int compare(MonthGroup o1, MonthGroup o2)
            {
                // Arguments are reversed to sort descending, so rang 202111 comes before 202102.
                return Double.compare(o2.rang, o1.rang);
            }
        });

        int rangCount = 0;
        // select the three most recent month groups
        for(MonthGroup group: mGroupMonthBudgets)
        {
            if (rangCount < 3)
            {
                for (String val : group.budgetsGid)
                {
                    if (!selectedItemsGid.contains(val)) selectedItemsGid.add(val);
                }

                mSelectedGroups.add(group);

                Log.v("GroupToDisplay", group.toString());
            }

            rangCount ++;
        }

        // update graph with data
        callUpdateGraph(selectedItemsGid);
    }


    /**
     * Adds the gid to the existing group for that zero-based month and year, or creates that group
     * with its display name, rank and millisecond bounds covering the whole month.
     */
    void addInGroupList(int month, int year, String budgetGid)
    {
        boolean found = false;
        
        for (MonthGroup group : mGroupMonthBudgets)
        {
            if (group.month == month && group.year == year)
            {
                found = true;
                group.budgetsGid.add(budgetGid);
            }
        }
        
        if (!found)
        {
            Log.v("AddInGroupList", "Not found...");
    
            MonthGroup monthGroup = new MonthGroup();
            monthGroup.budgetsGid = new ArrayList<>();
            monthGroup.year = year;
            monthGroup.month = month;
            monthGroup.budgetsGid.add(budgetGid);
            monthGroup.monthOfYear = Months[month] + " " + year;
    
            Log.v("AddInGroupList", "Month Group " + monthGroup.monthOfYear);
            
            String stringMonth = ("" + month);
            // The rank is the year followed by the zero-based month padded to two digits, so ranks
            // sort chronologically: March 2021 (month 2) gives 202102 and December 2021 (month 11)
            // gives 202111.
            monthGroup.rang = Integer.parseInt("" + year + (stringMonth.length() > 1 ? month : ("0" + month)));
    
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            // The start bound is day 1 of the month, moved by Util.getFirstHourOfDay to that day's
            // first hour.
            calendar.setTimeInMillis(Util.getFirstHourOfDay(calendar.getTimeInMillis()));
            
            Calendar finalCalendar = Calendar.getInstance();
            finalCalendar.setTimeInMillis(calendar.getTimeInMillis());
            // getActualMaximum gives this month's own length, so the end bound lands on its last
            // day before Util.getLastHourOfDay moves it to that day's last hour.
            finalCalendar.set(Calendar.DAY_OF_MONTH, finalCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            finalCalendar.setTimeInMillis(Util.getLastHourOfDay(finalCalendar.getTimeInMillis()));
            
            
            monthGroup.startDate = calendar.getTimeInMillis();
            monthGroup.endDate = finalCalendar.getTimeInMillis();
            
            Log.v("AddInGroupList", "New Group " + monthGroup.rang);
            mGroupMonthBudgets.add(monthGroup);
    
            Log.v("AddInGroupList", "Groups Count: " + mGroupMonthBudgets.size());
        }
    }
    
    
    /**
     * Budget reads still outstanding in fetchOtherMonths; with three budgets it counts down 3, 2,
     * 1, 0, and the callback that reaches 0 triggers refreshData.
     */
    int countNumberBudgets = 0;
    
    
    /**
     * Empties the expense and income lists of every group, then reads each non-null budget and
     * requests its expenses and incomes. Nothing is drawn here; drawing happens in refreshGraph as
     * those lists arrive. Failed reads are ignored.
     */
    public void callUpdateGraph(ArrayList<String> selectedBudgets)
    {
        Log.v("RefreshForCount", "callUpdateGraph");
        BudgetRepository fbBudget = new BudgetRepository(mDatabase);
        
        // first clear data
        for (MonthGroup group : mGroupMonthBudgets)
        {
            group.expenses = new ArrayList<>();
            group.incomes = new ArrayList<>();
        }
        
        
        // add updated data
        for (String budgetGid : selectedBudgets)
        {
            Log.v("BudgetSelection", budgetGid);
            
            if (budgetGid != null)
            {
                fbBudget.get(budgetGid, new ReadCallback<Budget>()
                {
                    @Override
                    public void onError(DataError databaseError)
                    {
                    
                    }
                    
                    @Override
                    public void onRead(Budget budget)
                    {
                        if (budget != null)
                        {
                            Log.v("BudgetSelection", budget.toMap().toString());
                            
                            addExpense(budget);
                            
                            addIncome(budget);
                        }
                    }
                    
                });
            }
        }
    }
    
    /**
     * Files the budget under every calendar month from its start month through its end month;
     * start_date and end_date are in seconds, hence the multiplication by 1000.
     */
    public synchronized void classBudgetInGroups(Budget budget)
    {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(budget.start_date * 1000L);
        
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(budget.end_date * 1000L);
        
        
        
        int year_s = startDate.get(Calendar.YEAR);
        int month_s = startDate.get(Calendar.MONTH);
        
        int year_e = endDate.get(Calendar.YEAR);
        int month_e = endDate.get(Calendar.MONTH);
    
        if (year_s == year_e && month_s == month_e)
        {
            addInGroupList(month_s, year_s, budget.gid);
        }
        else
        {
            // A range whose start lies after its end, in a different month, adds nothing.
            if (startDate.getTimeInMillis() < endDate.getTimeInMillis())
            {
                do
                {
                    addInGroupList(month_s, year_s, budget.gid);
                    
                    
                    startDate.add(Calendar.MONTH, 1);
                    year_s = startDate.get(Calendar.YEAR);
                    month_s = startDate.get(Calendar.MONTH);
                }
                // The loop stops only when the stepped date is past the end and in a different
                // month, so the end month itself is still added. Jan 15 to Mar 10 adds January,
                // then February, then at Mar 15 (past the end but in the same month) March, and
                // stops at Apr 15.
                while (!(startDate.getTimeInMillis() >= endDate.getTimeInMillis() &&
                        (year_s != year_e
                        || month_s != month_e)));
            }
        }
    }
    
    /**
     * Offers each income of the budget to every group that lists the budget; MonthGroup.addIncome
     * keeps it only where the date falls inside the month, and refreshGraph reruns after every
     * offer, whether kept or not.
     */
    private void addIncome(final Budget budget)
    {
        IncomeRepository fbIncome = new IncomeRepository(mDatabase);
        // add incomes
        fbIncome.forBudget(budget.gid, new ListReadCallback<Income>()
        {
            @Override
            public void onError(DataError databaseError)
            {
            
            }
            
            @Override
            public void onRead(ArrayList<Income> incomes)
            {
                for (Income income : incomes)
                {
                    for (MonthGroup group : mGroupMonthBudgets)
                    {
                        if (group.budgetsGid.contains(budget.gid))
                        {
                            group.addIncome(income);
                            refreshGraph();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Same pattern for expenses: a budget spanning January to March offers each expense to all
     * three groups, only the group covering its date keeps it, and the graph is redrawn after
     * every offer.
     */
    private void addExpense(final Budget budget)
    {
        Log.v("TrackExpense", "addExpense...");
        Log.v("TrackExpense", "addExpense...");
        ExpenseRepository fbExpense = new ExpenseRepository(mDatabase);
        
        fbExpense.expensesForBudget(budget.gid, new ListReadCallback<Expense>()
        {
            @Override
            public void onError(DataError databaseError)
            {
            
            }
            
            @Override
            public void onRead(ArrayList<Expense> expenses)
            {
                for (Expense expense : expenses)
                {
                    for (MonthGroup group : mGroupMonthBudgets)
                    {
                        if (group.budgetsGid.contains(budget.gid))
                        {
                            group.addExpense(expense);
                            
                            refreshGraph();
                        }
                    }
                }
            }
        });
    }
    
    Context getGlobalApplication()
    {
        return mContext;
    }
    
    
    public static class MonthKey
    {
        public int month;
        public int year;
        ArrayList<String> gids = new ArrayList<>();
    }
    
    /**
     * One plotted point: mDate is a millisecond time normalized to the start of a day, and mValue
     * is the summed expense amount for that day.
     */
    public class DataPoint
    {
        public long mDate;
        public double mValue;
        
        public DataPoint(long mDate, double mValue)
        {
            this.mDate = mDate;
            this.mValue = mValue;
        }
    }
    
    /**
     * One calendar month: the budgets spanning it, the expenses and incomes inside its startDate
     * to endDate range, its display name and its sortable rang.
     */
    public class MonthGroup
    {
        public ArrayList<String> budgetsGid;
        public ArrayList<Expense> expenses = new ArrayList<>();
        public ArrayList<Income> incomes = new ArrayList<>();
        public int month;
        public int year;
        public long startDate;
        public long endDate;
        
        public String monthOfYear;
        public int rang;
        
        public void addExpense(Expense expense)
        {
            // Both bounds are inclusive, so a transaction stamped exactly at startDate is in this group.
            if (startDate <= expense.transaction_date * 1000L && expense.transaction_date * 1000L <= endDate)
            {
                this.expenses.add(expense);
            }
        }
        
        public void addIncome(Income income)
        {
            // Same inclusive range test as addExpense, with transaction_date read as seconds.
            if (startDate <= income.transaction_date * 1000L && income.transaction_date * 1000L <= endDate)
            {
                this.incomes.add(income);
            }
            
        }
        
        /**
         * Adds up the amounts; an empty list gives 0.
         */
        public double getTotalExpenses()
        {
            double value = 0;
            for (Expense expense : this.expenses)
            {
                value += expense.amount;
            }
            
            return value;
        }
        
        public double getTotalIncomes()
        {
            double value = 0;
            for (Income income : this.incomes)
            {
                value += income.amount;
            }
            
            return value;
        }
        
        @Override
        public String toString()
        {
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
    
    /**
     * Rebuilds all datasets from scratch on each call. Data sets are colored by their position
     * among the selected groups, cycling through the entries of mColors.
     */
    synchronized void refreshGraph()
    {
        // A fresh list drops the lines of the previous pass; placeDataOnGraph appends to it.
        this.dataSets = new ArrayList<>();
        int count = 0;
        
        for (MonthGroup displaySelected : mSelectedGroups)
        {
            Log.v("DisplayDisMonthSelected", displaySelected.monthOfYear);
            
            for (MonthGroup group : mGroupMonthBudgets)
            {
                // Groups are matched by rang, which is unique per month and year, so each drawn
                // month yields at most one line.
                if (displaySelected.rang == group.rang)
                {
                    Log.v("DisplayDisMonth", group.monthOfYear);
                    
                    ArrayList<DataPoint> dataPoints = new ArrayList<>();
                    for (Expense expense : group.expenses)
                    {
                        boolean found = false;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(expense.transaction_date * 1000L);
                        // Normalizing to the first hour of the day gives all expenses of one day
                        // the same key, so 12.5 and 7.5 spent on the same day become one point of
                        // 20.
                        calendar.setTimeInMillis(Util.getFirstHourOfDay(calendar.getTimeInMillis()));
                        int count2 = 0;
                        for (DataPoint point : dataPoints)
                        {
                            if (calendar.getTimeInMillis() == point.mDate)
                            {
                                dataPoints.set(count2, new DataPoint(calendar.getTimeInMillis(), dataPoints.get(count2).mValue + expense.amount));
                                found = true;
                                break;
                            }
                            
                            count2++;
                        }
                
                        if (!found)
                        {
                            DataPoint dataPoint = new DataPoint(calendar.getTimeInMillis(), expense.amount);
                            dataPoints.add(dataPoint);
                        }
                    }
            
                    // count is this line's position among the drawn lines and picks its color; a
                    // selected month with no expenses still passes an empty list and uses up a
                    // color.
                    placeDataOnGraph(dataPoints, count, group.monthOfYear);
                    count++;
                }
            }
        }
    }
}
