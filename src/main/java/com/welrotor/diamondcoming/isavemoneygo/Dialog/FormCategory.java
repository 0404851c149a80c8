/*
 * Shows a form dialog that creates a budget category with a title, amount and comment, and writes
 * it to Firestore through FbCategory. onCreate sets up Firestore and preferences before
 * onCreateDialog inflates the views, adds the currency symbol to the amount hint and wires the
 * buttons to cancel or save. save requires both a title and an amount and attaches the category to
 * the budget id held in preferences. When the write returns a non-empty id, save reports the
 * category to OnCategoryCreated, and the dialog closes either way. This class extends
 * DialogFragment directly and sends no Bundle to an interaction listener.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import app.crash.CrashReporter;

import java.util.Currency;
import java.util.Locale;

public class FormCategory extends DialogFragment {
    EditText titleInput;
    ConstraintLayout titleLayout;
    EditText amountInput;
    ConstraintLayout amountLayout;
    EditText commentInput;
    Button saveButton;
    Button cancelButton;

    Locale currency;
    MyPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are created in onCreate, which runs before onCreateDialog, so the dialog
        // setup and save can use them.
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
    }

    public static FormCategory newInstance(Bundle arguments) {
        FormCategory fragment = new FormCategory();
        fragment.setArguments(arguments);
        return fragment;
    }
    AlertDialog.Builder dialogBuilder;
    FirebaseFirestore firestore;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        dialogBuilder = new AlertDialog.Builder(getActivity(),3);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.fragment_new_category_dialog, null);

        titleInput = (EditText) content.findViewById(R.id.title);
        titleLayout=(ConstraintLayout)content.findViewById(R.id.titleLayout);
        amountInput = (EditText) content.findViewById(R.id.amount);
        commentInput = (EditText) content.findViewById(R.id.comment);
        saveButton = (Button) content.findViewById(R.id.save);
        cancelButton = (Button) content.findViewById(R.id.cancel);
        amountLayout=(ConstraintLayout)content.findViewById(R.id.amountLayout);

        // The lookup is wrapped so that a malformed currency preference, such as one without an
        // underscore, only loses the symbol in the hint instead of failing the dialog. On success
        // the symbol is added in parentheses after the layout's own hint.
        try{
            String currencyIn=preferences.getCurrency();
            String c[]=currencyIn.split("_");
            Locale localeIn=new Locale(c[0],c[1]);
            Currency currency=Currency.getInstance(localeIn);
            amountInput.setHint(amountInput.getHint()+" ("+currency.getSymbol()+")");

        }catch (Exception ex){
            CrashReporter.logException(ex);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormCategory.this.getDialog().cancel();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Re-reads the currency preference each time the dialog is built, using a fresh
        // MyPreferences.
        currency = CCurrency.getCurrencyCode(new MyPreferences(getContext()).getCurrency());
        dialogBuilder.setView(content);
        // Create the AlertDialog object and return it
        return dialogBuilder.create();
    }

    OnCategoryCreated listener;

    public void save(){
        int validate_errors=0;
        // Both checks run before returning, so missing title and missing amount errors show
        // together. If reading the fields throws, the texts are logged and the failure counts as
        // one more validation error.
        try{
            if(titleInput.getText().toString().equals("")) {
                titleInput.setError(getContext().getString(R.string.new_category_please_enter_title));
                validate_errors++;
            }
            if(amountInput.getText().toString().equals("")) {
                amountInput.setEnabled(true);
                amountInput.setError(getContext().getString(R.string.new_category_please_enter_amount));
                validate_errors++;
            }
        }catch (Exception ex){
            Throwable throwable=new Throwable("(FormCategory)Error while checking "+amountInput.getText().toString()+" / "+titleInput.getText().toString() );
            CrashReporter.logThrowable(throwable);
            validate_errors++;
        }
        if(validate_errors>0){
            return;
        }
        if(validate_errors<=0) {
            // Ties the category to whichever budget id preferences currently report.
            String key= preferences.getCurrentId();
            FbCategory FbCategory=new FbCategory(firestore);
            Category category =new Category();
            category.budget_gid=key;
            category.title=titleInput.getText().toString();
            // Conversion is left to Util.getDoubleFromTextEdit; validation above only checked that
            // the text is not empty.
            category.amount= Util.getDoubleFromTextEdit(amountInput.getText().toString());
            category.comment=commentInput.getText().toString();
            // The callbacks do nothing, so success is judged only by the returned id. An empty id
            // skips the listener.
            String fire_id= FbCategory.write(category, new OnEntryRead<Category>() {

                @Override
                public void onDelete(Category item) {

                }

                @Override
                public void onRead(Category item) {

                }

                @Override
                public void onError(ISAError error) {

                }
            });
            if(!fire_id.equals(""))
                listener.OnCreate(category);
            // Runs whether or not the write produced an id, so a failed write still closes the
            // form.
            this.getDialog().cancel();
        }
    }


    /**
     * Must be called before a save can succeed, because save calls listener.OnCreate directly once
     * the id is non-empty.
     */
    public void setListener(OnCategoryCreated listener){
        this.listener=listener;
    }
    /**
     * Receives the Category that was written, with its budget_gid, title, amount and comment set.
     */
    public interface OnCategoryCreated{
        void OnCreate(Category category);
    }

}
