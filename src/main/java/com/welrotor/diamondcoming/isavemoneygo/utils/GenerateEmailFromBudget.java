/*
 * Builds a budget report for the current budget, either as a CSV file or as a marked-up text body,
 * and hands the result to the dialog through SendEmailInterface. Each public entry reads the
 * budget and writes a header, then reads the incomes, then the category ids, then each category
 * with its expenses. Every step is started from the callback of the one before, so the parts land
 * in order. The package-level fields hold what those callbacks share: the output (csvFile or
 * textBody), the locale, the Firestore instance and the running totals. The listener classes in
 * this package read and update these fields directly.
 */
package com.welrotor.diamondcoming.isavemoneygo.utils;

import android.content.Context;
import android.util.Log;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ShareListDialog;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnListOfEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.google.firebase.firestore.FirebaseFirestore;

import app.crash.CrashReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class GenerateEmailFromBudget{

    private MyPreferences preferences;
    /**
     * Read once in the constructor, so a budget chosen later in preferences is not seen by this
     * object; an empty id means there is no current budget.
     */
    String budgetId;

    /**
     * Running sums over categories, added to by the category listeners; they start at 0.0 and each
     * report run only adds to them.
     */
    Double totalSpent = 0.0, totalRemaining = 0.0, totalBudgeted = 0.0;
    /**
     * Sum of all income amounts, complete before any category is read, since every net saving
     * figure subtracts from it.
     */
    double totalIncome = 0.0;
    /**
     * Receives the finished report once per run: the string returned by csvFile.commit() or the
     * whole text body.
     */
    SendEmailInterface emailSender;

    Context context;
    /**
     * Created in generateBudgetCSV once the budget is read; only the CSV path and its listeners
     * write to it.
     */
    CSVFileExt csvFile;
    String[] monthNames;
    Locale locale;
    String fileName;
    /**
     * Created in getTextFormat before the budget read, so every text callback can append to it.
     */
    StringBuilder textBody;

    //FirebaseFirestore
    FirebaseFirestore firestore;

    MyPreferences prefs;

    public GenerateEmailFromBudget(Context context, ShareListDialog shareListDialog) {
        this.context = context;
        preferences = new MyPreferences(this.context);
        budgetId = preferences.getCurrentId();
        monthNames = this.context.getResources().getStringArray(R.array.months_array);
        // The dialog itself receives the report, so ShareListDialog has to implement
        // SendEmailInterface.
        emailSender = shareListDialog;
    }

    /**
     * Each income row puts its amount under both budget and actual with a variance of zero, so an
     * income of 300 writes 300, 300 and 0.
     */
    void addIncomeToCsv(final String budgetKey){
       FbIncome fbIncome = new FbIncome(firestore);
       fbIncome.forBudget(budgetKey, new OnListOfEntryRead<Income>() {
           @Override
           public void onRead(ArrayList<Income> incomes) {
               for (Income income : incomes){
                   csvFile.writeRow(new String[]{
                           income.title,
                           "",
                           CurrencyFormat.format(income.amount,locale),
                           CurrencyFormat.format(income.amount,locale),
                           CurrencyFormat.format(0.0, locale)
                   });
                   totalIncome += income.amount;
               }
               //total income
               csvFile.writeRow(new String[]{
                       "",
                       "",
                       "",
                       "",
                       "-"
               });
               // Separator rows between the income rows and the total income row; "-" marks the
               // columns they divide.
               csvFile.writeRow(new String[]{
                       "",
                       "",
                       "-",
                       "",
                       "-"
               });
               csvFile.writeRow(new String[]{
                       context.getResources().getString(R.string.dropbox_csv_total_income),
                       "",
                       CurrencyFormat.format(totalIncome,locale),
                       CurrencyFormat.format(totalIncome,locale),
                       CurrencyFormat.format(0.0, locale)
               });
               csvFile.writeRow(new String[]{
                       "",
                       "",
                       "",
                       "",
                       ""
               });
               //now months expense
               csvFile.writeRow(new String[]{
                       context.getResources().getString(R.string.dropbox_csv_expenses_label),
                       "",
                       "",
                       "",
                       ""
               });

               // Categories are read only after totalIncome holds every income, because the net
               // saving rows written after each category subtract from it.
               addCategoriesToCsv(budgetKey);

           }

           @Override
           public void onError(ISAError isaError) {

           }
       });
    }

    void addCategoriesToCsv(String budgetKey){
        FbCategory fbCategory = new FbCategory(firestore);
        // CsvCategoryListener reads the ids one at a time and commits and sends the file after the
        // last category, or at once when there are none.
        fbCategory.getCategoriesBudgetKey(budgetKey, new CsvCategoryListener(this, fbCategory));
    }

    void addIncomeToText(final String budgetKey){
        FbIncome fbIncome = new FbIncome(firestore);
        fbIncome.forBudget(budgetKey, new OnListOfEntryRead<Income>() {
            @Override
            public void onRead(ArrayList<Income> incomes) {
                for (Income income : incomes){
                    // Each line joins the title, the amount twice and zero with " / ", in the same
                    // order as the CSV columns.
                    textBody.append("<br/>-"+income.title+" / "+ CurrencyFormat.format(income.amount, locale)+" / "+CurrencyFormat.format(income.amount,locale)+" / "+CurrencyFormat.format(0.0,locale));
                    totalIncome += income.amount;
                }
                //total income
                textBody.append(
                        "<br/><br/>----------------<br/><br/>"
                                +
                        context.getResources().getString(R.string.dropbox_csv_total_income)+" / "+CurrencyFormat.format(totalIncome,locale)+" / "+CurrencyFormat.format(totalIncome,locale)+" / "+CurrencyFormat.format(0.0,locale)
                );
                textBody.append("<br/><br/>----------------<br/><br/>");
                //now months expense
                textBody.append("<strong>"+context.getResources().getString(R.string.dropbox_csv_expenses_label)+"</strong>");

                // As in the CSV path, categories start only after totalIncome is complete.
                addCategoriesToText(budgetKey);

            }

            @Override
            public void onError(ISAError isaError) {

            }
        });
    }

    void addCategoriesToText(String budgetKey){
        FbCategory fbCategory = new FbCategory(firestore);
        // TextCategoryListener appends the totals footer and sends the text after the last
        // category, or at once when the list is empty.
        fbCategory.getCategoriesBudgetKey(budgetKey, new TextCategoryListener(this, fbCategory));
    }

    public void generateBudgetCSV(){
        firestore = FirebaseFirestore.getInstance();
        prefs = new MyPreferences(context);
        locale = CCurrency.getCurrencyCode(prefs.getCurrency());
        // With no current budget the CSV path returns without calling the sender.
        if (budgetId.equals("")){
            return;
        }
        FbBudget fbBudget = new FbBudget(firestore);
        fbBudget.get(budgetId, new OnEntryRead<Budget>() {
            @Override
            public void onRead(Budget budget) {
                // Slashes, spaces and commas in the budget title become hyphens and the result is
                // lowercased, so a title "A B, C/D" gives "budget-a-b--c-d".
                fileName = "budget-"+DateFormatterClass.budgetTitle(budget, context, monthNames).replace("/","-").replace(" ","-").replace(",", "-").toLowerCase();
                csvFile = new CSVFileExt(context, fileName);
                try {
                    // An IOException from init is sent to the crash reporter and logged, and the
                    // run goes on to write the rows below.
                    csvFile.init();
                } catch (IOException e) {
                    CrashReporter.logException(e);
                    Log.v("FILE_PATH", "Error init file");
                    Log.v("FILE_PATH", e.getMessage());
                }
                csvFile.writeRow(new String[]{"iSaveMoney Monthly Budget", "","","",""});
                csvFile.writeRow(new String[]{DateFormatterClass.makeTitle(budget.start_date, budget.end_date, context), "","","",""});
                // Column header row; every later row keeps the same five columns: label, blank,
                // budget, actual, variance.
                csvFile.writeRow(new String[]{"","",context.getResources().getString(R.string.dropbox_csv_budget_label), context.getResources().getString(R.string.dropbox_csv_actual_label), context.getResources().getString(R.string.dropbox_csv_variance_label)});
                csvFile.writeRow(new String[]{"","","","",""});
                csvFile.writeRow(new String[]{context.getResources().getString(R.string.dropbox_csv_income_label), "","","",""});
                addIncomeToCsv(budgetId);
            }

            @Override
            public void onError(ISAError isaError) {

            }

            @Override
            public void onDelete(Budget budget) {

            }
        });
    }

    public void getTextFormat(){
        firestore = FirebaseFirestore.getInstance();
        prefs = new MyPreferences(context);
        locale = CCurrency.getCurrencyCode(prefs.getCurrency());
        if (budgetId.equals("")){
            // Unlike the CSV path, a missing budget still answers the sender, with the no-data
            // message.
            emailSender.send(context.getResources().getString(R.string.no_data_found));
            return;
        }
        textBody = new StringBuilder();
        locale = CCurrency.getCurrencyCode(preferences.getCurrency());
        FbBudget fbBudget = new FbBudget(firestore);
        fbBudget.get(budgetId, new OnEntryRead<Budget>() {
            @Override
            public void onRead(Budget budget) {
                // The body is built with strong and br tags, so the sender gets markup rather than
                // plain text.
                textBody.append("<strong>iSaveMoney Monthly Budget</strong>");
                textBody.append("<br/><br/>");
                textBody.append("<strong>"+DateFormatterClass.makeTitle(budget.start_date, budget.end_date, context)+"</strong>");
                textBody.append("<br/><br/>");
                textBody.append(context.getResources().getString(R.string.dropbox_csv_budget_label)+" / "+context.getResources().getString(R.string.dropbox_csv_actual_label)+" / "+context.getResources().getString(R.string.dropbox_csv_variance_label));
                textBody.append("<br/><br/>");
                textBody.append("<strong>"+context.getResources().getString(R.string.dropbox_csv_income_label)+"</strong>");
                addIncomeToText(budgetId);
            }

            @Override
            public void onError(ISAError isaError) {

            }

            @Override
            public void onDelete(Budget budget) {

            }
        });
    }

    public interface SendEmailInterface {
        void send(String text);
    }
}
