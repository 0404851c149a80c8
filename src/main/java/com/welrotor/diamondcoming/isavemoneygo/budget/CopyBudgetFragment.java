/*
 * Copies the budget currently held by the application into a new budget for a following period,
 * with a date range the user can adjust. When the view is created, the source budget is read from
 * the application, and calculateNextMonth proposes the next range into the shared startMillis and
 * endMillis fields. Date picker and calculator results return through dialogResponse, which keeps
 * the range at least about a week long. Choosing save runs saveBudget, which validates the dates
 * and writes the new budget; its success callback hands the created budget to cloneTransactions.
 * That method copies categories and, depending on the switches, expenses, incomes and a roll-over
 * saving entry, then selects the new budget and returns to the list.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.Calculator;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.SyncLayer.SyncBudgetObject;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbBudget;
import com.welrotor.diamondcoming.isavemoneygo.database.FbCategory;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.domaines.CategoryObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.ExpensesObject;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Budget;
import com.welrotor.diamondcoming.isavemoneygo.models.Category;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.UserOwnBudget;
import com.welrotor.diamondcoming.isavemoneygo.utils.DateFormatterClass;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CopyBudgetFragment extends BaseFragment {

    private View rootView;
    private String tag = "CopyBudgetFragment";
    private String budgetCode = "ism011";
    private TextView sourceBudgetText;
    ViewGroup dateRangeContainer;
    TextView startDateText;
    TextView endDateText;
    Switch includeIncomeSwitch;
    Switch includeTransactionsSwitch;
    Switch rollOverSwitch;
    Switch rollOverSavingSwitch;
    String[] monthNames;
    FirebaseFirestore firestore;
    TextView moreOptionsText;
    LinearLayout moreOptionsPanel;
    LinearLayout moreOptionsButton;
    EditText initialAmountInput;
    ImageButton calculatorButton;
    SwitchCompat switchOutRange;
    EditText budgetNameInput;

    MyPreferences preferences;
    ISaveMoneyApplication application;
    /**
     * Source budget being copied, set in onViewCreated; saveBudget copies its type.
     */
    Budget budget;
    /**
     * Holder of the source budget with its categories, expenses and incomes, taken from the
     * application; cloneTransactions reads its maps.
     */
    SyncBudgetObject syncBudget;
    /**
     * Start of the new range in milliseconds, with 0 meaning not set yet, which validateDates
     * rejects; endMillis works the same way for the end. Both are shared by calculateNextMonth,
     * dialogResponse and saveBudget, which converts them to seconds.
     */
    long startMillis = 0;
    long endMillis = 0;

    public CopyBudgetFragment() {
    }

    /**
     * The month string is attached as the "currentMonth" argument only when it is non-null, so a
     * null call leaves the fragment with no arguments.
     */
    static public CopyBudgetFragment newInstance(String monthStr) {
        CopyBudgetFragment fragment = new CopyBudgetFragment();
        if (null != monthStr) {
            Bundle args = new Bundle();
            args.putString("currentMonth", monthStr);
            fragment.setArguments(args);
        }
        return fragment;
    }


    /**
     * Re-points every expense of one source category at the target budget and its new category,
     * then writes each one. The expense objects from the map are changed in place rather than
     * copied, and each takes the id returned by write as its new gid. insert_date is the current
     * time in seconds and last_update is reset to 0.
     */
    private void copyExpenses(Budget source,Budget target,HashMap<String, ExpensesObject> expensesObjectHashMap,String newCategoryID)
    {
        FbExpense exp=new FbExpense(firestore);

        for (Map.Entry<String, ExpensesObject> expEntry : expensesObjectHashMap.entrySet()) {
            Expense oldExpense=expEntry.getValue().getExpense();
            oldExpense.user_gid=target.owner;
            oldExpense.budget_gid=target.gid;
            oldExpense.category_gid=newCategoryID;
            oldExpense.transaction_date=shiftTransactionDate(oldExpense.transaction_date,source,target);
            oldExpense.insert_date=(int)(Calendar.getInstance().getTimeInMillis()/1000);
            oldExpense.last_update=0;
            oldExpense.gid=exp.write(oldExpense, new OnEntryRead<Expense>() {
                @Override
                public void onRead(Expense createdObject) {

                }

                @Override
                public void onDelete(Expense deletedObject) {

                }

                @Override
                public void onError(ISAError error) {

                }
            });

        }
    }

    /**
     * Keeps a transaction's offset from the source budget's start and applies it to the target's
     * start, capping at the target's end. Example: source start 1000, old date 1500, target start
     * 5000 and end 5300 gives 5500, which is capped to 5300. Dates and budget bounds must be in
     * the same unit.
     */
    private long shiftTransactionDate(long oldDate,Budget source,Budget target)
    {
        //calculate differences from start date and apply it in the new range
        long difference=(oldDate-source.start_date);
        oldDate=target.start_date+difference;
        if(oldDate>target.end_date)
            oldDate=target.end_date;
        return oldDate;
    }

    /**
     * The expanded flag stored in preferences decides the panel's visibility and whether the
     * toggle shows the advanced or the simple label.
     */
    private void refreshMoreOptions() {
        if (!preferences.getIsConfigureExpended()) {
            moreOptionsPanel.setVisibility(View.GONE);
            moreOptionsText.setText(R.string.advanced);
        } else {
            moreOptionsPanel.setVisibility(View.VISIBLE);
            moreOptionsText.setText(R.string.simple);
        }
    }

    /**
     * The flag lives in preferences rather than in a field, so refreshMoreOptions reads the new
     * state back from there.
     */
    private void toggleMoreOptions() {
        Boolean moreOptions = preferences.getIsConfigureExpended();
        preferences.setIsConfigureExpended(!moreOptions);
        refreshMoreOptions();
    }

    /**
     * Proposes the range for the copy and stores it in startMillis and endMillis. Budget dates are
     * in seconds, hence the multiplication by 1000.
     */
    public void calculateNextMonth(Budget budget)
    {
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();

        calStart.setTimeInMillis((long) budget.start_date * 1000L);
        calEnd.setTimeInMillis((long) budget.end_date * 1000L);

        // A budget counts as month to month only when start and end fall in the same month and
        // year, the start is on day 1 and the end is on that month's last day; anything else is
        // treated as custom. Example: 1 to 30 April is monthly, while 1 to 29 April is custom.
        if(calStart.get(Calendar.YEAR)!=calEnd.get(Calendar.YEAR)||calStart.get(Calendar.MONTH)!=calEnd.get(Calendar.MONTH)||calStart.get(Calendar.DAY_OF_MONTH)!=calStart.getActualMinimum(Calendar.DAY_OF_MONTH)||calEnd.get(Calendar.DAY_OF_MONTH)!=calStart.getActualMaximum(Calendar.DAY_OF_MONTH)) {

            //it is custom budget
            calEnd.add(Calendar.DAY_OF_MONTH, 1);
            // The new start is the day after the old end, passed through Util.getFirstHourOfDay,
            // and the end keeps the old length. Example: a budget from 10 January 00:00 to 24
            // January 23:59:59 gives a start on 25 January and an end on 8 February.
            calStart.setTimeInMillis(Util.getFirstHourOfDay(calEnd.getTimeInMillis()));
            long diff=(budget.end_date-budget.start_date)*1000L;
            calEnd.setTimeInMillis(calStart.getTimeInMillis()+diff);
        }
        else
        {
            //is normal month to month budget
            calStart.add(Calendar.MONTH, 1);
            // With the month advanced, day 1 anchors the start, so a January budget gives 1
            // February; the start keeps the time of day of the old start.
            calStart.set(Calendar.DAY_OF_MONTH, 1);
            calEnd.setTimeInMillis(calStart.getTimeInMillis());
            // The end takes the maximum day of the new month, at the last moment of that day, so
            // February gets 28 or 29 and a 31-day month gets 31.
            calEnd.set(Calendar.DAY_OF_MONTH, calStart.getActualMaximum(Calendar.DAY_OF_MONTH));
            calEnd.setTimeInMillis(Util.getLastHourOfDay(calEnd.getTimeInMillis()));


        }
        startMillis = calStart.getTimeInMillis();
        endMillis = calEnd.getTimeInMillis();
    }

    /**
     * Copies the source budget's contents into the newly created budget, whose gid is already set,
     * and then makes it the selected budget. The category, expense and income objects from the
     * source maps are changed in place and written as new entries. spentTotal and incomeTotal
     * collect the source's spending and income for the roll-over saving entry.
     */
    public void cloneTransactions(Budget databaseBudget) {

        double spentTotal=0,incomeTotal=0;

        Budget oldBudget=syncBudget.getBudget();

        FbCategory fbCategory=new FbCategory(firestore);
        FbIncome fbIncome=new FbIncome(firestore);
        for (Map.Entry<String, CategoryObject> catEntry : syncBudget.categoryObjectHashMap.entrySet()) {
            CategoryObject oldCatObject=catEntry.getValue();

            Category oldCategory=oldCatObject.getCategory();

            spentTotal+=oldCategory.spent;


            oldCategory.budget_gid=databaseBudget.gid;
            oldCategory.user_gid=preferences.getUserIdentifier();
            oldCategory.insert_date=databaseBudget.start_date;
            // With roll over on, each category's leftover is added to its base, which is
            // originalAmount when set and the current amount otherwise. Example: amount 500, spent
            // 320 and originalAmount 0 gives 680; originalAmount 400, amount 680 and spent 700
            // gives 380, so overspending lowers the next amount.
            if(rollOverSwitch.isChecked())
            {
                incomeTotal=0;
                if(oldCategory.originalAmount==0.0) {
                    oldCategory.amount += (oldCategory.amount - oldCategory.spent);
                }else{
                    oldCategory.amount = oldCategory.originalAmount + (oldCategory.amount - oldCategory.spent);
                }
            }
            // Spent is cleared after the roll-over maths, which needs it, and before the write, so
            // the copy starts with nothing spent.
            oldCategory.spent=0;
            // The id returned by write links the copied expenses to the new category; the
            // callbacks are left empty.
            String newCategoryID=fbCategory.write(oldCategory, new OnEntryRead<Category>() {
                @Override
                public void onRead(Category createdObject) {

                }

                @Override
                public void onDelete(Category deletedObject) {

                }

                @Override
                public void onError(ISAError error) {

                }
            });
            if(includeTransactionsSwitch.isChecked())
            {
                copyExpenses(oldBudget,databaseBudget,oldCatObject.expensesObjectHashMap,newCategoryID);
            }
        }
        // Income is summed in both branches, since the roll-over saving entry needs the total
        // whether or not incomes are copied.
        if(includeIncomeSwitch.isChecked())
        {
            for (Map.Entry<String, Income> incEntry : syncBudget.incomeHashMap.entrySet()) {
                Income oldIncome=incEntry.getValue();
                incomeTotal+=oldIncome.amount;
                oldIncome.user_gid=preferences.getUserIdentifier();
                oldIncome.budget_gid=databaseBudget.gid;
                oldIncome.active=1;
                // Income dates are held as int, so the shifted value is cast back.
                oldIncome.transaction_date=(int)shiftTransactionDate(oldIncome.transaction_date, oldBudget,databaseBudget);
                oldIncome.gid = fbIncome.write(oldIncome, new OnEntryRead<Income>() {
                    @Override
                    public void onRead(Income createdObject) {

                    }

                    @Override
                    public void onDelete(Income deletedObject) {

                    }

                    @Override
                    public void onError(ISAError error) {

                    }
                });
            }
        }else{
            for (Map.Entry<String, Income> incEntry : syncBudget.incomeHashMap.entrySet()) {
                Income oldIncome=incEntry.getValue();
                incomeTotal+=oldIncome.amount;

            }
        }
        // Adds one income to the new budget carrying the last period's balance, income minus
        // spending. Example: 3000 of income and 2400 spent gives 600, and the amount turns
        // negative when spending exceeded income. It is dated at the new budget's start and titled
        // with the source budget's title in place of [month].
        if(rollOverSavingSwitch.isChecked())
        {
            Income oldIncome=new Income();
            oldIncome.user_gid=preferences.getUserIdentifier();
            oldIncome.budget_gid=databaseBudget.gid;
            String title=getStr(R.string.copy_budget_roll_saving).replace("[month]",DateFormatterClass.titleBudget(oldBudget,getContext()));
            oldIncome.title=title;
            oldIncome.amount=(incomeTotal-spentTotal);
            oldIncome.active=1;
            oldIncome.transaction_date=(int)databaseBudget.start_date;
            oldIncome.gid = fbIncome.write(oldIncome, new OnEntryRead<Income>() {
                @Override
                public void onRead(Income createdObject) {

                }

                @Override
                public void onDelete(Income deletedObject) {

                }

                @Override
                public void onError(ISAError error) {

                }
            });

        }
        // The new budget becomes the selected one and is appended to the recent list under its
        // formatted title before the user is sent back to the list.
        preferences.setSelectedBudget(databaseBudget.gid);
        String title=DateFormatterClass.titleBudget(databaseBudget,getContext());
        preferences.setRecentBudget(RecentBudgetsManager.Companion.appendBudget(title,databaseBudget.gid,preferences.getRecentBudget()));

        hostActivityInterface.notifyDrawer();

        Toast.makeText(getContext(), getString(R.string.copy_budget_save_success), Toast.LENGTH_SHORT).show();

        hostActivityInterface.notifyDrawer();

        hostActivityInterface.popBackStackToList();

    }

    /**
     * Handles results from the date picker and the calculator, told apart by the action code: 99
     * for the start date, 100 for the end date and 64 for the calculator, matching the codes set
     * in onViewCreated.
     */
    @Override
    public void dialogResponse(Bundle response) {
        if(response.getInt("action")==99)
        {
            int year=response.getInt("year");
            int month=response.getInt("month");
            int day=response.getInt("day");
            // The chosen day at midnight becomes the new start.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            startMillis = c.getTimeInMillis();
            startMillis= Util.getFirstHourOfDay(startMillis);
            startDateText.setText(DateFormatterClass.formatInput(startMillis,getContext()));


            // Despite the name, the value is in milliseconds: seven days minus five seconds,
            // 604,795,000 ms. A start within that span of the end is too short, so the end is
            // moved.
            long WEEK_SECONDS = 86400L*7*1000-5000;
            if (startMillis + WEEK_SECONDS >= endMillis) {

                // minimum range validation
                Toast.makeText(getActivity(), getString(R.string.new_monthly_budget_validate_range), Toast.LENGTH_LONG).show();
                c = Calendar.getInstance();
                c.setTimeInMillis(startMillis);
                // Example: a start of 10 March with an end of 14 March moves the end to 16 March
                // 23:59:55, while a start on 1 March instead extends the end to the last day of
                // March.
                if (c.get(Calendar.DAY_OF_MONTH) == c.getActualMinimum(Calendar.DAY_OF_MONTH)) {
                    //Last day of month
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                    endMillis = Util.getLastHourOfDay(c.getTimeInMillis());
                    endDateText.setText(DateFormatterClass.formatInput(endMillis,getContext()));
                }
                else {
                    endMillis = startMillis + WEEK_SECONDS;
                    endDateText.setText(DateFormatterClass.formatInput(endMillis,getContext()));
                }
            }
        }
        // The calculator's result string replaces the initial amount text as it is.
        if(response.getInt("action")==64)
        {

            initialAmountInput.setText(response.getString("value"));

        }
        if(response.getInt("action")==100)
        {
            int year=response.getInt("year");
            int month=response.getInt("month");
            int day=response.getInt("day");

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            // The end is set to 23:59:59 on the chosen day before it passes through
            // Util.getLastHourOfDay.
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);

            endMillis = c.getTimeInMillis();
            endMillis=Util.getLastHourOfDay(endMillis);
            endDateText.setText(DateFormatterClass.formatInput(endMillis,getContext()));

            long WEEK_SECONDS = 86400L*7*1000-5000;
            // This mirrors the start check. An end on the month's last day pulls the start back to
            // the 1st; otherwise the start moves to the beginning of the day a week before the
            // end.
            if (endMillis - WEEK_SECONDS  <= startMillis) {

                Toast.makeText(getActivity(), getString(R.string.new_monthly_budget_validate_range), Toast.LENGTH_LONG).show();

                // Example: an end of 20 March 23:59:59 with a start of 18 March gives 14 March
                // 00:00:04 before getFirstHourOfDay is applied.
                c = Calendar.getInstance();
                c.setTimeInMillis(endMillis);
                if (c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    //First day of month
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                    startMillis = Util.getFirstHourOfDay(c.getTimeInMillis());
                    startDateText.setText(DateFormatterClass.formatInput(startMillis,getContext()));

                } else {
                    startMillis = Util.getFirstHourOfDay(endMillis - WEEK_SECONDS);
                    startDateText.setText(DateFormatterClass.formatInput(startMillis,getContext()));
                }
            }
        }
    }

    @Override
    public String getTagText() {
        return tag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the options menu so that onOptionsItemSelected receives the save action.
        setHasOptionsMenu(true);
    }

    /**
     * Only logs the event and returns true to the base class.
     */
    @Override
    public boolean onBackPressed() {
        logThis("onBackPressed()");
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Firestore, preferences and the application are set here, before the view is built,
        // because onViewCreated and the save path rely on them.
        firestore= FirebaseFirestore.getInstance();
        preferences = new MyPreferences(getContext());
        application = (ISaveMoneyApplication) (getGlobalApplication());
        monthNames = getContext().getResources().getStringArray(R.array.months_array);

        rootView= inflater.inflate(R.layout.fragment_copy_budget, container, false);
        sourceBudgetText=rootView.findViewById(R.id.sourceBudget);
        dateRangeContainer = rootView.findViewById(R.id.selectDateRange);
        startDateText= rootView.findViewById(R.id.startDate);
        endDateText= rootView.findViewById(R.id.endDate);
        includeIncomeSwitch=rootView.findViewById(R.id.include_income);
        includeTransactionsSwitch=rootView.findViewById(R.id.include_transactions);
        rollOverSwitch=rootView.findViewById(R.id.roll_over);
        rollOverSavingSwitch=rootView.findViewById(R.id.roll_over_saving);
        dateRangeContainer.setVisibility(View.VISIBLE);
        moreOptionsText = rootView.findViewById(R.id.more_options_text);
        moreOptionsPanel = rootView.findViewById(R.id.moreOptions);
        moreOptionsButton = rootView.findViewById(R.id.more_options_button);
        initialAmountInput = rootView.findViewById(R.id.initialAmount);
        calculatorButton = rootView.findViewById(R.id.calculator);
        switchOutRange=rootView.findViewById(R.id.switchOutRange);
        budgetNameInput=rootView.findViewById(R.id.budgetName);
        // The toggle label starts with the advanced string, matching the collapsed state in
        // refreshMoreOptions.
        moreOptionsText.setText(R.string.advanced);

        return rootView;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save is the only menu item handled here; any other item goes to the base class.
        if (id == R.id.action_save) {
            saveBudget();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hostActivityInterface.setTitleForFragment(getStr(R.string.copy_budget_title),false);
        hostActivityInterface.setOptionButtons(new int[]{1});
        // The start and end fields open the date picker with actions 99 and 100, which
        // dialogResponse uses to tell them apart.
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b=new Bundle();
                b.putInt("action",99);
                DatePickTool(b);
            }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b=new Bundle();
                b.putInt("action",100);
                DatePickTool(b);
            }
        });
        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMoreOptions();
            }
        });

        // Without a current budget there is nothing to copy, so the fragment leaves at once.
        syncBudget = application.getCurrentBudget();
        if (syncBudget==null) {
            hostActivityInterface.popBackStack();
            return;
        }
        Budget monthlyBudget = syncBudget.getBudget();
        if (null == monthlyBudget) {
            hostActivityInterface.popBackStack();
        }
        else {

            budget = monthlyBudget;

            String budgetString = DateFormatterClass.titleBudget(budget,getContext());

            sourceBudgetText.setText(budgetString);
            // The proposed range is computed before either date text is filled, since both read
            // startMillis and endMillis.
            calculateNextMonth(monthlyBudget);
            endDateText.setText(DateFormatterClass.formatInput(endMillis,getContext()));
            startDateText.setText(DateFormatterClass.formatInput(startMillis,getContext()));
            // Initial balance and the out-of-range switch are prefilled from the source; both are
            // nullable and keep the layout defaults when null.
            if (budget.initialBalance!=null) {
                initialAmountInput.setText(String.valueOf(budget.initialBalance));
            }
            if (budget.allowOutRange!=null) {
               switchOutRange.setChecked(budget.allowOutRange);
            }

        }
        calculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current amount, or 0 when the field is empty, to the calculator; its
                // result comes back through dialogResponse as action 64.
                Bundle outOfRange=new Bundle();
                outOfRange.putInt("action",64);
                double newAmount=( initialAmountInput.getText().toString().length()>0)?Util.getDoubleFromTextEdit(initialAmountInput.getText().toString()):0;
                outOfRange.putDouble("value",newAmount);
                Calculator calculatorDialog = Calculator.newInstance(outOfRange);
                calculatorDialog.show(getActivity().getSupportFragmentManager(), "calculator");
            }
        });




    }
    /**
     * Builds the new budget from the form and writes it. Copying the contents waits for the
     * write's success callback, so cloneTransactions gets the created budget with its gid.
     */
    public void saveBudget() {
        Budget newBudget=new Budget();
        if (validateDates()==false) {
            return;
        }else{
            // Milliseconds become whole seconds as int, the unit that calculateNextMonth reads
            // back.
            newBudget.start_date = (int) (startMillis/1000L);
            newBudget.end_date = (int) (endMillis/1000L);
            newBudget.active = 1;
            newBudget.owner = preferences.getUserIdentifier();
            newBudget.insert_date = Calendar.getInstance().getTimeInMillis() / 1000L;
            newBudget.type=budget.type;
            // The generated range title is the default name, and a typed name replaces it.
            String budgetTitle=DateFormatterClass.makeTitle(newBudget.start_date,newBudget.end_date,getContext());
            newBudget.comment=budgetTitle;
            if(!budgetNameInput.getText().toString().isEmpty()) {
                newBudget.comment=budgetNameInput.getText().toString();
            }
            newBudget.initialBalance = 0.0;
            if (!initialAmountInput.getText().toString().isEmpty()) {
                newBudget.initialBalance = Util.getDoubleFromTextEdit(initialAmountInput.getText().toString());
            }
            newBudget.allowOutRange  = switchOutRange.isChecked();
        }
        MyPreferences myPreferences = new MyPreferences(getContext());
        FbBudget b = new FbBudget(firestore);
        b.write(newBudget, new OnEntryRead<Budget>() {
            @Override
            public void onRead(Budget createdObject) {
                UserOwnBudget ubs = new UserOwnBudget();
                ubs.gid = createdObject.gid;
                ubs.userGid = createdObject.owner;
                ubs.budgetGid = createdObject.gid;
                ubs.start_date = createdObject.start_date;
                ubs.owner = createdObject.owner;
                ubs.active = 1;
                ubs.end_date = createdObject.end_date;
                ubs.last_used = (int)(Calendar.getInstance().getTimeInMillis()/1000L);
                ubs.budgetTitle=createdObject.comment;
                // Copying starts only here, after the budget exists, so each copy can point at
                // createdObject.gid.
                cloneTransactions(createdObject);
            }

            @Override
            public void onDelete(Budget deletedObject) {

            }

            @Override
            public void onError(ISAError error) {
                // A failed write is only reported through the error's description, and nothing is
                // copied.
                Toast.makeText(getActivity(),error.description,Toast.LENGTH_LONG).show();
            }
        });




    }

    /**
     * Only checks that both dates have been set to positive values, showing a message for each
     * missing one. The order of the dates and the minimum length of the range are kept by
     * dialogResponse instead.
     */
    boolean validateDates() {
        boolean isValid = true;
        if (startMillis <=0) {
            isValid = false;
            String text ="Please select a valid Start date";
            invalidateButtonField(requireContext(),text);
        }
        if (endMillis<=0) {
            isValid = false;
            String text ="Please select a valid End date";
            invalidateButtonField(requireContext(),text);
        }
        return isValid;
    }

}
