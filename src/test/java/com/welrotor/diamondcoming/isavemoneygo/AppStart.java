package com.welrotor.diamondcoming.isavemoneygo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.welrotor.diamondcoming.isavemoneygo.budget.BudgetsTestSupport;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewBudgetActivity;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import helpserver.HelpContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a launcher would (README: "Start the app"): the real Application, then the
 * manifest's launcher activity and every activity it starts in turn. Prints the texts each screen
 * shows and writes a screenshot of each to target/screens/. Not a test: run it by name.
 * Optional state, set through the app's own classes before the launcher starts:
 * -Dapp.onboarded=true skips the onboarding pages; -Dapp.user=email:password also signs that
 * user up on the app's sign-up screen, so the launcher opens the main screen; with it,
 * -Dapp.budget=name creates that budget on the app's new-budget screen (a Salary income of 2500,
 * Housing and Groceries categories of 800 and 300), so the main screen shows it. The help server
 * stand-in serves the help center's content and the force-update answer meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first, so both the sign-up in presetState and the launched screens can reach it.
        HelpContentServer help = HelpContentServer.start(RuntimeEnvironment.getApplication());
        presetState();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If the manifest query finds no launcher activity, the splash activity name is used
        // instead.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Intent next = main.setClassName(RuntimeEnvironment.getApplication(),
                launchers.isEmpty() ? "com.welrotor.diamondcoming.isavemoneygo.SplashActivity" : launchers.get(0).activityInfo.name);
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        // Follows started intents one screen at a time. It stops when a screen starts nothing, or
        // after 10 screens, so a loop between screens cannot run forever.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // 20 rounds of 1 s advance 20 s of looper time for posted work and timers, without
            // real waiting.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
            System.out.println("== screen " + screen + ": " + type.getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // At least 1×1, since createBitmap throws on a zero width or height, which a root
                // without layout would have.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + png.getPath());
            // Only the first activity each screen started is followed.
            next = shadowOf(activity).getNextStartedActivity();
        }
        help.close();
    }

    private static void presetState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String user = System.getProperty("app.user");
        // Giving a user also marks onboarding done, so the launcher can reach the main screen.
        if (Boolean.getBoolean("app.onboarded") || user != null) new MyPreferences(app).setOnboarded(true);
        if (user == null) return;
        String[] account = user.split(":", 2);
        Intent signUp = new Intent().setClassName(app, "com.welrotor.diamondcoming.isavemoneygo.login.LoginSignupActivity")
                .putExtra("GOTO_PAGE", "SIGNUP");
        Activity screen = Robolectric.buildActivity(Class.forName(signUp.getComponent().getClassName())
                .asSubclass(Activity.class), signUp).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.textEmail)).setText(account[0]);
        ((TextView) screen.findViewById(R.id.textPassword)).setText(account.length > 1 ? account[1] : "");
        screen.findViewById(R.id.buttonSignUp).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the sign-up screen's own next screen: the launcher's route is followed instead
        }
        // Reports whether sign-up produced a current user; the run goes on either way.
        System.out.println("== signed up " + account[0] + ": " + (FirebaseAuth.getInstance().getCurrentUser() != null));
        // A budget is only created for a signed-up user, since the method returned earlier without
        // one.
        if (System.getProperty("app.budget") != null) newBudget(System.getProperty("app.budget"));
    }

    /** The user fills in the new-budget screen from its template rows. */
    private static void newBudget(String name) {
        NewBudgetActivity screen = Robolectric.buildActivity(NewBudgetActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.budgetName)).setText(name);
        screen.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        RecyclerView list = screen.findViewById(R.id.listBudgetItem);
        // Salary uses the income form and the others use the category form, which has its own tag
        // and view ids.
        String[][] rows = {{"Salary", "2500"}, {"Housing", "800"}, {"Groceries", "300"}};
        for (String[] row : rows) {
            boolean income = row[0].equals("Salary");
            // Each template row is found by its title; its add button opens the form.
            PageHost.tap(list, BudgetsTestSupport.inRow(list, row[0], R.id.btn_add));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog form = ((DialogFragment) screen.getSupportFragmentManager()
                    .findFragmentByTag(income ? "CreateBudgetIncomeFrom" : "CreateBudgetCategoryFrom")).getDialog();
            ((TextView) form.findViewById(income ? R.id.amount : R.id.amountCategory)).setText(row[1]);
            form.findViewById(income ? R.id.btn_save : R.id.btn_saveCategory).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Prints whether the screen finished after done, i.e. whether the budget was saved.
        System.out.println("== budget " + name + " created: " + screen.isFinishing());
    }

    /**
     * Skips views that are hidden or have no on-screen area, together with their whole subtree. A
     * text view prints its hint only when its text is empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("   " + view.getClass().getSimpleName() + " (hint): " + ((TextView) view).getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
