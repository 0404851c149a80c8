// Part of the Cloud Functions stand-in (not a Firebase class): the server side of the callable
// "searchTransactionCall", answered from the Firestore stand-in's data.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the signed-in caller's expenses and incomes whose title or comment contains
 * {@code searchTerm} (case ignored), leaving out trashed ones (status 2 or 3), newest first.
 * Answers the JSON text {"status":200,"result":[row, ...]}; a row carries the stored fields under
 * their own names plus entryType (1 income, 2 expense) and transaction_date_str. A call without
 * a signed-in user fails UNAUTHENTICATED, one without a search term INVALID_ARGUMENT.
 */
class SearchTransactionHandler implements CallableHandler {

    private static final int INCOME = 1;
    private static final int EXPENSE = 2;

    @Override
    public Task<Object> call(Object data) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return Tasks.forException(new FirebaseFunctionsException("UNAUTHENTICATED",
                    FirebaseFunctionsException.Code.UNAUTHENTICATED, null));
        }
        Object term = data instanceof Map ? ((Map<?, ?>) data).get("searchTerm") : null;
        if (!(term instanceof String)) {
            return Tasks.forException(new FirebaseFunctionsException("searchTerm is required",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
        }
        String needle = ((String) term).trim().toLowerCase(Locale.ROOT);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Task<QuerySnapshot> expenses = firestore.collection("expenses").whereEqualTo("user_gid", user.getUid()).get();
        Task<QuerySnapshot> incomes = firestore.collection("incomes").whereEqualTo("user_gid", user.getUid()).get();
        return Tasks.whenAllSuccess(expenses, incomes).continueWith(task -> {
            if (!task.isSuccessful()) throw task.getException();
            List<JSONObject> rows = new ArrayList<>();
            collect(expenses.getResult(), EXPENSE, needle, rows);
            collect(incomes.getResult(), INCOME, needle, rows);
            rows.sort((a, b) -> Long.compare(b.optLong("transaction_date"), a.optLong("transaction_date")));
            JSONObject answer = new JSONObject();
            answer.put("status", 200);
            answer.put("result", new JSONArray(rows));
            return answer.toString();
        });
    }

    private static void collect(QuerySnapshot snapshot, int entryType, String needle, List<JSONObject> rows)
            throws JSONException {
        for (QueryDocumentSnapshot document : snapshot) {
            Map<String, Object> fields = document.getData();
            Object status = fields.get("status");
            if (status instanceof Number && (((Number) status).intValue() == 2 || ((Number) status).intValue() == 3)) {
                continue;
            }
            if (!contains(fields.get("title"), needle) && !contains(fields.get("comment"), needle)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("entryType", entryType);
            row.put("gid", document.getId());
            for (String key : new String[]{"user_gid", "category_str", "payee_str", "payer_str", "account_str",
                    "title", "amount", "comment", "transaction_date", "active", "status", "insert_date",
                    "last_update", "checked"}) {
                if (fields.get(key) != null) row.put(key, fields.get(key));
            }
            Object date = fields.get("transaction_date");
            if (date instanceof Number) {
                row.put("transaction_date_str", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                        .format(new Date(((Number) date).longValue() * 1000)));
            }
            rows.add(row);
        }
    }

    private static boolean contains(Object text, String needle) {
        return text instanceof String && ((String) text).toLowerCase(Locale.ROOT).contains(needle);
    }
}
