// Part of the Cloud Functions stand-in (not a Firebase class): the server side of the callable
// "customReport" (the consolidated report), answered from the Firestore stand-in's data.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sums the incomes and expenses of {@code userId} across all budgets whose date falls between
 * {@code startDate} and {@code endDate} (seconds), per week ({@code rangeType} 0, weeks starting
 * on {@code firstDayOfWeek}, 0 Sunday to 6 Saturday) or per month (any other rangeType); then
 * lists each transaction of the range. CSV text whatever the document format; answers
 * {"status":true,"url":...} like exportBudget.
 */
class CustomReportHandler implements CallableHandler {

    @Override
    public Task<Object> call(Object data) {
        Map<?, ?> params = data instanceof Map ? (Map<?, ?>) data : null;
        Object userId = params == null ? null : params.get("userId");
        if (!(userId instanceof String)) {
            return Tasks.forException(new FirebaseFunctionsException("userId is required",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
        }
        long start = ReportFiles.seconds(params.get("startDate"));
        long end = ReportFiles.seconds(params.get("endDate"));
        boolean weekly = ReportFiles.seconds(params.get("rangeType")) == 0;
        int firstDay = (int) ReportFiles.seconds(params.get("firstDayOfWeek"));
        String dateFormat = ReportFiles.text(params.get("dateFormat"));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Task<QuerySnapshot> expenses = db.collection("expenses").whereEqualTo("user_gid", userId).get();
        Task<QuerySnapshot> incomes = db.collection("incomes").whereEqualTo("user_gid", userId).get();
        return Tasks.whenAllSuccess(expenses, incomes).continueWith(task -> {
            if (!task.isSuccessful()) throw task.getException();
            // period start (seconds) -> {incomes, expenses}
            TreeMap<Long, double[]> periods = new TreeMap<>();
            List<String> details = new ArrayList<>();
            // Incomes fill column 0 and expenses column 1 of each period's sums. details lists
            // every income before any expense, in the order the queries return them, not sorted by
            // date.
            collect(ReportFiles.live(incomes), 0, "Income", start, end, weekly, firstDay, dateFormat, periods, details);
            collect(ReportFiles.live(expenses), 1, "Expense", start, end, weekly, firstDay, dateFormat, periods, details);
            StringBuilder csv = new StringBuilder();
            csv.append(ReportFiles.line("Consolidated report", ReportFiles.date(start, dateFormat), ReportFiles.date(end, dateFormat)));
            csv.append('\n');
            csv.append(ReportFiles.line(weekly ? "Week of" : "Month of", "Incomes", "Expenses", "Balance"));
            double totalIncomes = 0, totalExpenses = 0;
            for (Map.Entry<Long, double[]> period : periods.entrySet()) {
                double[] sums = period.getValue();
                totalIncomes += sums[0];
                totalExpenses += sums[1];
                csv.append(ReportFiles.line(ReportFiles.date(period.getKey(), dateFormat), ReportFiles.amount(sums[0]),
                        ReportFiles.amount(sums[1]), ReportFiles.amount(sums[0] - sums[1])));
            }
            csv.append(ReportFiles.line("Total", ReportFiles.amount(totalIncomes), ReportFiles.amount(totalExpenses),
                    ReportFiles.amount(totalIncomes - totalExpenses)));
            csv.append('\n');
            csv.append(ReportFiles.line("Type", "Date", "Title", "Category", "Amount"));
            for (String line : details) csv.append(line);
            return ReportFiles.publish("consolidated-report-", csv.toString());
        });
    }

    private static void collect(List<Map<String, Object>> transactions, int column, String type, long start, long end,
                                boolean weekly, int firstDay, String dateFormat, TreeMap<Long, double[]> periods,
                                List<String> details) {
        for (Map<String, Object> transaction : transactions) {
            long date = ReportFiles.seconds(transaction.get("transaction_date"));
            if (date < start || date > end) continue;
            double amount = ReportFiles.number(transaction.get("amount"));
            long period = periodStart(date, weekly, firstDay);
            double[] sums = periods.get(period);
            if (sums == null) {
                sums = new double[2];
                periods.put(period, sums);
            }
            sums[column] += amount;
            details.add(ReportFiles.line(type, ReportFiles.date(date, dateFormat), transaction.get("title"),
                    transaction.get("category_str"), ReportFiles.amount(amount)));
        }
    }

    private static long periodStart(long seconds, boolean weekly, int firstDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (weekly) {
            // With firstDay 1 (Monday), a Wednesday has DAY_OF_WEEK 4, so back is (4 - 1 - 1 + 7)
            // % 7 = 2 and the week starts on that Monday at local midnight in the process's
            // default time zone.
            int back = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY - firstDay + 7) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, -back);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis() / 1000;
    }
}
