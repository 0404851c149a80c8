/*
 * Provides a verbose log helper and a drawable lookup that picks the Resources.getDrawable
 * overload by platform API level.
 */
package app.format;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

public class ResourceUtils {

    /**
     * Unlike AppConfig.logVerboseIfPresent, this passes the message straight to Log.v without
     * checking for null.
     */
    public static void logVerbose(String logTag, String logMessage) {
        Log.v(logTag, logMessage);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Utils for Ressource interaction
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static Drawable getDrawableCompat(int id, Resources resources){
        // the theme-aware getDrawable is used from API 23 on
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getDrawable(id, null) : resources.getDrawable(id);
    }
}
