/*
 * Shows a dialog of radio buttons for choosing a transaction type, a sort field and a sort order,
 * and reports the choice to a listener as three integer codes. onCreateView inflates the layout,
 * then onViewCreated wires the buttons through setupViews. The listener must be set through
 * setListener before Apply is tapped, because the apply handler calls it directly. Cancel only
 * dismisses the dialog.
 */
package app.filter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.res.ids.ViewIds;
import app.finance.filter.WidgetIds;

public final class FilterDialog extends DialogFragment {

    public static final Companion Companion = new Companion();

    /**
     * Public, and also settable through setListener; the Apply handler reads it through
     * getMOnFilterSelected.
     */
    public OnFilterSelectedListener mOnFilterSelected;

    public interface OnFilterSelectedListener {
        void onSelect(int type, int sortBy, int sortOrder);
    }

    private void setupViews(View view) {

        TextView cancelView = view.findViewById(WidgetIds.cancelView);
        TextView applyView = view.findViewById(WidgetIds.applyView);
        RadioButton incomeOnly = view.findViewById(WidgetIds.incomeOnly);
        RadioButton expenseOnly = view.findViewById(WidgetIds.expenseOnly);
        RadioButton displayAll = view.findViewById(WidgetIds.displayAll);
        RadioButton description = view.findViewById(WidgetIds.description);
        RadioButton amount = view.findViewById(WidgetIds.amount);
        RadioButton date = view.findViewById(WidgetIds.date);
        RadioButton ascending = view.findViewById(WidgetIds.ascending);
        RadioButton descending = view.findViewById(WidgetIds.descending);

        //set up default
        displayAll.setChecked(true);
        description.setChecked(true);
        ascending.setChecked(true);

        //set up actions
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //select filter displayAll if no one's checked
                int type = 0;
                // Type codes are 0 for all, 1 for income only and 2 for expense only; a later test
                // overrides an earlier one.
                if (incomeOnly.isChecked()) type = 1;
                if (expenseOnly.isChecked()) type = 2;
                //sort by description unless amount or date is checked
                int sortBy = 0;
                if (description.isChecked()) sortBy = 0;
                // Sort codes are 0 for description, 1 for amount and 2 for date.
                if (amount.isChecked()) sortBy = 1;
                if (date.isChecked()) sortBy = 2;
                //select sort order: 0 when descending is checked, else 1
                ascending.isChecked();
                // With the default ascending choice, descending is unchecked, so sortOrder is 1.
                int sortOrder = descending.isChecked() ? 0 : 1;

                // The listener is notified before the dialog closes; if setListener was never
                // called, this line throws a NullPointerException.
                getMOnFilterSelected().onSelect(type, sortBy, sortOrder);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the inflater does not attach the view, leaving the fragment to add the
        // returned view itself.
        return inflater.inflate(ViewIds.filterLayoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so the default selections are applied again each time the
        // view is rebuilt.
        setupViews(view);
    }

    public final OnFilterSelectedListener getMOnFilterSelected() {
        return mOnFilterSelected;
    }

    public final void setListener(OnFilterSelectedListener listener) {
        mOnFilterSelected = listener;
    }

    public static final class Companion {

        private Companion() {}
    }
}
