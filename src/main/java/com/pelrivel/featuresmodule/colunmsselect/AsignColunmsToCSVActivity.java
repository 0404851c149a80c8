/*
 * Lets the user give a role such as date or description to columns of a delimited file and returns
 * the chosen column indices to the caller. onStart calls bindListeners, which reads the file name,
 * separator code and charset from the launching Intent. It then scans the file once to find the
 * widest line and gives the ViewPager one page per column. Each page's fragment calls back into
 * loadColumnValues, which rereads the file for that column. The spinner and the six column-index
 * fields share state: picking a type records the current page in one field, and paging sets the
 * spinner from those fields.
 */
package com.pelrivel.featuresmodule.colunmsselect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pelrivel.featuresmodule.LayoutIds;
import com.pelrivel.featuresmodule.MenuIds;
import com.pelrivel.featuresmodule.ResourceIds;
import com.pelrivel.featuresmodule.ViewIds;
import com.pelrivel.featuresmodule.colunmsselect.model.ColumnItem;
import com.pelrivel.featuresmodule.model.ColumnHeader;
import com.pelrivel.featuresmodule.model.ColumnSpinnerAdapter;
import com.pelrivel.featuresmodule.importer.CharsetUtils;
import com.pelrivel.featuresmodule.importer.CsvParseUtils;

import com.opencsv.CSVReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Hosts the column pages and implements the fragment callback, so each page can ask for its
 * column's values.
 */
public class AsignColunmsToCSVActivity extends AppCompatActivity implements ColumnFragment.OnColumnInteractionListener {

    ViewPager viewPager;

    ImageButton previousButton;
    ImageButton nextButton;
    TextView pageLabel;
    Spinner columnSpinner;

    String fileName = "";
    char separator = '\t';
    String charset;

    /**
     * Largest number of fields found on any line of the file, which is the number of column pages.
     */
    int rowCount = 0;
    /**
     * Zero-based column index chosen for each role, or -1 when no column has it; each role maps to
     * at most one column, and clearFieldsOfColumn keeps each column to at most one role.
     */
    int dateColumn = -1;
    int descriptionColumn = -1;
    int withdrawalsColumn = -1;
    int depositsColumn = -1;
    int categoriesColumn = -1;
    int withdrawalsDepositsColumn = -1;

    /**
     * Spinner entries whose numbers 0 to 6 match the spinner positions and the role codes used in
     * onPageSelected and onItemSelected; 0 means no role.
     */
    ArrayList<ColumnHeader> columnItems = new ArrayList<>();

    com.pelrivel.featuresmodule.colunmsselect.ColumnPagerAdapter pagerAdapter;


    private void bindListeners() {

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the first page this passes rowCount, one past the last index; ViewPager
                // clamps that to its last page, so the button wraps around.
                int nextPageItem = viewPager.getCurrentItem() > 0 ? viewPager.getCurrentItem() - 1 : rowCount;
                viewPager.setCurrentItem(nextPageItem);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to page through when no column was read
                if (rowCount > 0) {
                    // Wraps to the first page after the last: with 3 columns, page 2 gives (2 + 1)
                    // % 3 = 0.
                    int nextPageItem = (viewPager.getCurrentItem() + 1) % (rowCount);
                    viewPager.setCurrentItem(nextPageItem);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The label is one-based while pager positions are zero-based, so position 0 shows
                // as column 1.
                String labelString = getString(ResourceIds.columnNumberLabel)
                        .replace("[number]", "" + (position + 1));
                pageLabel.setText(labelString);

                // Moves the spinner to the role this column holds, or to 0 when it holds none;
                // when the position changes, setSelection can fire onItemSelected, which records
                // the same role for this page again.
                if (position == dateColumn) {
                    columnSpinner.setSelection(1);
                } else if (position == descriptionColumn) {
                    columnSpinner.setSelection(2);
                } else if (position == withdrawalsColumn) {
                    columnSpinner.setSelection(3);
                } else if (position == depositsColumn) {
                    columnSpinner.setSelection(4);
                } else if (position == categoriesColumn) {
                    columnSpinner.setSelection(5);
                } else if (position == withdrawalsDepositsColumn) {
                    columnSpinner.setSelection(6);
                } else {
                    columnSpinner.setSelection(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        columnItems = new ArrayList<>();
        columnItems.add(new ColumnHeader(0, getString(ResourceIds.columnTypeNone)));
        columnItems.add(new ColumnHeader(1, getString(ResourceIds.columnTypeDate)));
        columnItems.add(new ColumnHeader(2, getString(ResourceIds.columnTypeDescription)));
        columnItems.add(new ColumnHeader(3, getString(ResourceIds.columnTypeWithdrawals)));
        columnItems.add(new ColumnHeader(4, getString(ResourceIds.columnTypeDeposits)));
        columnItems.add(new ColumnHeader(5, getString(ResourceIds.columnTypeCategories)));
        columnItems.add(new ColumnHeader(6, getString(ResourceIds.columnTypeWithdrawalsDeposits)));

        // The adapter is set only on the first call; later calls rebuild columnItems, but the
        // spinner keeps its first list.
        if (columnSpinner.getAdapter() == null) {
            ColumnSpinnerAdapter spinnerAdapter = new ColumnSpinnerAdapter(getApplicationContext(), 0, columnItems);
            columnSpinner.setAdapter(spinnerAdapter);
        }

        columnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                ColumnHeader selectedItem = (ColumnHeader) columnSpinner.getSelectedItem();
                // Before a real role is assigned, any role this column already had is dropped so
                // it never holds two. The role's previous column loses it because the field is
                // overwritten below: with date on column 0, picking Date on page 2 gives
                // dateColumn = 2.
                if (selectedItem.getNumber() != 0) {
                    clearFieldsOfColumn(viewPager.getCurrentItem());
                }
                switch (selectedItem.getNumber()) {
                    case 1:
                        dateColumn = viewPager.getCurrentItem();
                        break;
                    case 2:
                        descriptionColumn = viewPager.getCurrentItem();
                        break;
                    case 3:
                        withdrawalsColumn = viewPager.getCurrentItem();
                        break;
                    case 4:
                        depositsColumn = viewPager.getCurrentItem();
                        break;
                    case 5:
                        categoriesColumn = viewPager.getCurrentItem();
                        break;
                    case 6:
                        withdrawalsDepositsColumn = viewPager.getCurrentItem();
                        break;
                }

                // Choosing none clears the role that points at this page; after
                // clearFieldsOfColumn at most one field can match, so the first matching branch is
                // enough.
                if (selectedItem.getNumber() == 0) {
                    if (viewPager.getCurrentItem() == dateColumn) {
                        dateColumn = -1;
                    } else if (viewPager.getCurrentItem() == descriptionColumn) {
                        descriptionColumn = -1;
                    } else if (viewPager.getCurrentItem() == withdrawalsColumn) {
                        withdrawalsColumn = -1;
                    } else if (viewPager.getCurrentItem() == depositsColumn) {
                        depositsColumn = -1;
                    } else if (viewPager.getCurrentItem() == categoriesColumn) {
                        categoriesColumn = -1;
                    } else if (viewPager.getCurrentItem() == withdrawalsDepositsColumn) {
                        withdrawalsDepositsColumn = -1;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Get passed extras values
        if (getIntent() != null) {
            fileName = getIntent().getStringExtra("fileName");

            // Separator codes 1 to 5 map to comma, semicolon, pipe, tab and space; 0 or any other
            // code falls back to comma, replacing the tab the field starts with.
            switch (getIntent().getIntExtra("separatorSelected", 0)) {
                case 1:
                    separator = ',';
                    break;
                case 2:
                    separator = ';';
                    break;
                case 3:
                    separator = '|';
                    break;
                case 4:
                    separator = '\t';
                    break;
                case 5:
                    separator = ' ';
                    break;
                default:
                    separator = ',';
            }

            // The charset name must be stored before openCsvReader runs, because that method
            // resolves it from this field.
            charset = getIntent().getStringExtra("charset");
            Log.v("Charset", "Select charset: " + charset + "-" + separator);

        } else {
            Toast.makeText(getApplicationContext(), "Asign Colunms: Expecting same values", Toast.LENGTH_LONG).show();
            this.finish();
        }

        // With an empty name the method stops before the pager gets an adapter, so no pages are
        // shown.
        if (fileName.equals("")) {
            Toast.makeText(getApplicationContext(), "Asign Colunms: Empty file name not expected", Toast.LENGTH_LONG).show();
            return;
        } else {
            CsvParseUtils.log("FileName::: 34 " + fileName);
            CsvParseUtils.log("FileNameSep::: " + separator);
        }

        CSVReader reader_rows;
        // First iteration to count the number of coulmns

        try {

            reader_rows = openCsvReader(fileName, separator);
            if (reader_rows == null) {
                return;
            }

            String[] cvsLine;
            // First full pass over the file: lines of 3, 5 and 4 fields leave rowCount at 5,
            // giving pages for columns 0 to 4.
            while ((cvsLine = reader_rows.readNext()) != null) {
                if (cvsLine.length > rowCount) {
                    rowCount = cvsLine.length;
                }
            }

            CsvParseUtils.log("FileNameMaxRowNumber::: " + rowCount);
            // Behavior 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode. The
            // adapter is set last, so fileName, separator and charset are ready before any page
            // fragment calls loadColumnValues.
            pagerAdapter = new ColumnPagerAdapter(getSupportFragmentManager(), 1, rowCount);
            viewPager.setAdapter(pagerAdapter);

        } catch (FileNotFoundException e) {
            CsvParseUtils.log("FileNotFoundException::: " + e.getMessage());
        } catch (IOException e) {
            CsvParseUtils.log("IOException::: " + e.getMessage());
        }
    }

    /**
     * Sets to -1 every role field that points at the given column, whereas the else-if chain in
     * onItemSelected clears only the first match.
     */
    private void clearFieldsOfColumn(int column) {
        if (dateColumn == column) dateColumn = -1;
        if (descriptionColumn == column) descriptionColumn = -1;
        if (withdrawalsColumn == column) withdrawalsColumn = -1;
        if (depositsColumn == column) depositsColumn = -1;
        if (categoriesColumn == column) categoriesColumn = -1;
        if (withdrawalsDepositsColumn == column) withdrawalsDepositsColumn = -1;
    }

    /**
     * Opens the file with the given separator and the charset resolved from the charset field; on
     * failure it logs and returns null, so each caller must check for null.
     */
    private CSVReader openCsvReader(String filePath, char separator) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, CharsetUtils.getCharset(charset));
            return new CSVReader(isr, separator);
        } catch (FileNotFoundException e) {
            CsvParseUtils.log("FileNotFoundException::: " + e.getMessage());
        } catch (IOException e) {
            CsvParseUtils.log("IOException::: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only views are found here; the listeners, Intent extras and file reading are handled by
        // bindListeners from onStart, which needs these views to be bound first.
        setContentView(LayoutIds.activityAssignColumns);

        // Toolbar
        Toolbar myToolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home by
        // finishing.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(ResourceIds.assignColumnsTitle);


        previousButton = findViewById(ViewIds.previousColumnButton);
        nextButton = findViewById(ViewIds.nextColumnButton);
        pageLabel = findViewById(ViewIds.columnNumberText);
        columnSpinner = findViewById(ViewIds.columnTypeSpinner);

        viewPager = findViewById(ViewIds.columnsPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu.
        getMenuInflater().inflate(MenuIds.assignColumnsMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // is the ID for the home button
            this.finish();
        } else if (id == ViewIds.actionAssignColumns) {

            // Pass select column numbers to parent
            if (dateColumn == -1 || descriptionColumn == -1) {
                // Date and description are required; the other four roles may still be -1 and are
                // returned that way.
                Toast.makeText(getApplicationContext(), getString(ResourceIds.dateAndDescriptionRequired), Toast.LENGTH_LONG).show();
            } else {
                // The caller receives every role index, with -1 for unassigned ones, plus the file
                // name.
                Intent intent = new Intent();
                intent.putExtra("mDateColunm", dateColumn);
                intent.putExtra("mDescriptionColunm", descriptionColumn);
                intent.putExtra("mWithdrawalsColunm", withdrawalsColumn);
                intent.putExtra("mDepositsColunm", depositsColumn);
                intent.putExtra("mCategoriesColunm", categoriesColumn);
                intent.putExtra("mWithdrawalsDepositsColunm", withdrawalsDepositsColumn);
                intent.putExtra("fileName", fileName);
                // Set result to the calling upper level
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        // The superclass still gets the item after it is handled here, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen rereads the file and rebinds the
        // spinner listener; rowCount is only ever raised, never reset.
        bindListeners();
    }

    /**
     * Return loaded values of the given column for the parsed file, one per row.
     */
    @Override
    public ArrayList<ColumnItem> loadColumnValues(int columnNumber) {

        ArrayList<ColumnItem> listItems = new ArrayList<>();

        try {

            // Rereads the whole file on every call, once for each page view created, with no
            // caching.
            CSVReader reader = openCsvReader(fileName, separator);
            if (reader == null) {
                return listItems;
            }

            String value = "";
            String[] cvsLine;
            int rowNumber = 0;

            while ((cvsLine = reader.readNext()) != null) {

                // Keys number rows from 0 in file order, so the first line gets the row label
                // followed by 0.
                String key = getString(ResourceIds.rowLabel)
                        + " " + rowNumber;

                // Lines shorter than the column get an empty value so each line still yields one
                // item; asking for column 4 on a 3-field line gives an empty string.
                if (cvsLine.length > columnNumber) {
                    value = cvsLine[columnNumber];
                } else {
                    value = "";
                }
                listItems.add(new ColumnItem(key, value, ""));
                rowNumber++;
            }

        } catch (FileNotFoundException e) {
            CsvParseUtils.log("FileNotFoundException::: " + e.getMessage());
        } catch (IOException e) {
            CsvParseUtils.log("IOException::: " + e.getMessage());
        }

        // After a read error the items collected so far are returned; a file that cannot be opened
        // gives an empty list.
        return listItems;
    }

    @Override
    public void onColumnSelected(ColumnItem item) {

    }

    @Override
    public void showPageTitle(String numberColumn) {

    }
}
