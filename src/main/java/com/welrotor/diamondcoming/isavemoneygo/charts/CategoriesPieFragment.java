/*
 * Shows one pie slice per category of the application's current budget, sized by the sum of that
 * category's expense amounts. onCreate takes the context from the hosting ReportGraphsActivity,
 * and onCreateView loads the typeface and the currency locale. onViewCreated styles the chart,
 * installs a selection listener and then calls loadChartData, which builds the entries. Selecting
 * a slice shows its category title and formatted spent amount in two text views, using the
 * GraphItem each entry carries.
 */
package com.welrotor.diamondcoming.isavemoneygo.charts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CategoryObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ExpensesObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.GraphItem;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.github.mikephil.charting.charts.PieChart;

import app.chart.ChartColors;
import app.chart.PieChartStyler;
import app.chart.style.ValueStyles;
import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CategoriesPieFragment extends BaseFragment {
    private String tagText = "CategoryGraphFragment";
    ReportGraphsActivity reportActivity;
    Activity activity;
    TaggedLogger logger = new TaggedLogger("CategoriesPieFragment");
    private View rootView;

    SyncBudgetObject syncBudget;

    ArrayList<Entry> chartItems;
    ArrayList<String> labels;

    String[] monthNames;
    Double totalAmount;
    Double maxAmount;
    String budgetTitle = "";
    private Typeface typeface;

    private PieChart pieChart;
    private PieChart labelsPieChart;
    TextView labelSelected;
    TextView labelValueSelected;

    TextView categorySelected;
    TextView valueSelected;
    MyPreferences preferences;
    Context context;
    int chartWidth;
    /**
     * Locale used to format amounts. It is derived in onCreateView from the currency stored in
     * preferences, and the slice selection listener reads it.
     */
    Locale currencyLocale;


    /**
     * Any host other than ReportGraphsActivity throws ClassCastException. onAttach runs before
     * onCreate, so the context stored there is replaced here by the activity's global context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        logger.debug("FragsmentState" + getTagText() + " Fragment onCreate");
        activity = getActivity();
        if (!(getActivity() instanceof ReportGraphsActivity)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            reportActivity = (ReportGraphsActivity) getActivity();
            context = reportActivity.getGlobalContext();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Scales by the horizontal physical density xdpi over DENSITY_DEFAULT (160). With xdpi 320, 32
     * dp gives 32 × 2 = 64 px.
     */
    private int dpToPixels(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return (int) Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private Context getAppContext() {
        return (Context) this.context;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories_pie, container, false);

        typeface = Typeface.createFromAsset(getAppContext().getAssets(), "Avenir-Roman.otf");
        preferences = new MyPreferences(getAppContext());
        // The stored currency is turned into a Locale once per view creation, for CurrencyFormat
        // in the selection listener.
        String currency = preferences.getCurrency();
        currencyLocale = CCurrency.getCurrencyCode(currency);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pieChart = (PieChart) rootView.findViewById(R.id.pie_chart);

        categorySelected = (TextView) rootView.findViewById(R.id.categorySelected);
        valueSelected = (TextView) rootView.findViewById(R.id.valueSelected);
        // The styler returns the chart it configures, and the field is reassigned to that result
        // before loadChartData sets data on it.
        pieChart = PieChartStyler.instance.style(pieChart, getContext());
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each entry carries its GraphItem as data (the third PieEntry argument in
                // loadChartData), so the cast holds for every slice of this chart.
                GraphItem item = (GraphItem) e.getData();
                valueSelected.setText(CurrencyFormat.format(item.spent, currencyLocale));
                categorySelected.setText(item.title);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Runs only after pieChart has been found and styled, since loadChartData sets data on it.
        loadChartData();



        labelsPieChart = (PieChart) rootView.findViewById(R.id.pie_chart_labels);
        labelSelected = (TextView) rootView.findViewById(R.id.labelSelected);
        labelValueSelected = (TextView) rootView.findViewById(R.id.labelValueSelected);

        // The second chart is styled like the first but receives no data here.
        labelsPieChart = PieChartStyler.instance.style(labelsPieChart, getContext());
    }

    ;

    private void loadChartData() {


        chartItems = new ArrayList<Entry>();
        labels = new ArrayList<String>();
        monthNames = getActivity().getResources().getStringArray(R.array.months_array);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        chartWidth = displaymetrics.widthPixels - dpToPixels(16 * 2);

        getAppContext();
        // Reads the current budget from the application object. The category map of that
        // SyncBudgetObject drives every slice.
        ISaveMoneyApplication application = (ISaveMoneyApplication) getGlobalApplication();
        this.syncBudget = application.getCurrentBudget();
        Budget budget = this.syncBudget.getBudget();

        totalAmount = 0.0;
        maxAmount = 0.0;
        this.entries = new ArrayList<>();
        // Slice order follows the iteration order of categoryObjectHashMap.
        for (Map.Entry<String, CategoryObject> entry : syncBudget.categoryObjectHashMap.entrySet()) {
            CategoryObject category = entry.getValue();

            GraphItem item = new GraphItem();
            item.gid = category.gid;
            item.title = category.title;
            item.InitialValue = category.amount;
            item.type = 28;
            item.spent = (double) 0;


            // Example: expenses of 12.5 and 7.5 in one category give spent 20.0 and a slice of
            // 20f.
            for (Map.Entry<String, ExpensesObject> entryExpense : category.expensesObjectHashMap.entrySet()) {
                Expense expense = entryExpense.getValue().getExpense();
                item.spent = item.spent + expense.amount;
            }
            //add only items with spent values
            if (item.spent > 0) {
                // Categories whose spent sum is zero or less produce no slice, so a budget with no
                // expenses gives an empty data set.
                this.entries.add(new PieEntry((float) item.spent, item.title, item));
            }
        }


        this.budgetTitle = DateFormatterClass.titleBudget(budget, getAppContext());
        // The budget's formatted title becomes the label of the data set.
        PieDataSet dataSet = new PieDataSet(this.entries, this.budgetTitle);
        ChartColors.ChartColorsCompanion chartColors = ChartColors.instance;
        // Colors from ChartColors are set on the data set before ValueStyles wraps it in styled
        // PieData.
        dataSet.setColors(chartColors.loadChartColors(requireContext()));
        PieData styledData = ValueStyles.Companion.create(getContext(), dataSet);
        pieChart.setData(styledData);
        // invalidate redraws the chart with the new data.
        pieChart.invalidate();
    }

    @Override
    public boolean onBackPressed() {
        logger.debug("iSaveMoneyCategory Graph Fragment consuming back button ");
        // Returning true reports the back press as handled by this fragment.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read, but no item is handled here; every selection goes to the
        // superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Attaches the given bundle as the fragment's arguments; nothing in this class reads them.
     */
    public static CategoriesPieFragment newInstance(Bundle b) {

        CategoriesPieFragment fragment = new CategoriesPieFragment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public String getTagText() {
        return this.tagText;
    }

    private ArrayList<PieEntry> entries;

    /**
     * Screen-view and screen-exit events use the same activity name and tagText, so each start and
     * stop are logged as a matching pair.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.logScreenView("ReportGraphsActivity", tagText, requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("ReportGraphsActivity", tagText, requireContext());
    }
}
