/*
 * Shows a menu of actions for one budget, titled with the "name" argument. Each of the eight
 * buttons passes one of the int constants through dispatchAction to the OnItemSelectListener that
 * the caller set with setOnItemSelectListener, then closes the dialog. It reports through that
 * listener, not through the interactionListener taken from the host at attach time.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class BudgetActions extends BaseForm {
    AlertDialog.Builder dialogBuilder;

    /**
     * Action codes 570 to 577 sent under the "action" key; each button uses a different one, so
     * the receiver can tell them apart by value alone.
     */
    public static final int CONFIGURE = 571;
    public static final int DUPLICATE = 570;
    public static final int EXPORT = 572;
    public static final int IMPORT = 573;
    public static final int DAY_BOOK = 574;
    public static final int VIEW_CHARTS = 575;
    public static final int CONTRIBUTORS = 577;
    public static final int DELETE = 576;

    Button cloneButton;
    Button deleteButton;
    Button viewChartsButton;
    Button contributorsButton;
    Button settingsButton;
    Button dayBookButton;
    Button importButton;
    Button exportButton;
    TextView titleText;

    public static BudgetActions newInstance(Bundle args) {
        BudgetActions fragment = new BudgetActions();
        fragment.setArguments(args);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(this.getActivity());
        LinearLayout root = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.actions_budget, null, false);
        cloneButton = root.findViewById(R.id.clone_budget);
        settingsButton = root.findViewById(R.id.settings_budget);
        exportButton = root.findViewById(R.id.export_budget);
        importButton = root.findViewById(R.id.import_budget);
        dayBookButton = root.findViewById(R.id.day_book_budget);
        viewChartsButton = root.findViewById(R.id.view_chart);
        contributorsButton = root.findViewById(R.id.contributors);
        deleteButton = root.findViewById(R.id.delete_budget);
        titleText = root.findViewById(R.id.title_name);

        // Without arguments the title keeps whatever text the layout defines.
        if(getArguments()!=null){
            String name = getArguments().getString("name");
            titleText.setText(name);
        }
        cloneButton.setOnClickListener(view -> {
            dispatchAction(DUPLICATE);

        });
        settingsButton.setOnClickListener(view -> {
            dispatchAction(CONFIGURE);
        });
        exportButton.setOnClickListener(view -> {
            dispatchAction(EXPORT);
        });
        importButton.setOnClickListener(view -> {
            dispatchAction(IMPORT);
        });
        dayBookButton.setOnClickListener(view -> {
            dispatchAction(DAY_BOOK);
        });
        viewChartsButton.setOnClickListener(view -> {
            dispatchAction(VIEW_CHARTS);
        });
        contributorsButton.setOnClickListener(view -> {
            dispatchAction(CONTRIBUTORS);
        });
        deleteButton.setOnClickListener(view -> {
            dispatchAction(DELETE);
        });

        dialogBuilder.setView(root);
        return dialogBuilder.create();
    }

    /**
     * Builds a bundle such as action 576 for delete, passes it to the listener if one is set, and
     * cancels the dialog either way, so without a listener a tap only closes the menu.
     */
    void dispatchAction(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        if (itemSelectListener != null)
            itemSelectListener.onSelected(bundle);
        getDialog().cancel();
    }

    /**
     * Null until setOnItemSelectListener is called; it is supplied from outside rather than taken
     * from the host in onAttach.
     */
    OnItemSelectListener itemSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }
}
