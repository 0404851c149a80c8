/*
 * Lists the editors of one budget, sorted by email and kept current through a Firestore listener.
 * Editors other than the current user can be removed by swiping, and a share button opens
 * AddMemberActivity, but only for the budget's owner. onCreateView reads the budget arguments and
 * the views, onActivityCreated builds the adapter and the swipe handling, onResume starts
 * listening through loadUser, and onStop stops it. Each listener event updates the mBudgetEditors
 * map keyed by editor gid, and then renderEditor rebuilds the whole sorted list from that map.
 */
package com.welrotor.diamondcoming.isavemoneygo.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ConfirmFragment;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.collaborators.AddMemberActivity;
import com.welrotor.diamondcoming.isavemoneygo.repository.BudgetRepository;
import com.welrotor.diamondcoming.isavemoneygo.adapter.BudgetEditorAdapter;
import com.welrotor.diamondcoming.isavemoneygo.callback.DataError;
import com.welrotor.diamondcoming.isavemoneygo.callback.ReadCallback;
import com.welrotor.diamondcoming.isavemoneygo.model.BudgetEditor;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class InviteOrShareFragment extends BaseFragment {
    private String mTag = "InviteOrShareFragment";
    RecyclerView mContributorList;
    BudgetEditorAdapter mAdapter;
    private String mID = "ism344";
    private View mFragmentView;
    /**
     * Keyed by editor gid, so a repeated read of the same editor replaces the entry rather than
     * adding a second row. loadUser replaces the whole map each time it runs.
     */
    HashMap<String, BudgetEditor> mBudgetEditors = new HashMap<>();
    MyPreferences myPreferences;
    private String mBudgetGid;
    private String mbudgetOwner;
    private String mBudgetName;

    FirebaseFirestore mDatabase;
    /**
     * Handle of the active editor listener. It is removed before a new one is registered and again
     * in onStop, so at most one listener feeds the map at a time.
     */
    ListenerRegistration listenerEditor;
    Button mShareNow;
    public InviteOrShareFragment() {
    }


    /**
     * Attaches the adapter and swipe-to-dismiss to the list. A swipe only marks a row as pending;
     * tapping the delete text commits it and tapping the undo text restores it.
     */
    private void init(RecyclerView mCollaboratorList, ArrayList<BudgetEditor> budgetEditors) {
        mCollaboratorList.setHasFixedSize(true);
        mCollaboratorList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new BudgetEditorAdapter(budgetEditors, getGlobalApplication(), mbudgetOwner, mDatabase);
        mCollaboratorList.setAdapter(mAdapter);
        final SwipeToDismissTouchListener touchListener = new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(mCollaboratorList),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {

                    public boolean canDismiss(int position) {
                        BudgetEditor budgetEditor = mAdapter.get(position);
                        // isAdmin is set in loadUser to whether the editor's userGid is the
                        // signed-in user's identifier, so the current user's own row cannot be
                        // swiped away.
                        return !budgetEditor.isAdmin;
                    }

                    public void onDismiss(RecyclerViewAdapter view, int position) {

                        BudgetEditor budgetEditor = mAdapter.get(position);
                        BudgetRepository budgetRepository = new BudgetRepository(mDatabase);
                        // Removes the editor remotely by gid only. The local map and the adapter
                        // are not touched here, so the list changes only when the listener in
                        // loadUser reports the editor again.
                        budgetRepository.removeEditor(budgetEditor.gid);

                    }
                });
        mCollaboratorList.setOnTouchListener(touchListener);
        mCollaboratorList.addOnScrollListener(touchListener.makeScrollListener());
        mCollaboratorList.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(), new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int pos) {
                if (v.getId() == R.id.txt_delete) {
                    touchListener.processPendingDismisses();
                } else if (v.getId() == R.id.txt_undo) {
                    touchListener.undoPendingDismiss();
                }

            }
        }));
    }

    public static InviteOrShareFragment newInstance(Bundle bundle) {
        InviteOrShareFragment fragment = new InviteOrShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTagText() {
        return mTag;
    }

    /**
     * Copies the map values into a list and sorts it by user_email with String.compareTo, which is
     * case-sensitive: "Bob" sorts before "alice". Every editor therefore needs a non-null
     * user_email. The adapter is then reset with the sorted list.
     */
    private void renderEditor() {
        ArrayList<BudgetEditor> budgetEditorArrayList = new ArrayList<>();
        for (Map.Entry<String, BudgetEditor> entry : mBudgetEditors.entrySet()) {
            budgetEditorArrayList.add(entry.getValue());
        }

        Collections.sort(budgetEditorArrayList, new Comparator<BudgetEditor>() {
            @Override
            public int compare(BudgetEditor lhs, BudgetEditor rhs) {
                return lhs.user_email.compareTo(rhs.user_email);
            }
        });
        mAdapter.reset(budgetEditorArrayList);
    }

    /**
     * Clears the adapter and the map, drops any earlier listener, and registers a new one for
     * mBudgetGid. Each event either removes or upserts one editor and then redraws the full list,
     * so every update costs one sort over all editors.
     */
    void loadUser() {
        mAdapter.reset(new ArrayList<BudgetEditor>());
        BudgetRepository budgetRepository = new BudgetRepository(mDatabase);
        mBudgetEditors = new HashMap<>();

        if (listenerEditor != null) {
            listenerEditor.remove();
        }
        listenerEditor = budgetRepository.getBudgetEditors(mBudgetGid, new ReadCallback<BudgetEditor>() {
            @Override
            public void onRead(BudgetEditor object) {
                // A status of -1 marks an editor who has left the budget, and that editor is
                // dropped from the map instead of being shown.
                if (object.status == -1) {

                    if (mBudgetEditors.containsKey(object.gid)) {
                        mBudgetEditors.remove(object.gid);
                    }
                } else {
                    // Recomputed on every read, because the flag is not part of the stored record
                    // this code relies on.
                    object.isAdmin = myPreferences.getUserIdentifier().equals(object.userGid);
                    mBudgetEditors.put(object.gid, object);
                }

                renderEditor();
            }

            @Override
            public void onError(DataError object) {

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list starts empty; the first listener events arrive after onResume calls loadUser.
        ArrayList<BudgetEditor> budgetEditorArrayList = new ArrayList<>();
        init(mContributorList, budgetEditorArrayList);
        mShareNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mbudgetOwner comes from the fragment arguments. If they were missing it is null,
                // and the deny dialog is always shown.
                if (mbudgetOwner != null && mbudgetOwner.equals(myPreferences.getUserIdentifier())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("budget_gid", mBudgetGid);
                    bundle.putString("budget_name", mBudgetName);
                    bundle.putString("budget_owner", mbudgetOwner);
                    Intent i = new Intent(getActivity(), AddMemberActivity.class);
                    i.putExtras(bundle);
                    // The budget's gid, name and owner are forwarded under the same keys this
                    // fragment reads in onCreateView.
                    startActivityForResult(i, 143);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("title", R.string.share_deny_title);
                    bundle.putInt("message", R.string.share_deny_body);
                    bundle.putInt("ok", R.string.archive_deny_ok);
                    // Non-owners get a confirmation dialog built from the share-deny title and
                    // body strings.
                    ConfirmFragment confirmFragment = ConfirmFragment.newInstance(bundle);
                    confirmFragment.show(getActivity().getSupportFragmentManager(), "denyArchive");
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        closeKeyboard();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The preferences, the database handle and the arguments are set up here because
        // onActivityCreated, onResume and the click handlers all read them later.
        myPreferences = new MyPreferences(getGlobalApplication());
        mDatabase = FirebaseFirestore.getInstance();
        Bundle b = getArguments();
        // Without arguments, the budget gid, owner and name all stay null.
        if (b != null) {
            mBudgetGid = getArguments().getString("budget_gid");
            mbudgetOwner = getArguments().getString("budget_owner");
            mBudgetName = getArguments().getString("budget_name");
        }
        hostActivityInterface.setTitleForFragment(getStr(R.string.invite_share_title), false);
        hostActivityInterface.setOptionButtons(new int[]{});
        mFragmentView = inflater.inflate(R.layout.fragment_invite_or_share, container, false);

        mContributorList = (RecyclerView) mFragmentView.findViewById(R.id.contributor_list);
        mShareNow = (Button) mFragmentView.findViewById(R.id.share_now);
        return mFragmentView;
    }

    @Override public void onResume() {
        super.onResume();
        // Listening starts each time the fragment becomes visible, paired with the removal in
        // onStop.
        loadUser();
    }
    @Override public void onStop() {
        super.onStop();
        // Stops updates while the fragment is not visible; the next onResume registers a fresh
        // listener and rebuilds the list from scratch.
        if(listenerEditor != null) {
            listenerEditor.remove();
        }
    }
}
