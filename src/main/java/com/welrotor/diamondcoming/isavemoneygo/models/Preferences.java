/*
 * Keeps a flat snapshot of app settings and moves it between three forms: the fields of this
 * object, a MyPreferences store, and a String-keyed HashMap whose keys equal the field names.
 * readValuesFromPreferences copies the store into the fields, init(HashMap) merges a map into the
 * fields, and toMap turns the fields back into a new map. saveValuesToPreferences writes a map's
 * values into the store and leaves the fields alone. The store reference is the shared state: the
 * one-argument constructor, init(MyPreferences), setMMyPreferences or setPreferences must supply
 * it before values are read from or written to the store. gid leaves through toMap, but no method
 * here reads it back in.
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

import java.util.HashMap;

/**
 * Every field keeps its Java default (false, 0, 0L or null) until a load method or setter assigns
 * it, so a field that was never loaded cannot be told apart from a stored default.
 */
public final class Preferences {
  /**
   * Backing store for readValuesFromPreferences and saveValuesToPreferences; it stays null after
   * the no-argument constructor until one of the four store setters assigns it.
   */
  private MyPreferences mMyPreferences;
  /**
   * Loaded from the store's getCurrentId, so search for that name as well when tracing this value
   * into the store.
   */
  private String selectedMonthlyBudget;
  private boolean isFirstTime;
  /**
   * Public, with no getter or setter in this class; callers read and assign it directly, as they
   * do timeFormat, prefThemeChoose, prefUserIdentifier, prefUserEmail and gid.
   */
  public String dateFormat;
  public String timeFormat;
  private boolean settingDone;
  private String currency;
  private boolean hasPaidUnlimited;
  /**
   * These three counters come from getAppUsage, getExpenseUsage and getIncomeUsage and are written
   * back through the matching set*Usage calls; no range check is made here.
   */
  private int numberOfUse;
  private int numberOfExpenses;
  private int numberOfIncomes;
  private boolean isStatisticsOpened;
  private boolean userLearnedCreateCategory;
  private boolean userLearnedShare;
  /**
   * Maps to the store's didLearnedWipe and setLearnedWipe, unlike the eight prefLearnedSwipe*
   * flags, which use the Wipe* variants with a suffix.
   */
  private boolean userLearnedSwipeDelete;
  private boolean prefAskedFeedback;
  /**
   * Long values with the Later suffix pass through unchanged; this one is read from the store's
   * getPrefAskedFeedbackLaster.
   */
  private long prefAskedFeedbackLater;
  private boolean prefAskedShare;
  private long prefAskedShareLater;
  private String prefLicence;
  private boolean prefLicenceChecked;
  /**
   * Read from the store's getChooseTheme; saveValuesToPreferences has no branch for this key, so a
   * value in the map never reaches the store.
   */
  public int prefThemeChoose;
  private boolean prefCampaignBackup;
  /**
   * Loaded from getPINCode; toMap puts it into the returned map like any other field.
   */
  private String prefPinCode;
  private boolean prefLoggedIn;
  /**
   * Read from getSubscriptionDueDate and written with setSubscriptionDueDate; the map key is
   * prefSubscriptionDue.
   */
  private long prefSubscriptionDue;
  private boolean prefSubscriptionActive;
  private String prefToken;
  private boolean prefNeverSignIn;
  private boolean prefHelpCategory;
  private boolean prefHelpExpense;
  private boolean prefHelpIncome;

  /**
   * Read through showWidgetIncome and showWidgetExpense; written through setShowWidgetIncome and
   * setShowWidgetExpense.
   */
  private boolean prefWidgetShowIncome;
  private boolean prefWidgetShowExpense;

  /**
   * Read from the store's getCheckLicence, but saveValuesToPreferences writes the same key through
   * setNextCheck, so the two store calls have different names.
   */
  private long prefCheckLicenceTime;
  private boolean prefNotifiedForWidget;
  private boolean prefNotifiedForTour;
  private boolean prefCreatedAccount;
  private String prefEncoding;
  private boolean prefRemindMissingBudget;
  public String prefUserIdentifier;
  public String prefUserEmail;

  /**
   * The eight swipe flags map to the store's didLearnedWipe* getters and setLearnedWipe* setters,
   * one pair per suffix.
   */
  private boolean prefLearnedSwipeCategory;
  private boolean prefLearnedSwipeExpense;
  private boolean prefLearnedSwipeIncome;
  private boolean prefLearnedSwipeAccount;
  private boolean prefLearnedSwipePayee;
  private boolean prefLearnedSwipePayer;
  private boolean prefLearnedSwipeBudget;
  private boolean prefLearnedSwipeSchedule;

  private boolean prefTurnOnReminder;
  private boolean prefTurnOnNotifications;
  /**
   * Maps to the store's didResetNewReminder and setResetNewReminder, not to a method named after
   * the scheduler.
   */
  private boolean prefNewReminderScheduler;
  private boolean prefCancelNextReminder;
  private long prefLastReminderDateTime;
  private long prefLastSchedulerRun;

  /**
   * prefDrawerAccounts uses the singular getDrawerAccount and setDrawerAccount in the store.
   */
  private boolean prefDrawerActivities;
  private boolean prefDrawerAccounts;
  private boolean prefDrawerHelp;
  /**
   * Only toMap touches this field; no load method assigns it, so it is null unless a caller sets
   * it directly.
   */
  public String gid;

  /**
   * Leaves the store null; init(HashMap), toMap and the field accessors work right away, but
   * readValuesFromPreferences throws NullPointerException until a store is set.
   */
  public Preferences() {

  }

  /**
   * Only stores the reference; no values are loaded until readValuesFromPreferences is called.
   */
  public Preferences(MyPreferences myPreferences) {
    this.mMyPreferences = myPreferences;
  }

  /**
   * Same effect as setMMyPreferences and setPreferences; it does not load anything, so call
   * readValuesFromPreferences afterwards to fill the fields.
   */
  public final void init(MyPreferences myPreferences){
    this.mMyPreferences = myPreferences;
  }

  /**
   * Merges the map into the fields: a key that is absent or mapped to null leaves its field as it
   * was. For example, with {currency: "USD", numberOfUse: null}, only currency changes and
   * numberOfUse keeps its earlier count. A null map throws NullPointerException at the first get.
   */
  public final void init(HashMap<String, Object> prefs) {
    // Each block tests the raw value for null before calling a Util getter, so the converters only
    // see present, non-null entries.
    if (prefs.get("selectedMonthlyBudget") != null) {
      this.selectedMonthlyBudget = Util.getValString(prefs, "selectedMonthlyBudget");
    }

    if (prefs.get("isFirstTime") != null) {
      this.isFirstTime = Util.getValBoolean(prefs, "isFirstTime");
    }

    if (prefs.get("dateFormat") != null) {
      this.dateFormat = Util.getValString(prefs, "dateFormat");
    }

    if (prefs.get("timeFormat") != null) {
      this.timeFormat = Util.getValString(prefs, "timeFormat");
    }

    if (prefs.get("settingDone") != null) {
      this.settingDone = Util.getValBoolean(prefs, "settingDone");
    }

    if (prefs.get("currency") != null) {
      this.currency = Util.getValString(prefs, "currency");
    }

    if (prefs.get("hasPaidUnlimited") != null) {
      this.hasPaidUnlimited = Util.getValBoolean(prefs, "hasPaidUnlimited");
    }

    // The three counters are read with getValInt; the *Later, prefCheckLicenceTime, reminder and
    // subscription-due values further down use getValLong.
    if (prefs.get("numberOfUse") != null) {
      this.numberOfUse = Util.getValInt(prefs, "numberOfUse");
    }

    if (prefs.get("numberOfExpenses") != null) {
      this.numberOfExpenses = Util.getValInt(prefs, "numberOfExpenses");
    }

    if (prefs.get("numberOfIncomes") != null) {
      this.numberOfIncomes = Util.getValInt(prefs, "numberOfIncomes");
    }

    if (prefs.get("isStatisticsOpened") != null) {
      this.isStatisticsOpened = Util.getValBoolean(prefs, "isStatisticsOpened");
    }

    if (prefs.get("userLearnedCreateCategory") != null) {
      this.userLearnedCreateCategory = Util.getValBoolean(prefs, "userLearnedCreateCategory");
    }

    if (prefs.get("userLearnedShare") != null) {
      this.userLearnedShare = Util.getValBoolean(prefs, "userLearnedShare");
    }

    if (prefs.get("userLearnedSwipeDelete") != null) {
      this.userLearnedSwipeDelete = Util.getValBoolean(prefs, "userLearnedSwipeDelete");
    }

    if (prefs.get("prefAskedFeedback") != null) {
      this.prefAskedFeedback = Util.getValBoolean(prefs, "prefAskedFeedback");
    }

    if (prefs.get("prefAskedFeedbackLater") != null) {
      this.prefAskedFeedbackLater = Util.getValLong(prefs, "prefAskedFeedbackLater");
    }
    if (prefs.get("prefAskedShare") != null) {
      this.prefAskedShare = Util.getValBoolean(prefs, "prefAskedShare");
    }
    if (prefs.get("prefAskedShareLater") != null) {
      this.prefAskedShareLater = Util.getValLong(prefs, "prefAskedShareLater");
    }

    // prefLicence and prefLicenceChecked are separate keys; setting one here leaves the other
    // unchanged.
    if (prefs.get("prefLicence") != null) {
      this.prefLicence = Util.getValString(prefs, "prefLicence");
    }
    if (prefs.get("prefLicenceChecked") != null) {
      this.prefLicenceChecked = Util.getValBoolean(prefs, "prefLicenceChecked");
    }
    if (prefs.get("prefThemeChoose") != null) {
      this.prefThemeChoose = Util.getValInt(prefs, "prefThemeChoose");
    }
    if (prefs.get("prefCampaignBackup") != null) {
      this.prefCampaignBackup = Util.getValBoolean(prefs, "prefCampaignBackup");
    }
    if (prefs.get("prefPinCode") != null) {
      this.prefPinCode = Util.getValString(prefs, "prefPinCode");
    }
    if (prefs.get("prefLoggedIn") != null) {
      this.prefLoggedIn = Util.getValBoolean(prefs, "prefLoggedIn");
    }
    if (prefs.get("prefHelpCategory") != null) {
      this.prefHelpCategory = Util.getValBoolean(prefs, "prefHelpCategory");
    }
    if (prefs.get("prefHelpExpense") != null) {
      this.prefHelpExpense = Util.getValBoolean(prefs, "prefHelpExpense");
    }
    if (prefs.get("prefHelpIncome") != null) {
      this.prefHelpIncome = Util.getValBoolean(prefs, "prefHelpIncome");
    }

    if (prefs.get("prefWidgetShowIncome") != null) {
      this.prefWidgetShowIncome = Util.getValBoolean(prefs, "prefWidgetShowIncome");
    }
    if (prefs.get("prefWidgetShowExpense") != null) {
      this.prefWidgetShowExpense = Util.getValBoolean(prefs, "prefWidgetShowExpense");
    }

    if (prefs.get("prefCheckLicenceTime") != null) {
      this.prefCheckLicenceTime = Util.getValLong(prefs, "prefCheckLicenceTime");
    }

    if (prefs.get("prefNotifiedForWidget") != null) {
      this.prefNotifiedForWidget = Util.getValBoolean(prefs, "prefNotifiedForWidget");
    }
    if (prefs.get("prefNotifiedForTour") != null) {
      this.prefNotifiedForTour = Util.getValBoolean(prefs, "prefNotifiedForTour");
    }
    if (prefs.get("prefEncoding") != null) {
      this.prefEncoding = Util.getValString(prefs, "prefEncoding");
    }
    if (prefs.get("prefRemindMissingBudget") != null) {
      this.prefRemindMissingBudget = Util.getValBoolean(prefs, "prefRemindMissingBudget");
    }
    // These two public String fields are filled here like the private ones, even though they have
    // no accessors.
    if (prefs.get("prefUserIdentifier") != null) {
      this.prefUserIdentifier = Util.getValString(prefs, "prefUserIdentifier");
    }
    if (prefs.get("prefUserEmail") != null) {
      this.prefUserEmail = Util.getValString(prefs, "prefUserEmail");
    }
    if (prefs.get("prefLearnedSwipeCategory") != null) {
      this.prefLearnedSwipeCategory = Util.getValBoolean(prefs, "prefLearnedSwipeCategory");
    }
    if (prefs.get("prefLearnedSwipeExpense") != null) {
      this.prefLearnedSwipeExpense = Util.getValBoolean(prefs, "prefLearnedSwipeExpense");
    }
    if (prefs.get("prefLearnedSwipeIncome") != null) {
      this.prefLearnedSwipeIncome = Util.getValBoolean(prefs, "prefLearnedSwipeIncome");
    }
    if (prefs.get("prefLearnedSwipeAccount") != null) {
      this.prefLearnedSwipeAccount = Util.getValBoolean(prefs, "prefLearnedSwipeAccount");
    }
    if (prefs.get("prefLearnedSwipePayee") != null) {
      this.prefLearnedSwipePayee = Util.getValBoolean(prefs, "prefLearnedSwipePayee");
    }
    if (prefs.get("prefLearnedSwipePayer") != null) {
      this.prefLearnedSwipePayer = Util.getValBoolean(prefs, "prefLearnedSwipePayer");
    }
    if (prefs.get("prefLearnedSwipeBudget") != null) {
      this.prefLearnedSwipeBudget = Util.getValBoolean(prefs, "prefLearnedSwipeBudget");
    }
    if (prefs.get("prefLearnedSwipeSchedule") != null) {
      this.prefLearnedSwipeSchedule = Util.getValBoolean(prefs, "prefLearnedSwipeSchedule");
    }

    if (prefs.get("prefTurnOnReminder") != null) {
      this.prefTurnOnReminder = Util.getValBoolean(prefs, "prefTurnOnReminder");
    }
    if (prefs.get("prefTurnOnNotifications") != null) {
      this.prefTurnOnNotifications = Util.getValBoolean(prefs, "prefTurnOnNotifications");
    }
    if (prefs.get("prefNewReminderScheduler") != null) {
      this.prefNewReminderScheduler = Util.getValBoolean(prefs, "prefNewReminderScheduler");
    }
    if (prefs.get("prefCancelNextReminder") != null) {
      this.prefCancelNextReminder = Util.getValBoolean(prefs, "prefCancelNextReminder");
    }
    if (prefs.get("prefLastReminderDateTime") != null) {
      this.prefLastReminderDateTime = Util.getValLong(prefs, "prefLastReminderDateTime");
    }
    if (prefs.get("prefLastSchedulerRun") != null) {
      this.prefLastSchedulerRun = Util.getValLong(prefs, "prefLastSchedulerRun");
    }

    if (prefs.get("prefDrawerActivities") != null) {
      this.prefDrawerActivities = Util.getValBoolean(prefs, "prefDrawerActivities");
    }
    if (prefs.get("prefDrawerAccounts") != null) {
      this.prefDrawerAccounts = Util.getValBoolean(prefs, "prefDrawerAccounts");
    }
    if (prefs.get("prefDrawerHelp") != null) {
      this.prefDrawerHelp = Util.getValBoolean(prefs, "prefDrawerHelp");
    }

    if (prefs.get("prefCreatedAccount") != null) {
      this.prefCreatedAccount = Util.getValBoolean(prefs, "prefCreatedAccount");
    }
    if (prefs.get("prefNeverSignIn") != null) {
      this.prefNeverSignIn = Util.getValBoolean(prefs, "prefNeverSignIn");
    }
    // The blocks are independent, each writing a different field, so their order does not change
    // the result.
    if (prefs.get("prefToken") != null) {
      this.prefToken = Util.getValString(prefs, "prefToken");
    }
    if (prefs.get("prefSubscriptionActive") != null) {
      this.prefSubscriptionActive = Util.getValBoolean(prefs, "prefSubscriptionActive");
    }
    if (prefs.get("prefSubscriptionDue") != null) {
      this.prefSubscriptionDue = Util.getValLong(prefs, "prefSubscriptionDue");
    }
  }

  ///get data from preferences
  public final void readValuesFromPreferences() {

    // Overwrites every field except gid and the store reference, with no null checks, so values
    // merged earlier through init(HashMap) are replaced by whatever the store returns. Throws
    // NullPointerException here if no store was set.
    this.selectedMonthlyBudget = mMyPreferences.getCurrentId();
    this.isFirstTime = mMyPreferences.isFirstTime();
    this.dateFormat = mMyPreferences.getDateFormat();
    this.timeFormat = mMyPreferences.getTimeFormat();
    this.settingDone = mMyPreferences.isSettingDone();
    this.currency = mMyPreferences.getCurrency();
    // Field hasPaidUnlimited is fed by the store's getPaidUnlimited.
    this.hasPaidUnlimited = mMyPreferences.getPaidUnlimited();
    this.numberOfUse = mMyPreferences.getAppUsage();
    this.numberOfExpenses = mMyPreferences.getExpenseUsage();
    this.numberOfIncomes = mMyPreferences.getIncomeUsage();
    this.isStatisticsOpened = mMyPreferences.isStatOpened();
    this.userLearnedCreateCategory = mMyPreferences.didLearnedAddCategory();
    this.userLearnedShare = mMyPreferences.didLearnedShare();
    this.userLearnedSwipeDelete = mMyPreferences.didLearnedWipe();

    this.prefAskedFeedback = mMyPreferences.getPrefAskedFeedback();
    // The store's getter for this value is spelled getPrefAskedFeedbackLaster; search for that
    // spelling when tracing it.
    this.prefAskedFeedbackLater = mMyPreferences.getPrefAskedFeedbackLaster();

    this.prefAskedShare = mMyPreferences.getPrefAskedShare();
    this.prefAskedShareLater = mMyPreferences.getPrefAskedShareLater();

    this.prefLicence = mMyPreferences.getLicence();
    // prefLicenceChecked is read through getIsLicence, while prefLicence on the line above comes
    // from getLicence.
    this.prefLicenceChecked = mMyPreferences.getIsLicence();
    this.prefThemeChoose = mMyPreferences.getChooseTheme();
    this.prefCampaignBackup = mMyPreferences.getCampaignBackup();
    this.prefPinCode = mMyPreferences.getPINCode();
    this.prefLoggedIn = mMyPreferences.isLoggedIn();
    this.prefHelpCategory = mMyPreferences.helpCategory();
    this.prefHelpExpense = mMyPreferences.helpExpense();
    // Income help flag comes from the store's helpCIncome.
    this.prefHelpIncome = mMyPreferences.helpCIncome();
    this.prefWidgetShowIncome = mMyPreferences.showWidgetIncome();
    this.prefWidgetShowExpense = mMyPreferences.showWidgetExpense();

    // Loaded from getCheckLicence; the write path uses setNextCheck instead.
    this.prefCheckLicenceTime = mMyPreferences.getCheckLicence();
    this.prefNotifiedForWidget = mMyPreferences.isNotifiedForWidget();
    this.prefNotifiedForTour = mMyPreferences.isNotifiedForTour();
    this.prefEncoding = mMyPreferences.getEncoding();
    this.prefRemindMissingBudget = mMyPreferences.canRemindMissingBudget();
    this.prefUserIdentifier = mMyPreferences.getUserIdentifier();
    this.prefUserEmail = mMyPreferences.getUserEmail();
    this.prefLearnedSwipeCategory = mMyPreferences.didLearnedWipeCategory();
    this.prefLearnedSwipeExpense = mMyPreferences.didLearnedWipeExpense();
    this.prefLearnedSwipeIncome = mMyPreferences.didLearnedWipeIncome();
    this.prefLearnedSwipeAccount = mMyPreferences.didLearnedWipeAccount();
    this.prefLearnedSwipePayee = mMyPreferences.didLearnedWipePayee();
    this.prefLearnedSwipePayer = mMyPreferences.didLearnedWipePayer();
    this.prefLearnedSwipeBudget = mMyPreferences.didLearnedWipeBudget();
    this.prefLearnedSwipeSchedule = mMyPreferences.didLearnedWipeSchedule();

    this.prefTurnOnReminder = mMyPreferences.isReminderOn();
    this.prefTurnOnNotifications = mMyPreferences.isNotificationsOn();

    // prefNewReminderScheduler mirrors the store's didResetNewReminder.
    this.prefNewReminderScheduler = mMyPreferences.didResetNewReminder();
    this.prefCancelNextReminder = mMyPreferences.didCancelNextReminder();
    this.prefLastReminderDateTime = mMyPreferences.getLastReminder();
    this.prefLastSchedulerRun = mMyPreferences.getLastSchedulerRun();

    this.prefDrawerActivities = mMyPreferences.getDrawerActivities();
    this.prefDrawerAccounts = mMyPreferences.getDrawerAccount();
    this.prefDrawerHelp = mMyPreferences.getDrawerHelp();
    // Read in the same pass as the drawer flags, but it is a separate value with its own store
    // getter.
    this.prefCreatedAccount = mMyPreferences.getCreatedAccount();

    this.prefNeverSignIn = mMyPreferences.isNeverSignIn();
    this.prefToken = mMyPreferences.getToken();
    this.prefSubscriptionActive = mMyPreferences.getIsSubscriptionActive();
    // The last field loaded; after this line the fields mirror the store except for gid.
    this.prefSubscriptionDue = mMyPreferences.getSubscriptionDueDate();
  }

  ///write the given values into the preferences
  public final void saveValuesToPreferences(HashMap<String, Object> prefs) {

    // Writes to the store only; this object's fields are not updated, so call
    // readValuesFromPreferences afterwards if they must match. Only keys with a branch below are
    // written: selectedMonthlyBudget, prefAskedFeedback, prefAskedFeedbackLater, prefAskedShare,
    // prefAskedShareLater, prefThemeChoose, prefPinCode and gid have none and are ignored. The
    // store is dereferenced only inside a matching branch, so an empty map does nothing even when
    // no store is set.
    if (prefs.get("isFirstTime") != null) {
      this.mMyPreferences.setIsFirstTime(Util.getValBoolean(prefs, "isFirstTime"));
    }

    if (prefs.get("dateFormat") != null) {
      this.mMyPreferences.setDateFormat(Util.getValString(prefs, "dateFormat"));
    }

    if (prefs.get("timeFormat") != null) {
      this.mMyPreferences.setTimeFormat(Util.getValString(prefs, "timeFormat"));
    }

    if (prefs.get("settingDone") != null) {
      this.mMyPreferences.setSettingDone(Util.getValBoolean(prefs, "settingDone"));
    }

    if (prefs.get("currency") != null) {
      this.mMyPreferences.setCurrency(Util.getValString(prefs, "currency"));
    }

    if (prefs.get("hasPaidUnlimited") != null) {
      this.mMyPreferences.setPaidUnlimited(Util.getValBoolean(prefs, "hasPaidUnlimited"));
    }

    // The counters are written exactly as given, so a map built from an older toMap call can move
    // a counter backwards.
    if (prefs.get("numberOfUse") != null) {
      this.mMyPreferences.setAppUsage(Util.getValInt(prefs, "numberOfUse"));
    }

    if (prefs.get("numberOfExpenses") != null) {
      this.mMyPreferences.setExpenseUsage(Util.getValInt(prefs, "numberOfExpenses"));
    }

    if (prefs.get("numberOfIncomes") != null) {
      this.mMyPreferences.setIncomeUsage(Util.getValInt(prefs, "numberOfIncomes"));
    }

    if (prefs.get("isStatisticsOpened") != null) {
      this.mMyPreferences.setStatOpened(Util.getValBoolean(prefs, "isStatisticsOpened"));
    }

    // Each learned flag goes to its own store setter, keyed by the map name rather than the
    // store's method name.
    if (prefs.get("userLearnedCreateCategory") != null) {
      this.mMyPreferences.setLearnedAddCategory(Util.getValBoolean(prefs, "userLearnedCreateCategory"));
    }

    if (prefs.get("userLearnedShare") != null) {
      this.mMyPreferences.setLearnedShare(Util.getValBoolean(prefs, "userLearnedShare"));
    }

    if (prefs.get("userLearnedSwipeDelete") != null) {
      this.mMyPreferences.setLearnedWipe(Util.getValBoolean(prefs, "userLearnedSwipeDelete"));
    }

    // Writes the licence string through setLicence.
    if (prefs.get("prefLicence") != null) {
      this.mMyPreferences.setLicence(Util.getValString(prefs, "prefLicence"));
    }
    if (prefs.get("prefLicenceChecked") != null) {
      this.mMyPreferences.setLearnedAddCategory(Util.getValBoolean(prefs, "prefLicenceChecked"));
    }
    if (prefs.get("prefCampaignBackup") != null) {
      this.mMyPreferences.setCampaignBackup(Util.getValBoolean(prefs, "prefCampaignBackup"));
    }
    if (prefs.get("prefLoggedIn") != null) {
      this.mMyPreferences.setLoggedIn(Util.getValBoolean(prefs, "prefLoggedIn"));
    }
    if (prefs.get("prefHelpCategory") != null) {
      this.mMyPreferences.setHelpCategory(Util.getValBoolean(prefs, "prefHelpCategory"));
    }
    if (prefs.get("prefHelpExpense") != null) {
      this.mMyPreferences.setHelpExpense(Util.getValBoolean(prefs, "prefHelpExpense"));
    }
    if (prefs.get("prefHelpIncome") != null) {
      this.mMyPreferences.setHelpIncome(Util.getValBoolean(prefs, "prefHelpIncome"));
    }

    if (prefs.get("prefWidgetShowIncome") != null) {
      this.mMyPreferences.setShowWidgetIncome(Util.getValBoolean(prefs, "prefWidgetShowIncome"));
    }
    if (prefs.get("prefWidgetShowExpense") != null) {
      this.mMyPreferences.setShowWidgetExpense(Util.getValBoolean(prefs, "prefWidgetShowExpense"));
    }

    // The map key prefCheckLicenceTime is written through setNextCheck, while
    // readValuesFromPreferences reads it back through getCheckLicence.
    if (prefs.get("prefCheckLicenceTime") != null) {
      this.mMyPreferences.setNextCheck(Util.getValLong(prefs, "prefCheckLicenceTime"));
    }

    if (prefs.get("prefNotifiedForWidget") != null) {
      this.mMyPreferences.setNotifiedForWidget(Util.getValBoolean(prefs, "prefNotifiedForWidget"));
    }
    if (prefs.get("prefNotifiedForTour") != null) {
      this.mMyPreferences.setNotifiedForTour(Util.getValBoolean(prefs, "prefNotifiedForTour"));
    }
    if (prefs.get("prefEncoding") != null) {
      this.mMyPreferences.setEncoding(Util.getValString(prefs, "prefEncoding"));
    }
    if (prefs.get("prefRemindMissingBudget") != null) {
      this.mMyPreferences.setRemindMissingBudget(Util.getValBoolean(prefs, "prefRemindMissingBudget"));
    }
    // Identifier and email are written as strings from the map; a null value skips the write
    // rather than clearing the stored value.
    if (prefs.get("prefUserIdentifier") != null) {
      this.mMyPreferences.setUserIdentifier(Util.getValString(prefs, "prefUserIdentifier"));
    }
    if (prefs.get("prefUserEmail") != null) {
      this.mMyPreferences.setUserEmail(Util.getValString(prefs, "prefUserEmail"));
    }

    // The eight swipe keys go to the matching setLearnedWipe* setters, one call per key.
    if (prefs.get("prefLearnedSwipeCategory") != null) {
      this.mMyPreferences.setLearnedWipeCategory(Util.getValBoolean(prefs, "prefLearnedSwipeCategory"));
    }
    if (prefs.get("prefLearnedSwipeExpense") != null) {
      this.mMyPreferences.setLearnedWipeExpense(Util.getValBoolean(prefs, "prefLearnedSwipeExpense"));
    }
    if (prefs.get("prefLearnedSwipeIncome") != null) {
      this.mMyPreferences.setLearnedWipeIncome(Util.getValBoolean(prefs, "prefLearnedSwipeIncome"));
    }
    if (prefs.get("prefLearnedSwipeAccount") != null) {
      this.mMyPreferences.setLearnedWipeAccount(Util.getValBoolean(prefs, "prefLearnedSwipeAccount"));
    }
    if (prefs.get("prefLearnedSwipePayee") != null) {
      this.mMyPreferences.setLearnedWipePayee(Util.getValBoolean(prefs, "prefLearnedSwipePayee"));
    }
    if (prefs.get("prefLearnedSwipePayer") != null) {
      this.mMyPreferences.setLearnedWipePayer(Util.getValBoolean(prefs, "prefLearnedSwipePayer"));
    }
    if (prefs.get("prefLearnedSwipeBudget") != null) {
      this.mMyPreferences.setLearnedWipeBudget(Util.getValBoolean(prefs, "prefLearnedSwipeBudget"));
    }
    if (prefs.get("prefLearnedSwipeSchedule") != null) {
      this.mMyPreferences.setLearnedWipeSchedule(Util.getValBoolean(prefs, "prefLearnedSwipeSchedule"));
    }

    if (prefs.get("prefTurnOnReminder") != null) {
      this.mMyPreferences.setReminderOn(Util.getValBoolean(prefs, "prefTurnOnReminder"));
    }
    if (prefs.get("prefTurnOnNotifications") != null) {
      // The setter is named setNotificationOn, while the read side uses isNotificationsOn.
      this.mMyPreferences.setNotificationOn(Util.getValBoolean(prefs, "prefTurnOnNotifications"));
    }
    if (prefs.get("prefNewReminderScheduler") != null) {
      // prefNewReminderScheduler is written through setResetNewReminder, the write side of
      // didResetNewReminder.
      this.mMyPreferences.setResetNewReminder(Util.getValBoolean(prefs, "prefNewReminderScheduler"));
    }
    if (prefs.get("prefCancelNextReminder") != null) {
      this.mMyPreferences.setCancelNextReminder(Util.getValBoolean(prefs, "prefCancelNextReminder"));
    }
    if (prefs.get("prefLastReminderDateTime") != null) {
      this.mMyPreferences.setLastReminder(Util.getValLong(prefs, "prefLastReminderDateTime"));
    }
    if (prefs.get("prefLastSchedulerRun") != null) {
      this.mMyPreferences.setLastSchedulerRun(Util.getValLong(prefs, "prefLastSchedulerRun"));
    }

    if (prefs.get("prefDrawerActivities") != null) {
      this.mMyPreferences.setDrawerActivities(Util.getValBoolean(prefs, "prefDrawerActivities"));
    }
    if (prefs.get("prefDrawerAccounts") != null) {
      this.mMyPreferences.setDrawerAccount(Util.getValBoolean(prefs, "prefDrawerAccounts"));
    }
    if (prefs.get("prefDrawerHelp") != null) {
      this.mMyPreferences.setDrawerHelp(Util.getValBoolean(prefs, "prefDrawerHelp"));
    }

    if (prefs.get("prefCreatedAccount") != null) {
      this.mMyPreferences.setCreatedAccount(Util.getValBoolean(prefs, "prefCreatedAccount"));
    }
    if (prefs.get("prefNeverSignIn") != null) {
      this.mMyPreferences.setNeverSignIn(Util.getValBoolean(prefs, "prefNeverSignIn"));
    }
    // Token and subscription values come last; as with every branch, a key present with a null
    // value leaves the stored value as it was.
    if (prefs.get("prefToken") != null) {
      this.mMyPreferences.setToken(Util.getValString(prefs, "prefToken"));
    }
    if (prefs.get("prefSubscriptionActive") != null) {
      this.mMyPreferences.setIsSubscriptionActive(Util.getValBoolean(prefs, "prefSubscriptionActive"));
    }
    if (prefs.get("prefSubscriptionDue") != null) {
      this.mMyPreferences.setSubscriptionDueDate(Util.getValLong(prefs, "prefSubscriptionDue"));
    }
  }

  /// creating an hashmap
  public final HashMap<String, Object> toMap() {

    // Builds a new map on each call, so callers can change it without touching this object.
    // Boolean, int and long fields are boxed, and String fields that were never set are stored as
    // null values under their keys rather than left out. Example: on a fresh Preferences(), toMap
    // gives isFirstTime=false, numberOfUse=0, prefSubscriptionDue=0L and currency=null.
    HashMap<String, Object> result = new HashMap<>();

    // gid appears only here; init(HashMap) and saveValuesToPreferences both ignore this key.
    result.put("gid", gid);

    // When the map is passed back into init(HashMap), the null entries put here for unset Strings
    // are skipped, so they leave the target's fields as they were instead of clearing them.
    result.put("selectedMonthlyBudget", selectedMonthlyBudget);
    result.put("isFirstTime", isFirstTime);
    result.put("dateFormat", dateFormat);
    result.put("timeFormat", timeFormat);
    result.put("settingDone", settingDone);
    result.put("currency", currency);
    result.put("hasPaidUnlimited", hasPaidUnlimited);
    result.put("numberOfUse", numberOfUse);
    result.put("numberOfExpenses", numberOfExpenses);
    result.put("numberOfIncomes", numberOfIncomes);
    result.put("isStatisticsOpened", isStatisticsOpened);
    result.put("userLearnedCreateCategory", userLearnedCreateCategory);
    result.put("userLearnedShare", userLearnedShare);
    result.put("userLearnedSwipeDelete", userLearnedSwipeDelete);

    result.put("prefAskedFeedback", prefAskedFeedback);
    result.put("prefAskedFeedbackLater", prefAskedFeedbackLater);

    result.put("prefAskedShare", prefAskedShare);
    result.put("prefAskedShareLater", prefAskedShareLater);

    // The key set here matches init(HashMap) key for key, plus gid.
    result.put("prefLicence", prefLicence);
    result.put("prefLicenceChecked", prefLicenceChecked);
    result.put("prefThemeChoose", prefThemeChoose);
    result.put("prefCampaignBackup", prefCampaignBackup);
    // prefPinCode and prefToken go into the map the same way as every other field.
    result.put("prefPinCode", prefPinCode);
    result.put("prefLoggedIn", prefLoggedIn);
    result.put("prefHelpCategory", prefHelpCategory);
    result.put("prefHelpExpense", prefHelpExpense);
    result.put("prefHelpIncome", prefHelpIncome);

    result.put("prefWidgetShowIncome", prefWidgetShowIncome);
    result.put("prefWidgetShowExpense", prefWidgetShowExpense);

    result.put("prefCheckLicenceTime", prefCheckLicenceTime);
    result.put("prefNotifiedForWidget", prefNotifiedForWidget);
    result.put("prefNotifiedForTour", prefNotifiedForTour);
    result.put("prefEncoding", prefEncoding);
    result.put("prefRemindMissingBudget", prefRemindMissingBudget);

    result.put("prefUserIdentifier", prefUserIdentifier);
    result.put("prefUserEmail", prefUserEmail);

    result.put("prefLearnedSwipeCategory", prefLearnedSwipeCategory);
    result.put("prefLearnedSwipeExpense", prefLearnedSwipeExpense);
    result.put("prefLearnedSwipeIncome", prefLearnedSwipeIncome);
    result.put("prefLearnedSwipeAccount", prefLearnedSwipeAccount);
    result.put("prefLearnedSwipePayee", prefLearnedSwipePayee);
    result.put("prefLearnedSwipePayer", prefLearnedSwipePayer);
    result.put("prefLearnedSwipeBudget", prefLearnedSwipeBudget);
    result.put("prefLearnedSwipeSchedule", prefLearnedSwipeSchedule);

    result.put("prefTurnOnReminder", prefTurnOnReminder);
    result.put("prefTurnOnNotifications", prefTurnOnNotifications);
    result.put("prefNewReminderScheduler", prefNewReminderScheduler);
    result.put("prefCancelNextReminder", prefCancelNextReminder);
    result.put("prefLastReminderDateTime", prefLastReminderDateTime);
    result.put("prefLastSchedulerRun", prefLastSchedulerRun);

    result.put("prefDrawerActivities", prefDrawerActivities);
    result.put("prefDrawerAccounts", prefDrawerAccounts);
    result.put("prefDrawerHelp", prefDrawerHelp);

    result.put("prefCreatedAccount", prefCreatedAccount);
    result.put("prefNeverSignIn", prefNeverSignIn);
    result.put("prefToken", prefToken);
    result.put("prefSubscriptionActive", prefSubscriptionActive);
    result.put("prefSubscriptionDue", prefSubscriptionDue);

    // The caller owns the returned map; later setter calls on this object do not change it.
    return result;
  }

  /**
   * Returns the current store, which is null after the no-argument constructor until one is
   * assigned.
   */
  public final MyPreferences getMMyPreferences() {
    return this.mMyPreferences;
  }

  /**
   * Replaces the store without reloading; the fields keep the values taken from the previous store
   * until readValuesFromPreferences runs again.
   */
  public final void setMMyPreferences(MyPreferences mMyPreferences) {
    this.mMyPreferences = mMyPreferences;
  }

  /**
   * Returns the value last loaded from getCurrentId or from the map, or null if neither has set
   * it.
   */
  public final String getSelectedMonthlyBudget() {
    return this.selectedMonthlyBudget;
  }

  public final void setSelectedMonthlyBudget(String selectedMonthlyBudget) {
    this.selectedMonthlyBudget = selectedMonthlyBudget;
  }

  /**
   * The method has the same name as the field; Java keeps the two apart, and callers use
   * isFirstTime().
   */
  public final boolean isFirstTime() {
    return this.isFirstTime;
  }

  /**
   * The parameter drops the "is" prefix but assigns the isFirstTime field.
   */
  public final void setFirstTime(boolean firstTime) {
    isFirstTime = firstTime;
  }

  /**
   * Uses the get prefix although the field is boolean, unlike isFirstTime and isStatisticsOpened.
   */
  public final boolean getSettingDone() {
    return this.settingDone;
  }

  /**
   * Like every setter in this class, this changes only the field; the store keeps its old value
   * until saveValuesToPreferences receives a map with this key.
   */
  public final void setSettingDone(boolean settingDone) {
    this.settingDone = settingDone;
  }

  public final String getCurrency() {
    return this.currency;
  }

  public final void setCurrency(String currency) {
    this.currency = currency;
  }

  public final boolean getHasPaidUnlimited() {
    return this.hasPaidUnlimited;
  }

  public final void setHasPaidUnlimited(boolean hasPaidUnlimited) {
    this.hasPaidUnlimited = hasPaidUnlimited;
  }

  public final int getNumberOfUse() {
    return this.numberOfUse;
  }

  /**
   * Accepts any int, including negative values; nothing here checks the range.
   */
  public final void setNumberOfUse(int numberOfUse) {
    this.numberOfUse = numberOfUse;
  }

  public final int getNumberOfExpenses() {
    return this.numberOfExpenses;
  }

  public final void setNumberOfExpenses(int numberOfExpenses) {
    this.numberOfExpenses = numberOfExpenses;
  }

  public final int getNumberOfIncomes() {
    return this.numberOfIncomes;
  }

  public final void setNumberOfIncomes(int numberOfIncomes) {
    this.numberOfIncomes = numberOfIncomes;
  }

  /**
   * Shares its name with the boolean field in the same way as isFirstTime.
   */
  public final boolean isStatisticsOpened() {
    return this.isStatisticsOpened;
  }

  public final void setStatisticsOpened(boolean statisticsOpened) {
    this.isStatisticsOpened = statisticsOpened;
  }

  public final boolean getUserLearnedCreateCategory() {
    return this.userLearnedCreateCategory;
  }

  public final void setUserLearnedCreateCategory(boolean userLearnedCreateCategory) {
    this.userLearnedCreateCategory = userLearnedCreateCategory;
  }

  public final boolean getUserLearnedShare() {
    return this.userLearnedShare;
  }

  public final void setUserLearnedShare(boolean userLearnedShare) {
    this.userLearnedShare = userLearnedShare;
  }

  public final boolean getUserLearnedSwipeDelete() {
    return this.userLearnedSwipeDelete;
  }

  public final void setUserLearnedSwipeDelete(boolean userLearnedSwipeDelete) {
    this.userLearnedSwipeDelete = userLearnedSwipeDelete;
  }

  public final boolean getPrefAskedFeedback() {
    return this.prefAskedFeedback;
  }

  public final void setPrefAskedFeedback(boolean prefAskedFeedback) {
    this.prefAskedFeedback = prefAskedFeedback;
  }

  /**
   * The long is passed through without any unit conversion.
   */
  public final long getPrefAskedFeedbackLater() {
    return this.prefAskedFeedbackLater;
  }

  public final void setPrefAskedFeedbackLater(long prefAskedFeedbackLater) {
    this.prefAskedFeedbackLater = prefAskedFeedbackLater;
  }

  public final boolean getPrefAskedShare() {
    return this.prefAskedShare;
  }

  public final void setPrefAskedShare(boolean prefAskedShare) {
    this.prefAskedShare = prefAskedShare;
  }

  public final long getPrefAskedShareLater() {
    return this.prefAskedShareLater;
  }

  public final void setPrefAskedShareLater(long prefAskedShareLater) {
    this.prefAskedShareLater = prefAskedShareLater;
  }

  public final String getPrefLicence() {
    return this.prefLicence;
  }

  public final void setPrefLicence(String prefLicence) {
    this.prefLicence = prefLicence;
  }

  /**
   * Returns the field loaded from getIsLicence or the prefLicenceChecked map key.
   */
  public final boolean getPrefLicenceChecked() {
    return this.prefLicenceChecked;
  }

  public final void setPrefLicenceChecked(boolean prefLicenceChecked) {
    this.prefLicenceChecked = prefLicenceChecked;
  }

  public final boolean getPrefCampaignBackup() {
    return this.prefCampaignBackup;
  }

  public final void setPrefCampaignBackup(boolean prefCampaignBackup) {
    this.prefCampaignBackup = prefCampaignBackup;
  }

  /**
   * Returns the field as loaded; no formatting or masking is applied.
   */
  public final String getPrefPinCode() {
    return this.prefPinCode;
  }

  public final void setPrefPinCode(String prefPinCode) {
    this.prefPinCode = prefPinCode;
  }

  public final boolean getPrefLoggedIn() {
    return this.prefLoggedIn;
  }

  public final void setPrefLoggedIn(boolean prefLoggedIn) {
    this.prefLoggedIn = prefLoggedIn;
  }

  public final boolean getPrefHelpCategory() {
    return this.prefHelpCategory;
  }

  public final void setPrefHelpCategory(boolean prefHelpCategory) {
    this.prefHelpCategory = prefHelpCategory;
  }

  public final boolean getPrefHelpExpense() {
    return this.prefHelpExpense;
  }

  public final void setPrefHelpExpense(boolean prefHelpExpense) {
    this.prefHelpExpense = prefHelpExpense;
  }

  public final boolean getPrefHelpIncome() {
    return this.prefHelpIncome;
  }

  public final void setPrefHelpIncome(boolean prefHelpIncome) {
    this.prefHelpIncome = prefHelpIncome;
  }

  public final boolean getPrefWidgetShowIncome() {
    return this.prefWidgetShowIncome;
  }

  public final void setPrefWidgetShowIncome(boolean prefWidgetShowIncome) {
    this.prefWidgetShowIncome = prefWidgetShowIncome;
  }

  public final boolean getPrefWidgetShowExpense() {
    return this.prefWidgetShowExpense;
  }

  public final void setPrefWidgetShowExpense(boolean prefWidgetShowExpense) {
    this.prefWidgetShowExpense = prefWidgetShowExpense;
  }

  /**
   * Holds the value the store reports through getCheckLicence.
   */
  public final long getPrefCheckLicenceTime() {
    return this.prefCheckLicenceTime;
  }

  public final void setPrefCheckLicenceTime(long prefCheckLicenceTime) {
    this.prefCheckLicenceTime = prefCheckLicenceTime;
  }

  public final boolean getPrefNotifiedForWidget() {
    return this.prefNotifiedForWidget;
  }

  public final void setPrefNotifiedForWidget(boolean prefNotifiedForWidget) {
    this.prefNotifiedForWidget = prefNotifiedForWidget;
  }

  public final boolean getPrefRemindMissingBudget() {
    return this.prefRemindMissingBudget;
  }

  public final void setPrefRemindMissingBudget(boolean prefRemindMissingBudget) {
    this.prefRemindMissingBudget = prefRemindMissingBudget;
  }

  public final boolean getPrefLearnedSwipeCategory() {
    return this.prefLearnedSwipeCategory;
  }

  public final void setPrefLearnedSwipeCategory(boolean prefLearnedSwipeCategory) {
    this.prefLearnedSwipeCategory = prefLearnedSwipeCategory;
  }

  public final boolean getPrefLearnedSwipeExpense() {
    return this.prefLearnedSwipeExpense;
  }

  public final void setPrefLearnedSwipeExpense(boolean prefLearnedSwipeExpense) {
    this.prefLearnedSwipeExpense = prefLearnedSwipeExpense;
  }

  public final boolean getPrefLearnedSwipeIncome() {
    return this.prefLearnedSwipeIncome;
  }

  public final void setPrefLearnedSwipeIncome(boolean prefLearnedSwipeIncome) {
    this.prefLearnedSwipeIncome = prefLearnedSwipeIncome;
  }

  public final boolean getPrefLearnedSwipeAccount() {
    return this.prefLearnedSwipeAccount;
  }

  public final void setPrefLearnedSwipeAccount(boolean prefLearnedSwipeAccount) {
    this.prefLearnedSwipeAccount = prefLearnedSwipeAccount;
  }

  public final boolean getPrefLearnedSwipePayee() {
    return this.prefLearnedSwipePayee;
  }

  public final void setPrefLearnedSwipePayee(boolean prefLearnedSwipePayee) {
    this.prefLearnedSwipePayee = prefLearnedSwipePayee;
  }

  public final boolean getPrefLearnedSwipePayer() {
    return this.prefLearnedSwipePayer;
  }

  public final void setPrefLearnedSwipePayer(boolean prefLearnedSwipePayer) {
    this.prefLearnedSwipePayer = prefLearnedSwipePayer;
  }

  public final boolean getPrefLearnedSwipeBudget() {
    return this.prefLearnedSwipeBudget;
  }

  public final void setPrefLearnedSwipeBudget(boolean prefLearnedSwipeBudget) {
    this.prefLearnedSwipeBudget = prefLearnedSwipeBudget;
  }

  public final boolean getPrefLearnedSwipeSchedule() {
    return this.prefLearnedSwipeSchedule;
  }

  public final void setPrefLearnedSwipeSchedule(boolean prefLearnedSwipeSchedule) {
    this.prefLearnedSwipeSchedule = prefLearnedSwipeSchedule;
  }

  public final boolean getPrefTurnOnReminder() {
    return this.prefTurnOnReminder;
  }

  public final void setPrefTurnOnReminder(boolean prefTurnOnReminder) {
    this.prefTurnOnReminder = prefTurnOnReminder;
  }

  public final boolean getPrefTurnOnNotifications() {
    return this.prefTurnOnNotifications;
  }

  public final void setPrefTurnOnNotifications(boolean prefTurnOnNotifications) {
    this.prefTurnOnNotifications = prefTurnOnNotifications;
  }

  public final boolean getPrefNewReminderScheduler() {
    return this.prefNewReminderScheduler;
  }

  public final void setPrefNewReminderScheduler(boolean prefNewReminderScheduler) {
    this.prefNewReminderScheduler = prefNewReminderScheduler;
  }

  public final boolean getPrefCancelNextReminder() {
    return this.prefCancelNextReminder;
  }

  public final void setPrefCancelNextReminder(boolean prefCancelNextReminder) {
    this.prefCancelNextReminder = prefCancelNextReminder;
  }

  /**
   * Returns the long as loaded from getLastReminder or the map, with no conversion.
   */
  public final long getPrefLastReminderDateTime() {
    return this.prefLastReminderDateTime;
  }

  public final void setPrefLastReminderDateTime(long prefLastReminderDateTime) {
    this.prefLastReminderDateTime = prefLastReminderDateTime;
  }

  public final long getPrefLastSchedulerRun() {
    return this.prefLastSchedulerRun;
  }

  public final void setPrefLastSchedulerRun(long prefLastSchedulerRun) {
    this.prefLastSchedulerRun = prefLastSchedulerRun;
  }

  public final boolean getPrefDrawerActivities() {
    return this.prefDrawerActivities;
  }

  public final void setPrefDrawerActivities(boolean prefDrawerActivities) {
    this.prefDrawerActivities = prefDrawerActivities;
  }

  public final boolean getPrefDrawerAccounts() {
    return this.prefDrawerAccounts;
  }

  public final void setPrefDrawerAccounts(boolean prefDrawerAccounts) {
    this.prefDrawerAccounts = prefDrawerAccounts;
  }

  public final boolean getPrefDrawerHelp() {
    return this.prefDrawerHelp;
  }

  public final void setPrefDrawerHelp(boolean prefDrawerHelp) {
    this.prefDrawerHelp = prefDrawerHelp;
  }

  public final boolean getPrefNotifiedForTour() {
    return this.prefNotifiedForTour;
  }

  public final void setPrefNotifiedForTour(boolean prefNotifiedForTour) {
    this.prefNotifiedForTour = prefNotifiedForTour;
  }

  public final String getPrefEncoding() {
    return this.prefEncoding;
  }

  public final void setPrefEncoding(String prefEncoding) {
    this.prefEncoding = prefEncoding;
  }

  public final boolean getPrefCreatedAccount() {
    return this.prefCreatedAccount;
  }

  public final void setPrefCreatedAccount(boolean prefCreatedAccount) {
    this.prefCreatedAccount = prefCreatedAccount;
  }

  /**
   * Returns 0L until loaded, the Java default for the long field.
   */
  public final long getPrefSubscriptionDue() {
    return this.prefSubscriptionDue;
  }

  public final void setPrefSubscriptionDue(long prefSubscriptionDue) {
    this.prefSubscriptionDue = prefSubscriptionDue;
  }

  public final boolean getPrefNeverSignIn() {
    return this.prefNeverSignIn;
  }

  public final void setPrefNeverSignIn(boolean prefNeverSignIn) {
    this.prefNeverSignIn = prefNeverSignIn;
  }

  /**
   * Reflects the stored flag only as of the last load; it is not refreshed on its own.
   */
  public final boolean getPrefSubscriptionActive() {
    return this.prefSubscriptionActive;
  }

  public final void setPrefSubscriptionActive(boolean prefSubscriptionActive) {
    this.prefSubscriptionActive = prefSubscriptionActive;
  }

  /**
   * Returns null until the token is loaded from the store or the map.
   */
  public final String getPrefToken() {
    return this.prefToken;
  }

  public final void setPrefToken(String prefToken) {
    this.prefToken = prefToken;
  }

  /**
   * Same effect as setMMyPreferences and init(MyPreferences): it swaps the store reference and
   * loads nothing.
   */
  public final void setPreferences(MyPreferences preferences) {
    this.mMyPreferences = preferences;
  }
}
