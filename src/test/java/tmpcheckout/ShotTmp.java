package tmpcheckout;

import android.graphics.Bitmap;
import android.view.View;
import com.pelrivel.checkoutmodule.UnlockFeaturesActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmp {
    void shot(UnlockFeaturesActivity a, String name) throws Exception {
        for (int i = 0; i < 40; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(25); }
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        UnlockFeaturesActivity a = Robolectric.buildActivity(UnlockFeaturesActivity.class).setup().get();
        shot(a, "co_plans");
        a.onProgress(2);
        shot(a, "co_upgrade");
        a.onProgress(1);
        shot(a, "co_premium");
    }
}
