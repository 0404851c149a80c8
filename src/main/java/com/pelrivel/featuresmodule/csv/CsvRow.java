/*
 * Holds one CSV transaction row. Title, amount and date each keep a parsed value, an error flag
 * and the raw source text, next to a source line number and a deposit/withdrawal type. toJson
 * writes every field under fixed snake_case or camelCase keys, and fromJson reads those same keys
 * back into the calling instance. Each field is overwritten only when its key holds a non-null
 * value. A JSONException is logged and the partly filled row is still returned. The class is
 * Serializable, so a whole row can be passed as one object.
 */
package com.pelrivel.featuresmodule.csv;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CsvRow implements Serializable {
    /**
     * Stays -1 unless fromJson finds a non-null "id".
     */
    public long id = -1;
    public String title;
    /**
     * Each parsed field has a pair: a flag set when parsing failed and the raw cell text, so the
     * row can show what was read even when the value is unusable.
     */
    public boolean titleError = false;
    public String titleStr = "";
    public double amount;
    public boolean amountError = false;
    public String amountStr = "";
    public String category;
    public long transactionDate;
    public boolean dateError = false;
    public String dateStr = "";

    /**
     * CsvParseTask numbers kept rows from 1, skipping skipped and empty records, so this is not
     * necessarily the physical line in the file.
     */
    public int line = 0;
    public int type;  // DEPOSIT = 0; WITHDRAWAL = 1;

    public CsvRow() {

    }

    /**
     * Fills this instance rather than a new one and returns it, so new CsvRow().fromJson(obj)
     * yields a populated row in one expression.
     */
    public CsvRow fromJson(JSONObject jsonObject) {
        CsvRow csvRow = this;
        try {
            // JSONObject.isNull is true both for a missing key and for JSON null, so either case
            // keeps the field's current value.
            if (!jsonObject.isNull("id"))
                csvRow.id = jsonObject.getLong("id");
            if (!jsonObject.isNull("title"))
                csvRow.title = jsonObject.getString("title");
            if (!jsonObject.isNull("title_error"))
                csvRow.titleError = jsonObject.getBoolean("title_error");
            if (!jsonObject.isNull("title_str"))
                csvRow.titleStr = jsonObject.getString("title_str");

            if (!jsonObject.isNull("amount"))
                csvRow.amount = jsonObject.getDouble("amount");
            if (!jsonObject.isNull("amount_error"))
                csvRow.amountError = jsonObject.getBoolean("amount_error");
            if (!jsonObject.isNull("amount_str"))
                csvRow.amountStr = jsonObject.getString("amount_str");

            if (!jsonObject.isNull("category"))
                csvRow.category = jsonObject.getString("category");
            if (!jsonObject.isNull("transactionDate"))
                csvRow.transactionDate = jsonObject.getLong("transactionDate");

            Log.v("SCVRowJson", "Date2 " + csvRow.transactionDate);
            Log.v("SCVRowJson", "Date3 " + jsonObject.getLong("transactionDate"));

            if (!jsonObject.isNull("date_error"))
                csvRow.dateError = jsonObject.getBoolean("date_error");
            if (!jsonObject.isNull("date_str"))
                csvRow.dateStr = jsonObject.getString("date_str");

            if (!jsonObject.isNull("line"))
                csvRow.line = jsonObject.getInt("line");

            if (!jsonObject.isNull("type"))
                csvRow.type = jsonObject.getInt("type");

        } catch (JSONException ex) {
            Log.v("BackupJSOException", ex.getMessage());
        }

        return csvRow;
    }

    /**
     * Builds a fresh JSONObject from the current field values; fromJson reads the same key names.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", this.id);

            // JSONObject.put with a null value removes the key, so a null title or category is
            // simply absent from the output and fromJson then leaves it null.
            jsonObject.put("title", this.title);
            jsonObject.put("title_error", this.titleError);
            jsonObject.put("title_str", this.titleStr);

            jsonObject.put("amount", this.amount);
            jsonObject.put("amount_error", this.amountError);
            jsonObject.put("amount_str", this.amountStr);

            jsonObject.put("category", this.category);

            jsonObject.put("transactionDate", this.transactionDate);
            jsonObject.put("date_error", this.dateError);
            jsonObject.put("date_str", this.dateStr);

            jsonObject.put("line", this.line);
            jsonObject.put("type", this.type);

        } catch (JSONException ex) {
            Log.v("BackupJSOException", ex.getMessage());
        }

        return jsonObject;
    }
}
