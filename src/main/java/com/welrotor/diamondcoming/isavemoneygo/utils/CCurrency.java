/*
 * Turns a setting such as "fr_FR" into Locale("fr", "FR"), logs it and returns it. A value without
 * an underscore, such as "en", gets an empty country.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.util.Log;

import java.util.Locale;

public class CCurrency {

    public static Locale getCurrencyCode(String currency) {

        String[] sArray = currency.split("_");
        String country = "";
        if(sArray.length>1){
            country = sArray[1];
        }
        Locale loc = new Locale(sArray[0], country);
        Log.v("testCurrency",loc.toString());
        return loc;
    }


}
