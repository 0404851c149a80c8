/*
 * Shows a bar chart of how much was spent on each day of the current budget, loaded from
 * Firestore. onViewCreated reads the budget id from preferences and fetches that budget. Its start
 * and end dates set the millisecond range, and then loadExpenses runs. loadExpenses fetches the
 * budget's expenses, keeps those inside the range and sums them per day into GraphPoint objects.
 * showBars sorts those points, builds the bar entries and label lists, fills the two summary text
 * views from the first point and sets the chart data. Both reads are asynchronous, so the chart is
 * only filled inside the nested callbacks.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.BarPointComparator;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.github.mikephil.charting.charts.BarChart;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import app.chart.BarChartStyler;
import app.chart.ChartColors;
import app.chart.style.BarDataSetStyles;
import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class DailyBarChartFragment extends Fragment
{

    private BarChart chart;
    private View rootView;
    /**
     * Loaded from an asset in onCreateView and applied to the bar value labels.
     */
    private Typeface typeface;
    private String tagName = "DailyChartFragment";
    Context context;
    MyPreferences preferences;
    protected FirebaseAnalytics mFirebaseAnalytics;
    private TextView valueText;
    private TextView dateText;
    FirebaseFirestore firestore;
    Locale locale;

    /**
     * Millisecond bounds of the budget, which stay 0 until the budget read succeeds.
     */
    long startTime = 0;
    long endTime = 0;
    String budgetId = "";
    String budgetTitle = "";
    String[] monthNames;
    TaggedLogger logger = new TaggedLogger ("DailyBarChartFragment");
    // newInstance constructor for creating fragment with arguments
    public static DailyBarChartFragment newInstance(Bundle bundle)
    {
        DailyBarChartFragment fragmentFirst = new DailyBarChartFragment();
        fragmentFirst.setArguments(bundle);
        return fragmentFirst;
    }
    public String getTagText(){return tagName;}
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Returns the context stored in onAttach, not an Application, so it is only usable after
     * onAttach.
     */
    private Context getGlobalApplication()
    {
        return context;
    }

    /**
     * One day's total: mDate is a "month/day/year" key with a zero-based month, mValue is the
     * summed amount, and mDateNumeric is the time of an expense from that day.
     */
    public class GraphPoint
    {
        public String mDate;
        public double mValue;
        public long mDateNumeric;
        public GraphPoint(String date, double value, long dateNumeric)
        {
            mDate = date;
            mValue = value;
            mDateNumeric = dateNumeric;
        }
    }
    private void loadExpenses()
    {
        // The millisecond bounds are turned into seconds to match transaction_date, which is
        // stored in seconds.
        int beginTime = (int)(startTime/1000);
        int endTime_ = (int)(endTime/1000);
        new FbExpense(firestore).forBudget (budgetId, new OnListOfEntryRead <Expense> () {
            @Override
            public void onRead(ArrayList<Expense> expenses) {

                ArrayList<GraphPoint> points = new ArrayList<>();
                for(Expense expense: expenses) {
                    if(expense!= null) {
                        // Both ends are inclusive, so expenses at exactly the first or last second
                        // of the range are counted.
                        if(beginTime <= expense.transaction_date && endTime_>= expense.transaction_date) {

                            expense.toStringValue();
                            Calendar rightNow = Calendar.getInstance();
                            rightNow.setTimeInMillis(expense.transaction_date*1000L);
                            int day = rightNow.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH is zero-based, so an expense on day 5 of the third
                            // month gets the key "2/5/<year>".
                            int month = rightNow.get(Calendar.MONTH);

                            String date = month+"/"+day+"/"+ rightNow.get(Calendar.YEAR);
                            boolean pointAdded = false;
                            int p = 0;
                            for (GraphPoint point : points) {
                                if(date.equals(point.mDate)) {
                                    // The point is replaced by a new one holding the summed
                                    // amount; its mDateNumeric becomes this expense's time.
                                    points.set(p, new GraphPoint(date,(points.get(p)).mValue+expense.amount, rightNow.getTimeInMillis() ));
                                    pointAdded = true;
                                    break;
                                }
                                ++p;
                            }

                            if(!pointAdded){
                                points.add(new GraphPoint(date,expense.amount, rightNow.getTimeInMillis() ) );
                            }


                        }
                    }
                }

                // Called on every successful read, which rebuilds all the chart data from scratch.
                showBars( points );
            }


            @Override
            public void onError(ISAError error) {

            }
        });

    }

    /**
     * These lists are rebuilt on each showBars call.
     */
    ArrayList<BarEntry> barEntries ;
    ArrayList<String> xLabels ;
    ArrayList<String> dateKeys ;
    ArrayList<String> markerLabels ;
    private void showBars(ArrayList<GraphPoint> points)
    {
        // BarPointComparator sets the order of the bars; bar index 0 is the first point after
        // sorting.
        Collections.sort(points, new BarPointComparator());
        xLabels = new ArrayList<>();
        dateKeys = new ArrayList<>();
        markerLabels = new ArrayList<> ();
        ArrayList<String>  dateLabels = new ArrayList<> ();
        barEntries = new ArrayList<>();
        Calendar startDate = Calendar.getInstance ();
        startDate.setTimeInMillis (startTime);
        Calendar endDate = Calendar.getInstance ();
        endDate.setTimeInMillis (endTime);
        Calendar calendar = Calendar.getInstance ();
        // Each label list starts with an empty slot, so the label for bar i sits at position i +
        // 1.
        xLabels.add ("");
        dateKeys.add ("");
        markerLabels.add( "" );
        // The loop steps one day (86,400,000 ms) at a time from start to end inclusive and adds
        // one x label and one date key per day, using the zero-based month.
        for (long i = startDate.getTimeInMillis(); i<= endDate.getTimeInMillis(); i+= 24*3600*1000)
        {
            calendar.setTimeInMillis (i);
            String title =getGlobalApplication().getResources().getString(R.string.month_day_year).replace("[month]", Integer.toString(calendar.get(Calendar.MONTH)))
                    .replace("[year]",  Integer.toString(calendar.get(Calendar.YEAR)))
                    .replace("[day]",  Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
            xLabels.add(title );
            dateKeys.add(calendar.get(Calendar.MONTH)+ "/"+calendar.get(Calendar.DAY_OF_MONTH)+"/"+calendar.get(Calendar.YEAR));
        }
        int index = 0;
        boolean processed = false;
        for (GraphPoint point : points)
        {
            // The day's total is the bar's height; bars sit at consecutive indices, so days with
            // no expenses get no bar.
            float x = (float) point.mValue;
            barEntries.add( new BarEntry(index, x ));
            String[] dateFragments = point.mDate.split( "/" );
            String markerText = getGlobalApplication().getString( R.string.daily_chart_fragment_marker);
            // Each date part is parsed and re-rendered, and the placeholders in the resource
            // string are replaced.
            markerText= markerText.replace("[day]", Integer.toString( Integer.parseInt( dateFragments[ 1 ] ) ) );
            // The zero-based month from the key is used directly as an index into monthNames.
            markerText= markerText.replace("[month]", ""+monthNames[Integer.parseInt( dateFragments[ 0 ] )]);
            markerText= markerText.replace("[year]",  Integer.toString( Integer.parseInt( dateFragments[ 2 ] ) ) );

            markerLabels.add(markerText);

            // Here 1 is added to the month, so this label shows a one-based month number.
            String  dateLabel =getGlobalApplication().getResources().getString(R.string.month_day_year).replace("[month]", Integer.toString(Integer.parseInt( dateFragments[ 0 ] ) + 1))
                    .replace("[year]",  Integer.toString(Integer.parseInt( dateFragments[ 2 ] )))
                    .replace("[day]",  Integer.toString(Integer.parseInt( dateFragments[ 1 ] )));

            dateLabels.add (dateLabel);
            ++index;

            // Only the first point in sorted order fills the value and date text views.
            if(!processed){
                try {
                    valueText.setText (CurrencyFormat.format (x, locale));
                    // index has already been incremented, so because of the leading empty slot
                    // this reads the marker of the point just added.
                    dateText.setText ( markerLabels.get (index) );
                }catch(ArrayIndexOutOfBoundsException e) {
                    logger.errorWithException (e.getMessage (), e);
                }
                processed = true;
            }
        }
        // Only the first colour of the chart palette is used for the single data set.
        BarDataSet barDataSet = BarDataSetStyles.Companion.create (ChartColors.instance.loadChartColors (getGlobalApplication ())[0], barEntries, this.budgetTitle);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        BarData data = new BarData (dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(typeface);
        chart.setData (data);
        chart.invalidate ();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // This relies on onAttach having set context, which the fragment lifecycle does before
        // onCreateView.
        monthNames = getGlobalApplication().getResources().getStringArray(R.array.months_array);

        firestore  = FirebaseFirestore.getInstance ();
        preferences= new MyPreferences (getGlobalApplication ());
        locale = CCurrency.getCurrencyCode(preferences.getCurrency());
        typeface = Typeface.createFromAsset(getGlobalApplication().getAssets(), "Avenir-Roman.otf");
        rootView = inflater.inflate(R.layout.fragment_daily_bar_chart, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getGlobalApplication());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        chart = (BarChart) rootView.findViewById( R.id.bar_chart);
        valueText = (TextView) rootView.findViewById(R.id.valueSelected);
        dateText = (TextView) rootView.findViewById(R.id.dateSelected);
        chart = BarChartStyler.instance.style(chart, requireContext(), getGlobalApplication ().getString (R.string.no_data));
        // Kept in budgetId because loadExpenses reads it later from the callback.
        String currentBudgetId = preferences.getCurrentId();
        this.budgetId = currentBudgetId;
        FbBudget fbBudget = new FbBudget( firestore );
        fbBudget.get(currentBudgetId, new OnEntryRead <Budget> () {
            @Override
            public void onRead(Budget budget) {
                // Only a non-null budget starts the expense load; otherwise the chart stays as
                // styled.
                if(budget!= null ) {
                    budgetTitle = DateFormatterClass.budgetTitle(budget, getGlobalApplication (), monthNames);

                    // Budget dates are in seconds; widening to the first and last hour of those
                    // days makes the whole start and end days count.
                    startTime = Util.getFirstHourOfDay(budget.start_date * 1000L);
                    endTime = Util.getLastHourOfDay(budget.end_date * 1000L);
                    loadExpenses();
                }
            }

            @Override
            public void onDelete(Budget budget) {

            }

            @Override
            public void onError(ISAError error) {

            }
        } );

    }
    public boolean onBackPressed()
    {
        logger.infoWithArg( "iSaveMoney", "DailyChartFragment not consuming back button ");
        // Logs the event and always returns true.
        return true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with the screen view logged in onStart.
        AnalyticsEvents.logScreenExit("ReportGraphsActivity", tagName, requireContext());

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.logScreenView("ReportGraphsActivity", tagName, requireContext());
    }



}
