/*
 * Draws the home-screen widget with today's income and expense totals and the descriptions of
 * today's entries. onUpdate loads preferences, locale and the months array, then loadView creates
 * the Firestore stores. loadView draws once, resets the shared transactions list and queries
 * today's incomes and expenses. Each read callback merges entries into that list by gid, then
 * calls updateWidgets for every widget id. updateWidgets sums by type (1 income, 2 expense), sorts
 * newest first and picks which panel to show from sign-in and premium state. The list and the
 * totals are instance fields shared by both callbacks and every redraw.
 */
package com.welrotor.diamondcoming.isavemoneygo.tools.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction;
import com.welrotor.diamondcoming.isavemoneygo.gateways.CheckOutGateway;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class ISaveMoneyAppWidgetProvider extends AppWidgetProvider {
    private static String logTag ="ISaveMoneyAppWidget";
    private String widgetKey = "ismwgt";
    /**
     * Both totals are recomputed from transactions on every draw, so they only hold the last
     * computed sums.
     */
    Double totalExpense;
    Double totalIncome;
    FirebaseFirestore firestore;
    MyPreferences preferences;
    Locale locale;
    /**
     * Merged list of today's entries: incomes get type 1 and expenses type 2, with at most one
     * item per gid because of the merge in the read callbacks.
     */
    ArrayList<Transaction> transactions = new ArrayList<Transaction>();



    FbIncome incomeStore;
    String []months;
    /**
     * Rebuilds the full RemoteViews for each id from the current transactions and preferences,
     * then pushes it to the manager. It is called once before the queries and again after every
     * merged entry or error.
     */
    private void updateWidgets(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

        Log.v(logTag,  "Number : " + transactions.size());


        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            Log.v(logTag,  "UpdateWidget id: " + appWidgetId );
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.isavemoney_appwidget);

            // Create an Intent to launch MainActivity
            Intent intent = new Intent(context, com.welrotor.diamondcoming.isavemoneygo.MainActivity.class);
            intent.putExtra("WIDGET", "new_expense");
            // Distinct request codes 0, 1 and 2 keep the three PendingIntents apart. Intents that
            // differ only in extras count as equal, so a shared code would make them one
            // PendingIntent, and FLAG_UPDATE_CURRENT would leave every button carrying the last
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.add_expense, pendingIntent);

            intent = new Intent(context, com.welrotor.diamondcoming.isavemoneygo.MainActivity.class);
            intent.putExtra("WIDGET", "new_income");
            pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.add_income, pendingIntent);

            intent = new Intent(context, com.welrotor.diamondcoming.isavemoneygo.MainActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.sign_in_button, pendingIntent);

            // Reset for each widget id so sums do not pile up across ids.
            totalExpense = 0.0;

            for(Transaction item: transactions){
                if(item.getType() == 2){
                    totalExpense = totalExpense+item.getValue();
                }
            }

            if(preferences.showWidgetExpense()){

                // Expenses are summed as positive values and shown negated; for example 12.5 is
                // formatted as -12.5. Zero is passed as-is because 0.0 * -1 gives -0.0 in Java.
                views.setTextViewText(R.id.total_expenses, CurrencyFormat.formatWithSign( totalExpense == 0.0 ? totalExpense :  totalExpense*-1,locale));
                views.setViewVisibility(R.id.total_expenses, View.VISIBLE);
            } else
                views.setViewVisibility(R.id.total_expenses, View.GONE);
            totalIncome = 0.0;

            for(Transaction item: transactions){
                if(item.getType() == 1){
                    totalIncome = totalIncome+item.getValue();
                }
            }

            if(preferences.showWidgetIncome()){

                views.setTextViewText(R.id.total_incomes, CurrencyFormat.formatWithSign( totalIncome,locale));
                views.setViewVisibility(R.id.total_incomes, View.VISIBLE);
            } else
                views.setViewVisibility(R.id.total_incomes, View.GONE);

            // Orders newest first: when r1 is older (smaller datetime) the comparator returns 1,
            // placing it after r2.
            Collections.sort(transactions, new Comparator<Transaction>() {
                @Override
                public int compare(Transaction r1, Transaction r2) {
                    return r2.getDatetime() == r1.getDatetime() ? 0:  r1.getDatetime() < r2.getDatetime() ? 1: -1;
                }
            });
            String texts = "";
            for(Transaction item: transactions){
                // Adds ", " only once texts is non-empty; for example "Rent" then "Salary" gives
                // "Rent, Salary".
                texts = texts+(texts.equals("") ? "" : ", ")+item.getDescription();
            }

            // The joined text is shortened through Util.cutString with a limit of 55 before
            // display.
            texts =Util.cutString(texts, 55);
            views.setTextViewText(R.id.recents_items, texts);


            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            Log.v("TracePath", "onStart");
            // Exactly one of three panels is visible. Signed-in premium users see the content.
            // Signed-in users without premium see the free_member panel. Anyone not signed in sees
            // the sign-in panel, whose button opens MainActivity.
            if (firebaseUser != null){
                if(CheckOutGateway.isPremium(context)){
                    views.setViewVisibility(R.id.free_member, View.GONE);
                    views.setViewVisibility(R.id.sign_in, View.GONE);
                    views.setViewVisibility(R.id.widget_content, View.VISIBLE);
                }

                else {

                    views.setViewVisibility(R.id.free_member, View.VISIBLE);
                    views.setViewVisibility(R.id.sign_in, View.GONE);
                    views.setViewVisibility(R.id.widget_content, View.GONE);
                }
            }
            else {
                views.setViewVisibility(R.id.free_member, View.GONE);
                views.setViewVisibility(R.id.sign_in, View.VISIBLE);
                views.setViewVisibility(R.id.widget_content, View.GONE);
            }
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    /**
     * Sets up the two stores, draws immediately, then starts both day queries. The widgets are
     * redrawn from their callbacks as results arrive.
     */
    public void loadView(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds){


        totalIncome = totalExpense = 0.0;
        preferences = new MyPreferences(context);

        firestore = FirebaseFirestore.getInstance();
        incomeStore = new FbIncome(firestore);
        FbExpense expenseStore = new FbExpense(firestore);

        // Draws before any query returns, so buttons and panel visibility appear at once, using
        // whatever transactions the instance already holds.
        updateWidgets(context, appWidgetManager, appWidgetIds);
        // A fresh list drops entries from an earlier load, so the merges below start from only
        // today's results.
        transactions = new ArrayList<Transaction>();



        Calendar calendrier = Calendar.getInstance();
        // Current time in seconds, passed with the user identifier to build the date string both
        // queries use.
        long now = calendrier.getTimeInMillis()/1000;


        String date = DateFormatterClass.consTransactionDate(now, context, preferences.getUserIdentifier());
        Log.v(logTag, "Today: "+date);
        incomeStore.forForDay(date, new OnListOfEntryRead<Income>() {
            @Override
            public void onError(ISAError error) {
                Log.v(logTag, "onCancelled income");
                // On failure the widgets are still redrawn, using the entries already merged.
                updateWidgets(context, appWidgetManager, appWidgetIds);
            }

            @Override
            public void onRead(ArrayList<Income> entry) {

                for (Income income: entry) {
                    if(income != null){
                        boolean addIncome = false;
                        int pos = 0;

                        // Searches for an item with the same gid. If one is found, it is
                        // overwritten and set back at the same index, so its place in the list is
                        // kept; if not, a new item is appended. For example, a gid already at
                        // index 2 stays at index 2 with updated values.
                        for (Transaction item: transactions) {
                            if(item.getGid().equals(income.gid)){
                                addIncome = true;
                                item.setGid(income.gid);
                                item.setDescription(income.title);
                                item.setValue(income.amount);
                                // transaction_date is in seconds; multiplying by 1000L turns it
                                // into milliseconds and makes the product a long.
                                item.setDatetime(income.transaction_date*1000L);
                                item.setType(1);
                                transactions.set(pos, item);
                                break;
                            }
                            pos++;
                        }
                        if(!addIncome){
                            Transaction trans = new Transaction();
                            trans.setGid(income.gid);
                            trans.setDescription(income.title);
                            trans.setValue(income.amount);
                            trans.setDatetime(income.transaction_date*1000L);
                            trans.setType(1);

                            transactions.add(trans);
                        }
                        // The redraw sits inside the loop, so a read returning three entries
                        // redraws every widget three times, once after each merge.
                        updateWidgets(context, appWidgetManager, appWidgetIds);
                    }
                }
            }
        });

        // Mirrors the income callback except that items get type 2, which updateWidgets counts as
        // expenses and shows negated.
        expenseStore.forForDay(date, new OnListOfEntryRead<Expense>() {
            @Override
            public void onError(ISAError error) {
                Log.v(logTag, "onCancelled expense");
                updateWidgets(context, appWidgetManager, appWidgetIds);
            }

            @Override
            public void onRead(ArrayList<Expense> entry) {
                for (Expense income: entry) {
                    if(income != null){

                        Log.v(logTag, "onDataChange expense: "+income.toMap().toString());


                        boolean addIncome = false;
                        int pos = 0;

                        for (Transaction item: transactions) {
                            // A gid shared with an income replaces that item and turns it into an
                            // expense.
                            if(item.getGid().equals(income.gid)){
                                addIncome = true;
                                item.setGid(income.gid);
                                item.setDescription(income.title);
                                item.setValue(income.amount);
                                item.setDatetime(income.transaction_date*1000L);
                                item.setType(2);
                                transactions.set(pos, item);
                                Log.v(logTag, "AddTransaction: "+item.toMap().toString());
                                break;
                            }
                            pos++;
                        }
                        if(!addIncome){
                            Transaction trans = new Transaction();
                            trans.setGid(income.gid);
                            trans.setDescription(income.title);
                            trans.setValue(income.amount);
                            trans.setDatetime(income.transaction_date*1000L);
                            trans.setType(2);

                            transactions.add(trans);
                            Log.v(logTag, "AddTransaction: "+trans.toMap().toString());

                        }
                        // As with incomes, every merged expense triggers a full redraw of all
                        // widget ids.
                        updateWidgets(context, appWidgetManager, appWidgetIds);
                    }
                }
            }
        });





    }



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){


        // These fields must be set before loadView, because updateWidgets formats amounts with
        // locale.
        preferences = new MyPreferences(context);

        firestore = FirebaseFirestore.getInstance();
        months = context.getResources().getStringArray(R.array.months_array);
        // The locale used for currency formatting comes from the currency stored in preferences,
        // via CCurrency.
        locale = CCurrency.getCurrencyCode(preferences.getCurrency());

        loadView(context, appWidgetManager, appWidgetIds);

    }



}
