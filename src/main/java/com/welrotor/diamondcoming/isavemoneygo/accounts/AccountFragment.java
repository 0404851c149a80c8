/*
 * Shows the signed-in user's accounts in a swipeable RecyclerView filled from Firestore.
 * onCreateView inflates the layout and consumes the one-shot invalidate-accounts preference.
 * onViewCreated builds the adapter around an empty list and wires the swipe and click handlers.
 * onResume then reloads every account for the stored user identifier and toggles the empty-state
 * view. A swipe marks the account with soft-deleted value 2 and drops it from the adapter, while
 * restoreAccount writes value 1 and puts it back. setupSwipeList must run before anything else
 * touches accountAdapter, which holds because onViewCreated precedes onResume.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.accounts.account.AccountDetailsActivity;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.AccountAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import app.log.TaggedLogger;
import app.log.analytics.AnalyticsEvents;
import app.ui.helpers.ColorHelper;

import kotlin.Unit;

import java.util.ArrayList;

public class AccountFragment extends BaseFragment {

    /**
     * Returned by getTagText and used as the screen name in the analytics view and exit events.
     */
    private String screenTag="AccountFragment";
    private AccountAdapter accountAdapter;
    private ImageButton addButton;
    private RecyclerView accountList;

    private RelativeLayout emptyView;

    /**
     * Captures the stored flag before onCreateView resets it to false, so the flag is seen by one
     * view creation only.
     */
    boolean invalidateAccounts=false;
    private MyPreferences preferences;
    FirebaseFirestore firestore;
    /**
     * Replaced with a fresh instance on each listenAccounts call.
     */
    FbAccount fbAccount;

    TaggedLogger logger = new TaggedLogger("AccountFragment");

    public AccountFragment() {
        // Required empty public constructor
    }

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    /**
     * Public wrapper around restoreAccount that takes the same three values handed to the
     * snackbar's AccountAction; the Kotlin Unit return is satisfied with null.
     */
    public Unit restoreAccountCallback(FbAccount fbAccount,Account account,int position){
        restoreAccount(fbAccount,account,position);
        return null;
    }

    private Unit restoreAccount(FbAccount fbAccount, Account account, int position) {
        // Writes soft-deleted value 1, the counterpart of the 2 written on swipe, then reinserts
        // the account at its old index. For example, an account swiped away at position 3 is
        // marked 2 and removed, and restoring it marks it 1 and inserts it back at 3.
        fbAccount.updateSoftDeleted(account.gid,1);
        accountAdapter.addItemAt(account, position);
        return null;
    }

    private void moveAccountToTrash(int position,RecyclerView view){

        // The account is read before it is removed, because after removeObject the position no
        // longer refers to it.
        Account account = accountAdapter.get(position);
        accountAdapter.removeObject(account);
        // Each dismissal gets its own FbAccount, so the undo action holds the instance and account
        // that belong to this removal.
        FbAccount fbAccount=new FbAccount(firestore);
        fbAccount.updateSoftDeleted(account.gid, 2);
        ColorHelper.showSnackbar(view,getString(R.string.movedToTrash), getString(R.string.undo_text),new AccountAction(this,fbAccount,account,position));
    }

    private void setupSwipeList(final RecyclerView recyclerView, ArrayList<Account> accounts) {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // specify an adapter
        accountAdapter = new AccountAdapter(accounts, getContext(),firestore);
        recyclerView.setAdapter(accountAdapter);

        // canDismiss returning true lets every row be swiped, and a completed dismiss goes to
        // moveAccountToTrash with the swiped position.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> listener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {

                                moveAccountToTrash(position,recyclerView);

                            }
                        }
                );




        // The same swipe listener receives the raw touch events and, through makeScrollListener,
        // the list's scroll events.
        recyclerView.setOnTouchListener(listener);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) listener.makeScrollListener());

        // Clicks are routed by the id of the view that was hit. Delete confirms the pending
        // dismiss, undo cancels it, and the three hint views are ignored. Refresh reloads one row,
        // and any other view opens that account's details.
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        if (view.getId() == R.id.txt_delete) {

                            // Confirming or undoing a swipe records that the user has learned the
                            // swipe gesture.
                            preferences.setLearnedWipeAccount(true);
                            listener.processPendingDismisses();
                        }else if(view.getId()==R.id.dismiss_wipe_delete
                                ||view.getId()==R.id.learned_wipe_delete
                                ||view.getId()==R.id.learn_wipe_delete){
                            // Nothing to do here
                        }else if (view.getId() == R.id.txt_undo) {
                            preferences.setLearnedWipeAccount(true);
                            listener.undoPendingDismiss();
                        }else if(view.getId()==R.id.refresh_account){
                            accountAdapter.refreshAccount(position);
                        }
                        else {

                            Account account = accountAdapter.get(position);
                            Intent intent = new Intent(requireContext(), AccountDetailsActivity.class);
                            // The details screen receives the account gid under the key
                            // "id_payee".
                            intent.putExtra("id_payee", account.gid);
                            requireContext().startActivity(intent);

                        }
                    }
                }));
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, reporting the back press as consumed by this fragment.
        logger.info("iSaveMoneyAccount Frament consuming back button " );
        return true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        firestore=FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
        // The flag is read and then cleared right away, so a later view creation sees false unless
        // something sets it again.
        invalidateAccounts = preferences.invalidateUserAccounts();

        preferences.setInvalidateUserAccounts(false);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        accountList = (RecyclerView) view.findViewById(R.id.list_accounts);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_recyclerView);

        addButton = (ImageButton) view.findViewById(R.id.add_item_button);

        return view;
    }



    /**
     * Needs accountAdapter to exist; it runs once after setup and again after each successful
     * read, so the empty view follows the loaded data.
     */
    private void refreshEmptyState(){
        //Toggle empty state view
        if(accountAdapter.getItemCount()>0) {
            this.accountList.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }else{
            this.accountList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        }


    }

    //Handle select items
    @Override
    public boolean onOptionsItemSelected(MenuItem item){


        // Returns true after navigating, so the press is not passed on to the superclass.
        if (item.getItemId() == R.id.action_transfer) {

            hostActivityInterface.gotoFragment(90,new Bundle());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTagText(){
        return screenTag;
    }


    public void listenAccounts(){

        // Clears the list before the asynchronous read, so stale rows are not shown while waiting.
        // On error the read only logs, and the list stays empty.
        accountAdapter.reset(new ArrayList<Account>());
        fbAccount = new FbAccount(firestore);
        fbAccount.getAll(preferences.getUserIdentifier(), new OnListOfEntryRead<Account>() {
            @Override
            public void onRead(ArrayList<Account> entries) {

                // The read result replaces the adapter contents wholesale rather than merging
                // them.
                accountAdapter.reset(entries);
                refreshEmptyState();
            }

            @Override
            public void onError(ISAError error) {
                logger.error("ErrorOnRead " + error.description);
            }
        });


    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.logScreenView("DashboardActivity",screenTag,requireContext());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects changes made on screens opened from it.
        listenAccounts();
    }

    /**
     * Called when the Fragment is no longer started.  This is
     * generally tied to {@link Activity#onStop() Activity.onStop} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("DashboardActivity",screenTag,requireContext());
    }

    // Setup clicks and listeners
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Required for this fragment to receive onOptionsItemSelected for the transfer action.
        setHasOptionsMenu(true);

        hostActivityInterface.setTitleForFragment(getStr(R.string.accounts_title),false);
        hostActivityInterface.setOptionButtons(new int[]{15});


        // Starts with an empty list; listenAccounts in onResume fills it.
        ArrayList<Account> accounts=new ArrayList<Account>();
        setupSwipeList(accountList, accounts);
        //Toggle empty state view
        refreshEmptyState();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hostActivityInterface.gotoFragment(26,new Bundle());

            }
        });

    }

}
