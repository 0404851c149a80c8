/*
 * Sends named Firebase Analytics events whose parameters always include value set to 1 and
 * act_timestamp, the current time in epoch milliseconds. Most public methods only pass a fixed
 * event name to logEvent, which builds that common bundle. The rest build their own bundle, either
 * to add string parameters such as a search term, sign-up method, button name, activity or screen
 * name, or to derive the event name from an onboarding step number. Every method is static and
 * uses its Context only to get the FirebaseAnalytics instance, so callers never need the INSTANCE
 * object.
 */
package app.log.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public final class AnalyticsEvents {
    /**
     * Kept as a single reachable instance; the static methods do not use it.
     */
    public static final AnalyticsEvents INSTANCE = new AnalyticsEvents();

    /**
     * Private so no other instances can be created.
     */
    private AnalyticsEvents() {
    }

    public static final void logPasswordRecoveryScreen(Context context) {
        logEvent(context, "password_recovery_screen");
    }

    public static final void logPressedUpgrade(Context context) {
        logEvent(context, "pressed_upgrade");
    }

    /**
     * Adds the search_term string to the common value and timestamp parameters under the fixed
     * event name search.
     */
    public static final void logSearch(Context context, String term) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        bundle.putString("search_term", term);
        // getTimeInMillis gives epoch milliseconds, so the default time zone does not change the
        // timestamp.
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        mFirebaseAnalytics.logEvent("search", bundle);
    }

    public static final void logSearchScreen(Context context) {
        logEvent(context, "search_screen");
    }

    /**
     * Records the sign-up method string with the event, next to the common value and timestamp.
     */
    public static final void logSignUp(Context context, String method) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putInt("value", 1);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        mFirebaseAnalytics.logEvent("sign_up", bundle);
    }

    /**
     * Builds the same bundle that logEvent would, inline, under the on_boarding_started name.
     */
    public static final void logOnBoardingStarted(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        mFirebaseAnalytics.logEvent("on_boarding_started", bundle);
    }

    public static final void logTermsAndConditions(Context context) {
        logEvent(context, "terms_and_conditions");
    }

    public static final void logPrivacyPolicies(Context context) {
        logEvent(context, "privacy_policies");
    }

    /**
     * Common builder for every parameterless event. The name goes to Firebase as given, with
     * nothing added.
     */
    public static final void logEvent(Context context, String eventName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * The budget methods that follow differ only in the fixed name they pass to logEvent.
     */
    public static final void logBudgetArchived(Context context) {
        logEvent(context, "budget_archived");
    }

    public static final void logBudgetCreated(Context context) {
        logEvent(context, "budget_created");
    }

    public static final void logBudgetDeleted(Context context) {
        logEvent(context, "budget_deleted");
    }

    public static final void logBudgetDestroyed(Context context) {
        logEvent(context, "budget_destroyed");
    }

    public static final void logBudgetLimitReached(Context context) {
        logEvent(context, "budget_limit_reached");
    }

    public static final void logBudgetSharedLink(Context context) {
        logEvent(context, "budget_shared_link");
    }

    /**
     * The button name goes into the item_name parameter, so all buttons share one event name and
     * are told apart by that parameter.
     */
    public static final void logButtonPressed(Context context, String name) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        bundle.putString("item_name", name);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        mFirebaseAnalytics.logEvent("button_pressed", bundle);
    }

    public static final void logConvertedGuest(Context context) {
        logEvent(context, "converted_guest");
    }

    public static final void logCreateBudgetPickCategories(Context context) {
        logEvent(context, "create_budget_pick_categories");
    }

    public static final void logCreateBudgetPressed(Context context) {
        logEvent(context, "create_budget_pressed");
    }

    public static final void logCreateCategoryPressed(Context context) {
        logEvent(context, "create_category_pressed");
    }

    public static final void logCreateCategorySaved(Context context) {
        logEvent(context, "create_category_saved");
    }

    public static final void logCreateExpensePressed(Context context) {
        logEvent(context, "create_expense_pressed");
    }

    public static final void logCreateExpenseSaved(Context context) {
        logEvent(context, "create_expense_saved");
    }

    public static final void logCreateFirstBudgetPressed(Context context) {
        logEvent(context, "create_first_budget_pressed");
    }

    public static final void logCreateIncomePressed(Context context) {
        logEvent(context, "create_income_pressed");
    }

    public static final void logDeleteAccount(Context context) {
        logEvent(context, "delete_account");
    }

    public static final void logEmailSignupScreen(Context context) {
        logEvent(context, "email_signup_screen");
    }

    /**
     * Uses the same inline bundle as the onboarding start, so the start and end events can be
     * paired by timestamp.
     */
    public static final void logOnBoardingEnded(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        mFirebaseAnalytics.logEvent("on_boarding_ended", bundle);
    }

    /**
     * The order of the bundle entries does not matter because Bundle is keyed. The activity and
     * screen name identify which screen was shown.
     */
    public static final void logScreenView(String activity, String screenName, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity);
        bundle.putString("screen_name", screenName);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        bundle.putInt("value", 1);
        firebaseAnalytics.logEvent("screen_view", bundle);
    }

    /**
     * Mirrors logScreenView with the same parameters under screen_exit, so a view and exit pair
     * can be matched on activity and screen name.
     */
    public static final void logScreenExit(String activity, String screenName, Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity);
        bundle.putString("screen_name", screenName);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        bundle.putInt("value", 1);
        mFirebaseAnalytics.logEvent("screen_exit", bundle);
    }

    public static final void logGuestSignin(Context context) {
        logEvent(context, "guest_signin");
    }

    /**
     * Same common bundle as logEvent, built inline under user_logout.
     */
    public static final void logUserLogout(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        mFirebaseAnalytics.logEvent("user_logout", bundle);
    }

    public static final void logLoginScreen(Context context) {
        logEvent(context, "login_screen");
    }

    /**
     * The step number becomes part of the event name, so step 3 reports on_boarding_step_3 and
     * each step is a separate event.
     */
    public static final void logOnBoardingStep(Context context, int step) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("value", 1);
        Calendar instance = Calendar.getInstance();
        bundle.putLong("act_timestamp", instance.getTimeInMillis());
        mFirebaseAnalytics.logEvent("on_boarding_step_" + step, bundle);
    }
}
