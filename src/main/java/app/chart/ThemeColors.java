/*
 * Picks chart background and text colours from the night-mode preference, and below API 29 always
 * returns the colours used when night mode is off, whatever the setting.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public final class ThemeColors {
    public static final ThemeColorsCompanion instance = new ThemeColorsCompanion();

    public static final class ThemeColorsCompanion {
        private ThemeColorsCompanion() {
        }

        public int getBackgroundColor(Context context) {
            // The night mode preference only applies from API 29 on
            if (Build.VERSION.SDK_INT < 29)
                return Color.parseColor("#FFFFFF");

            // Each call builds a new AppPreferences, and a missing key counts as night mode off.
            boolean isDarkMode = new AppPreferences(context).getBoolean("pref_turn_on_night_mode", false);
            return isDarkMode ? Color.parseColor("#232425") : Color.parseColor("#FFFFFF");
        }

        public int getTextColor(Context context) {
            // The night mode preference only applies from API 29 on
            if (Build.VERSION.SDK_INT < 29)
                return Color.parseColor("#252525");

            boolean isDarkMode = new AppPreferences(context).getBoolean("pref_turn_on_night_mode", false);
            return isDarkMode ? Color.parseColor("#adadad") : Color.parseColor("#252525");
        }
    }
}
