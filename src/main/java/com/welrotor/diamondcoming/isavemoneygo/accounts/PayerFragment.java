/*
 * Shows the signed-in user's payers in a swipeable list backed by Firestore through FbPayer.
 * onCreateView inflates the layout and looks up the views, and onViewCreated builds the adapter
 * and the swipe handling. Each onResume calls listenPayer, which loads the user's payers and adds
 * each one to the adapter. Swiping removes a row, writes soft-delete value 2 and shows an undo
 * snackbar, while restoreItem writes value 1 and reinserts the row at its old index. The empty
 * view is refreshed by listenPayer, once before the read and once after all entries, not by the
 * add and remove helpers.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.analytics.AnalyticsEvents;
import app.ui.helpers.ColorHelper;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payers.PayerDetailsActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayer;
import com.welrotor.diamondcoming.isavemoneygo.domaines.PayerObject;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.PayerAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Payer;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.Unit;

import java.util.ArrayList;

// A fragment representing a list of Items.
public class PayerFragment extends BaseFragment {

    private String screenId = "ism039";
    /**
     * Label sent to analytics in onStart and onStop and returned by getTagText.
     */
    private String tagText = "Payer";
    private View rootView;
    private RecyclerView recyclerView;
    private PayerAdapter adapter;
    private RelativeLayout emptyView;
    private ImageButton addButton;
    private MyPreferences preferences;
    FirebaseFirestore firestore;
    FbPayer payerDb;
    ArrayList<ValueEventListener> listeners = new ArrayList<>();
    ArrayList<?> results = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PayerFragment() {
    }

    /**
     * Builds a fragment with no arguments Bundle.
     */
    public static PayerFragment newInstance() {
        PayerFragment fragment = new PayerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        preferences = new MyPreferences(getContext());
        // Inflates without attaching to container, because the fragment manager adds the returned
        // root view itself.
        rootView = inflater.inflate(R.layout.fragment_payer, container, false);
        recyclerView = rootView.findViewById(R.id.list_payers);
        emptyView = rootView.findViewById(R.id.empty_recyclerView);
        addButton = rootView.findViewById(R.id.add_item_button);

        // Kept so that moveToTrash and listenPayer can build FbPayer helpers from it.
        firestore = FirebaseFirestore.getInstance();

        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set the adapter
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        hostActivityInterface.setTitleForFragment(getStr(R.string.payers_title),
                false);
        // Passes an empty array, so the host shows no option buttons for this screen.
        hostActivityInterface.setOptionButtons(new int[]{});

        // init list of items
        ArrayList<PayerObject> listItems = new ArrayList<>();

        // set the adapter
        setupRecyclerView(recyclerView, listItems);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the host to open destination 25 with an empty Bundle. The host activity
                // decides what that number opens.
                hostActivityInterface.gotoFragment(25, new Bundle());
            }
        });
    }

    /**
     * Connects the adapter to a SwipeToDismissTouchListener for swipes and a
     * SwipeableItemClickListener for taps. The taps are routed by the tapped view's id, and both
     * share one listener object so delete and undo act on the pending swipe.
     */
    private void setupRecyclerView(RecyclerView recyclerView, ArrayList<PayerObject> listItems) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // add list to adapter
        adapter = new PayerAdapter(listItems, getContext());
        // Unlike the payee list, this adapter is given no Firestore instance.
        recyclerView.setAdapter(adapter);

        final SwipeToDismissTouchListener<RecyclerViewAdapter> listener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Any row can be swiped; no position is excluded.
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                                // The swiped position becomes both the row that is removed and the
                                // index kept for undo.
                                moveToTrash(position, recyclerView);
                            }
                        });
        recyclerView.setOnTouchListener(listener);
        // Registers the scroll listener from the same swipe listener object.
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) listener.makeScrollListener());

        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Delete commits the pending swipe and stores the payer learned-swipe
                        // flag.
                        if (view.getId() == R.id.txt_delete) {
                            preferences.setLearnedWipePayer(true);
                            listener.processPendingDismisses();
                        } else if (view.getId() == R.id.dismiss_wipe_delete ||
                                view.getId() == R.id.learned_wipe_delete ||
                                view.getId() == R.id.learn_wipe_delete) {
                            // taps on the swipe tutorial views are ignored here
                        } else if (view.getId() == R.id.txt_undo) {
                            // Undo cancels the pending swipe and also stores the learned flag.
                            preferences.setLearnedWipePayer(true);
                            listener.undoPendingDismiss();
                        } else {
                            // Any other tap opens the details screen and passes the payer's gid
                            // under the key id_payee.
                            Payer payer = adapter.get(position);
                            Intent intent = new Intent(
                                    requireContext(),
                                    PayerDetailsActivity.class
                            );
                            intent.putExtra("id_payee", payer.gid);
                            requireContext().startActivity(intent);
                        }
                    }
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with logScreenExit in onStop under the same DashboardActivity label and tagText.
        AnalyticsEvents.logScreenView("DashboardActivity", tagText,
                requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads from Firestore on every return to the foreground.
        listenPayer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("DashboardActivity", tagText,
                requireContext());
    }

    @Override
    public String getTagText() {
        return tagText;
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        // Returns true after logging; the host decides what true means.
        return true;
    }

    /**
     * Wraps the Payer in a new PayerObject for the adapter. The empty view is not refreshed here;
     * listenPayer does that after its loop.
     */
    public void addPayer(Payer payer) {
        PayerObject payerObject = new PayerObject();
        payerObject.addPayer(payer);
        adapter.addItem(payerObject);
    }

    /**
     * Passes removeItem a new PayerObject, not the instance in the list, so whether a row is
     * removed depends on how the adapter matches items.
     */
    public void removePayer(Payer payer) {
        PayerObject payerObject = new PayerObject();
        payerObject.addPayer(payer);
        adapter.removeItem(payerObject);
    }

    private void moveToTrash(int which, RecyclerView recyclerView) {
        // Fetched before remove, because after removal the index would point at the following row.
        PayerObject item = adapter.get(which);

        adapter.remove(item);
        FbPayer payerDb = new FbPayer(firestore);
        // Writes soft-delete value 2 through a new FbPayer. The snackbar action receives that same
        // FbPayer, the removed item and its old index, so the restore can act on them.
        payerDb.updateSoftDeleted(item.gid, 2);
        ColorHelper.showSnackbar(
                recyclerView,
                getString(R.string.movedToTrash),
                getString(R.string.undo_text),
                new PayerAction(
                        this,
                        payerDb,
                        item,
                        which
                )
        );
    }

    /**
     * Writes soft-delete value 1 and puts the item back at index which. It returns null as the
     * Kotlin Unit value.
     */
    private Unit applyRestore(FbPayer payerDb, PayerObject item, int which) {
        payerDb.updateSoftDeleted(item.gid, 1);
        adapter.addItemAt(item, which);
        return null;
    }

    /**
     * Public entry point for restoring a trashed item; it only delegates to applyRestore.
     */
    public Unit restoreItem(FbPayer payerDb, PayerObject item, int which) {
        applyRestore(payerDb, item, which);
        return null;
    }

    private void updateEmptyState() {
        // Example: 0 rows hides the list and shows emptyView, and any positive count does the
        // reverse.
        int size = adapter.getItemCount();
        if (size > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void listenPayer() {
        // Refreshes the empty state before the read so the screen matches the adapter while
        // Firestore answers.
        updateEmptyState();
        // Listen for payer
        payerDb = new FbPayer(firestore);
        logThis("fbPayer.forUser: "+preferences.getUserIdentifier());

        // Reads the payers of the stored user identifier and keeps the new FbPayer in payerDb.
        // Errors are ignored, leaving the list as it was.
        payerDb.forUser(preferences.getUserIdentifier(), new OnListOfEntryRead<Payer>() {
            @Override
            public void onError(ISAError error) {
            }

            @Override
            public void onRead(ArrayList<Payer> entries) {

                // Every entry is added as received, without a null check.
                for(Payer payer : entries) {

                        addPayer(payer);

                }
                // Refreshes the empty state once, after all entries have been added.
                updateEmptyState();
            }
        });
    }
}
