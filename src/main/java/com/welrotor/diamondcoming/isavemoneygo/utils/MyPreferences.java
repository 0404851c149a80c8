/*
 * Wraps two Android SharedPreferences files behind typed getter and setter pairs for app settings,
 * usage counters, tutorial flags, licence and sign-in data, reminder state and import options.
 * Each getter reads one key and supplies a default when the key is absent: a hard-coded value, a
 * string resource or the device locale. Each setter puts one value and commits it synchronously
 * through an editor created once in the constructor. Most setters then call dataChanged so the
 * Android backup service schedules a backup. The onboarding and first-login flags live in a
 * separate global file, which clearAll leaves untouched.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.welrotor.diamondcoming.isavemoneygo.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Android caches SharedPreferences per file name within a process, so separate instances of this
 * class read and write the same underlying data, though each holds its own editors.
 */
public class MyPreferences {
    /**
     * Comma-joined list searched by resolveLocale with a case-insensitive substring test against
     * the whole string, not an exact match against each entry.
     */
    private static String supportedLocales = "en_IN,as_IN,or_IN,bo_IN,kok_IN,ta_IN,brx_IN,gu_IN,bn_IN,mr_IN,te_IN,ml_IN,ks_IN,kn_IN,ur_IN,pa_IN,ne_IN,hi_IN";
    Context context;
    // Shared Preferences
    SharedPreferences prefs;
    /**
     * Obtained once and reused by every setter on prefs; a put is persisted only when a commit on
     * this same editor runs, so an uncommitted put would be written by whichever setter commits
     * next.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Second file, kept apart from prefs, holding only the onboarding and first-login flags;
     * clearAll does not touch it.
     */
    SharedPreferences globalPrefs;
    SharedPreferences.Editor globalPrefsEditor;

    /**
     * Zero equals Context.MODE_PRIVATE, so both files are opened in the same private mode even
     * though the constructor passes a literal 0 for prefs and this field for globalPrefs.
     */
    int privateMode = 0;

    /**
     * dataChanged on this object only asks the backup service to schedule a backup; it copies no
     * data itself.
     */
    BackupManager backupManager;

    public static final String PREF_LAST_REMINDER_DATE_TIME = "pref_last_reminder_date_time";
    public static final String PREF_CANCEL_NEXT_REMINDER = "pref_cancel_next_reminder";
    public static final String PREF_NEW_REMINDER_SETTINGS = "pref_new_reminder_scheduler";
    public static final String PREF_FINGERPRINT_LOCK = "pref_fingerprint_lock";


    /**
     * Opens both files and their editors eagerly, so any getter or setter works right after
     * construction; the Context is kept for the resource lookups in the format and encoding
     * getters.
     */
    public MyPreferences(Context c) {
        this.context = c;
        prefs = context.getSharedPreferences("iSaveMoney", 0);
        prefsEditor = prefs.edit();

        globalPrefs = context.getSharedPreferences("iSaveMoneyGlobalPref", privateMode);
        globalPrefsEditor = globalPrefs.edit();

        backupManager = new BackupManager(c);
    }

    /**
     * Returns en_IN for any value found inside supportedLocales and the argument unchanged
     * otherwise: hi_IN becomes en_IN while fr_FR stays fr_FR. Because the test is a substring
     * search over the whole list, a fragment such as ta also matches. A null argument throws
     * NullPointerException on toLowerCase.
     */
    private String resolveLocale(String locale) {
        if (supportedLocales.toLowerCase().contains(locale.toLowerCase())) {
            return "en_IN";
        } else {
            return locale;
        }
    }

    /**
     * Removes every key from the iSaveMoney file only and sends no backup notification; afterwards
     * every getter on prefs returns its default again.
     */
    public void clearAll() {
        prefsEditor.clear().commit();
    }

    //region CHECKLICENCE
    public boolean canCheckLicence() {
        // With no stored time the default is this first clock reading, which can never be later
        // than the second reading below, so a fresh install returns true; a stored time one hour
        // ahead returns false until that hour has passed.
        Calendar now = Calendar.getInstance();
        long checkTime = prefs.getLong("pref_check_licence_time", now.getTimeInMillis());
        return (checkTime <= Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Returns the stored next-check time, or the current time when none was saved, so the result
     * is never 0 on a fresh install.
     */
    public long getCheckLicence() {
        Calendar now = Calendar.getInstance();
        return prefs.getLong("pref_check_licence_time", now.getTimeInMillis());
    }

    /**
     * Expects an absolute epoch-millisecond time; canCheckLicence stays false until the clock
     * reaches it.
     */
    public void setNextCheck(long time) {
        prefsEditor.putLong("pref_check_licence_time", time);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    //region CURRENT BUDGET
    public String getCurrentId() {
        // Empty string when no budget has been selected or after clearAll.
        return prefs.getString("selected_monthly_budget", "");
    }

    public void setSelectedBudget(String value) {
        prefsEditor.putString("selected_monthly_budget", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    //region RECENT BUDGET
    public String getRecentBudget() {
        // Holds a single identifier; setRecentBudget overwrites it rather than appending to it.
        return prefs.getString("pref_recent_budgets", "");
    }

    public void setRecentBudget(String budgetId) {
        prefsEditor.putString("pref_recent_budgets", budgetId);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    //region EXPENDED CONFIGURATION
    public Boolean getIsConfigureExpended() {
        // Defaults to true until setIsConfigureExpended stores false.
        return prefs.getBoolean("PREF_CONFIGURE_BUDGET_EXPENDED", true);
    }

    public void setIsConfigureExpended(Boolean isExpended) {
        // putBoolean takes a primitive, so passing a null Boolean throws NullPointerException when
        // it is unboxed.
        prefsEditor.putBoolean("PREF_CONFIGURE_BUDGET_EXPENDED", isExpended);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    public int getAppUsage() {
        // The three usage counters default to 0, are raised by one by the no-argument setters and
        // are overwritten by the int overloads.
        return prefs.getInt("number_of_use", 0);
    }

    public int getExpenseUsage() {
        return prefs.getInt("number_of_expenses", 0);
    }

    public int getIncomeUsage() {
        return prefs.getInt("number_of_incomes", 0);
    }

    public void setAppUsage() {
        // Read-modify-write through the getter: on an empty file the first call stores 1 and the
        // second stores 2.
        int use = getAppUsage() + 1;
        prefsEditor.putInt("number_of_use", use);
        prefsEditor.commit();
        backupManager.dataChanged();

    }

    /**
     * Writes the same key as setAppUsages, so either overload resets or restores the count.
     */
    public void setAppUsage(int count) {
        prefsEditor.putInt("number_of_use", count);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    /**
     * Identical effect to setAppUsage(int).
     */
    public void setAppUsages(int count) {
        prefsEditor.putInt("number_of_use", count);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public int getChooseTheme() {
        // Returns 3 when no theme has been saved.
        return prefs.getInt("pref_theme_choose", 3);
    }

    public void setChooseTheme(int id) {
        prefsEditor.putInt("pref_theme_choose", id);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public void setExpenseUsage() {
        // Same increment pattern as setAppUsage(): the first call on an empty file stores 1.
        int use = getExpenseUsage() + 1;
        prefsEditor.putInt("number_of_expenses", use);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public void setExpenseUsage(int count) {
        prefsEditor.putInt("number_of_expenses", count);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public void setIncomeUsage() {
        // Same increment pattern again; the count starts from 0 when the key is absent.
        int use = getIncomeUsage() + 1;
        prefsEditor.putInt("number_of_incomes", use);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public void setIncomeUsage(int count) {
        prefsEditor.putInt("number_of_incomes", count);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedAddCategory() {
        // The learned flags default to false until the matching setter stores true.
        return prefs.getBoolean("user_learned_create_category", false);
    }

    public boolean didLearnedShare() {
        return prefs.getBoolean("user_learned_share", false);
    }

    public boolean didLearnedWipe() {
        return prefs.getBoolean("user_learned_wipe_delete", false);
    }

    public void setLearnedAddCategory(boolean isVisible) {
        prefsEditor.putBoolean("user_learned_create_category", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public void setLearnedShare(boolean isVisible) {
        prefsEditor.putBoolean("user_learned_share", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public void setLearnedWipe(boolean isVisible) {
        prefsEditor.putBoolean("user_learned_wipe_delete", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();

    }

    public boolean showWidgetExpense() {
        // Both widget flags default to false until a setter stores true.
        return prefs.getBoolean("pref_widget_show_expense", false);
    }

    public void setShowWidgetExpense(boolean isVisible) {
        prefsEditor.putBoolean("pref_widget_show_expense", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean showWidgetIncome() {
        return prefs.getBoolean("pref_widget_show_income", false);
    }

    public void setShowWidgetIncome(boolean isVisible) {
        prefsEditor.putBoolean("pref_widget_show_income", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean isStatOpened() {
        // Unlike the widget flags, this flag and the three help flags below default to true when
        // unset.
        return prefs.getBoolean("is_statistics_opened", true);
    }

    public void setStatOpened(boolean isVisible) {
        prefsEditor.putBoolean("is_statistics_opened", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean helpExpense() {
        return prefs.getBoolean("pref_help_expense", true);
    }

    public void setHelpExpense(boolean isVisible) {
        prefsEditor.putBoolean("pref_help_expense", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean helpCIncome() {
        return prefs.getBoolean("pref_help_income", true);
    }

    public void setHelpIncome(boolean isVisible) {
        prefsEditor.putBoolean("pref_help_income", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean helpCategory() {
        return prefs.getBoolean("pref_help_category", true);
    }

    public void setHelpCategory(boolean isVisible) {
        prefsEditor.putBoolean("pref_help_category", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean isNotificationsOn() {
        // Reads as true until false is stored, including after clearAll.
        return prefs.getBoolean("pref_turn_on_notifications", true);
    }

    public void setNotificationOn(boolean isVisible) {
        prefsEditor.putBoolean("pref_turn_on_notifications", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    //region Licence
    public boolean getIsLicence() {
        // The licence, subscription and paid flags all default to false when nothing is stored.
        return prefs.getBoolean("pref_licence_checked", false);
    }

    public void setIsLicence(boolean isShown) {
        prefsEditor.putBoolean("pref_licence_checked", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getIsSubscriptionActive() {
        return prefs.getBoolean("pref_subscription_active", false);
    }

    public void setIsSubscriptionActive(boolean isShown) {
        prefsEditor.putBoolean("pref_subscription_active", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getLicence() {
        // Falls back to the text unknown, not an empty string, when nothing is stored.
        return prefs.getString("pref_licence", "unknown");
    }

    public void setLicence(String value) {
        prefsEditor.putString("pref_licence", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getPaidUnlimited() {
        return prefs.getBoolean("has_paid_unlimited", false);
    }

    public void setPaidUnlimited(boolean isShown) {
        prefsEditor.putBoolean("has_paid_unlimited", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    // region HIDE DRAWER
    public boolean getDrawerAccount() {
        // The three drawer flags default to true when unset.
        return prefs.getBoolean("pref_drawer_accounts", true);
    }

    public void setDrawerAccount(boolean isShown) {
        prefsEditor.putBoolean("pref_drawer_accounts", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getDrawerHelp() {
        return prefs.getBoolean("pref_drawer_help", true);
    }

    public void setDrawerHelp(boolean isShown) {
        prefsEditor.putBoolean("pref_drawer_help", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getDrawerActivities() {
        return prefs.getBoolean("pref_drawer_activities", true);
    }

    public void setDrawerActivities(boolean isShown) {
        prefsEditor.putBoolean("pref_drawer_activities", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    //endregion
    public void setCreatedAccount(boolean isCreated) {
        prefsEditor.putBoolean("pref_created_account", isCreated);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getCreatedAccount() {
        return prefs.getBoolean("pref_created_account", false);
    }

    public boolean isFirstTime() {
        // True on a fresh install and again after clearAll, because clearAll removes this key from
        // prefs.
        return prefs.getBoolean("IsFirstTime", true);
    }

    public void setIsFirstTime(boolean isFirtTime) {
        prefsEditor.putBoolean("IsFirstTime", isFirtTime);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    //region USERDETAILS
    public boolean isLoggedIn() {
        return prefs.getBoolean("pref_logged_in", false);
    }

    /**
     * Unlike most setters this one does not call dataChanged, so the change does not by itself
     * request a backup.
     */
    public void setLoggedIn(boolean isLoggedIn) {
        prefsEditor.putBoolean("pref_logged_in", isLoggedIn);
        prefsEditor.commit();
    }

    public boolean isNeverSignIn() {
        // Defaults to true until a value is stored.
        return prefs.getBoolean("pref_never_sign_in", true);
    }

    /**
     * Does not notify the backup manager.
     */
    public void setNeverSignIn(boolean value) {
        prefsEditor.putBoolean("pref_never_sign_in", value);
        prefsEditor.commit();
    }

    public String getUserEmail() {
        // Empty string when no email is stored.
        return prefs.getString("pref_user_email", "");
    }

    public void setUserEmail(String userEmail) {
        prefsEditor.putString("pref_user_email", userEmail);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getUserIdentifier() {
        // Falls back to the text anonymous rather than an empty string.
        return prefs.getString("pref_user_identifier", "anonymous");
    }

    public void setUserIdentifier(String value) {
        prefsEditor.putString("pref_user_identifier", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getToken() {
        // Empty string when no token is stored.
        return prefs.getString("pref_token", "");
    }

    public void setToken(String value) {
        prefsEditor.putString("pref_token", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    public void setCampaignBackup(boolean isShown) {
        prefsEditor.putBoolean("pref_campaign_backup", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getCampaignBackup() {
        // Defaults to false until setCampaignBackup stores true.
        return prefs.getBoolean("pref_campaign_backup", false);
    }

    // region NOTIFICATION
    //region MISSING BUDGET
    public void setWarnUserMonthEnd(boolean isShown) {
        prefsEditor.putBoolean("pref_warned_user_for_next_month", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getWarnUserMonthEnd() {
        // Defaults to true, the opposite of the tour and widget flags below, which default to
        // false.
        return prefs.getBoolean("pref_warned_user_for_next_month", true);
    }

    public void setNotifiedForTour(boolean isShown) {
        prefsEditor.putBoolean("pref_notified_for_tour", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean isNotifiedForTour() {
        return prefs.getBoolean("pref_notified_for_tour", false);
    }

    public void setNotifiedForWidget(boolean isShown) {
        prefsEditor.putBoolean("pref_notified_for_widget", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean isNotifiedForWidget() {
        return prefs.getBoolean("pref_notified_for_widget", false);
    }
    //endregion

    //region CUSTOM NOTIFICATIONS
    public void setPrefAskedShareLater(long value) {
        // Stores the caller's long as given; getPrefAskedShareLater returns 0 until a value is
        // saved.
        prefsEditor.putLong("pref_asked_share_later", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public long getPrefAskedShareLater() {
        return prefs.getLong("pref_asked_share_later", 0);
    }

    public void setPrefAskedShare(boolean isSet) {
        prefsEditor.putBoolean("pref_asked_share", isSet);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getPrefAskedShare() {
        return prefs.getBoolean("pref_asked_share", false);
    }

    /**
     * Pairs with getPrefAskedFeedbackLaster, which returns 0 before any value is saved.
     */
    public void setPrefAskedFeedbackLaster(long value) {
        prefsEditor.putLong("pref_asked_feedback_later", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public long getPrefAskedFeedbackLaster() {
        return prefs.getLong("pref_asked_feedback_later", 0);
    }

    public void setPrefAskedFeedback(boolean isSet) {
        prefsEditor.putBoolean("pref_asked_feedback", isSet);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean getPrefAskedFeedback() {
        return prefs.getBoolean("pref_asked_feedback", false);
    }
    //endregion

    public void setRemindMissingBudget(boolean isShown) {
        prefsEditor.putBoolean("pref_remind_missing_budget", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean canRemindMissingBudget() {
        // Defaults to true until setRemindMissingBudget stores false.
        return prefs.getBoolean("pref_remind_missing_budget", true);
    }

    public void setReminderOn(boolean isShown) {
        prefsEditor.putBoolean("pref_turn_on_reminder", isShown);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean isReminderOn() {
        // Defaults to true until setReminderOn stores false.
        return prefs.getBoolean("pref_turn_on_reminder", true);
    }

    public void setLastReminder(long time) {
        // The key comes from the public constant shared with getLastReminder; changing the
        // constant's value would leave earlier stored times unread, and the getter would return 0.
        prefsEditor.putLong(PREF_LAST_REMINDER_DATE_TIME, time);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public long getLastReminder() {
        return prefs.getLong(PREF_LAST_REMINDER_DATE_TIME, 0);
    }

    public void setCancelNextReminder(boolean cancel) {
        // Shares PREF_CANCEL_NEXT_REMINDER with didCancelNextReminder, which returns false until
        // true is stored.
        prefsEditor.putBoolean(PREF_CANCEL_NEXT_REMINDER, cancel);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didCancelNextReminder() {
        return prefs.getBoolean(PREF_CANCEL_NEXT_REMINDER, false);
    }

    public void setResetNewReminder(boolean cancel) {
        // Shares PREF_NEW_REMINDER_SETTINGS with didResetNewReminder, which returns false until
        // true is stored.
        prefsEditor.putBoolean(PREF_NEW_REMINDER_SETTINGS, cancel);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didResetNewReminder() {
        return prefs.getBoolean(PREF_NEW_REMINDER_SETTINGS, false);
    }

    public boolean isFingerprint() {
        // Defaults to false until setFingerprint stores true.
        return prefs.getBoolean(PREF_FINGERPRINT_LOCK, false);
    }

    public void setFingerprint(boolean isOk) {
        prefsEditor.putBoolean(PREF_FINGERPRINT_LOCK, isOk);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public void setLastSchedulerRun(long time) {
        prefsEditor.putLong("pref_last_scheduler_run", time);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public long getLastSchedulerRun() {
        // Returns 0 when no run time has been recorded.
        return prefs.getLong("pref_last_scheduler_run", 0);
    }
    //endregion

    public boolean didOnboarded() {
        // Read from globalPrefs, not prefs, so the value outlives clearAll.
        return globalPrefs.getBoolean("pref_user_onboarded", false);
    }

    public void setOnboarded(boolean isOnboarded) {
        // Commits through globalPrefsEditor; committing on prefsEditor here would leave this put
        // unsaved.
        globalPrefsEditor.putBoolean("pref_user_onboarded", isOnboarded);
        globalPrefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean isFirstTimeLoggedIn() {
        // Defaults to true until setFirstTimeLoggedIn stores false.
        return globalPrefs.getBoolean("pref_user_first_login", true);
    }

    public void setFirstTimeLoggedIn(boolean isFirtTime) {
        globalPrefsEditor.putBoolean("pref_user_first_login", isFirtTime);
        globalPrefsEditor.commit();
        backupManager.dataChanged();
    }

    // region DATE AND TIME
    public String getTimeFormat() {
        // The default comes from the string resource time_format_lang, looked up on each call, so
        // it follows the device configuration until a format is saved.
        return prefs.getString("time_format", context.getResources().getString(R.string.time_format_lang));
    }

    public void setTimeFormat(String timeFormat) {
        prefsEditor.putString("time_format", timeFormat);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getDateFormat() {
        // Same fallback pattern, using the date_format_lang resource.
        return prefs.getString("date_format", context.getResources().getString(R.string.date_format_lang));
    }

    public void setDateFormat(String dateFormat) {
        prefsEditor.putString("date_format", dateFormat);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    //region IMPORT PREFERENCE
    public String getEncoding() {
        // Falls back to the encoding string resource when nothing is saved.
        return prefs.getString("pref_encoding", context.getResources().getString(R.string.encoding));
    }

    public void setEncoding(String encoding) {
        prefsEditor.putString("pref_encoding", encoding);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getImportDateFormat() {
        // Chains to getDateFormat, so the fallback is the saved general date format, or the
        // date_format_lang resource when that is unset too.
        return prefs.getString("pref_import_date_format", getDateFormat());
    }

    public void setImportDateFormat(String dateFormat) {
        prefsEditor.putString("pref_import_date_format", dateFormat);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getImportCharset() {
        // Falls back to the default_character_set string resource.
        return prefs.getString("pref_import_charset", context.getString(R.string.default_character_set));
    }

    public void setImportCharset(String importCharset) {
        prefsEditor.putString("pref_import_charset", importCharset);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getImportCurrencyFormat() {
        // Defaults to the pattern 0,000.00; the separator getter below defaults to a comma.
        return prefs.getString("pref_import_currency_format", "0,000.00");
    }

    public void setImportCurrencyFormat(String currencyFormat) {
        prefsEditor.putString("pref_import_currency_format", currencyFormat);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getImportSeparator() {
        return prefs.getString("pref_import_separator", ",");
    }

    public void setImportSeparator(String separator) {
        prefsEditor.putString("pref_import_separator", separator);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public String getCurrency() {
        // Both a saved value and the device-locale default pass through resolveLocale: with
        // nothing saved, a device set to ta_IN yields en_IN, and one set to en_US yields en_US.
        return resolveLocale(prefs.getString("currency", Locale.getDefault().toString()));
    }

    public void setCurrency(String currency) {
        // Stores the raw value; the mapping to en_IN is applied only when reading.
        prefsEditor.putString("currency", currency);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    public boolean getMoreFormOption() {
        // Defaults to false until setMoreFormOption stores true.
        return prefs.getBoolean("pref_more_form_options", false);
    }

    public void setMoreFormOption(boolean value) {
        prefsEditor.putBoolean("pref_more_form_options", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    //region LEARNED
    public boolean didLearnedWipeBudget() {
        // The swipe-learning flags in this region all default to false when unset.
        return prefs.getBoolean("pref_learned_swipe_budget", false);
    }

    public void setLearnedWipeBudget(boolean isVisible) {
        prefsEditor.putBoolean("pref_learned_swipe_budget", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedWipeCategory() {
        return prefs.getBoolean("pref_learned_swipe_category", false);
    }

    public void setLearnedWipeCategory(boolean isOk) {
        prefsEditor.putBoolean("pref_learned_swipe_category", isOk);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedWipeAccount() {
        return prefs.getBoolean("pref_learned_swipe_account", false);
    }

    public void setLearnedWipeAccount(boolean isVisible) {
        prefsEditor.putBoolean("pref_learned_swipe_account", isVisible);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedWipeExpense() {
        return prefs.getBoolean("pref_learned_swipe_expense", false);
    }

    public void setLearnedWipeExpense(boolean isExpense) {
        prefsEditor.putBoolean("pref_learned_swipe_expense", isExpense);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedWipeIncome() {
        return prefs.getBoolean("pref_learned_swipe_income", false);
    }

    public void setLearnedWipeIncome(boolean isIncome) {
        prefsEditor.putBoolean("pref_learned_swipe_income", isIncome);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedWipePayee() {
        return prefs.getBoolean("pref_learned_swipe_payee", false);
    }

    public void setLearnedWipePayee(boolean isPayee) {
        prefsEditor.putBoolean("pref_learned_swipe_payee", isPayee);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedWipePayer() {
        return prefs.getBoolean("pref_learned_swipe_payer", false);
    }

    public void setLearnedWipePayer(boolean isPayer) {
        prefsEditor.putBoolean("pref_learned_swipe_payer", isPayer);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean didLearnedWipeSchedule() {
        return prefs.getBoolean("pref_learned_swipe_schedule", false);
    }

    public void setLearnedWipeSchedule(boolean isSchedule) {
        prefsEditor.putBoolean("pref_learned_swipe_schedule", isSchedule);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    //region PIN CODE
    public String getPINCode() {
        // Empty string when no PIN has been stored.
        return prefs.getString("pref_pin_code", "");
    }

    public void setPINCode(String value) {
        prefsEditor.putString("pref_pin_code", value);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
    //endregion

    public void setSettingDone(boolean isDone) {
        prefsEditor.putBoolean("setting_done", isDone);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean isSettingDone() {
        // Defaults to false until setSettingDone stores true.
        return prefs.getBoolean("setting_done", false);
    }

    public long getSubscriptionDueDate() {
        // Returns 0 when no due date has been stored.
        return prefs.getLong("pref_subscription_due", 0);
    }

    public void setSubscriptionDueDate(long timeInMillis) {
        prefsEditor.putLong("pref_subscription_due", timeInMillis);
        prefsEditor.commit();
        backupManager.dataChanged();
    }

    public boolean invalidateUserAccounts() {
        // Defaults to true, so this returns true until setInvalidateUserAccounts stores false.
        return prefs.getBoolean("pref_invalidate_accounts_1", true);
    }

    // Writes the key read by invalidateUserAccounts()
    public void setInvalidateUserAccounts(boolean isDone) {
        // No dataChanged call follows, so this change does not by itself request a backup.
        prefsEditor.putBoolean("pref_invalidate_accounts_1", isDone);
        prefsEditor.commit();
    }

    public boolean isNightMode() {
        // Defaults to false until setNightMode stores true.
        return prefs.getBoolean("pref_turn_on_night_mode", false);
    }

    public void setNightMode(boolean onNight) {
        prefsEditor.putBoolean("pref_turn_on_night_mode", onNight);
        prefsEditor.commit();
        backupManager.dataChanged();
    }
}
