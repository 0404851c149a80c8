/*
 * Exercises the labels page and its "labelForm" dialog under Robolectric, with a fresh random user
 * each time. The list is checked through the rows it shows, and the store is checked through
 * FbLabel reads for that user. A label is added through the add button, renamed by tapping its
 * row, and deleted by swiping the row and tapping its delete view. A second test shows that a
 * blank name keeps the dialog open with an error and stores nothing.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbLabel;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Label;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.UUID;

/** Adding, renaming and deleting labels on the labels page and its form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class LabelsTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String user;
    private LabelsFragment page;
    private PageHost host;
    private RecyclerView list;

    @Before
    public void openTheLabelsPage() {
        // The same identifier is kept in a field, because storedLabels() reads the labels back for
        // exactly this user.
        user = UUID.randomUUID().toString();
        new MyPreferences(RuntimeEnvironment.getApplication()).setUserIdentifier(user);
        page = LabelsFragment.newInstance();
        host = PageHost.show(page);
        list = page.requireView().findViewById(R.id.list_label);
    }

    /**
     * Returns whatever the onRead callback delivered once idle() has run; if the read fails, the
     * list stays empty.
     */
    private ArrayList<Label> storedLabels() {
        ArrayList<Label> found = new ArrayList<>();
        new FbLabel(db).getList(user, new OnListOfEntryRead<Label>() {
            @Override public void onRead(ArrayList<Label> labels) { found.addAll(labels); }
            @Override public void onError(ISAError error) { }
        });
        idle();
        return found;
    }

    /**
     * Looks the dialog up by its tag every time, because each add or tap creates a new form; if no
     * form is open, the cast fragment is null and this throws.
     */
    private Dialog form() {
        DialogFragment form = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("labelForm");
        return form.getDialog();
    }

    private void typeAndSave(String title) {
        ((EditText) form().findViewById(R.id.title)).setText(title);
        form().findViewById(R.id.save).performClick();
        idle();
    }

    /**
     * Works on laid-out child views, so position 0 is the first row on screen, not necessarily the
     * first adapter item.
     */
    private String rowText(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void labelsAreAddedRenamedAndDeleted() {
        page.requireView().findViewById(R.id.add_item_button).performClick();
        idle();
        typeAndSave("Holidays");
        ArrayList<Label> stored = storedLabels();
        assertEquals(1, stored.size());
        assertEquals("Holidays", stored.get(0).title);
        // A newly saved label is stored with active set to 1.
        assertEquals(1, stored.get(0).active);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Holidays", rowText(0));

        // a tap on the row opens the form with the label
        PageHost.tap(list, list.getChildAt(0).findViewById(R.id.name));
        assertEquals("Holidays", ((EditText) form().findViewById(R.id.title)).getText().toString());
        // Renaming keeps a single stored label with the new title, and the row on screen shows
        // that title too.
        typeAndSave("Summer holidays");
        stored = storedLabels();
        assertEquals(1, stored.size());
        assertEquals("Summer holidays", stored.get(0).title);
        assertEquals("Summer holidays", rowText(0));

        View row = PageHost.swipeRow(list, 0);
        PageHost.tap(list, row.findViewById(R.id.txt_delete));
        assertTrue(storedLabels().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        // Once the last label is gone, the page shows its empty-list view.
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.empty_recyclerView).getVisibility());
    }

    @Test
    public void aLabelNeedsAName() {
        page.requireView().findViewById(R.id.add_item_button).performClick();
        idle();
        // A title made only of spaces counts as no name: the field gets an error, the dialog stays
        // showing and nothing is written.
        typeAndSave("  ");
        assertNotNull(((EditText) form().findViewById(R.id.title)).getError());
        assertTrue(form().isShowing());
        assertTrue(storedLabels().isEmpty());
    }
}
