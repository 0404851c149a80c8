/*
 * Reads the night-mode flag from MyPreferences and sets AppCompatDelegate's default night mode to
 * yes or no. Both branches force an explicit mode, so the system setting is never followed.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeUtil {

    public static void setUpTheme(MyPreferences pref){
        if(pref.isNightMode()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

}
