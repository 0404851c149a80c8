package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.NewBudgetActivity;

/**
 * Asks whether to start a new monthly budget; yes opens the budget creation screen, which
 * reports back to the activity under request code 9055.
 */
public class NewBudgetDialog extends BaseForm {

    public NewBudgetDialog() {
    }

    public static NewBudgetDialog newInstance() {
        return new NewBudgetDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.drawer_add_monthly_budget);
        builder.setMessage(R.string.new_budget_dialog_body);
        // The activity starts the screen rather than this fragment, so the result under 9055 goes
        // to the activity's onActivityResult.
        builder.setPositiveButton(R.string.new_budget_create, (dialog, which) ->
                getActivity().startActivityForResult(new Intent(getActivity(), NewBudgetActivity.class), 9055));
        // A null listener leaves cancel to only dismiss the dialog. Nothing is started in that
        // case.
        builder.setNegativeButton(R.string.cancel_text, null);
        return builder.create();
    }
}
