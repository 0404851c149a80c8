/*
 * Holds a user profile, with a map form for database writes and a masked debug log line. Private
 * fields are reached through getter and setter pairs, so a bean-style mapper can read and fill
 * them, while toMap lists the keys explicitly. Both constructors start with the boolean flags
 * false, an empty notification token list and language "en".
 */
package com.welrotor.diamondcoming.isavemoneygo.models;

import android.util.Log;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class User {
   public String gid;
   public String email;
   private String pin_code;
   public String first_name;
   public String last_name;
   private String country;
   private String phone;
   private String nick_name;
   private String previous_budget;
   public String provider;
   /**
    * The boxed flags accept null through their setters, and a null would throw when a caller
    * unboxes it to boolean.
    */
   private Boolean isAdmin;
   private Boolean needmigration;
   private Boolean legacyDataSynced;
   private Long lastLoggedIn;
   private Long lastOpenedTheApp;
   private Boolean isAnonymousUser;
   /**
    * getNotificationTokens returns this list and setNotificationTokens stores the caller's list by
    * reference, so outside changes show up in the user and in toMap.
    */
   private ArrayList<String> notificationTokens;
   private String lang;
   private Long createdDate;
   private String timeZone;
   /**
    * A plain int, so it is 0 until set and always has a value in toMap.
    */
   private int reminderActive;


   /**
    * createdDate is set in seconds (millis / 1000), not milliseconds; timeZone and provider stay
    * null.
    */
   public User() {
      this.isAdmin = false;
      this.needmigration = false;
      this.legacyDataSynced = false;
      this.isAnonymousUser = false;
      this.notificationTokens = new ArrayList<>();
      this.lang = "en";
      Calendar calendar = Calendar.getInstance();
      this.createdDate = calendar.getTimeInMillis() / 1000;
   }

   /**
    * Starts from the same flag, token list and language defaults as the no-argument constructor,
    * copies the given profile fields, and replaces the needmigration default with the argument.
    */
   public User(String gid, String email, String pin_code, String first_name, String last_name, String country, String phone, String nick_name, String provider,String previous_budget, Long lastLoggedIn, Long lastOpenedTheApp,boolean needmigration ) {
      this.isAdmin = false;
      this.needmigration = false;
      this.legacyDataSynced = false;
      this.isAnonymousUser = false;
      this.notificationTokens = new ArrayList<>();
      this.lang = "en";
      this.gid = gid;
      this.email = email;
      this.pin_code = pin_code;
      this.first_name = first_name;
      this.last_name = last_name;
      this.country = country;
      this.phone = phone;
      this.nick_name = nick_name;
      this.previous_budget = previous_budget;
      this.needmigration = needmigration;
      this.lastLoggedIn = lastLoggedIn;
      this.lastOpenedTheApp = lastOpenedTheApp;
      this.createdDate = this.createdDate;
   }

   public final String getCountry() {
      return this.country;
   }

   public final Long getCreatedDate() {
      return this.createdDate;
   }

   public final String getLang() {
      return this.lang;
   }

   public final Long getLastLoggedIn() {
      return this.lastLoggedIn;
   }

   public final Long getLastOpenedTheApp() {
      return this.lastOpenedTheApp;
   }

   public final Boolean getLegacyDataSynced() {
      return this.legacyDataSynced;
   }

   public final Boolean getNeedmigration() {
      return this.needmigration;
   }

   public final String getNick_name() {
      return this.nick_name;
   }

   public final ArrayList<String> getNotificationTokens() {
      return this.notificationTokens;
   }

   public final String getPhone() {
      return this.phone;
   }

   public final String getPin_code() {
      return this.pin_code;
   }

   public final String getPrevious_budget() {
      return this.previous_budget;
   }

   public final int getReminderActive() {
      return this.reminderActive;
   }

   public final String getTimeZone() {
      return this.timeZone;
   }

   /**
    * Returns the boxed value; both constructors set it to false, so it is null only after
    * setAdmin(null).
    */
   public final Boolean isAdmin() {
      return this.isAdmin;
   }

   public final Boolean isAnonymousUser() {
      return this.isAnonymousUser;
   }

   public final void setAdmin(Boolean isAdmin) {
      this.isAdmin = isAdmin;
   }

   public final void setAnonymousUser(Boolean isAnonymousUser) {
      this.isAnonymousUser = isAnonymousUser;
   }

   public final void setCountry(String country) {
      this.country = country;
   }

   public final void setCreatedDate(Long createdDate) {
      this.createdDate = createdDate;
   }

   public final void setLang(String lang) {
      this.lang = lang;
   }

   public final void setLastLoggedIn(Long lastLoggedIn) {
      this.lastLoggedIn = lastLoggedIn;
   }

   public final void setLastOpenedTheApp(Long lastOpenedTheApp) {
      this.lastOpenedTheApp = lastOpenedTheApp;
   }

   public final void setLegacyDataSynced(Boolean legacyDataSynced) {
      this.legacyDataSynced = legacyDataSynced;
   }

   public final void setNeedmigration(Boolean needmigration) {
      this.needmigration = needmigration;
   }

   public final void setNick_name(String nick_name) {
      this.nick_name = nick_name;
   }

   public final void setNotificationTokens(ArrayList<String> notificationTokens) {
      this.notificationTokens = notificationTokens;
   }

   public final void setPhone(String phone) {
      this.phone = phone;
   }

   public final void setPin_code(String pin_code) {
      this.pin_code = pin_code;
   }

   public final void setPrevious_budget(String previous_budget) {
      this.previous_budget = previous_budget;
   }

   public final void setReminderActive(int reminderActive) {
      this.reminderActive = reminderActive;
   }

   public final void setTimeZone(String timeZone) {
      this.timeZone = timeZone;
   }

   /**
    * Builds a row keyed by field names; isAdmin is not included, and notificationTokens goes in as
    * the live list, not a copy.
    */
   @Exclude
   public final Map<String,Object> toMap() {
      HashMap row = new HashMap();
      row.put("gid", this.gid);
      row.put("email", this.email);
      row.put("pin_code", this.pin_code);
      row.put("first_name", this.first_name);
      row.put("last_name", this.last_name);
      row.put("country", this.country);
      row.put("phone", this.phone);
      row.put("nick_name", this.nick_name);
      row.put("previous_budget", this.previous_budget);
      row.put("provider", this.provider);
      row.put("needmigration", this.needmigration);
      row.put("legacyDataSynced", this.legacyDataSynced);
      row.put("lastOpenedTheApp", this.lastOpenedTheApp);
      row.put("lastLoggedIn", this.lastLoggedIn);
      row.put("isAnonymousUser", this.isAnonymousUser);
      row.put("notificationTokens", this.notificationTokens);
      row.put("lang", this.lang);
      row.put("createdDate", this.createdDate);
      row.put("timeZone", this.timeZone);
      row.put("reminderActive", this.reminderActive);
      return row;
   }

   /**
    * Logs a summary at verbose level rather than returning it. email, pin_code and phone print as
    * *** when set and as null when absent, and only part of the fields appear.
    */
   @Exclude
   public final void toStringValue() {
      String tag = "PrintObjectAttributes";
      String printObj = "User( gid: " + this.gid + " / ";
      printObj = printObj + "email: " + (this.email == null ? null : "***") + " / ";
      printObj = printObj + "pin_code: " + (this.pin_code == null ? null : "***") + " / ";
      printObj = printObj + "first_name: " + this.first_name + " / ";
      printObj = printObj + "last_name: " + this.last_name + " / ";
      printObj = printObj + "country: " + this.country + " / ";
      printObj = printObj + "phone: " + (this.phone == null ? null : "***") + " / ";
      printObj = printObj + "nick_name: " + this.nick_name + " / ";
      printObj = printObj + "needmigration: " + this.needmigration + " / ";
      printObj = printObj + "legacyDataSynced: " + this.legacyDataSynced + " / ";
      printObj = printObj + "provider: " + this.provider + ")";
      printObj = printObj + "lastLoggedIn: " + this.lastLoggedIn + ")";
      printObj = printObj + "lastLoggedIn: " + this.lastLoggedIn + ")";
      printObj = printObj + "isAnonymousUser: " + this.isAnonymousUser + ")";
      Log.v(tag, printObj);
   }
}
