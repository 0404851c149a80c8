/*
 * Reads records from an already opened CSVReader on a background thread and turns each non-empty
 * record into a CsvRow, using the column indexes chosen by the caller. Dates and amounts are
 * converted through CsvParseUtils with the date and currency formats from ImportSettings.
 * doInBackground stores any read or skip-count error in the error field and returns the rows
 * gathered so far. onPostExecute, on the main thread, then calls onError when an error was stored
 * and onSuccess with the list otherwise, so each run ends in exactly one of the two calls.
 */
package com.pelrivel.featuresmodule.importer;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import com.pelrivel.featuresmodule.csv.CsvRow;
import com.pelrivel.featuresmodule.settings.ImportSettings;
import com.opencsv.CSVReader;

public class CsvParseTask extends AsyncTask<Void, Void, ArrayList<CsvRow>> {

    /**
     * Called from onPostExecute on the main thread, never from the background thread.
     */
    public interface ParseCallback {
        void onSuccess(ArrayList<CsvRow> array);
        void onError(String error);
    }

    /**
     * Zero-based column indexes into each record. A negative index, or one at or beyond the
     * record's length, leaves the matching CsvRow field at its default.
     */
    int dateCol;
    int descriptionCol;
    int withdrawalCol;
    int depositCol;
    int categoryCol;
    int amountCol;
    String fileName;
    /**
     * Parsed with Integer.parseInt, so text that is not a number throws NumberFormatException,
     * which is reported through onError.
     */
    String skipLines;
    CSVReader csvReader;
    ImportSettings settings;
    ParseCallback callback;
    /**
     * Non-null only after doInBackground caught an exception; onPostExecute checks it to choose
     * between the two callbacks.
     */
    String error;

    public CsvParseTask(int dateCol, int descriptionCol,
                        int withdrawalCol, int depositCol, int categoryCol,
                        int amountCol, String fileName, String skipLines, CSVReader csvReader,
                        ImportSettings settings,  ParseCallback callback) {
        this.dateCol = dateCol;
        this.descriptionCol = descriptionCol;

        this.withdrawalCol = withdrawalCol;
        this.depositCol = depositCol;

        this.categoryCol = categoryCol;
        this.amountCol = amountCol;

        this.fileName = fileName;
        this.skipLines = skipLines;
        this.csvReader = csvReader;

        this.settings = settings;

        this.callback = callback;
    }

    @Override
    protected ArrayList<CsvRow> doInBackground(Void... strings) {

        String[] line;
        ArrayList<CsvRow> rows = new ArrayList<CsvRow>();

        CsvParseUtils.log("ParamsFile::: dateCol: " + this.dateCol + " descriptionCol: " + this.descriptionCol + " withdrawalCol: " + this.withdrawalCol + " depositCol: " + this.depositCol + " categoryCol: " + this.categoryCol + " file_name: " + this.fileName);

        try {
            // Parsed before any record is read, so a bad skip value ends the run with no rows.
            // Example: with skip = 2 the first non-empty record has foundItems 1, and 2 > 1 skips
            // it; the next has foundItems 2 and is kept. A skip of 0 or 1 therefore drops nothing.
            int skip = Integer.parseInt(this.skipLines);
            int foundItems = 1;
            // Counts only kept rows and becomes CsvRow.line, so the first kept row is 1 however
            // many records were skipped.
            int realFoundItems = 1;
            while (true) {
                    // readNext returns null at end of input, which is the loop's only normal exit.
                    line = this.csvReader.readNext();
                    if(line == null) {
                        break;
                    }
                    CsvParseUtils.log("LineProcessed:::" + line.toString());
                    // Zero-length records are neither parsed nor counted toward the skip value or
                    // the row numbers.
                    if(line.length > 0) {
                        // Lines are counted from 1; everything below the skip value is ignored
                        if (skip > foundItems) {
                            foundItems++;
                            continue;
                        }
                        CsvRow csvRow = new CsvRow();
                        csvRow.line = realFoundItems;
                        CsvParseUtils.log("ParamsFile::: Description");
                        if(this.descriptionCol >= 0 && line.length > this.descriptionCol) {
                            csvRow.title = line[this.descriptionCol].trim();
                        }

                        CsvParseUtils.log("ParamsFile::: Date");
                        CsvParseUtils.log("ParamsFile::: DateColl" + this.dateCol);
                        if(this.dateCol >= 0 && line.length > this.dateCol ) {
                            CsvParseUtils.log("ParamsFile::: DateColl: " + line[this.dateCol] + " Format " + this.settings.getDateFormat());
                            // A parse result of 0 is treated as failure, so dateError is set and
                            // the trimmed raw text is kept in dateStr for display.
                            csvRow.transactionDate = CsvParseUtils.parseDate(line[this.dateCol].trim(), this.settings.getDateFormat());
                            csvRow.dateError = csvRow.transactionDate == 0;
                            csvRow.dateStr = line[this.dateCol].trim();
                            CsvParseUtils.log("ParamsFile::: DateParsed: " + csvRow.transactionDate);
                        }

                        CsvParseUtils.log("ParamsFile::: WithDrawal");
                        // Blank cells are passed over, so an empty withdrawal cell leaves amount
                        // and type untouched for the later columns.
                        if(this.withdrawalCol >= 0 && line.length > this.withdrawalCol && CsvParseUtils.isNotEmpty(line[this.withdrawalCol])) {
                            String valueString = CsvParseUtils.normalizeAmount(line[this.withdrawalCol], this.settings.getCurrencyFormat());
                            // A normalized value that still contains a space, or is just ".", is
                            // not parsed at all, so amount stays as set before and no error flag
                            // is raised.
                            if(valueString.indexOf(" ") == -1 && !valueString.equals(".")) {
                                CsvParseUtils.log("ParamsFile::: Deposit" + line[this.withdrawalCol]);
                                csvRow.amount = CsvParseUtils.parseAmount(valueString);
                                csvRow.amountError = Double.isNaN(csvRow.amount);
                                csvRow.amountStr = line[this.withdrawalCol];
                                csvRow.type = 1;
                            }
                        }

                        // Withdrawal, deposit and the single amount column are checked in that
                        // order, and each filled one overwrites amount, amountStr, amountError and
                        // type. Example: withdrawal "5" and deposit "3" in one record give amount
                        // 3 and type 0.
                        CsvParseUtils.log("ParamsFile::: Deposit");
                        if(this.depositCol >= 0 && line.length > this.depositCol && CsvParseUtils.isNotEmpty(line[this.depositCol])) {
                            String valueString = CsvParseUtils.normalizeAmount(line[this.depositCol], this.settings.getCurrencyFormat());
                            if(valueString.indexOf(" ") == -1 && !valueString.equals(".")) {
                                CsvParseUtils.log("ParamsFile::: Deposit" + line[this.depositCol]);
                                csvRow.amount = CsvParseUtils.parseAmount(valueString);
                                csvRow.amountError = Double.isNaN(csvRow.amount);
                                csvRow.amountStr = line[this.depositCol];
                                csvRow.type = 0;
                            }
                        }

                        CsvParseUtils.log("ParamsFile::: amount");

                        if(this.amountCol >= 0 && line.length > this.amountCol && CsvParseUtils.isNotEmpty(line[this.amountCol])) {
                            String valueString = CsvParseUtils.normalizeAmount(line[this.amountCol], this.settings.getCurrencyFormat());
                            if(valueString.indexOf(" ") == -1 && !valueString.equals(".")) {
                                CsvParseUtils.log("ParamsFile::: amount: " + line[this.amountCol] + " " + valueString);
                                csvRow.amount = CsvParseUtils.parseAmount(valueString);
                                csvRow.amountError = Double.isNaN(csvRow.amount);
                                csvRow.amountStr = line[this.amountCol];
                                // The sign picks the type: a parsed 12.5 gives 0, while -12.5 or 0
                                // gives 1. The amount keeps its sign. NaN also yields 1, because
                                // NaN > 0 is false.
                                csvRow.type = csvRow.amount > 0 ? 0 : 1;
                            }
                        }

                        // An amount that is no number is kept as 0 and marked, so the row is not saved.
                        if (csvRow.amountError) {
                            csvRow.amount = 0;
                        }

                        CsvParseUtils.log("ParamsFile::: Category");

                        if(this.categoryCol >= 0 && line.length > this.categoryCol && CsvParseUtils.isNotEmpty(line[this.categoryCol])) {
                            csvRow.category = line[this.categoryCol].trim();
                        }
                        // Rows are added even when flags are set, so the caller sees every
                        // non-skipped record and can check titleError, amountError and dateError
                        // itself.
                        rows.add(csvRow);
                        realFoundItems++;
                        foundItems++;
                    }

            }

        } catch (FileNotFoundException e) {
            Log.e("Exception", e.getLocalizedMessage());
            Log.v("ParseException", e.getMessage());
            this.error = "Error. " + e.getMessage();
        } catch (IOException e) {
            Log.e("Exception", e.getLocalizedMessage());
            Log.v("ParseException", e.getMessage());
            this.error = "Error. " + e.getMessage();
        } catch (NumberFormatException e) {
            Log.e("Exception", "Invalid skip lines: " + e.getMessage());
            this.error = "Error. " + e.getMessage();
        }

        return rows;
    }

    @Override
    protected void onPostExecute(ArrayList<CsvRow> rows) {
        // Runs on the main thread after doInBackground returns; rows is never null here because
        // doInBackground always returns its list.
        super.onPostExecute(rows);
        if(this.error != null)
            this.callback.onError(this.error);
        else
            this.callback.onSuccess(rows);
    }
}
