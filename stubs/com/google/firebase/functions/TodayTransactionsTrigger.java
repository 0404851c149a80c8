// Part of the Cloud Functions stand-in (not a Firebase class): the function the backend runs when
// an "expenses" or "incomes" document is written. The home-screen widget reads the day's entries
// by their "today_transactions" key, which the app does not write; this function sets it on each
// entry from the entry's user and transaction date: the user id, "_", the day as ddMMyyyy.
// FirebaseFirestore.getInstance() installs it, as a deployed trigger is live whenever the
// database is.
package com.google.firebase.functions;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

public final class TodayTransactionsTrigger {
    private TodayTransactionsTrigger() {
    }

    public static void install(FirebaseFirestore db) {
        for (String collection : new String[]{"expenses", "incomes"}) {
            db.collection(collection).addSnapshotListener((snapshot, e) -> {
                if (e != null || snapshot == null) return;
                for (DocumentChange change : snapshot.getDocumentChanges()) {
                    if (change.getType() == DocumentChange.Type.REMOVED) continue;
                    Map<String, Object> entry = change.getDocument().getData();
                    if (!(entry.get("user_gid") instanceof String)) continue;
                    String day = entry.get("user_gid") + "_" + ReportFiles.date(ReportFiles.seconds(entry.get("transaction_date")), "ddMMyyyy");
                    // only a key that differs is written, so the update fires this trigger once more at most
                    if (!day.equals(entry.get("today_transactions"))) {
                        db.collection(collection).document(change.getDocument().getId()).update("today_transactions", day);
                    }
                }
            });
        }
    }
}
