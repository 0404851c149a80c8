/*
 * Fills each home-screen widget instance with income and expense text read from the
 * "HomeWidgetPreferences" shared preferences, and wires three buttons to broadcast PendingIntents.
 * For every widget id, updateWidgets builds a fresh RemoteViews, sets both text views, attaches
 * the click intents and pushes the views through AppWidgetManager. onUpdate only delegates to
 * updateWidgets. The stored values are read again on every update, so the widget shows whatever
 * those two preference keys hold at that moment.
 */
package com.example.isavemoneygo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.welrotor.diamondcoming.isavemoneygo.R;

import widget.WidgetIntents;

/**
 * Implementation of App Widget functionality.
 */
public final class ISMHomeScreenWidget extends AppWidgetProvider {
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences widgetData = context.getSharedPreferences("HomeWidgetPreferences",
                Context.MODE_PRIVATE);
        // An empty appWidgetIds array updates nothing; each id gets its own RemoteViews instance.
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.i_s_m_home_screen_widget);
            // A missing key yields an empty string, so the text view is left blank instead of
            // receiving null.
            String income = widgetData.getString("ism_income", "");
            String expense = widgetData.getString("ism_expense", "");
            views.setTextViewText(R.id.income, income);
            views.setTextViewText(R.id.expense, expense);
            // The three URIs differ only in their final path segment, which is the only thing
            // distinguishing the add-income, add-expense and analytics clicks.
            PendingIntent backgroundIntentAddIncome = WidgetIntents.broadcastIntent(context,
                    Uri.parse("ISaveMoneyGoAppWidget://clicked/addIncome"));
            PendingIntent backgroundIntentAddExpense = WidgetIntents.broadcastIntent(context,
                    Uri.parse("ISaveMoneyGoAppWidget://clicked/addExpense"));
            PendingIntent backgroundIntentViewAnalytics = WidgetIntents.broadcastIntent(context,
                    Uri.parse("ISaveMoneyGoAppWidget://clicked/viewAnalytics"));
            views.setOnClickPendingIntent(R.id.add_income, backgroundIntentAddIncome);
            views.setOnClickPendingIntent(R.id.add_expense, backgroundIntentAddExpense);
            views.setOnClickPendingIntent(R.id.view_analytics, backgroundIntentViewAnalytics);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
