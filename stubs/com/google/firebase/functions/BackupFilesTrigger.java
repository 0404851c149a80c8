// Part of the Cloud Functions stand-in (not a Firebase class): the function the backend runs when
// a "backup_files" document is written. The app only writes the document (active 0, "backup in
// progress"); this function gathers the owner's data from the Firestore stand-in, stores the
// backup file in the Storage stand-in at the document's filePath and marks the document active 1.
// FirebaseFirestore.getInstance() installs it, as a deployed trigger is live whenever the
// database is.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backup file is JSON with two views of the same data: "budgets" in the layout the app's
 * own restore (utils/RestoreBackup) reads (each budget with its token, type, month and year,
 * incomes, and categories holding their expenses), and "documents", the stored documents by
 * collection and id, which restoreBackupFunc writes back as they were.
 */
public final class BackupFilesTrigger {
    private static final String[] CHILDREN = {"categories", "expenses", "incomes"};
    /**
     * Holds the ids of backups running in this process. add fails for an id that is already held,
     * so later snapshot events for a document still at active 0 start no second backup. The id is
     * released when the chain ends, whether it succeeded or failed, and a failed backup leaves the
     * document at active 0.
     */
    private static final Set<String> working = new HashSet<>();

    private BackupFilesTrigger() {
    }

    public static void install(FirebaseFirestore db) {
        db.collection("backup_files").addSnapshotListener((snapshot, e) -> {
            if (e != null || snapshot == null) return;
            for (DocumentChange change : snapshot.getDocumentChanges()) {
                if (change.getType() == DocumentChange.Type.REMOVED) continue;
                Map<String, Object> fields = change.getDocument().getData();
                Object active = fields.get("active");
                Object path = fields.get("filePath");
                Object user = fields.get("user_gid");
                String id = change.getDocument().getId();
                if (!(active instanceof Number) || ((Number) active).intValue() != 0
                        || !(path instanceof String) || !(user instanceof String) || !working.add(id)) {
                    continue;
                }
                backup(db, (String) user).continueWithTask(task -> {
                    if (!task.isSuccessful()) throw task.getException();
                    return FirebaseStorage.getInstance().getReference().child((String) path)
                            .storeBytes(task.getResult().getBytes(StandardCharsets.UTF_8));
                }).continueWithTask(task -> {
                    if (!task.isSuccessful()) throw task.getException();
                    Map<String, Object> done = new HashMap<>();
                    done.put("active", 1);
                    return db.collection("backup_files").document(id).update(done);
                }).addOnCompleteListener(task -> working.remove(id));
            }
        });
    }

    /** The backup text of everything in the budgets the user owns. */
    static Task<String> backup(FirebaseFirestore db, String user) {
        return db.collection("budgets").whereEqualTo("owner", user).get().continueWithTask(budgetsTask -> {
            if (!budgetsTask.isSuccessful()) throw budgetsTask.getException();
            List<DocumentSnapshot> budgets = budgetsTask.getResult().getDocuments();
            List<Task<QuerySnapshot>> reads = new ArrayList<>();
            for (DocumentSnapshot budget : budgets) {
                for (String child : CHILDREN) {
                    reads.add(db.collection(child).whereEqualTo("budget_gid", budget.getId()).get());
                }
                reads.add(db.collection("budget_editors").whereEqualTo("budgetGid", budget.getId()).get());
            }
            reads.add(db.collection("user_own_budgets").whereEqualTo("userGid", user).get());
            return Tasks.whenAllSuccess(reads).continueWith(task -> {
                if (!task.isSuccessful()) throw task.getException();
                JSONObject documents = new JSONObject();
                JSONArray legacyBudgets = new JSONArray();
                int read = 0;
                for (DocumentSnapshot budget : budgets) {
                    put(documents, "budgets", budget);
                    // Reads are taken back in the order they were queued: for each budget its
                    // categories, expenses, incomes and budget_editors queries, then the single
                    // user_own_budgets query after all budgets. Both loops must keep that order,
                    // so with two budgets the indexes are 0–3, 4–7 and 8.
                    List<DocumentSnapshot> categories = reads.get(read++).getResult().getDocuments();
                    List<DocumentSnapshot> expenses = reads.get(read++).getResult().getDocuments();
                    List<DocumentSnapshot> incomes = reads.get(read++).getResult().getDocuments();
                    for (DocumentSnapshot document : categories) put(documents, "categories", document);
                    for (DocumentSnapshot document : expenses) put(documents, "expenses", document);
                    for (DocumentSnapshot document : incomes) put(documents, "incomes", document);
                    for (DocumentSnapshot document : reads.get(read++).getResult().getDocuments()) {
                        put(documents, "budget_editors", document);
                    }
                    legacyBudgets.put(legacyBudget(budget, categories, expenses, incomes));
                }
                for (DocumentSnapshot document : reads.get(read).getResult().getDocuments()) {
                    if (documents.optJSONObject("budgets") != null
                            && documents.getJSONObject("budgets").has(String.valueOf(document.getData().get("budgetGid")))) {
                        put(documents, "user_own_budgets", document);
                    }
                }
                JSONObject backup = new JSONObject();
                backup.put("version", "iSaveMoneyGo");
                backup.put("budgets", legacyBudgets);
                backup.put("documents", documents);
                return backup.toString();
            });
        });
    }

    private static void put(JSONObject documents, String collection, DocumentSnapshot document) throws JSONException {
        JSONObject byId = documents.optJSONObject(collection);
        if (byId == null) {
            byId = new JSONObject();
            documents.put(collection, byId);
        }
        byId.put(document.getId(), JSONObject.wrap(document.getData()));
    }

    private static JSONObject legacyBudget(DocumentSnapshot budget, List<DocumentSnapshot> categories,
                                           List<DocumentSnapshot> expenses, List<DocumentSnapshot> incomes)
            throws JSONException {
        Map<String, Object> fields = budget.getData();
        JSONObject json = new JSONObject();
        json.put("token", budget.getId());
        int type = (int) ReportFiles.seconds(fields.get("type"));
        json.put("type", type);
        long start = ReportFiles.seconds(fields.get("start_date"));
        if (type == 6) {
            // custom budgets carry their own range in month and year
            json.put("month", start);
            json.put("year", ReportFiles.seconds(fields.get("end_date")));
        } else {
            // Month and year come from the app process's default time zone. Calendar.MONTH counts
            // from 0, so a start date in January is stored as month 0.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(start * 1000);
            json.put("month", calendar.get(Calendar.MONTH));
            json.put("year", calendar.get(Calendar.YEAR));
        }
        copy(fields, json, "insert_date", "last_update", "active");
        JSONArray incomeList = new JSONArray();
        for (DocumentSnapshot income : incomes) {
            incomeList.put(transaction(income.getData()));
        }
        json.put("incomes", incomeList);
        JSONArray categoryList = new JSONArray();
        for (DocumentSnapshot category : categories) {
            JSONObject categoryJson = new JSONObject();
            copy(category.getData(), categoryJson, "title", "amount", "comment", "active", "insert_date", "last_update");
            JSONArray expenseList = new JSONArray();
            for (DocumentSnapshot expense : expenses) {
                if (category.getId().equals(expense.getData().get("category_gid"))) {
                    expenseList.put(transaction(expense.getData()));
                }
            }
            categoryJson.put("expenses", expenseList);
            categoryList.put(categoryJson);
        }
        json.put("categories", categoryList);
        return json;
    }

    private static JSONObject transaction(Map<String, Object> fields) throws JSONException {
        JSONObject json = new JSONObject();
        copy(fields, json, "title", "amount", "comment", "active", "insert_date", "transaction_date", "last_update");
        return json;
    }

    private static void copy(Map<String, Object> fields, JSONObject json, String... keys) throws JSONException {
        for (String key : keys) {
            if (fields.get(key) != null) json.put(key, fields.get(key));
        }
    }
}
