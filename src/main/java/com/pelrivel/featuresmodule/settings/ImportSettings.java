/*
 * Reads and writes the CSV import preferences (charset, date format, currency format and separator
 * index) in the private "ismfeatures" SharedPreferences file. A getter falls back to a default
 * when its key is unset. Each setter commits the change synchronously and then calls
 * BackupManager.dataChanged, so the platform backup service schedules a backup of the app's data.
 */
package com.pelrivel.featuresmodule.settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrivel.featuresmodule.ResourceIds;

public class ImportSettings {
    BackupManager backupManager;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences backupPrefs;
    SharedPreferences.Editor backupPrefsEditor;
    int mode = Context.MODE_PRIVATE;

    public ImportSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ismfeatures", this.mode);
        prefsEditor = prefs.edit();
        // Opens the same "ismfeatures" file as prefs, so both handles see and write the same
        // values.
        backupPrefs = context.getSharedPreferences("ismfeatures", this.mode);
        backupPrefsEditor = backupPrefs.edit();
        backupManager = new BackupManager(context);
    }

    public String getCharset(){
        // The defaults for charset and date format come from string resources, so they can vary
        // with the device's resource configuration.
        return prefs.getString("pref_import_charset", context.getString(ResourceIds.defaultImportCharset));
    }

    public String getDateFormat(){
        return prefs.getString("pref_import_date_format", context.getString(ResourceIds.defaultImportDateFormat));
    }

    public String getCurrencyFormat(){
        // This pattern is what CsvParseTask hands to CsvParseUtils.normalizeAmount when no format
        // was saved.
        return prefs.getString("pref_import_currency_format", "0,000.00");
    }

    public int getSeparatorIndex(){
        return prefs.getInt("pref_import_separator_index", 1);
    }

    public void setCharset(String charset){
        prefsEditor.putString("pref_import_charset", charset);
        // commit writes to disk on the calling thread before the backup request, so the stored
        // value is already current when dataChanged runs.
        prefsEditor.commit();
        this.backupManager.dataChanged();
    }

    public void setDateFormat(String datePattern){
        prefsEditor.putString("pref_import_date_format", datePattern);
        prefsEditor.commit();
        this.backupManager.dataChanged();
    }

    public void setCurrencyFormat(String currencyFormat){
        prefsEditor.putString("pref_import_currency_format", currencyFormat);
        prefsEditor.commit();
        this.backupManager.dataChanged();
    }

    public void setSeparatorIndex(int index){
        prefsEditor.putInt("pref_import_separator_index", index);
        prefsEditor.commit();
        this.backupManager.dataChanged();
    }
}
