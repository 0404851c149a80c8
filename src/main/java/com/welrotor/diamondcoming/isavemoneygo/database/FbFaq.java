/*
 * Reads the list of FAQ entries from one Firebase Realtime Database node, whose path is built from
 * Const.getBase() followed by faqs. getQuery decides whether the SDK keeps that node synced on the
 * device. allFaq reads the node once and delivers the mapped entries to an OnListOfEntryRead
 * callback.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Faq;
import com.welrotor.diamondcoming.isavemoneygo.utils.Const;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class FbFaq {
    /**
     * Built once when the class loads, and given a leading slash at each use.
     */
    public static String FAQ = Const.getBase()+"faqs";

    FirebaseDatabase database;

    public FbFaq(FirebaseDatabase database) {
        this.database = database;
    }

    /**
     * With true the SDK keeps this node's data fresh on the device even without active listeners,
     * so later reads can be served locally; false turns that off.
     */
    public void getQuery(boolean keepSynced) {
        database.getReference("/" + FAQ).keepSynced(keepSynced);
    }

    public void allFaq(OnListOfEntryRead<Faq> displayLinkOnListOfEntryRead) {
        // The list is created once per call and shared by both callbacks. The node is read once,
        // so no listener stays behind.
        ArrayList<Faq> faqs = new ArrayList<>();
        database.getReference("/" + FAQ).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                faqs.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Log.v("DisplayLine", postSnapshot.toString());
                    Log.v("DisplayLineKey", postSnapshot.getKey());
                    Faq faq = postSnapshot.getValue(Faq.class);
                    // Each child under the node becomes one Faq, in the order getChildren returns
                    // them.
                    faqs.add(faq);

                }
                displayLinkOnListOfEntryRead.onRead(faqs);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the caller first gets onRead with the still-empty list, then
                // onError with the database error's code, message and details.
                displayLinkOnListOfEntryRead.onRead(faqs);
                ISAError error = new ISAError();
                error.errorCode = databaseError.getCode();
                error.message = databaseError.getMessage();
                error.description = databaseError.getDetails();
                displayLinkOnListOfEntryRead.onError(error);
            }
        });
    }
}
