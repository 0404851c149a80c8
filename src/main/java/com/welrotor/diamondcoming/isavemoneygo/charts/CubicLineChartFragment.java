/*
 * Draws the current budget's spending as a running total, with one point per calendar day, on a
 * cubic line chart. onCreate requires a ReportGraphsActivity host. onCreateView reads the currency
 * locale, month names and the current budget from the application object. onViewCreated then
 * styles the chart, installs a selection listener and calls loadChartData. That method turns
 * buildCumulativeEntries' daily totals into chart points, and selecting a point shows its running
 * total and date in two text views. Screen view and exit events are logged to analytics in onStart
 * and onStop.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.chart.ChartColors;
import app.chart.ChartEntry;
import app.chart.LineCubicChartStyler;
import app.chart.style.CubicLineStyles;
import app.log.analytics.AnalyticsEvents;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CubicLineChartFragment extends BaseFragment
{
    private LineChart chart;
    private View rootView;
    /**
     * Returned by getTagText and passed as the screen name to the analytics screen view and exit
     * events.
     */
    private String fragmentTag = "CategoryGraphFragment";
    Context context;
    MyPreferences preferences;
    protected FirebaseAnalytics mFirebaseAnalytics;
    private TextView valueText;
    private TextView dateText;
    Locale locale;
    long startTime = 0;
    long endTime = 0;
    long timeOffset = 0;
    String budgetTitle = "";
    /**
     * Set in onCreateView and read by buildCumulativeEntries, so the view must be created before
     * chart data is loaded.
     */
    SyncBudgetObject budgetObject;

    Activity activity;


    ReportGraphsActivity reportActivity;
    String[] monthNames;
    // newInstance constructor for creating fragment with arguments
    public static CubicLineChartFragment newInstance(Bundle bundle)
    {
        CubicLineChartFragment fragmentFirst = new CubicLineChartFragment();
        // Arguments attached with setArguments are kept by the framework when it recreates the
        // fragment.
        fragmentFirst.setArguments(bundle);
        return fragmentFirst;
    }

    @Override
    public String getTagText()
    {
        return fragmentTag;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Overwritten in onCreate with the report activity's global context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Log.v("FragsmentState", getTagText() + " Fragment onCreate");
        activity = getActivity();
        // Get hosting activity
        if(getActivity() instanceof ReportGraphsActivity)
        {
            reportActivity = (ReportGraphsActivity)getActivity();

            context = reportActivity.getGlobalContext();
        }
        else {
            // Cast Error
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        rootView = inflater.inflate(R.layout.fragment_cubic_line_chart, container, false);

        monthNames = getActivity().getResources().getStringArray(R.array.months_array);
        preferences = new MyPreferences(getContext());
        // The locale is derived from the stored currency preference and is used for currency
        // formatting.
        locale = CCurrency.getCurrencyCode(preferences.getCurrency());


        ISaveMoneyApplication app = (ISaveMoneyApplication)getGlobalApplication();
        budgetObject = app.getCurrentBudget();
        budgetTitle = DateFormatterClass.titleBudget(budgetObject.getBudget(), getContext());
         // traceEventBuilder needs this instance, and onViewCreated calls it after this method has
         // run.
         mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        return rootView;
    }

    /**
     * Builds one entry per calendar day, keyed by the formatted date string. The entries are
     * sorted by timestamp and then made cumulative, so each point holds the sum of all earlier days
     * plus its own.
     */
    private ArrayList<ChartEntry> buildCumulativeEntries()
    {
        ArrayList<Expense> expenses = budgetObject.getAllExpenses ();
        ArrayList<ChartEntry> chartEntries = new ArrayList<> ();
        for (Expense expense : expenses) {
            Calendar rightNow = Calendar.getInstance ();
            // transaction_date is in seconds; the long literal keeps the multiplication in long
            // arithmetic.
            rightNow.setTimeInMillis (expense.transaction_date * 1000L);
            String dateFormatted = DateFormatterClass.formatInput (rightNow.getTimeInMillis (), getContext ());
            Util.logInfo ("TraceExpenseOrder", expense.title + ": " + dateFormatted);
            boolean pointAdded = false;
            int index = 0;
            // A linear scan for an entry with the same formatted date string: two expenses of 10
            // and 5 on one day end up as a single entry worth 15.
            for (ChartEntry chartEntry : chartEntries) {
                if(chartEntry.getDate ().equals (dateFormatted)) {
                    chartEntries.get (index).setValue(chartEntries.get (index).getValue ()+ expense.amount);
                    pointAdded = true;
                    break;
                }
                ++index;
            }

            if(!pointAdded){

                ChartEntry entry = new ChartEntry (dateFormatted, expense.amount);
                // The timestamp is set only when an entry is created, truncated to the first hour
                // of that day, and it is the sort key below.
                entry.setTimestamp (Util.getFirstHourOfDay (rightNow.getTimeInMillis ()));
                chartEntries.add (entry);
            }
        }

        Collections.sort (chartEntries, new Comparator<ChartEntry> () {
            @Override
            public int compare(ChartEntry entry0, ChartEntry entry1) {
                // Long.compare orders the entries without the overflow risk of subtracting two
                // longs.
                return Long.compare (entry0.getTimestamp (), entry1.getTimestamp ());
            }
        });

        // Turn the daily sums into a running total
        ArrayList<ChartEntry>  cumulativeEntries = new ArrayList<> ();
        // Example: daily sums 15, 20, 5 in timestamp order become 15, 35, 40.
        double count = 0;
        for (ChartEntry entry : chartEntries) {
            count += entry.getValue ();

            // Entries are changed in place, so the returned list holds the same objects as
            // chartEntries.
            entry.setValue (count);
            cumulativeEntries.add (entry);
        }

        return cumulativeEntries;
    }

    private void loadChartData()
    {
        ArrayList<ChartEntry> chartEntries = buildCumulativeEntries ();
        ArrayList<String>  markerLabels = new ArrayList<> ();


        ArrayList<Entry> lineEntries =  new ArrayList<> ();
        Calendar startDate = Calendar.getInstance ();
        startDate.setTimeInMillis (startTime);
        Calendar endDate = Calendar.getInstance ();
        endDate.setTimeInMillis (endTime);

        Calendar calendar = Calendar.getInstance ();

        // Points are placed at x = 1, 2, 3… in date order, not at their timestamps.
        int index = 1;
        for (ChartEntry chartEntry : chartEntries) {
            // Despite the name, this is the running total used as the y value.
            float timestamp = (float) chartEntry.getValue ();
            // The ChartEntry is attached as the entry's data so that the selection listener can
            // read its value and date back.
            Entry entry = new BarEntry (index *1f, timestamp, chartEntry);

            lineEntries.add (entry);
            String ratePer = chartEntry.getDate ();
            ++index;
        }

        // The data set takes the chart colour palette, and the budget title as its label.
        LineDataSet lineDataSet = CubicLineStyles.Companion.create (0, lineEntries, ChartColors.instance.loadChartColors(getContext()), budgetTitle);

        LineData data = new LineData (lineDataSet);
        data.setValueTypeface(Typeface.SANS_SERIF);

        chart.setData (data);
        chart.invalidate ();

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        MyPreferences preferences= new MyPreferences (getContext ());

        // This local locale shadows the field and is the one captured by the selection listener.
        Locale locale = CCurrency.getCurrencyCode(preferences.getCurrency());

        chart = (LineChart) rootView.findViewById(R.id.chart1);

        valueText = (TextView) rootView.findViewById(R.id.valueSelected);
        dateText = (TextView) rootView.findViewById(R.id.dateSelected);
        // The styler returns the chart to use, so its result replaces the reference found above.
        chart = LineCubicChartStyler.instance.style(chart, getContext());
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // This cast holds because loadChartData gives every entry a ChartEntry as its
                // data.
                ChartEntry chartEntry =(ChartEntry)e.getData ();
                 valueText.setText(CurrencyFormat.format(chartEntry.getValue (), locale));
                 dateText.setText (chartEntry.getDate ());
            }

            @Override
            public void onNothingSelected() {
            }
        });
         // Runs only after the chart is styled and the listener is set, so the first selection
         // already updates the text views.
         loadChartData ();
        traceEventBuilder("view_report", "2", "view_cubic_chart");
    }
    @Override
    public boolean onBackPressed()
    {
        Log.v("iSaveMoney", "Category Graph Fragment consuming back button ");
        // Logs the event and always returns true.
        return true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with the screen view logged in onStart.
        AnalyticsEvents.logScreenExit("ReportGraphsActivity", fragmentTag, requireContext());

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.logScreenView("ReportGraphsActivity", fragmentTag, requireContext());
    }


    /**
     * Logs an analytics event named by traceCategory, with trace_id as "level" and traceName as
     * "item_name".
     */
    public void traceEventBuilder(String traceCategory, String trace_id, String traceName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("level", trace_id);
        bundle.putString("item_name", traceName);
        mFirebaseAnalytics.logEvent(traceCategory, bundle);
    }
}
