/*
 * LabelForm builds its whole view in onCreateDialog from the fragment arguments and keeps the gid,
 * colour and active flag in fields that save reads later. onCreate must have run before save,
 * because it creates the Firestore instance and the preferences that save uses. save chooses
 * between updating and writing a label by whether gid passes Util.validString, and it reports only
 * the resulting gid and the title. The listener has to be set with setListener before the user
 * presses save, or nothing is reported.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbLabel;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnUpdate;
import com.welrotor.diamondcoming.isavemoneygo.models.Label;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Form that creates a label, or renames one when a "gid" argument is given. Arguments: "title",
 * "color" (kept in the label's expense_id, as LabelAdapter reads it), "gid", "active". The result
 * goes only through the OnUpdate listener.
 */
public class LabelForm extends DialogFragment {
    EditText titleInput;
    ImageView colorImage;
    Button saveButton;
    Button cancelButton;

    /**
     * Read once from the arguments; the save step uses it to choose between FbLabel.update and
     * FbLabel.write.
     */
    String gid;
    int color;
    int active;

    MyPreferences preferences;
    FirebaseFirestore firestore;
    AlertDialog.Builder dialogBuilder;
    OnUpdate listener;

    public static LabelForm newInstance(Bundle arguments) {
        LabelForm fragment = new LabelForm();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firestore = FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.fragment_label_form, null);

        titleInput = (EditText) content.findViewById(R.id.title);
        colorImage = (ImageView) content.findViewById(R.id.label_image);
        saveButton = (Button) content.findViewById(R.id.save);
        cancelButton = (Button) content.findViewById(R.id.cancel);

        // A missing arguments bundle is treated as empty, so the defaults apply: colour 0, active
        // 1 and an empty title.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        gid = args.getString("gid", "");
        color = args.getInt("color", 0);
        active = args.getInt("active", 1);
        titleInput.setText(args.getString("title", ""));
        // The colour is only applied as a tint on the preview image. The form has no control that
        // changes it, so save stores the colour it was given.
        colorImage.setColorFilter(color);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without touching the label store or the listener.
                LabelForm.this.getDialog().cancel();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        dialogBuilder.setView(content);
        return dialogBuilder.create();
    }

    /**
     * An empty title keeps the form open with an error; otherwise the label is written or updated
     * and the listener told.
     */
    public void save() {
        String title = titleInput.getText().toString().trim();
        if (title.equals("")) {
            titleInput.setError(getString(R.string.label_form_enter_title));
            return;
        }
        Label label = new Label();
        label.gid = gid;
        // The label is stored under the user identifier kept in MyPreferences.
        label.user_gid = preferences.getUserIdentifier();
        label.title = title;
        // The colour goes into expense_id, the field LabelAdapter reads it from.
        label.expense_id = color;
        label.active = active;
        FbLabel labels = new FbLabel(firestore);
        // When a gid passes Util.validString, the existing label is updated; otherwise a new one
        // is written. In both cases the gid returned by FbLabel is the one reported to the
        // listener.
        String savedGid = Util.validString(gid) ? labels.update(label) : labels.write(label);

        // With no listener the label is still saved, but no caller learns its gid.
        if (listener != null) {
            Bundle data = new Bundle();
            data.putString("gid", savedGid);
            data.putString("title", title);
            listener.saveCompleted(data);
        }
        // The dialog closes after every save that got past the title check, whether or not a
        // listener was told.
        this.getDialog().cancel();
    }

    public void setListener(OnUpdate listener) {
        this.listener = listener;
    }
}
