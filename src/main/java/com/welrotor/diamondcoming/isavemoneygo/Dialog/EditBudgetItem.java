/*
 * Builds an alert dialog that edits the title and amount of a budget entry and sends the edited
 * values back through interactionListener. onCreateDialog reads title, amount, position and type
 * from the arguments. A type of 2 selects the category layout and title string, and any other
 * value selects the income ones. The positive button packs title, amount, position, type and
 * action 76 into a Bundle, while the negative button only cancels.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotor.diamondcoming.isavemoneygo.R;

public class EditBudgetItem extends BaseForm {
    /**
     * position and type are kept in fields so the positive-button listener can return them
     * unchanged alongside the edited values, letting the receiver locate the entry to update.
     */
    int position;
    int type;

    public static EditBudgetItem newInstance(Bundle arguments) {
        EditBudgetItem fragment = new EditBudgetItem();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        // Declared final so the click listener can fall back to it when the edited text does not
        // parse.
        final double amount = getArguments().getDouble("amount");
        position = getArguments().getInt("position");
        type = getArguments().getInt("type");
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        int layout_inflate_value = (type == 2) ? R.layout.edit_initial_cotegory : R.layout.edit_initial_income;

        LinearLayout content = (LinearLayout) inflater.inflate(layout_inflate_value, null);

        final TextView titleView = (TextView) content.findViewById(R.id.title);
        titleView.setText(title);
        final TextView amountView = (TextView) content.findViewById(R.id.amount);
        // Double.toString shows a whole amount with a decimal part, so 1500 appears as 1500.0.
        amountView.setText(Double.toString(amount));

        builder.setView(content)
                // Add action buttons
                .setPositiveButton(R.string.edit_budget_item_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String _title = titleView.getText().toString();
                        // An empty field saves 0. Text that is not a number keeps the original amount.
                        Double _amount;
                        try {
                            // Worked cases: "" gives 0, "12.5" gives 12.5, and "abc" or "12,5"
                            // throw NumberFormatException, so the catch restores the amount that
                            // was passed in.
                            _amount = amountView.getText().toString().length() > 0 ? Double.parseDouble(amountView.getText().toString()) : 0;
                        } catch (NumberFormatException e) {
                            _amount = amount;
                        }

                        Bundle fragmentInput = new Bundle();
                        fragmentInput.putString("title", _title);
                        fragmentInput.putDouble("amount", _amount);

                        fragmentInput.putInt("position", position);
                        fragmentInput.putInt("type", type);
                        // The fixed action 76 sits alongside the data so the shared listener can
                        // tell this result apart from other dialogs' results.
                        fragmentInput.putInt("action", 76);

                        interactionListener.onFragmentInteraction(fragmentInput);
                    }
                })
                .setNegativeButton(R.string.edit_budget_item_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditBudgetItem.this.getDialog().cancel();
                    }
                });
        // Uses the same type == 2 test as the layout choice, so the title and the fields always
        // match.
        builder.setTitle((type == 2) ? R.string.update_category_title : R.string.update_income_title);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Only delegates to the superclass. position and type need no saving because onCreateDialog
     * re-reads them from the arguments, which persist with the fragment.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
