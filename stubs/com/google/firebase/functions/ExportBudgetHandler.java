// Part of the Cloud Functions stand-in (not a Firebase class): the server side of the callable
// "exportBudget", answered from the Firestore stand-in's data.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;
import java.util.Map;

/**
 * Builds one budget's file from {@code budgetGid}: its incomes and expenses (title, date in
 * {@code dateFormat}, category, amount, comment), then each category's budgeted and spent amounts
 * and the totals. The stand-in writes CSV text whatever {@code docFormat} asks for. Answers the
 * JSON text {"status":true,"url":...} with a file: url to download, or {"status":false,
 * "message":...} for a budget that does not exist.
 */
class ExportBudgetHandler implements CallableHandler {

    @Override
    public Task<Object> call(Object data) {
        Map<?, ?> params = data instanceof Map ? (Map<?, ?>) data : null;
        Object budgetGid = params == null ? null : params.get("budgetGid");
        if (!(budgetGid instanceof String)) {
            return Tasks.forException(new FirebaseFunctionsException("budgetGid is required",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
        }
        String dateFormat = ReportFiles.text(params.get("dateFormat"));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Task<DocumentSnapshot> budget = db.collection("budgets").document((String) budgetGid).get();
        Task<QuerySnapshot> categories = db.collection("categories").whereEqualTo("budget_gid", budgetGid).get();
        Task<QuerySnapshot> expenses = db.collection("expenses").whereEqualTo("budget_gid", budgetGid).get();
        Task<QuerySnapshot> incomes = db.collection("incomes").whereEqualTo("budget_gid", budgetGid).get();
        return Tasks.whenAllSuccess(budget, categories, expenses, incomes).continueWith(task -> {
            if (!task.isSuccessful()) throw task.getException();
            // A budget that does not exist still completes the task successfully, with the failure
            // answer as its result, so the caller gets status false rather than an exception.
            if (!budget.getResult().exists()) return ReportFiles.failure("Budget not found");
            Map<String, Object> fields = budget.getResult().getData();
            StringBuilder csv = new StringBuilder();
            csv.append(ReportFiles.line("Budget", fields.get("comment")));
            csv.append(ReportFiles.line("From", ReportFiles.date(ReportFiles.seconds(fields.get("start_date")), dateFormat),
                    "To", ReportFiles.date(ReportFiles.seconds(fields.get("end_date")), dateFormat)));
            csv.append('\n');
            csv.append(ReportFiles.line("Type", "Date", "Title", "Category", "Amount", "Comment"));
            double totalIncomes = 0;
            for (Map<String, Object> income : ReportFiles.live(incomes)) {
                totalIncomes += ReportFiles.number(income.get("amount"));
                csv.append(ReportFiles.line("Income", ReportFiles.date(ReportFiles.seconds(income.get("transaction_date")), dateFormat),
                        income.get("title"), "", ReportFiles.amount(ReportFiles.number(income.get("amount"))), income.get("comment")));
            }
            double totalExpenses = 0;
            List<Map<String, Object>> liveExpenses = ReportFiles.live(expenses);
            for (Map<String, Object> expense : liveExpenses) {
                totalExpenses += ReportFiles.number(expense.get("amount"));
                csv.append(ReportFiles.line("Expense", ReportFiles.date(ReportFiles.seconds(expense.get("transaction_date")), dateFormat),
                        expense.get("title"), expense.get("category_str"), ReportFiles.amount(ReportFiles.number(expense.get("amount"))),
                        expense.get("comment")));
            }
            csv.append('\n');
            csv.append(ReportFiles.line("Category", "Budgeted", "Spent"));
            for (DocumentSnapshot category : categories.getResult().getDocuments()) {
                Object status = category.getData().get("status");
                // Categories with status 2 are left out of this table only. totalExpenses was
                // summed above without looking at category status.
                if (status instanceof Number && ((Number) status).intValue() == 2) continue;
                double spent = 0;
                for (Map<String, Object> expense : liveExpenses) {
                    if (category.getId().equals(expense.get("category_gid"))) spent += ReportFiles.number(expense.get("amount"));
                }
                csv.append(ReportFiles.line(category.getData().get("title"),
                        ReportFiles.amount(ReportFiles.number(category.getData().get("amount"))), ReportFiles.amount(spent)));
            }
            csv.append('\n');
            csv.append(ReportFiles.line("Total incomes", ReportFiles.amount(totalIncomes)));
            csv.append(ReportFiles.line("Total expenses", ReportFiles.amount(totalExpenses)));
            csv.append(ReportFiles.line("Balance", ReportFiles.amount(totalIncomes - totalExpenses)));
            return ReportFiles.publish("exported-budget-", csv.toString());
        });
    }
}
