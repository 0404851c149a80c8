/*
 * Custom-layout dialog for entering or editing a budget category's title and amount. The arguments
 * may prefill the title, the amount and a list position. On save, validate checks the title, then
 * a Bundle with action 123, the trimmed title, the position and the parsed amount goes to the
 * listener registered with setOnCategoryUpdated, and the dialog closes. Skip closes it without a
 * result. Text watchers clear field errors as the user types, and the window opens with focus on
 * the amount and the keyboard requested.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class CreateBudgetCategoryFrom extends BaseForm {

    private EditText titleField;
    private EditText amountField;
    private Button saveButton;
    private Button skipButton;

    String title = "";
    Double value = 0.0;
    /**
     * Defaults to -1 when no position argument is given; it is returned unchanged on save.
     */
    int position = -1;

    OnCategoryUpdated updateListener;

    public CreateBudgetCategoryFrom(){

    }

    public static CreateBudgetCategoryFrom newInstance(Bundle args){
        CreateBudgetCategoryFrom fragment = new CreateBudgetCategoryFrom();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Only the title is required, checked after trimming, so a title of spaces alone fails. A
     * blank amount is allowed and is passed to Util.getDoubleFromString as an empty string.
     */
    private boolean validate(){
        int error = 0;

        if(titleField.getText().toString().trim().length() <= 0){
            error ++;
            // The error stays on the field until the title watcher clears it.
            titleField.setError(getString(R.string.new_category_please_enter_title));
        }

        if(error > 0){
            Toast.makeText(getActivity(), getString(R.string.new_category_correct_error_please), Toast.LENGTH_LONG).show();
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
        // Inflate the layout for this fragment for add category
        View contentView = inflater.inflate(R.layout.new_budget_category, container);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleField = (EditText) view.findViewById(R.id.titleCategory);
        amountField = (EditText) view.findViewById(R.id.amountCategory);
        saveButton = (Button) view.findViewById(R.id.btn_saveCategory);
        skipButton = (Button) view.findViewById(R.id.btn_skipCategory);


        Bundle bundle = getArguments();

        if(bundle != null) {
            title = getArguments().getString("title", "");
            position = getArguments().getInt("position", -1);
            value = getArguments().getDouble("value", 0.0);
        }

        titleField.setText(title);
        // A zero amount, including the default when none was passed, leaves the field empty
        // instead of showing "0.0"; for example, 12.5 shows as "12.5".
        amountField.setText((value == 0 || value == 0.0  ) ? "": String.valueOf(value));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()){
                    Bundle bundle = new Bundle();
                    // 123 marks a category update for the receiver; the income form sends 124.
                    bundle.putInt("action", 123);
                    bundle.putString("title", titleField.getText().toString().trim());
                    bundle.putInt("position", position);
                    // Parsing the amount is left entirely to Util.getDoubleFromString, which
                    // receives the trimmed text.
                    bundle.putDouble("value",  Util.getDoubleFromString(amountField.getText().toString().trim()));

                    // Without a listener the entered values are dropped, but the dialog still
                    // closes.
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
                // The error clears as soon as the title has a non-blank character; it is set again
                // only by the next failed save.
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
                // Mirrors the title watcher; validate in this class sets no amount error, so this
                // only clears an error set from elsewhere.
                if(amountField.getText().toString().trim().length() > 0){
                    amountField.setError(null);
                }
            }
        });


        // The window is made transparent so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Focus goes to the amount, not the title, and the soft input mode asks for the keyboard
        // to be shown when the window opens.
        amountField.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Call this after newInstance and before the user can tap save; the field is not restored if
     * the fragment is recreated.
     */
    public void setOnCategoryUpdated(OnCategoryUpdated listener){
        updateListener = listener;
    }

    /**
     * Receives the save Bundle, with keys action, title, position and value.
     */
    public interface OnCategoryUpdated {
        void onUpdate(Bundle bundle);
    }
}
