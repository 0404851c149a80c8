/*
 * Shows a PIN setup dialog where the user types four digits and then types them again to confirm.
 * Each digit PadView passes its label to addDigit, which keeps the masked text, the entry in
 * progress and the first entry in fields that all pad listeners share. The first four digits
 * become firstPin and the title switches to the confirm prompt. A matching second entry shows the
 * save button, and a differing one starts over. Save hands firstPin to the OnEnteredListener, so
 * setOnEnteredListener must be called before the user can save.
 */
package com.pelrivel.pinprotect.dialog;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivel.pinprotect.Animators;
import com.pelrivel.pinprotect.BaseForm;
import com.pelrivel.pinprotect.Ids;
import com.pelrivel.pinprotect.Layouts;
import com.pelrivel.pinprotect.Strings;
import com.pelrivel.pinprotect.customView.PadView;

public class PinPadDialog extends BaseForm {

    AlertDialog.Builder builder;
    /**
     * Receives a Bundle holding the confirmed PIN under the key "value".
     */
    public interface OnEnteredListener
    {
        void onEntered(Bundle result);
    }

    PadView pad0;
    PadView pad1;
    PadView pad2;
    PadView pad3;
    PadView pad4;
    PadView pad5;
    PadView pad6;
    PadView pad7;
    PadView pad8;
    PadView pad9;
    PadView padSharp;
    PadView padClear;


    TextView passwordView;
    TextView pinNotMatchView;
    TextView titleView;
    Button saveButton;
    Button cancelButton;


    /**
     * Holds one asterisk per digit of currentPin and is shown in passwordView in place of the
     * digits.
     */
    String hiddenPassword;
    String currentPin;
    /**
     * Empty while the first entry is being typed; once it holds four digits the dialog is
     * confirming.
     */
    String firstPin = "";

    OnEnteredListener enteredListener;
    /**
     * Used to load strings and animators; set by newInstance or, when that is absent, by
     * onCreateDialog.
     */
    Context context;

    /**
     * The context is stored in a field and not in the arguments; if the fragment is recreated,
     * onCreateDialog takes it from the activity instead.
     */
    public static PinPadDialog newInstance(Context context, Bundle bundle) {
        PinPadDialog pinPadDialog = new PinPadDialog();
        pinPadDialog.setArguments(bundle);
        pinPadDialog.context = context;
        return pinPadDialog;
    }



    /**
     * Appends one digit, then picks the phase from firstPin. With firstPin empty, the fourth digit
     * moves "1234" into firstPin and clears the entry. Typing "1234" again shows save, while
     * "1235" shows the mismatch text and resets everything, firstPin included. A fifth digit after
     * a match gives "12345", which differs from firstPin and so takes the mismatch path.
     */
    public void addDigit(String digit) {
        hiddenPassword += "*";
        currentPin += digit;
        Log.v("mHiddenPassword", "mHiddenPassword: " + hiddenPassword);
        passwordView.setText(hiddenPassword);
        // Any new digit hides an earlier mismatch message.
        pinNotMatchView.setVisibility(View.GONE);
        // Each call adds one character and the entry is cleared at four, so in the first phase the
        // length reaches exactly four here.
        if (currentPin.length() >= 4 && firstPin.equals("")) {
            firstPin = currentPin;
            hiddenPassword = "";
            currentPin = "";
            titleView.setText(context.getString(Strings.pin_confirm));
            passwordView.setText(hiddenPassword);
        } else if (currentPin.length() >= 4 && firstPin.length() >= 4) {
            if (currentPin.equals(firstPin)) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                // On a mismatch the title goes back to the first prompt and both entries are
                // discarded.
                pinNotMatchView.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                titleView.setText(context.getString(Strings.pin_title));
                hiddenPassword = "";
                firstPin = "";
                currentPin = "";
                passwordView.setText("");
            }
        }
    }


    public void setOnEnteredListener(OnEnteredListener onEnteredListener) {
        this.enteredListener = onEnteredListener;
    }


    /**
     * Builds the dialog from the pin_pad layout and wires every key and button. firstPin is not
     * reset here, so it keeps whatever value this instance already holds.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        // newInstance sets context only on the instance it creates, so an instance without it
        // falls back to its activity.
        if (context == null) {
            context = getActivity();
        }

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout root = (LinearLayout) inflater.inflate(Layouts.pin_pad, null);

        pad0 = root.findViewById(Ids.pad_0);
        pad1 = root.findViewById(Ids.pad_1);
        pad2 = root.findViewById(Ids.pad_2);
        pad3 = root.findViewById(Ids.pad_3);
        pad4 = root.findViewById(Ids.pad_4);
        pad5 = root.findViewById(Ids.pad_5);
        pad6 = root.findViewById(Ids.pad_6);
        pad7 = root.findViewById(Ids.pad_7);
        pad8 = root.findViewById(Ids.pad_8);
        pad9 = root.findViewById(Ids.pad_9);
        padSharp = root.findViewById(Ids.pad_sharp);
        padClear = root.findViewById(Ids.pad_c);
        passwordView = root.findViewById(Ids.text_password);
        pinNotMatchView = root.findViewById(Ids.pin_not_match);
        saveButton = root.findViewById(Ids.btn_save_pin);
        cancelButton = root.findViewById(Ids.btn_cancel);
        titleView = root.findViewById(Ids.title);

        // Both strings must start empty because addDigit appends with +=; a null field would
        // append the text "null".
        hiddenPassword = "";
        currentPin = "";
        passwordView.setText("");


        // Digits are masked in the log so the PIN never reaches logcat
        pad0.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                // Each digit pad plays the same colour animation on itself and passes its current
                // label to addDigit. The nine listeners below repeat this, changing only the
                // target pad.
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad0);
                as.start();
                addDigit(c);
            }
        });

        pad1.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad1);
                as.start();
                addDigit(c);
            }
        });

        pad2.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad2);
                as.start();
                addDigit(c);
            }
        });

        pad3.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad3);
                as.start();
                addDigit(c);
            }
        });

        pad4.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad4);
                as.start();
                addDigit(c);
            }
        });

        pad5.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad5);
                as.start();
                addDigit(c);
            }
        });

        pad6.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad6);
                as.start();
                addDigit(c);
            }
        });

        pad7.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad7);
                as.start();
                addDigit(c);
            }
        });

        pad8.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad8);
                as.start();
                addDigit(c);
            }
        });

        pad9.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: *");
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(pad9);
                as.start();
                addDigit(c);
            }
        });

        // The sharp key only logs its label and leaves the entry untouched.
        padSharp.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);
            }
        });

        padClear.setCustomEventListener(new PadView.CustomEventListener() {
            @Override
            public void addThisChar(String c) {
                Log.v("TAGS_VIEW", "TAGS_VIEW: " + c);
                AnimatorSet as = (AnimatorSet) AnimatorInflater.loadAnimator(context, Animators.property_color_animator);
                as.setTarget(padClear);
                as.start();
                // Clearing drops only the entry in progress and keeps firstPin. During
                // confirmation only the second entry restarts, and the confirm title stays.
                hiddenPassword = "";
                currentPin = "";
                passwordView.setText("");
                // Hidden because the cleared entry no longer matches firstPin.
                saveButton.setVisibility(View.GONE);
            }
        });


        // Sends firstPin rather than currentPin; addDigit shows this button only when the
        // confirmation equals firstPin.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putString("value", firstPin);
                enteredListener.onEntered(bd);
                // Cancelling closes the dialog after the listener has the result.
                getDialog().cancel();
            }
        });

        // Closes without calling the OnEnteredListener, so no PIN is delivered.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(root);

        return builder.create();
    }

}
