/*
 * Shows the user's labels in a list read from Firestore, sorted by title, with an empty
 * placeholder when there are none. onCreateView builds the views, preferences and Firestore
 * handle. onViewCreated then creates the adapter through setupRecyclerView and only afterwards
 * calls loadLabels, whose callbacks feed displayLabels, so the adapter exists before any data
 * arrives. Swiping a row deletes that label in Firestore, while tapping a row or the add button
 * opens a LabelForm whose save callback reloads the list. Every change ends in a fresh loadLabels
 * rather than a local edit of the list.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.LabelForm;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbLabel;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.LabelAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnUpdate;
import com.welrotor.diamondcoming.isavemoneygo.models.Label;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LabelsFragment extends BaseFragment {

    private View view;
    private RecyclerView recyclerView;
    private LabelAdapter labelAdapter;
    /**
     * Placeholder layout shown instead of the RecyclerView when the list is empty.
     */
    private LinearLayout emptyView;
    private ImageButton addButton;
    /**
     * Oval drawable chosen by updateThemeBackground and applied to the add button.
     */
    private Drawable themeBackground;
    private MyPreferences preferences;
    /**
     * Set in onCreateView; each FbLabel created in this class wraps this handle.
     */
    FirebaseFirestore firestore;
    /**
     * Returned by getTagText.
     */
    private String tagText = "LabelsFragment";

    public static LabelsFragment newInstance() {
        LabelsFragment ns = new LabelsFragment();
        return ns;
    }


    /**
     * Sorts the given list in place, hands it to the adapter through reset, then shows either the
     * list or the empty placeholder. An empty list, as sent by the error path of loadLabels, hides
     * the RecyclerView and shows emptyView.
     */
    private void displayLabels(ArrayList<Label> categories) {

        Collections.sort(categories, new Comparator<Label>() {
            @Override
            public int compare(Label t0, Label t1) {
                // Sort keys are the titles passed through Util.sansAccent, then trimmed and
                // lowercased, so padding or case in a title such as ' Rent' does not change its
                // place in the order.
                return Util.sansAccent(t0.title).trim().toLowerCase().compareTo(Util.sansAccent(t1.title).trim().toLowerCase());

            }

        });

        labelAdapter.reset(categories);

        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Resolves a color resource, using the overload that takes a theme (passed as null) from API
     * 23 on and the single-argument call below that.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private int getColorCompat(@ColorRes int res) {
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            color = getResources().getColor(res, null);
        else
            color = getResources().getColor(res);
        return color;
    }

    /**
     * Creates the adapter over the given list and wires swipe-to-dismiss and click handling. It
     * must run before loadLabels because displayLabels calls labelAdapter.reset.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, ArrayList<Label> data) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        labelAdapter = new LabelAdapter(data, getContext());

        recyclerView.setAdapter(labelAdapter);

        // Create a generic swipe-to-dismiss touch listener.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(recyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                                // Removes the row from the adapter first, deletes the returned
                                // label through FbLabel, then reloads so the list matches what is
                                // stored.
                                Label label = labelAdapter.remove(position);
                                new FbLabel(firestore).delete(label);
                                loadLabels();
                            }
                        });

        recyclerView.setOnTouchListener(touchListener);
        // The same touch listener also supplies the scroll listener, cast to
        // RecyclerView.OnScrollListener, so one object sees both swipes and scrolling.
        recyclerView.setOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());

        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps on the delete or undo text of a swiped row confirm or cancel the
                        // pending removal, and both mark the swipe gesture as learned in
                        // preferences.
                        if (view.getId() == R.id.txt_delete) {
                            preferences.setLearnedWipeAccount(true);
                            touchListener.processPendingDismisses();
                        } else if (view.getId() == R.id.txt_undo) {
                            preferences.setLearnedWipeAccount(true);
                            touchListener.undoPendingDismiss();
                        } else {
                            // Any other tap opens LabelForm for the tapped label.
                            Label item = labelAdapter.get(position);

                            //prepare data to send to the form
                            Bundle bundle = new Bundle();
                            bundle.putString("title", item.title);
                            // The 'color' key carries the label's expense_id value.
                            bundle.putInt("color", item.expense_id);
                            bundle.putString("gid", item.gid);
                            bundle.putInt("active", item.active);

                            LabelForm dialog = LabelForm.newInstance(bundle);
                            dialog.setListener(new OnUpdate() {
                                @Override
                                public void saveCompleted(Bundle data) {

                                    loadLabels();

                                }

                            });
                            dialog.show(getFragmentManager(), "labelForm");

                        }
                    }
                }));
    }

    /**
     * Reads the labels for the stored user identifier and passes them to displayLabels. On error
     * an empty list is displayed, so the placeholder replaces any rows shown before.
     */
    private void loadLabels() {

        new FbLabel(firestore).getList(preferences.getUserIdentifier(), new OnListOfEntryRead<Label>() {
            @Override
            public void onError(ISAError error) {

                ArrayList<Label> data = new ArrayList<Label>();
                displayLabels(data);
            }

            @Override
            public void onRead(ArrayList<Label> results) {

                displayLabels(results);

            }
        });

    }


    /**
     * Picks the add button background from the chosen theme: 1, 2 and 3 map to oval_1, oval_2 and
     * oval_3, and any other value, such as 0, falls back to oval. From API 23 on, the getDrawable
     * overload that takes a theme is used with a null theme.
     */
    private void updateThemeBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            themeBackground = preferences.getChooseTheme() == 1 ? getResources().getDrawable(R.drawable.oval_1, null) :
                    preferences.getChooseTheme() == 2 ? getResources().getDrawable(R.drawable.oval_2, null)
                            : preferences.getChooseTheme() == 3 ? getResources().getDrawable(R.drawable.oval_3, null)
                            : getResources().getDrawable(R.drawable.oval, null);


        } else {
            themeBackground = preferences.getChooseTheme() == 1 ? getResources().getDrawable(R.drawable.oval_1)
                    : preferences.getChooseTheme() == 2 ? getResources().getDrawable(R.drawable.oval_2)
                    : preferences.getChooseTheme() == 3 ? getResources().getDrawable(R.drawable.oval_3)
                    : getResources().getDrawable(R.drawable.oval);
        }
    }

    @Override
    public String getTagText() {
        return tagText;
    }

    @Override
    public boolean onBackPressed() {
        // Logs the press and returns true, reporting the back press as handled.
        Log.v("isavemoneygo", "Labels Fragment consuming back button ");
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Firestore and preferences are created here, before onViewCreated, which needs both for
        // loadLabels and the click handlers.
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
        view = inflater.inflate(R.layout.fragment_labels, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_label);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_recyclerView);
        addButton = (ImageButton) view.findViewById(R.id.add_item_button);

        // The background is computed before it is set on the add button.
        updateThemeBackground();
        addButton.setBackground(themeBackground);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Sets the host title to the labels settings string and passes an empty array of option
        // buttons.
        hostActivityInterface.setTitleForFragment(getString(R.string.settings_labels), false);
        hostActivityInterface.setOptionButtons(new int[0]);
        // The adapter starts on an empty list, which loadLabels fills asynchronously.
        ArrayList<Label> categories = new ArrayList<Label>();
        setupRecyclerView(recyclerView, categories);
        loadLabels();



        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //prepare data to send to the form
                Bundle bundle = new Bundle();
                // A new label starts with an empty title, the blue color resource resolved to an
                // int, active set to 1 and no gid.
                bundle.putString("title", "");
                bundle.putInt("color", getColorCompat(R.color.blue));
                bundle.putInt("active", 1);

                LabelForm dialog = LabelForm.newInstance(bundle);
                dialog.setListener(new OnUpdate() {
                    @Override
                    public void saveCompleted(Bundle data) {

                        // A completed save triggers a fresh read from Firestore.
                        loadLabels();
                    }

                });
                dialog.show(getFragmentManager(), "labelForm");
            }
        });

    }

}
