/*
 * Wraps the app's private shared preferences file so callers can read boolean flags by key,
 * getting the given default when the key is absent.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
    private final String prefsName;
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        String name = "iSaveMoney";
        this.prefsName = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return preferences.getBoolean(name, defaultValue);
    }
}
