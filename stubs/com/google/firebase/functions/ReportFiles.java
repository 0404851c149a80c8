// Part of the Cloud Functions stand-in (not a Firebase class): what the report callables
// (exportBudget, customReport) share: reading the Firestore stand-in's documents, writing CSV
// text and handing back where to download the file.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ReportFiles {
    private ReportFiles() {
    }

    /** The documents of a query result, leaving out trashed ones (status 2 or 3). */
    static List<Map<String, Object>> live(Task<QuerySnapshot> task) {
        List<Map<String, Object>> documents = new ArrayList<>();
        for (DocumentSnapshot document : task.getResult().getDocuments()) {
            Map<String, Object> fields = document.getData();
            Object status = fields.get("status");
            if (status instanceof Number && (((Number) status).intValue() == 2 || ((Number) status).intValue() == 3)) {
                continue;
            }
            documents.add(fields);
        }
        return documents;
    }

    static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    static long seconds(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    static String amount(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** A date given in seconds, in the user's date pattern (yyyy-MM-dd when the pattern is unusable). */
    static String date(long seconds, String pattern) {
        SimpleDateFormat format;
        try {
            format = new SimpleDateFormat(pattern == null || pattern.isEmpty() ? "yyyy-MM-dd" : pattern, Locale.ROOT);
        } catch (IllegalArgumentException e) {
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        }
        return format.format(new Date(seconds * 1000));
    }

    /** One CSV line: fields with a comma, quote or line break are quoted. */
    static String line(Object... fields) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) line.append(',');
            String field = text(fields[i]);
            if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            line.append(field);
        }
        return line.append('\n').toString();
    }

    /**
     * Writes the file to this machine's temporary folder and answers the JSON text the callers
     * read: {"status":true,"url":"file:..."}.
     */
    static String publish(String prefix, String content) throws IOException, JSONException {
        File file = File.createTempFile(prefix, ".csv");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject();
        answer.put("status", true);
        answer.put("url", file.toURI().toString());
        return answer.toString();
    }

    static String failure(String message) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("status", false);
        answer.put("message", message);
        return answer.toString();
    }
}
