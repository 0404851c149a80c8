/*
 * ImportCSVActivity runs two sub-activities in a fixed order, and onActivityResult tells them
 * apart by request code. The picked document is first copied to a local file, whose path in
 * filePath is the only handle the later steps use. The column button saves the form into
 * ImportSettings, then passes the path, separator code and charset to the column screen. The
 * column indices it returns go, with a CSVReader built from those same settings, to CsvParseTask.
 * That task reports back through a callback that either finishes with the JSON result or leaves
 * the screen open for another try.
 */
package com.pelrivel.featuresmodule;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelrivel.featuresmodule.colunmsselect.AsignColunmsToCSVActivity;
import com.pelrivel.featuresmodule.csv.CsvRow;
import com.pelrivel.featuresmodule.importer.BackupFiles;
import com.pelrivel.featuresmodule.importer.CharsetUtils;
import com.pelrivel.featuresmodule.importer.CsvParseTask;
import com.pelrivel.featuresmodule.importer.CsvParseUtils;
import com.pelrivel.featuresmodule.importer.DateFormatter;
import com.pelrivel.featuresmodule.settings.ImportSettings;

import com.opencsv.CSVReader;

import org.json.JSONArray;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * First step of the CSV import: the user picks a file and says how it is written (separator,
 * charset, date and amount formats, first line to read), assigns its columns, and the parsed rows
 * go back to the caller as the JSON array "transactions" (one CsvRow.toJson() per row).
 */
public class ImportCSVActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell the file picker's result from the column
     * screen's.
     */
    static final int PICK_FILE = 1;
    static final int ASSIGN_COLUMNS = 2;

    TextView fileNameText;
    Spinner separatorSpinner;
    EditText charsetEdit;
    EditText dateFormatEdit;
    Spinner currencyFormatSpinner;
    EditText firstLineEdit;
    ProgressBar progress;

    /**
     * Persistent store of the form's choices. saveSettings writes it before the column screen
     * starts, and parseFile and separatorChar read it back, so the file is parsed with the
     * separator and charset the column screen was given.
     */
    ImportSettings settings;
    /**
     * Local copy of the picked file, which the column screen and the parser read.
     */
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityImportCsv);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(ResourceIds.importCsvTitle);

        settings = new ImportSettings(this);
        fileNameText = findViewById(ViewIds.fileNameText);
        separatorSpinner = findViewById(ViewIds.separatorSpinner);
        charsetEdit = findViewById(ViewIds.charsetEdit);
        dateFormatEdit = findViewById(ViewIds.dateFormatEdit);
        currencyFormatSpinner = findViewById(ViewIds.currencyFormatSpinner);
        firstLineEdit = findViewById(ViewIds.firstLineEdit);
        progress = findViewById(ViewIds.importProgress);

        // Separator codes run from 1 (comma) to 5 (space), one spinner row each.
        separatorSpinner.setSelection(Math.max(0, settings.getSeparatorIndex() - 1));
        charsetEdit.setText(settings.getCharset());
        dateFormatEdit.setText(settings.getDateFormat());
        // The stored currency format is matched by exact text against the array. If nothing
        // matches, the spinner keeps its default row, and the loop has no break, so the last equal
        // entry wins.
        String[] currencyFormats = getResources().getStringArray(ResourceIds.currencyFormats);
        for (int i = 0; i < currencyFormats.length; i++) {
            if (currencyFormats[i].equals(settings.getCurrencyFormat())) {
                currencyFormatSpinner.setSelection(i);
            }
        }

        Button pickButton = findViewById(ViewIds.pickFileButton);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, PICK_FILE);
            }
        });

        Button assignButton = findViewById(ViewIds.assignColumnsButton);
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filePath is set only by a successful copy, so without it there is no file for
                // the column screen to read.
                if (filePath == null) {
                    Toast.makeText(getApplicationContext(), getString(ResourceIds.noFilePicked), Toast.LENGTH_LONG).show();
                    return;
                }
                // Saving first makes the extras below carry what is on screen now. For example,
                // spinner row 1 is stored as code 2, which separatorChar later turns into ';'.
                saveSettings();
                Intent intent = new Intent(ImportCSVActivity.this, AsignColunmsToCSVActivity.class);
                intent.putExtra("fileName", filePath);
                intent.putExtra("separatorSelected", settings.getSeparatorIndex());
                intent.putExtra("charset", settings.getCharset());
                startActivityForResult(intent, ASSIGN_COLUMNS);
            }
        });
    }

    private void saveSettings() {
        // Adding 1 maps spinner rows 0 to 4 onto the codes 1 to 5 that separatorChar switches on.
        settings.setSeparatorIndex(separatorSpinner.getSelectedItemPosition() + 1);
        settings.setCharset(charsetEdit.getText().toString().trim());
        settings.setDateFormat(dateFormatEdit.getText().toString().trim());
        settings.setCurrencyFormat(currencyFormatSpinner.getSelectedItem().toString());
    }

    /**
     * Copies the picked document into the import folder, so the next steps can read it as a file.
     */
    private void copyPickedFile(Uri uri) {
        // The name carries the current time, so each pick gets its own copy in the temp directory
        // instead of reusing a fixed name.
        BackupFiles files = new BackupFiles(this, "import_" + DateFormatter.formatMillis(System.currentTimeMillis()) + ".csv", false);
        files.createTempDirectory();
        String path = files.getTempPath();
        // try-with-resources closes both streams even when reading or writing throws.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            filePath = path;
            fileNameText.setText(uri.getLastPathSegment());
        } catch (IOException | NullPointerException e) {
            CsvParseUtils.log("Copy failed::: " + e.getMessage());
            filePath = null;
            fileNameText.setText(ResourceIds.fileNotRead);
        }
    }

    /**
     * Only codes 2 to 5 pick another character; code 1 and any unexpected stored value fall back
     * to a comma.
     */
    private char separatorChar() {
        switch (settings.getSeparatorIndex()) {
            case 2:
                return ';';
            case 3:
                return '|';
            case 4:
                return '\t';
            case 5:
                return ' ';
            default:
                return ',';
        }
    }

    private void parseFile(Intent data) {
        CSVReader reader;
        try {
            // CharsetUtils falls back to UTF-8 for an empty or unknown name, so only a missing or
            // unreadable file reaches the catch.
            reader = new CSVReader(new InputStreamReader(new FileInputStream(filePath),
                    CharsetUtils.getCharset(settings.getCharset())), separatorChar());
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getString(ResourceIds.fileNotRead), Toast.LENGTH_LONG).show();
            return;
        }
        // An empty field becomes "1" before it goes to the parse task.
        String firstLine = firstLineEdit.getText().toString().trim();
        progress.setVisibility(View.VISIBLE);
        // Indices come from the column screen's result; a column it did not send arrives as -1.
        new CsvParseTask(data.getIntExtra("mDateColunm", -1),
                data.getIntExtra("mDescriptionColunm", -1),
                data.getIntExtra("mWithdrawalsColunm", -1),
                data.getIntExtra("mDepositsColunm", -1),
                data.getIntExtra("mCategoriesColunm", -1),
                data.getIntExtra("mWithdrawalsDepositsColunm", -1),
                filePath, firstLine.isEmpty() ? "1" : firstLine, reader, settings,
                new CsvParseTask.ParseCallback() {
                    @Override
                    public void onSuccess(ArrayList<CsvRow> rows) {
                        // The rows are serialised one toJson() each, into a single string extra
                        // that the caller reads back as a JSON array.
                        progress.setVisibility(View.GONE);
                        JSONArray transactions = new JSONArray();
                        for (CsvRow row : rows) {
                            transactions.put(row.toJson());
                        }
                        Intent result = new Intent();
                        result.putExtra("transactions", transactions.toString());
                        // RESULT_OK plus finish hands the rows to whoever started this activity.
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        // On error the activity stays open, so the user can change the settings or
                        // columns and run the import again.
                        progress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing, so an earlier file copy stays selected.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A picker result without a URI is ignored rather than clearing the current file.
        if (requestCode == PICK_FILE && data.getData() != null) {
            copyPickedFile(data.getData());
        } else if (requestCode == ASSIGN_COLUMNS) {
            parseFile(data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing without setResult gives the caller the default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
