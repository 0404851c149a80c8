/*
 * Checks the help center against help content served on this machine by HelpContentServer. It
 * covers the section list, the fallback to stored sections when the server is down, opening a
 * topic's details, and search. A server starts before each test and is closed after it. The
 * database and preferences singletons are also cleared by reflection, so every test starts from an
 * empty store. Content arrives asynchronously, so each check goes through the local waitFor, which
 * idles the main looper and sleeps until the condition holds.
 */
package com.pelrivel.helpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivel.helpcenter.database.AppDatabase;
import com.pelrivel.helpcenter.database.PreferencesHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpserver.HelpContentServer;

/** The help content comes from help_content_url, served on this machine by the help server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {
    /**
     * Started for each test and closed in tearDown; one test also closes it early to take the
     * server down.
     */
    private HelpContentServer server;

    @Before
    public void serveHelpContent() throws Exception {
        server = HelpContentServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // The database and preferences are process-wide singletons; each test gets a fresh app.
        Field db = AppDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        // The open database is closed before its instance is dropped, so its connection does not
        // stay open into the next test.
        if (db.get(null) != null) ((AppDatabase) db.get(null)).close();
        db.set(null, null);
        // The cached preferences reference is nulled the same way.
        Field prefs = PreferencesHelper.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void opensWithTheFetchedSections() {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        RecyclerView sections = activity.findViewById(IdRes.sections_list);

        // Two sections are expected from the served content; waiting on the child count covers
        // both the fetch and the layout.
        waitFor(() -> sections.getChildCount() == 2);
        assertEquals("Getting started", text(sections.getChildAt(0), IdRes.sectionTitle));
        assertEquals("Your data", text(sections.getChildAt(1), IdRes.sectionTitle));
        assertEquals("Help center", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void withTheServerDownTheStoredSectionsShow() {
        // The first activity fetches and stores the sections, and the second then runs with the
        // server closed.
        RecyclerView fetched = Robolectric.buildActivity(HelpCenterActivity.class).setup().get()
                .findViewById(IdRes.sections_list);
        waitFor(() -> fetched.getChildCount() == 2);
        server.close();
        // Resetting lastdataupdated to 0 makes the second visit try a refresh, so after that
        // refresh fails the sections shown must come from the database.
        PreferencesHelper.putLong("lastdataupdated", 0);

        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        RecyclerView sections = activity.findViewById(IdRes.sections_list);
        waitFor(() -> sections.getChildCount() == 2);
        assertEquals("Your data", text(sections.getChildAt(1), IdRes.sectionTitle));
        // The failed refresh records no time, so the next visit tries again.
        assertEquals(0, PreferencesHelper.getLong("lastdataupdated", 0));
    }

    @Test
    public void topicOpensItsDetails() {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        RecyclerView sections = activity.findViewById(IdRes.sections_list);
        waitFor(() -> sections.getChildCount() == 2);

        // Clicking a section expands it to show its topics in a nested list.
        sections.getChildAt(0).performClick();
        RecyclerView topics = sections.getChildAt(0).findViewById(IdRes.sectionChildren);
        waitFor(() -> topics.getChildCount() == 2);
        assertEquals(View.VISIBLE, topics.getVisibility());
        topics.getChildAt(0).performClick();

        // Robolectric records the started intent instead of starting the activity, so the intent
        // is taken from the shadow and used to build DetailsActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        RecyclerView content = details.findViewById(IdRes.recyclerView);
        waitFor(() -> content.getChildCount() == 3);
        assertEquals("Getting started", details.getSupportActionBar().getTitle());
        assertEquals("Create a budget", text(details.getWindow().getDecorView(), IdRes.subtitleText));
        // The served text keeps its trailing spaces, and the assertions match them exactly.
        assertEquals("Your first budget ", text(content.getChildAt(0), IdRes.titleText));
        assertEquals("Open the menu and choose the budgets page. ", text(content.getChildAt(1), IdRes.flatText));
        // The third content item is a numbered list with its own nested RecyclerView of three
        // steps.
        RecyclerView steps = content.getChildAt(2).findViewById(IdRes.numberList);
        waitFor(() -> steps.getChildCount() == 3);
        assertEquals("3", text(steps.getChildAt(2), IdRes.itemNumber));
        assertEquals("Save it", text(steps.getChildAt(2), IdRes.itemText));
    }

    @Test
    public void searchFindsATopic() {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        RecyclerView sections = activity.findViewById(IdRes.sections_list);
        waitFor(() -> sections.getChildCount() == 2);

        MenuItem search = ((Toolbar) activity.findViewById(IdRes.toolbar)).getMenu().findItem(IdRes.actionSearch);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // The results list may not exist right after the action expands, so it is looked up only
        // after this wait.
        waitFor(() -> activity.findViewById(IdRes.search_results) != null);
        RecyclerView results = activity.findViewById(IdRes.search_results);

        // Each round clears the query and sets it again, so the search reruns until the content
        // has loaded and exactly one result appears.
        waitFor(() -> {
            searchView.setQuery("", false);
            searchView.setQuery("backup", false);
            return results.getChildCount() == 1;
        });
        assertEquals("Backup data", text(results.getChildAt(0), IdRes.itemText));
        assertEquals(View.GONE, activity.findViewById(IdRes.no_results).getVisibility());
        assertEquals(View.GONE, activity.findViewById(IdRes.search_hint).getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Allows up to 100 rounds of 50 ms of looper time plus a 50 ms real sleep, about five seconds
     * of sleep in all, then asserts the condition, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
