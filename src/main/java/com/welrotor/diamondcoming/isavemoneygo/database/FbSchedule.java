/*
 * Reads and writes schedule documents in the Firestore "schedules" collection. Writes (write,
 * update, fire, valid, delete) start the request, log success or failure and return at once;
 * update, fire and write return the document id before the server answers. Reads report through
 * listener callbacks. forUser keeps a live snapshot listener and tags each change with a status of
 * 1 for added, 2 for modified and -1 for removed. Mutating calls other than write skip any
 * schedule whose gid Util.validString rejects.
 */
package com.welrotor.diamondcoming.isavemoneygo.database;

import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ScheduleListener;
import com.welrotor.diamondcoming.isavemoneygo.models.Schedule;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Calendar;
import java.util.Map;

public class FbSchedule {
    /**
     * Firestore instance used by every call; the constructor sets it once.
     */
    FirebaseFirestore database;
    /**
     * Collection name, also used as the log tag. Because it is static and not final, changing it
     * redirects every instance.
     */
    public static String SCHEDULES = "schedules";

    public FbSchedule(FirebaseFirestore database) {
        this.database = database;
    }

    /**
     * Deletes the schedule's document. With an invalid gid nothing is sent, and the outcome is
     * only logged, so the caller is never told whether the delete succeeded.
     */
    public void delete(Schedule schedule){
        if(Util.validString(schedule.gid)){
            database.collection(SCHEDULES).document(schedule.gid)
                    .delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(SCHEDULES, "delete success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(SCHEDULES, "delete failed.", e);
                        }
                    });
        }


    }
    /**
     * Records that a schedule fired: the full map plus "lastOccurred" in milliseconds, the unit
     * Schedule.getNextAlarm reads, "last_update" in whole seconds, and the moved "nextOccurred".
     */
    public String fire(Schedule schedule){
        // With an invalid gid nothing is written and the result is an empty string.
        if(Util.validString(schedule.gid)){
            // last_update is in epoch seconds; for example, 1700000000123 ms becomes 1700000000
            // after the integer division.
            long currentTimeStamp = System.currentTimeMillis() / 1000;
            // Reading in milliseconds, kept as the fallback value for lastOccurred.
            long currentTimeStamp2 = Calendar.getInstance().getTimeInMillis();
            // Without a next alarm, "lastOccurred" falls back to the current time.
            long lastOccuranceInMillis = currentTimeStamp2;
            // getNextAlarm is read here, before lastOccurred changes, so this is the alarm that is
            // firing now.
            if (schedule.getNextAlarm() != null) {
                lastOccuranceInMillis = schedule.getNextAlarm().getTimeInMillis();
            }
            // toMap supplies every field, and the puts below override the keys that record this
            // firing.
            Map<String, Object> scheduleUpdates = schedule.toMap();
            scheduleUpdates.put("lastOccurred", lastOccuranceInMillis);
            scheduleUpdates.put("last_update", currentTimeStamp);
            // The next date moves one period on from that occurrence; a counted schedule has one
            // event less, and no next date after its last one.
            long last = schedule.lastOccurred;
            // getNextAlarm works from lastOccurred, so the field holds the firing time only long
            // enough to compute the following alarm. It is then restored, which leaves the
            // caller's object unchanged; only the update map carries the new values.
            schedule.lastOccurred = lastOccuranceInMillis;
            Calendar next = schedule.getNextAlarm();
            schedule.lastOccurred = last;
            // Example: numberEvent 3 stores 2 and keeps next, while numberEvent 1 stores 0 and
            // clears next. The check reads the count from before the decrement.
            if (schedule.typeMaxOccur == 2) {
                scheduleUpdates.put("numberEvent", schedule.numberEvent - 1);
                if (schedule.numberEvent <= 1) next = null;
            }
            // Unlike lastOccurred, nextOccurred is stored in seconds, and 0 means there is no next
            // alarm. For example, 1700003600000 ms is stored as 1700003600.
            scheduleUpdates.put("nextOccurred", next != null ? next.getTimeInMillis() / 1000 : 0L);
            database.collection(SCHEDULES).document(schedule.gid)
                    .update(scheduleUpdates)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(SCHEDULES, "update fire() success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(SCHEDULES, "update fire() failed.", e);
                        }
                    });
            // The gid is returned as soon as the update is queued, before Firestore confirms it.
            return schedule.gid;
        }

        return "";
    }

    /**
     * Finds the schedule linked to a transaction with a one-off query. In a fresh query result
     * every match appears as an added change, so index 0 is the first match. With no match the
     * listener is never called; on failure it gets onError with the exception message.
     */
    public void forTransaction(String transactionGid, OnEntryRead<Schedule> listener){
        database.collection(SCHEDULES)
                .whereEqualTo("transaction_gid", transactionGid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if(queryDocumentSnapshots.getDocumentChanges().size()>0) {
                            Schedule schedule = queryDocumentSnapshots.getDocumentChanges().get(0).getDocument().toObject(Schedule.class);
                            listener.onRead(schedule);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(SCHEDULES, "Listen failed.", e);
                ISAError error = new ISAError();
                error.message = e.getMessage();
                listener.onError(error);
            }
        });
    }
    /**
     * Opens a live query on the user's schedules. The first event lists every existing match as
     * added, and later events carry only the changes. The caller must keep the returned
     * registration and remove it to stop the callbacks.
     */
    public ListenerRegistration forUser(String userGid, OnEntryRead<Schedule> listener){
        return database.collection(SCHEDULES)
                .whereEqualTo("user_gid", userGid)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        // When an error arrives there is no snapshot to read, so the error is
                        // reported and the change loop is skipped.
                        if (e != null) {
                            Log.w(SCHEDULES, "Listen failed.", e);
                            ISAError error = new ISAError();
                            error.message = e.getMessage();
                            listener.onError(error);
                            return;
                        }
                        // Each change reaches onRead with a status that marks its kind: 1 added, 2
                        // modified, -1 removed. Removals use the same callback, so the listener
                        // must check status.
                        for(DocumentChange change : snapshots.getDocumentChanges()) {
                            switch (change.getType()) {
                                case ADDED:
                                    Log.d(SCHEDULES, "New Schedule: " + change.getDocument().getData());
                                    Schedule schedule = change.getDocument().toObject(Schedule.class);
                                    if(schedule != null) {
                                        schedule.status = 1;
                                        listener.onRead(schedule);
                                    }
                                    break;
                                case MODIFIED:
                                    Log.d(SCHEDULES, "Updated Schedule: " + change.getDocument().getData());
                                    Schedule schedule1 = change.getDocument().toObject(Schedule.class);
                                    if(schedule1 != null) {
                                        schedule1.status = 2;
                                        listener.onRead(schedule1);
                                    }
                                    break;
                                case REMOVED:
                                    Log.d(SCHEDULES, "Removed Schedule: " + change.getDocument().getData());
                                    Schedule schedule2 = change.getDocument().toObject(Schedule.class);
                                    if(schedule2 != null) {
                                        schedule2.status = -1;
                                        listener.onRead(schedule2);
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * One-off read by id. A missing document gives null from toObject, and that null is passed on
     * to the listener. A failure is only logged, and the listener is not called.
     */
    public void get(String scheduleGid, ScheduleListener.OnScheduleReadListener listener){
        database.collection(SCHEDULES).document(scheduleGid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Schedule schedule = documentSnapshot.toObject(Schedule.class);
                        listener.onRead(schedule);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w(SCHEDULES, "Listen failed.", e);
            }
        });
    }

    /**
     * Writes every field from toMap onto the existing document. Firestore's update fails on a
     * missing document, and that failure is only logged. The gid is returned before the write
     * completes, or an empty string is returned for an invalid gid.
     */
    public String update(Schedule schedule){
        if(Util.validString(schedule.gid)){
            Map<String, Object> scheduleUpdates = schedule.toMap();
            database.collection(SCHEDULES).document(schedule.gid)
                    .update(scheduleUpdates)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(SCHEDULES, "update success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(SCHEDULES, "update failed.", e);
                        }
                    });
            Log.v("ScheduleToSave", schedule.gid);
            Log.v("ScheduleToSave", scheduleUpdates.toString());
            return schedule.gid;
        }

        return "";
    }

    /**
     * Writes only the invalid field and leaves the rest of the document as it is; an invalid gid
     * sends nothing.
     */
    public void valid(Schedule schedule){
        if(Util.validString(schedule.gid)){
            database.collection(SCHEDULES).document(schedule.gid)
                    .update("invalid", schedule.invalid)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(SCHEDULES, "update invalid success.");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(SCHEDULES, "update invalid failed.", e);
                        }
                    });
        }

    }

    /**
     * Creates a new document with an id generated on the device, stores that id as gid in the map
     * and returns it at once. The passed schedule's own gid field is not set, so callers must use
     * the returned id.
     */
    public String write(Schedule schedule){
        DocumentReference documentReference = database.collection(SCHEDULES).document();
        Map<String, Object> transactionMap = schedule.toMap();
        transactionMap.put("gid", documentReference.getId());
        documentReference.set(transactionMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(SCHEDULES, "create success.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(SCHEDULES, "create failed.", e);
                    }
                });
        return documentReference.getId();
    }
}
