/*
 * Custom-layout dialog for entering or editing a budget income's title and amount. It has the same
 * flow as the category form, but validation requires both fields and the result carries action
 * 124. Arguments may prefill the title, the amount and a list position. On a valid save, the
 * Bundle goes to the listener registered with setOnIncomeUpdated and the dialog closes, while skip
 * closes it without a result. Watchers clear each field's error once text is typed, and the window
 * opens with focus on the amount and the keyboard requested.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;

public class CreateBudgetIncomeFrom extends BaseForm {
    private EditText titleField;
    private EditText amountField;
    private Button saveButton;
    private Button skipButton;

    String title = "";
    Double value = 0.0;
    int position = -1;

    OnIncomeUpdated updateListener;

    public CreateBudgetIncomeFrom(){

    }

    public static CreateBudgetIncomeFrom newInstance(Bundle args){
        CreateBudgetIncomeFrom fragment = new CreateBudgetIncomeFrom();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Checks the raw text without trimming, and each empty field gets its own error before one
     * toast is shown. For example, with both fields empty, error reaches 2, both fields are
     * marked, and save returns false.
     */
    private boolean validate(){
        int error = 0;

        if(titleField.getText().toString().equals("")){
            error ++;
            titleField.setError(getString(R.string.new_income_please_enter_title));
        }

        if(amountField.getText().toString().equals("")){
            error ++;
            amountField.setError(getString(R.string.new_income_please_enter_amount));
        }

        if(error > 0){
            Toast.makeText(getActivity(), getString(R.string.new_income_correct_error_please), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before the dialog gets its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout for this fragment for add income
        View contentView = inflater.inflate(R.layout.new_budget_income, container);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.v("SequenceLoad", "onCreateView");

        titleField = (EditText) view.findViewById(R.id.title);
        amountField = (EditText) view.findViewById(R.id.amount);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        skipButton = (Button) view.findViewById(R.id.btn_skip);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Bundle bundle = getArguments();

        if(bundle != null) {
            title = getArguments().getString("title", "");
            // Defaults to -1 when no position argument is given; it is returned unchanged on save.
            position = getArguments().getInt("position", -1);
            value = getArguments().getDouble("value", 0.0);
        }

        titleField.setText(title);
        // A zero amount leaves the field empty; since validate requires an amount here, a zero
        // prefill must be typed in again before saving.
        amountField.setText((value == 0 || value == 0.0  ) ? "": String.valueOf(value));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()){
                    Bundle bundle = new Bundle();
                    // 124 marks an income update for the receiver; the category form sends 123.
                    bundle.putInt("action", 124);
                    bundle.putString("title", titleField.getText().toString().trim());
                    bundle.putInt("position", position);

                    // Parsing the amount is left to Util.getDoubleFromString, which receives the
                    // trimmed text.
                    bundle.putDouble("value",  Util.getDoubleFromString(amountField.getText().toString().trim()));

                     // Without a listener the values are dropped, but the dialog still closes.
                     if(updateListener != null)
                    updateListener.onUpdate(bundle);

                    getDialog().cancel();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDialog().cancel();

            }
        });


        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(titleField.getText().toString().trim().length() > 0){
                    titleField.setError(null);
                }
            }
        });

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the error that validate sets on an empty amount once the user types a
                // non-blank character.
                if(amountField.getText().toString().trim().length() > 0){
                    amountField.setError(null);
                }
            }
        });


        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Focus goes to the amount, not the title, so the keyboard opens on it.
        amountField.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Call this before the user can tap save; the field is not restored if the fragment is
     * recreated.
     */
    public void setOnIncomeUpdated(OnIncomeUpdated listener){
        updateListener = listener;
    }

    /**
     * Receives the save Bundle, with keys action, title, position and value.
     */
    public interface OnIncomeUpdated {
        void onUpdate(Bundle bundle);
    }
}
