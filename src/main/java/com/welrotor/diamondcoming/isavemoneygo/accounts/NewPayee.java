/*
 * Form that creates or edits one payee stored in Firestore. onCreateView reads the "id" argument,
 * where an empty string means a new payee, and binds the form inputs. onViewCreated sets the title
 * and makes the created-date field open a date picker tagged with action 98. When an id is
 * present, it also loads the stored payee to prefill the form. dialogResponse applies the picked
 * date to createdCalendar, which the loader and savePayee also read. savePayee validates the name,
 * stores the date as epoch seconds, and either updates or writes; a non-empty result closes the
 * form. createdCalendar is created in onViewCreated, so both date handling and saving depend on
 * that having run.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPayee;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Payee;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.firestore.FirebaseFirestore;

import app.log.analytics.AnalyticsEvents;

import java.util.Calendar;

/**
 * Form fragment for creating or editing a payee.
 * Use the {@link NewPayee#newInstance} factory method to
 * create an instance of this fragment.
 */

public class NewPayee extends BaseFragment {

    private String screenTag="NewPayee";
    private String screenCode="ism033";

    /**
     * Never null after onCreateView; the empty string selects create mode and any other value
     * selects edit mode.
     */
    private String payeeId;
    /**
     * Holds the created date shared by the picker, the loader and savePayee.
     */
    Calendar createdCalendar;
    FirebaseFirestore firestore;
    MyPreferences preferences;

    private EditText nameInput;
    private EditText telephoneInput;
    private EditText addressInput;
    private TextView createdInput;

    private View formView;
    private ConstraintLayout nameLayout;

    public NewPayee() {
        // Required empty public constructor
    }

    /**
     * The bundle may carry an "id" string; leaving it out, or passing no bundle, gives a new-payee
     * form.
     */
    public static NewPayee newInstance(Bundle b) {
        NewPayee payeeForm = new NewPayee();
        payeeForm.setArguments(b);
        return payeeForm;
    }


    /**
     * Only the name is validated; the telephone and address are saved as typed, even when empty.
     */
    private void savePayee(){

        closeKeyboard();

        int errorCount=0;
        //Name Input required
        if(nameInput.getText().toString().equals("")){

            nameInput.setEnabled(true);
            nameInput.setError( getStr(R.string.payee_name_error));
            errorCount++;
        }

        if(errorCount>0){
            Toast.makeText(getActivity(),getStr(R.string.apayee_correct_error),Toast.LENGTH_LONG).show();
        } else {

            FbPayee fbPayee=new FbPayee(firestore);
            Payee payee = new Payee();
            payee.user_gid=preferences.getUserIdentifier();
            payee.name=nameInput.getText().toString();
            payee.telephone=telephoneInput.getText().toString();
            payee.address=addressInput.getText().toString();
            // Milliseconds are divided down to whole epoch seconds in an int. For example,
            // 1,700,000,000,123 ms is stored as 1,700,000,000, so the sub-second part is dropped.
            payee.insert_date=(int)(createdCalendar.getTimeInMillis()/1000);

            String result="";
            // A known id sets gid and updates that document; otherwise a new document is written.
            if(!payeeId.equals("")){

                payee.gid=payeeId;
                result = fbPayee.update(payee);
            }else{
                result=fbPayee.write(payee);
            }

            // Any non-empty string from update or write counts as success; an empty string shows
            // the error toast and keeps the form open.
            if (!result.equals("")) {

                Toast.makeText(getActivity(),R.string.alert_save_success,Toast.LENGTH_LONG).show();

                // Leaves the form only after a successful save, through the host's back-stack
                // call.
                hostActivityInterface.popBackStackToList();

            } else {
                Toast.makeText(getActivity(),R.string.alert_error_save,Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Allow payee Details fragments to respond directly to
     * calendar dates.
     * @param response picked date together with its action code
     */
    @Override
    public void dialogResponse(Bundle response) {

        // Only action 98, the code this form puts in its picker bundle, is handled; any other
        // response is ignored.
        int action = response.getInt("action");

        if(action==98) {
            int year = response.getInt("year");
            // The value goes straight into Calendar.MONTH, so the sender must use zero-based
            // months (0 is January). The time of day already in createdCalendar is kept.
            int month = response.getInt("month");
            int day = response.getInt("day");
            createdCalendar.set(Calendar.YEAR, year);
            createdCalendar.set(Calendar.MONTH, month);
            createdCalendar.set(Calendar.DAY_OF_MONTH, day);

            createdInput.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        preferences=new MyPreferences(requireContext());
        firestore=FirebaseFirestore.getInstance();
        if(getArguments()!=null){
            // A missing key falls back to "", just as a missing bundle does.
            payeeId=getArguments().getString("id","");
        }else{
            payeeId="";
        }
        formView = inflater.inflate(R.layout.fragment_form_payee, container, false);
        nameLayout=(ConstraintLayout)formView.findViewById(R.id.nameLayout);
        nameInput=(EditText)formView.findViewById(R.id.name);
        telephoneInput=(EditText)formView.findViewById(R.id.telephone);
        addressInput=(EditText)formView.findViewById(R.id.address);
        createdInput=(TextView)formView.findViewById(R.id.created);

        return formView;
    }

    // Handle select items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.action_save) {
            savePayee();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        // Clears the host's items before inflating this form's menu, so only this menu's actions
        // remain.
        menu.clear();
        inflater.inflate(R.menu.import_csv,menu);
        super.onCreateOptionsMenu( menu, inflater);
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.logScreenView("DashboardActivity",screenTag,requireContext());
    }

    /**
     * Called when the Fragment is no longer started.  This is
     * generally tied to {@link Activity#onStop() Activity.onStop} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.logScreenExit("DashboardActivity",screenTag,requireContext());
    }

    // Setup clicks and listeners
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Only the new-payee form sets the option buttons; the update form only changes the title.
        if(!payeeId.equals("")){
            hostActivityInterface.setHostTitle(getStr(R.string.update_payee_title));
        }else {
            hostActivityInterface.setHostTitle(getStr(R.string.new_payee_title));

            // set options toolbar to fragment
            hostActivityInterface.setOptionButtons(new int[]{1});
        }

        //Set Calendar Value

        createdInput.setCursorVisible(false);
        createdInput.cancelLongPress();
        // Defaults the created date to now; this is what a new payee is saved with unless a date
        // is picked or loaded.
        createdCalendar = Calendar.getInstance();
        createdInput.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
        // Clicking the field opens the picker and sends the chosen date back with action 98.
        createdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle calPickBundle = new Bundle();
                calPickBundle.putInt("action", 98);

                DatePickTool(calPickBundle);
            }
        });

        // Gaining focus also opens the picker, so reaching the field without a click still brings
        // it up.
        createdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Bundle calPickBundle = new Bundle();
                    calPickBundle.putInt("action", 98);

                    DatePickTool(calPickBundle);
                }

            }
        });



        //Get Payee And Attempt Load of Saved Details
        //to populate existing contents of payee if edit is happening
        if(!payeeId.equals("")){

            FbPayee fbPayee = new FbPayee(firestore);
            // The load is asynchronous and fills the form only when an entry is returned; a null
            // entry leaves the defaults in place. Deletion and error callbacks do nothing.
            fbPayee.get(payeeId, new OnEntryRead<Payee>() {
                @Override
                public void onRead(Payee entry) {

                    if(entry!=null) {

                        nameInput.setText(entry.name);
                        telephoneInput.setText(entry.telephone);
                        addressInput.setText(entry.address);
                        // Seconds are turned back into milliseconds with a long multiplier, so
                        // 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
                        createdCalendar.setTimeInMillis(entry.insert_date * 1000L);
                        createdInput.setText(DateFormatterClass.formatInput(createdCalendar.getTimeInMillis(), getContext()));
                    }
                }

                @Override
                public void onDelete(Payee entry) {

                }

                @Override
                public void onError(ISAError error) {

                }
            });
        }



    }

    @Override
    public boolean onBackPressed() {

        // Closes the keyboard and always reports the back press as consumed.
        logThis("onBackPressed()");
        closeKeyboard();

        return true;
    }

    @Override
    public String getTagText(){
        return screenTag;
    }


}
