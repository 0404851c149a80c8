/*
 * Shows a list dialog of two import entries, each an icon and a text. A tap on an entry sends the
 * host a bundle whose action is the code for that position, through interactionListener.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.domaines.TextAndImage;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.SimpleAdapter;

import java.util.ArrayList;

public class ToolsDialog extends BaseForm {
    ArrayList<TextAndImage> items;
    // action codes sent for each list entry, by position
    int[] actionCodes = {79, 78, 0, 0};

    public static ToolsDialog newInstance(Bundle bundle) {
        ToolsDialog frag = new ToolsDialog();
        frag.setArguments(bundle);
        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        items = new ArrayList<TextAndImage>();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        items.add(new TextAndImage(R.drawable.ic_google_drive_icon, getGlobalApplication().getString(R.string.tools_import_from_drive)));
        items.add(new TextAndImage(R.drawable.ic_logos_dropbox_icon, getGlobalApplication().getString(R.string.tools_import_from_box)));

        // SimpleAdapter draws each TextAndImage row; an AlertDialog list closes itself once an
        // item is tapped.
        builder.setAdapter(new SimpleAdapter(getGlobalApplication(), 0, items),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        // which is the position of the tapped row, used directly as the index into
                        // actionCodes.
                        bundle.putInt("action", actionCodes[which]);

                        interactionListener.onFragmentInteraction(bundle);

                    }
                });

        return builder.create();
    }

}
