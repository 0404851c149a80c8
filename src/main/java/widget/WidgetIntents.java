package widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the broadcasts a home-screen widget's buttons send; the uri in the intent's data tells
 * the buttons apart.
 */
public final class WidgetIntents {
    public static final String ACTION_BACKGROUND = "widget.action.BACKGROUND";

    public static PendingIntent broadcastIntent(Context context, Uri uri) {
        Intent intent = new Intent(ACTION_BACKGROUND);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        // Every button uses request code 0, so the data uri is what keeps their PendingIntents
        // apart. FLAG_IMMUTABLE is required from Android 12 on.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
