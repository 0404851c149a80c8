// Part of the Cloud Functions stand-in (not a Firebase class): the function the backend runs when
// a "budgets" document changes. The app writes a budget's status (soft delete, restore) and name
// on the budget only, while its lists and trash read them from each user's "user_own_budgets"
// entry of that budget; this function copies them onto those entries, and drops those entries when
// the budget is deleted for good.
// FirebaseFirestore.getInstance() installs it, as a deployed trigger is live whenever the
// database is.
package com.google.firebase.functions;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public final class BudgetLinksTrigger {
    private BudgetLinksTrigger() {
    }

    public static void install(FirebaseFirestore db) {
        db.collection("budgets").addSnapshotListener((snapshot, e) -> {
            if (e != null || snapshot == null) return;
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                if (change.getType() == DocumentChange.Type.REMOVED) {
                    db.collection("user_own_budgets").whereEqualTo("budgetGid", change.getDocument().getId()).get()
                            .addOnSuccessListener(links -> {
                                for (DocumentSnapshot link : links.getDocuments()) db.collection("user_own_budgets").document(link.getId()).delete();
                            });
                }
                if (change.getType() != DocumentChange.Type.MODIFIED) continue;
                Map<String, Object> budget = change.getDocument().getData();
                Map<String, Object> copied = new HashMap<>();
                if (budget.get("status") != null) copied.put("status", budget.get("status"));
                if (budget.get("comment") != null) copied.put("budgetTitle", budget.get("comment"));
                if (copied.isEmpty()) continue;
                db.collection("user_own_budgets").whereEqualTo("budgetGid", change.getDocument().getId()).get()
                        .addOnSuccessListener(links -> {
                            for (DocumentSnapshot link : links.getDocuments()) {
                                // only what differs is written, so unchanged entries fire no listener
                                Map<String, Object> changed = new HashMap<>(copied);
                                changed.entrySet().removeIf(field -> field.getValue().equals(link.getData().get(field.getKey())));
                                if (!changed.isEmpty()) db.collection("user_own_budgets").document(link.getId()).update(changed);
                            }
                        });
            }
        });
    }
}
