/*
 * Shows the signed-in user's payees in a swipeable list backed by Firestore. onCreateView inflates
 * the layout and looks up the views, and onViewCreated builds the adapter and the swipe handling.
 * Each onResume calls listenPayee, which asks FbPayee for the user's payees and passes each
 * non-null one through addPayee into the adapter. A swipe removes the row, writes soft-delete
 * value 2 and offers an undo snackbar, while restoreItem writes value 1 and puts the row back at
 * its old index. updateEmptyState chooses between the list and the empty view from the adapter's
 * item count, so it has to run after adapter changes.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.analytics.AnalyticsEvents;
import app.ui.helpers.ColorHelper;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.payee.PayeeDetailsActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.domaines.PayeeObject;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.PayeeAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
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
public class PayeeFragment extends BaseFragment {

    private String screenId = "ism038";
    /**
     * Label sent to analytics in onStart and onStop and returned by getTagText.
     */
    private String tagText = "Payee";
    private View rootView;
    private RecyclerView recyclerView;
    private PayeeAdapter adapter;
    private RelativeLayout emptyView;
    private ImageButton addButton;
    private MyPreferences preferences;
    FirebaseFirestore firestore;
    FbPayee payeeDb;
    ArrayList<ValueEventListener> listeners = new ArrayList<>();
    ArrayList<?> results = new ArrayList<>();
    /**
     * Swipe tutorial views. Only learnWipeDelete changes them, and they are looked up in
     * onCreateView, so that method needs the view to exist first.
     */
    ViewGroup learnWipeLayout;
    Button learnedWipeButton;
    ImageView dismissWipeImage;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PayeeFragment() {
    }

    /**
     * Builds a fragment with no arguments Bundle, so the fragment keeps no state across
     * recreation.
     */
    public static PayeeFragment newInstance() {
        PayeeFragment fragment = new PayeeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        preferences = new MyPreferences(getContext());

        // Inflates without attaching to container, because the fragment manager adds the returned
        // root view itself.
        rootView = inflater.inflate(R.layout.fragment_payee, container, false);
        recyclerView = rootView.findViewById(R.id.list_payees);
        emptyView = rootView.findViewById(R.id.empty_recyclerView);
        addButton = rootView.findViewById(R.id.add_item_button);
        // Created here because setupRecyclerView passes it to PayeeAdapter, and moveToTrash and
        // listenPayee build FbPayee helpers from it.
        firestore = FirebaseFirestore.getInstance();

        learnWipeLayout = rootView.findViewById(R.id.learn_wipe_delete);
        learnedWipeButton = rootView.findViewById(R.id.learned_wipe_delete);
        dismissWipeImage = rootView.findViewById(R.id.dismiss_wipe_delete);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Set the adapter
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        hostActivityInterface.setTitleForFragment(getStr(R.string.payees_title),
                false);
        // Passes an empty array, so this screen asks the host for no option buttons.
        hostActivityInterface.setOptionButtons(new int[]{});

        // init list of items
        ArrayList<PayeeObject> items = new ArrayList<>();

        // set the adapter
        setupRecyclerView(recyclerView, items);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the host to open destination 24 with an empty Bundle. The host activity
                // decides what that number opens.
                hostActivityInterface.gotoFragment(24, new Bundle());
            }
        });
    }

    /**
     * Wires the adapter and two touch paths. SwipeToDismissTouchListener turns a swipe into
     * onDismiss, and SwipeableItemClickListener routes taps by the id of the tapped view. Both
     * paths use the same listener object, so the delete and undo taps act on the swipe that is
     * still pending.
     */
    private void setupRecyclerView(RecyclerView recyclerView, ArrayList<PayeeObject> listItems) {
        // Tells RecyclerView that adapter changes do not change its own size, so inserts and
        // removals do not trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // add list to adapter
        adapter = new PayeeAdapter(listItems, getContext(), firestore);
        recyclerView.setAdapter(adapter);

        final SwipeToDismissTouchListener<RecyclerViewAdapter> listener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row can be swiped, with no filter by position.
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                                // The position is the adapter index at swipe time. moveToTrash
                                // uses it both to fetch the item and as the index for undo.
                                moveToTrash(position, recyclerView);
                            }
                        });
        recyclerView.setOnTouchListener(listener);
        // Registers the scroll listener made by the same swipe listener, so touch and scroll
        // events reach one object.
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) listener.makeScrollListener());

        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tapping delete commits the pending swipe and records that the user has
                        // learned the gesture. Once the flag is stored, learnWipeDelete no longer
                        // shows the tutorial.
                        if (view.getId() == R.id.txt_delete) {
                            preferences.setLearnedWipePayee(true);
                            listener.processPendingDismisses();
                        } else if (view.getId() == R.id.dismiss_wipe_delete ||
                                view.getId() == R.id.learned_wipe_delete ||
                                view.getId() == R.id.learn_wipe_delete) {
                            // taps on the swipe tutorial views are ignored here
                        } else if (view.getId() == R.id.txt_undo) {
                            // Undo cancels the pending swipe and also stores the learned flag.
                            preferences.setLearnedWipePayee(true);
                            listener.undoPendingDismiss();
                        } else {
                            // Any other tap opens the details screen for that row and passes the
                            // payee's gid under the key id_payee.
                            Payee payee = adapter.get(position);
                            Intent intent = new Intent(
                                    requireContext(),
                                    PayeeDetailsActivity.class
                            );
                            intent.putExtra("id_payee", payee.gid);
                            requireContext().startActivity(intent);
                        }
                    }
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with logScreenExit in onStop. Both use the DashboardActivity label and this
        // fragment's tagText.
        AnalyticsEvents.logScreenView("DashboardActivity", tagText,
                requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from Firestore each time the fragment comes back to the foreground.
        listenPayee();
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
        // Returns true after logging. The host decides what true means.
        return true;
    }

    /**
     * Wraps the Payee in a new PayeeObject, because the adapter holds PayeeObject rows. The empty
     * view is then refreshed.
     */
    public void addPayee(Payee payee) {
        PayeeObject payeeObject = new PayeeObject();
        payeeObject.addPayee(payee);
        adapter.addItem(payeeObject);

        updateEmptyState();
    }

    /**
     * Hands removeItem a newly built PayeeObject rather than the instance in the list, so whether
     * a row goes away depends on how the adapter matches items.
     */
    public void removePayee(Payee payee) {
        PayeeObject payeeObject = new PayeeObject();
        payeeObject.addPayee(payee);
        adapter.removeItem(payeeObject);
        updateEmptyState();
    }

    /**
     * Removes the row first, then writes soft-delete value 2 for its gid through a new FbPayee. It
     * then shows a snackbar whose action holds this fragment, that FbPayee, the removed item and
     * its old index. Example: swiping row 3 of 5 leaves 4 rows, and the action keeps index 3 for
     * restoring.
     */
    private void moveToTrash(int which, RecyclerView recyclerView) {
        // Read before removal, because after removal this position would point at the next row.
        PayeeObject item = adapter.get(which);

        adapter.remove(item);
        FbPayee payeeDb = new FbPayee(firestore);
        payeeDb.updateSoftDeleted(item.gid, 2);
        ColorHelper.showSnackbar(
                recyclerView,
                getString(R.string.movedToTrash),
                getString(R.string.undo_text),
                new PayeeAction(
                        this,
                        payeeDb,
                        item,
                        which
                )
        );
    }

    /**
     * Example: with 0 rows the list is hidden and emptyView shown; with 1 or more rows it is the
     * reverse.
     */
    private void updateEmptyState() {
        int size = adapter.getItemCount();
        if (size > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void listenPayee() {
        // Runs before the read so the screen matches the adapter's current contents while
        // Firestore answers.
        updateEmptyState();
        // Listen for payees
        payeeDb = new FbPayee(firestore);
        logThis("fbPayee.forUser: "+preferences.getUserIdentifier());

        // Asks for the payees of the user identifier stored in preferences. A new FbPayee is
        // created on each call and kept in payeeDb.
        payeeDb.forUser(preferences.getUserIdentifier(), new OnListOfEntryRead<Payee>() {
            @Override
            public void onRead(ArrayList<Payee> entries) {

                // Null entries are skipped. Each other entry goes through addPayee, which already
                // refreshes the empty state.
                for(Payee payee : entries) {
                    if(payee != null) {
                        addPayee(payee);
                        updateEmptyState();
                    }

                }
            }

            // Read errors are dropped, so the list keeps whatever it already shows.
            @Override
            public void onError(ISAError error) {}
        });
    }

    /**
     * Writes soft-delete value 1 for the item's gid and reinserts the item at its old index. It
     * returns null to fill the Kotlin Unit return type.
     */
    private Unit applyRestore(FbPayee payeeDb, PayeeObject item, int which) {
        payeeDb.updateSoftDeleted(item.gid, 1);
        adapter.addItemAt(item, which);
        return null;
    }

    /**
     * Public entry point for restoring a trashed item; it only delegates to applyRestore.
     */
    public Unit restoreItem(FbPayee payeeDb, PayeeObject item, int which) {
        applyRestore(payeeDb, item, which);
        return null;
    }

    /**
     * Shows the swipe tutorial only while the learned flag is unset. The close image only hides
     * it, while the learned button also stores the flag so the tutorial stays hidden next time.
     */
    public void learnWipeDelete() {
        if (!preferences.didLearnedWipePayee()) {
            learnWipeLayout.setVisibility(View.VISIBLE);
        }

        dismissWipeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnWipeLayout.setVisibility(View.GONE);
            }
        });

        learnedWipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnWipeLayout.setVisibility(View.GONE);
                preferences.setLearnedWipePayee(true);
            }
        });
    }
}
