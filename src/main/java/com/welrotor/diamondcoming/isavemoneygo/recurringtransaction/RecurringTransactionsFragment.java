/*
 * Lists the user's recurring schedules, lets a swipe delete one and lets a tap open it in the
 * matching editor. onCreateView finds the views and creates the Firestore and preference objects.
 * onViewCreated builds the adapter over an empty list and attaches the swipe and click handlers.
 * onStart then subscribes through FbSchedule.forUser and appends each schedule read, and onStop
 * removes that subscription. The order matters: the adapter read by the subscription callbacks
 * exists only after onViewCreated, which runs before onStart.
 */
package com.welrotor.diamondcoming.isavemoneygo.recurringtransaction;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbSchedule;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.RemindersAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import app.json.convert.JsonConverter;

import java.util.ArrayList;

public class RecurringTransactionsFragment extends BaseFragment {

    /**
     * Created in setupSwipeList. updateEmptyState and every callback read it, so they need
     * setupSwipeList to have run.
     */
    RemindersAdapter adapter;
    RecyclerView remindersList;
    ImageView dismissWipeDeleteIcon;
    Button learnedWipeDeleteButton;
    ViewGroup learnWipeDeleteLayout;
    MyPreferences preferences;
    private View rootView;
    FirebaseFirestore firestore;
    /**
     * Kept so onStop can end the live updates started in onStart.
     */
    ListenerRegistration scheduleListener;
    FbSchedule scheduleDb;
    private RelativeLayout emptyView;
    private String code = "ism042";
    private String tagText = "RemindersFragment";

    /**
     * @return A new instance of this fragment.
     */
    public static RecurringTransactionsFragment newInstance() {
        return new RecurringTransactionsFragment();
    }


    /**
     * lst starts empty. Rows arrive later through adapter.addItem from loadReminder.
     */
    private void setupSwipeList(final RecyclerView recyclerView, ArrayList<Schedule> lst) {


        Log.v("iSaveMoney", "Number Schedule After Clean: " + lst.size());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RemindersAdapter(lst, getContext());
        //Attach the adapter to the list to show the transactions
        recyclerView.setAdapter(adapter);

        // Returning true lets every row be swiped.
        SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> swipeCallBack = new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            //Delete the schedule from the database.
            @Override
            public void onDismiss(RecyclerViewAdapter view, int position) {
                logThis("Delete onDismiss");

                // The position is resolved through the adapter, and only the stored schedule is
                // deleted. The local list is not changed here.
                Schedule schedule = adapter.getSelectedItem(position);
                FbSchedule remindersDb = new FbSchedule(firestore);
                remindersDb.delete(schedule);

            }

        };


        //Attach a swipe to each list item. It calls canDismiss() and onDismiss() above.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> swipeListener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(recyclerView),
                swipeCallBack);

        // The swipe listener receives touches here and scroll events on the next line.
        recyclerView.setOnTouchListener(swipeListener);

        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) swipeListener.makeScrollListener());

        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tapping a row's delete or undo view marks the hint as learned. It then
                        // has the swipe listener process or undo the pending dismiss.
                        if (view.getId() == R.id.txt_delete) {

                            preferences.setLearnedWipeSchedule(true);
                            swipeListener.processPendingDismisses();
                        } else if (view.getId() == R.id.txt_undo) {

                            preferences.setLearnedWipeSchedule(true);
                            swipeListener.undoPendingDismiss();
                        } else {

                            // Any other tap opens the schedule at that position.
                            Schedule schedule = adapter.getSelectedItem(position);
                            openSchedule(schedule);

                        }
                    }
                }));
    }

    /**
     * Decodes transaction_str into the matching entry and attaches it to the schedule before the
     * JSON conversion, so the target fragment gets both. Type 0 goes to fragment 4, type 1 to 3
     * and type 4 to 90, and any other type does nothing.
     */
    private void openSchedule(Schedule schedule) {
        Bundle bundle;
        switch (schedule.transaction_type) {
            case 0:
                Income income = new Income();
                income.fromMap(schedule.transaction_str);
                schedule.income = income;
                bundle = new Bundle();
                bundle.putString("scheduler", new JsonConverter().toJson(schedule));
                bundle.putBoolean("recurring", true);
                hostActivityInterface.gotoFragment(4, bundle);
                break;

            case 1:
                Expense expense = new Expense();
                expense.fromMap(schedule.transaction_str);
                schedule.expense = expense;
                bundle = new Bundle();
                bundle.putString("scheduler", new JsonConverter().toJson(schedule));
                bundle.putBoolean("recurring", true);
                hostActivityInterface.gotoFragment(3, bundle);
                break;

            case 4:
                Transfer transfer = new Transfer();
                transfer.fromMap(schedule.transaction_str);
                schedule.transfer = transfer;
                bundle = new Bundle();
                bundle.putString("scheduler", new JsonConverter().toJson(schedule));
                bundle.putBoolean("recurring", true);
                hostActivityInterface.gotoFragment(90, bundle);
                break;
        }
    }


    /**
     * Runs after every addition, so the first schedule read hides the empty view. The swipe hint
     * is considered only while the list has rows.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            remindersList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            learnWipeDelete();

        } else {
            remindersList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Returns the tag that identifies this fragment.
     */
    @Override
    public String getTagText() {
        return tagText;
    }


    /**
     * Shows the swipe-to-delete hint until the user has learned it.
     */
    public void learnWipeDelete() {
        // Shown only while not yet learned. The close icon hides it for now, and the button also
        // records it as learned.
        if (!preferences.didLearnedWipeSchedule()) {
            learnWipeDeleteLayout.setVisibility(View.VISIBLE);
        }
        dismissWipeDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnWipeDeleteLayout.setVisibility(View.GONE);

            }
        });
        learnedWipeDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                learnWipeDeleteLayout.setVisibility(View.GONE);
                preferences.setLearnedWipeSchedule(true);
            }
        });
    }

    /**
     * Load the available reminders from the remote database
     */
    public void loadReminder() {

        // A fresh FbSchedule per start. Each schedule delivered for the user is appended to the
        // adapter.
        scheduleDb = new FbSchedule(firestore);
        logThis(preferences.getUserIdentifier());
        scheduleListener = scheduleDb.forUser(preferences.getUserIdentifier(), new OnEntryRead<Schedule>() {
            @Override
            public void onRead(Schedule o) {
                Schedule schedule = o;
                adapter.addItem(schedule);
                updateEmptyState();

            }

            @Override
            public void onDelete(Schedule o) {
                //Do nothing
            }

            @Override
            public void onError(ISAError error) {
                //Do nothing
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the reminders layout.
        rootView = inflater.inflate(R.layout.fragment_reminders, container, false);
        // Found here because onViewCreated passes them to setupSwipeList and updateEmptyState.
        remindersList = (RecyclerView) rootView.findViewById(R.id.reminders_list);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_recyclerView);

        // loadReminder and the swipe callbacks use these two objects.
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());

        learnWipeDeleteLayout = (ViewGroup) rootView.findViewById(R.id.learn_wipe_delete);
        learnedWipeDeleteButton = (Button) rootView.findViewById((R.id.learned_wipe_delete));
        dismissWipeDeleteIcon = (ImageView) rootView.findViewById(R.id.dismiss_wipe_delete);


        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar menu items
        int id = item.getItemId();
        Log.v("MenuClick", "Menu" + id);
        // Save is consumed with no action. Other items go to the superclass.
        if (id == R.id.action_save) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadReminder();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a stop with no subscription.
        if (scheduleListener != null) scheduleListener.remove();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivityInterface.setTitleForFragment(getContext().getString(R.string.drawer_reminders), false);
        // An empty array leaves no option buttons for this screen.
        hostActivityInterface.setOptionButtons(new int[0]);
        ArrayList<Schedule> reminders = new ArrayList<>();
        // Must precede updateEmptyState, which reads the adapter. With the empty list the empty
        // view shows until the first schedule is read.
        setupSwipeList(remindersList, reminders);
        updateEmptyState();
    }

}
