// Stand-in for flutter.FlutterHostActivity, the Flutter host activity that
// com.example.isavemoneygo.MainActivity (another version of the app) extends. Flutter is a host
// program and is not rebuilt here: this is a plain activity with no members of its own.
package flutter;

import android.app.Activity;

public class FlutterHostActivity extends Activity {
}
