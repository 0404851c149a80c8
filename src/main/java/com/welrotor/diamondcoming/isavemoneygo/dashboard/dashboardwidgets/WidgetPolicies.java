/*
 * Declares five callbacks that a dashboard widget implements: one receives an Android context, a
 * layout inflater and a parent container, and four take no arguments.
 */
package com.welrotor.diamondcoming.isavemoneygo.dashboard.dashboardwidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface WidgetPolicies {
    void initiate(Context context, LayoutInflater inflater, ViewGroup container);
    void attachWidget();
    void detachWidget();
    void startWidget();
    void displayWidget();
}
