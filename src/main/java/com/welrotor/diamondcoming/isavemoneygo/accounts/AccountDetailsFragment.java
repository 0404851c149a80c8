/*
 * Shows one account's transactions (incomes, expenses, transfers in and out) as a live list, lets
 * the user tick rows to see a count and net sum, delete a row by swiping and confirming, and edit
 * or delete the account from the options menu. onCreateView and onViewCreated build the views and
 * the adapter, then onStart resets the AccountObject ledger and calls listenAccount. The account
 * callback registers four per-type listeners, and each of their callbacks turns a model into a
 * Transaction row, updates both the adapter and the ledger, and calls updateBalance to rewrite the
 * footer. mAdapter, mAccountObject and the five ListenerRegistration fields are shared by every
 * callback, and onStop removes the registrations so nothing arrives while the fragment is stopped.
 */
package com.welrotor.diamondcoming.isavemoneygo.accounts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotor.diamondcoming.isavemoneygo.Dialog.ConfirmFragment;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseFragment;
import com.welrotor.diamondcoming.isavemoneygo.database.FbAccount;
import com.welrotor.diamondcoming.isavemoneygo.database.FbExpense;
import com.welrotor.diamondcoming.isavemoneygo.database.FbIncome;
import com.welrotor.diamondcoming.isavemoneygo.database.FbTransfer;
import com.welrotor.diamondcoming.isavemoneygo.domaines.AccountObject;
import com.welrotor.diamondcoming.isavemoneygo.domaines.Transaction;
import com.welrotor.diamondcoming.isavemoneygo.listadapters.TransactionAdapter;
import com.welrotor.diamondcoming.isavemoneygo.listeners.ISAError;
import com.welrotor.diamondcoming.isavemoneygo.listeners.DateSelectListener;
import com.welrotor.diamondcoming.isavemoneygo.listeners.OnEntryRead;
import com.welrotor.diamondcoming.isavemoneygo.models.Account;
import com.welrotor.diamondcoming.isavemoneygo.models.Expense;
import com.welrotor.diamondcoming.isavemoneygo.models.Income;
import com.welrotor.diamondcoming.isavemoneygo.models.Transfer;
import com.welrotor.diamondcoming.isavemoneygo.swipe.OnItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeableItemClickListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.SwipeToDismissTouchListener;
import com.welrotor.diamondcoming.isavemoneygo.swipe.adapter.RecyclerViewAdapter;
import com.welrotor.diamondcoming.isavemoneygo.utils.CurrencyFormat;
import com.welrotor.diamondcoming.isavemoneygo.utils.CCurrency;
import com.welrotor.diamondcoming.isavemoneygo.utils.Util;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.pelrivel.ismcommun.DatePickerFragment;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Relies on the inherited hostActivityInterface for the title, menu buttons and navigation, and on
 * the inherited getStr and getGlobalApplication for strings and the application context.
 */
public class AccountDetailsFragment extends BaseFragment {
    /**
     * Returned by getTagText.
     */
    private String mTag = "AccountDetailsFragment";
    private String mID = "ism001";
    private View mFragmentView;
    RecyclerView mRecyclerView;
    TextView result_check;
    TransactionAdapter mAdapter;


    /**
     * These repository handles are replaced each time listenAccount or a read method runs, so they
     * only point at the latest instance.
     */
    FbAccount fbAccount;
    FbIncome fbIncome;
    FbExpense fbExpense;
    FbTransfer fbTransferTo;
    FbTransfer fbTransferFrom;


    Locale locale;

    Account mAccount;

    /**
     * Running ledger built from the account and every transaction the listeners deliver; onStart
     * resets it before subscribing again.
     */
    AccountObject mAccountObject = new AccountObject() ;

    MyPreferences myPreferences;

    FirebaseFirestore mDatabase;

    /**
     * Set from the "gid" argument in onCreate and used for the account listener, the edit screen
     * and account deletion; it stays null when no arguments are given.
     */
    String mAccountId;

    ArrayList<Transaction> aTransactions ;

    /**
     * Date window shown in the adapter header, in epoch millis via Calendar; onViewCreated sets it
     * and the header's date pickers change it.
     */
    Calendar startPeriod ;
    Calendar endPeriod ;
    /**
     * Records which header control was tapped last (1 for start, 2 for end, any other position as
     * passed); it is -1 until the first tap.
     */
    int endOrStartDate = -1 ;

    /**
     * These registrations are kept so onStop can detach the listeners, the account listener
     * included.
     */
    ListenerRegistration accountListener;
    ListenerRegistration incomeListener;
    ListenerRegistration expenseListener;
    ListenerRegistration transferInListener;
    ListenerRegistration transferOutListener;

    /**
     * The caller's bundle becomes the fragment arguments as is, so it must carry the account id
     * under "gid" for onCreate to read.
     */
    public static AccountDetailsFragment newInstance(Bundle b) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mAccountId = getArguments().getString("gid") ;
        }

    }

    @Override
    public boolean onBackPressed() {
        // Every call logs and returns true.
        boolean handled = true ;
        logThis("onBackPressed()");
        return handled ;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The Firestore handle is taken here, before any listener code runs, because
        // listenAccount, the read methods and the delete paths all build repositories from
        // mDatabase.
        mDatabase = FirebaseFirestore.getInstance() ;
        mFragmentView = inflater.inflate(R.layout.fragment_account_detail, container, false);

        // The list of transaction rows; result_check is the footer line that updateBalance
        // rewrites with the checked count and sum.
        mRecyclerView = mFragmentView.findViewById(R.id.listBudgetItems) ;
        result_check = mFragmentView.findViewById(R.id.result_check);

        return mFragmentView ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so this fragment receives onOptionsItemSelected for the edit and delete actions.
        setHasOptionsMenu(true);

        myPreferences = new MyPreferences(getGlobalApplication()) ;
        // Locale derived from the stored currency setting; updateBalance passes it to
        // CurrencyFormat when formatting the checked sum.
        locale = CCurrency.getCurrencyCode(myPreferences.getCurrency()) ;


        hostActivityInterface.setTitleForFragment(getStr(R.string.accounts_details_title), false);
        hostActivityInterface.setOptionButtons(new int[] {8, 17});

        ArrayList<Transaction> items = new ArrayList<>() ;

        // init creates mAdapter, so it must run before the setStartDate, setEndDate and
        // setDateSelect calls below.
        init(mRecyclerView, items);

        // Start of the window is 30 days back, moved to the first hour of that day; for example,
        // opened on day 31 of the year, the window starts at the first hour of day 1.
        startPeriod = Calendar.getInstance();
        startPeriod.add(Calendar.DAY_OF_YEAR, - 30);
        startPeriod.setTimeInMillis(Util.getFirstHourOfDay(startPeriod.getTimeInMillis()));
        // End of the window is the current day, moved to its last hour, so transactions from today
        // fall inside.
        endPeriod = Calendar.getInstance();
        endPeriod.setTimeInMillis(Util.getLastHourOfDay(endPeriod.getTimeInMillis()));

        // The bounds are handed to the adapter so its header row can show them.
        mAdapter.setStartDate(startPeriod.getTimeInMillis());
        mAdapter.setEndDate(endPeriod.getTimeInMillis());

        // The header reports taps by position: 1 opens a picker for the start date, 2 for the end
        // date, and any other position only updates endOrStartDate.
        mAdapter.setDateSelect(new DateSelectListener.OnClickListener() {
            @Override
            public void onClick(int position) {
                endOrStartDate = position;

                if (position == 1) {
                    Bundle b = new Bundle();

                    b.putInt("position", position);
                    // The picker opens on the current start value, so it reflects any earlier
                    // choice.
                    b.putLong("current_date", startPeriod.getTimeInMillis());

                    DatePickerFragment dF = DatePickerFragment.newInstance(b);
                    dF.setOnDateSelectedListener(new DatePickerFragment.DateSelectedListener() {
                        @Override
                        public void onSelected(Calendar c) {

                            // The picked calendar is stored as given, unlike the initial window,
                            // which is moved to the first or last hour of the day.
                            mAdapter.setStartDate(c.getTimeInMillis());
                            startPeriod.setTimeInMillis(c.getTimeInMillis());

                        }
                    });

                    // Shown through the child fragment manager so the dialog belongs to this
                    // fragment; "startDate" and "endDate" are the two dialog tags.
                    dF.show(getChildFragmentManager(), "startDate");

                } else if (position == 2) {
                    Bundle b = new Bundle();

                    b.putInt("position", position);
                    b.putLong("current_date", endPeriod.getTimeInMillis());

                    DatePickerFragment dF = DatePickerFragment.newInstance(b);
                    dF.setOnDateSelectedListener(new DatePickerFragment.DateSelectedListener() {
                        @Override
                        public void onSelected(Calendar c) {

                            mAdapter.setEndDate(c.getTimeInMillis());
                            endPeriod.setTimeInMillis(c.getTimeInMillis());

                        }
                    });

                    dF.show(getChildFragmentManager(), "endDate");


                }

            }

        });

    }

    /**
     * Wires the RecyclerView to a TransactionAdapter with a header row, swipe-to-dismiss and
     * per-view click routing; mAdapter is set here and every later method depends on it.
     */
    private void init(RecyclerView recyclerView, ArrayList<Transaction> transactions) {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // use a linear layout manager
        recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new TransactionAdapter(transactions, getGlobalApplication());
        recyclerView.setAdapter(mAdapter);

        // The header occupies position 0, which is why canDismiss refuses to swipe that position.
        mAdapter.addHeader();

        // Create a generic swipe-to-dismiss touch listener.
        final RecyclerViewAdapter pendingDismissView = new RecyclerViewAdapter(recyclerView);
        // onDismiss is left empty because a swipe only marks a row as pending; the confirm dialog
        // later commits it with processPendingDismisses or restores it with undoPendingDismiss.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> swipeDismiss = new SwipeToDismissTouchListener<>(
                pendingDismissView,
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        boolean dismiss = true ;
                        // Position 0 is the header row added in init, so it can never be swiped
                        // away.
                        if (position == 0) dismiss = false ;
                        return dismiss;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {

                    }


                });

        // The same listener object handles touches and, through makeScrollListener, scroll events,
        // so both the undo and commit calls below act on its pending state.
        recyclerView.setOnTouchListener(swipeDismiss);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) swipeDismiss.makeScrollListener());
        // Clicks are routed by the id of the tapped child view: the delete text opens a
        // confirmation, undo restores the row, and either checkbox toggles the checked flag.
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.txt_delete) {

                    // Captured as final so the dialog's button callback can still use this row
                    // after the click handler returns.
                    final Transaction ca = mAdapter.get(position) ;

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    // The [name] placeholder in the title is replaced with the row description;
                    // for example, a row described "Rent" gives a title that names Rent.
                    alertDialogBuilder.setTitle(
                            getStr(R.string.delete_transaction).replace("[name]", ca.getDescription())
                    );
                    alertDialogBuilder
                            .setMessage(getStr(R.string.delete_transaction_body));
                    alertDialogBuilder.setPositiveButton(getStr(R.string.delete_transaction_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Runs the store deletion for the row's type, which commits the
                            // pending swipe once the record is read back; the invalid call that
                            // follows runs when deleteTransaction returns, which may come before
                            // its read callbacks fire.
                            deleteTransaction(ca, swipeDismiss);

                            FbAccount fbAccount = new FbAccount(mDatabase) ;
                            fbAccount.invalid(mAccountObject.gid);

                        }
                    });

                    alertDialogBuilder.setNegativeButton(getStr(R.string.delete_transaction_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Choosing no restores the swiped row so the list matches the store
                            // again.
                            swipeDismiss.undoPendingDismiss();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create() ;
                    alertDialog.show();

                } else if (view.getId() == R.id.dismiss_wipe_delete) {


                } else if (view.getId() == R.id.txt_undo) {
                    swipeDismiss.undoPendingDismiss();

                } else if (view.getId() == R.id.checked_box) {
                    // Both checkbox views lead to the same toggle, because toggleTransaction flips
                    // the current value whatever it is.
                    Transaction ca = mAdapter.get(position);
                    Log.v("CheckedTnx", ca.getGid() + " " +ca.getChecked() + " " + ca.getDescription() );
                    toggleTransaction(ca) ;
                } else if (view.getId() == R.id.unchecked_box) {
                    Transaction ca = mAdapter.get(position);
                    Log.v("CheckedTnx", ca.getGid() + " " +ca.getChecked() + " " + ca.getDescription());
                    toggleTransaction(ca) ;

                }
            }
        }));

    }

    /**
     * Clears the list down to the header, then subscribes to the account; called from onStart, so
     * each time the fragment becomes visible the list is rebuilt from what the listeners deliver.
     */
    public void listenAccount() {
        mAdapter.reset(new ArrayList<Transaction>()) ;
        mAdapter.addHeader();
        fbAccount = new FbAccount(mDatabase);
        accountListener = fbAccount.get(mAccountId, new OnEntryRead<Account>() {
            @Override
            public void onRead(Account individualData) {
                // Null reads are ignored and change neither the list nor the ledger.
                if (individualData != null) {

                    // This callback fires on every change to the account, so a deletion made
                    // elsewhere also ends up here and leaves the screen.
                    if (individualData.status == -1) {
                        hostActivityInterface.popBackStack();
                        return;
                    }

                    // The account is added to the ledger and the footer is refreshed before any
                    // transaction listener is registered.
                    addAccount(individualData) ;

                    // Each account update calls the read methods again, so the earlier
                    // registrations are removed before the listeners are registered again.
                    if (individualData.status == 1) {
                        if (incomeListener != null) incomeListener.remove();
                        if (expenseListener != null) expenseListener.remove();
                        if (transferInListener != null) transferInListener.remove();
                        if (transferOutListener != null) transferOutListener.remove();

                        readIncomes(individualData) ;
                        readExpenses(individualData) ;
                        readTransferIn(individualData) ;
                        readTransferOut(individualData) ;
                    }

                }
            }

            @Override
            public void onDelete(Account individualData) { hostActivityInterface.popBackStack(); }

            @Override
            public void onError(ISAError error) {
                Log.v("ErrorWhileReading", error.description);
            }
        });
    }

    /**
     * Subscribes to this account's expenses; a status of -1 is handled as a removal, and any other
     * status, updates included, goes through addExpense as a type 2 row.
     */
    private void readExpenses(Account individualData) {
        fbExpense = new FbExpense(mDatabase) ;
        expenseListener = fbExpense.forAccount(individualData.gid, new OnEntryRead<Expense>() {
            @Override
            public void onRead(Expense expense) {
                // This first null check only logs; the routing happens in the check below.
                if (expense != null) {
                    Log.v("TnxDisplay", expense.toString());

                }
                if (expense != null) {
                    if (expense.status == -1) {
                        removeExpense(expense);
                    } else {
                        Log.v("UpdatedExpenses", "Status" + expense.active);

                        addExpense(expense);
                    }

                }

            }

            @Override
            public void onDelete(Expense expense) { removeExpense(expense); }

            @Override
            public void onError(ISAError error) {
                // Read errors are only logged, so the list keeps whatever rows it already has.
                Log.v("ErrorReadData", error.description);

            }
        }) ;
    }

    /**
     * Subscribes to this account's incomes with the same routing as readExpenses: status -1
     * removes the row, and every other non-null income is added as a type 1 row.
     */
    private void readIncomes(Account individualData) {
        fbIncome = new FbIncome(mDatabase) ;
        incomeListener = fbIncome.forAccount(individualData.gid, new OnEntryRead<Income>() {
            @Override
            public void onRead(Income income) {
                if (income != null) {
                    Log.v("TnxDisplay", income.toString());

                }
                if (income != null) {
                    if (income.status == -1) {
                        removeIncome(income);
                    } else {
                        addIncome(income);
                    }

                }

            }

            @Override
            public void onDelete(Income income) { removeIncome(income); }

            @Override
            public void onError(ISAError error) {
                // This callback logs error.message, while the other read methods log
                // error.description.
                Log.v("ErrorReadData", error.message);

            }
        }) ;
    }

    /**
     * Subscribes through getTransfersTo with the account gid; each non-null transfer is removed
     * when its status is -1 and otherwise added as a type 3 row.
     */
    private void readTransferIn(Account individualData) {
        fbTransferTo = new FbTransfer(mDatabase) ;
        transferInListener = fbTransferTo.getTransfersTo(individualData.gid, new OnEntryRead<Transfer>() {
            @Override
            public void onRead(Transfer t) {
                if (t != null) {
                    Log.v("TnxDisplay", t.toString());

                }
                if (t != null) {
                    if (t.status == -1) {
                        removeTransferIn(t);
                    } else {
                        addTransferIn(t);
                    }

                }
            }

            @Override
            public void onDelete(Transfer t) { removeTransferIn(t); }

            @Override
            public void onError(ISAError error) {
                Log.v("ErrorReadData", error.description);

            }
        }) ;

    }

    /**
     * Subscribes through getTransfersFrom with the account gid; each non-null transfer becomes a
     * type 4 row unless its status is -1, which removes it.
     */
    private void readTransferOut(Account individualData) {
        fbTransferFrom = new FbTransfer(mDatabase) ;
        transferOutListener = fbTransferFrom.getTransfersFrom(individualData.gid, new OnEntryRead<Transfer>() {
            @Override
            public void onRead(Transfer t) {

                if (t != null) {
                    Log.v("TnxDisplay", t.toString());

                }
                if (t != null) {


                    if (t.status == -1) {
                        removeTransferOut(t);
                    } else {
                        addTransferOut(t);
                    }
                }

            }

            @Override
            public void onDelete(Transfer t) { removeTransferOut(t); }

            @Override
            public void onError(ISAError error) {
                Log.v("ErrorReadData", "-> " + error.description);

            }
        }) ;
    }


    /**
     * Feeds the account into the ledger, and updateBalance then pushes mAccountObject.getAccount()
     * to the adapter along with the new footer.
     */
    private void addAccount(Account individualData) {
        mAccountObject.addAccount(individualData);
        updateBalance();
    }

    /**
     * Copies the income fields into a type 1 Transaction, adds it to the adapter, then to the
     * ledger; the row is added before updateBalance so a checked income counts in the footer at
     * once.
     */
    private void addIncome(Income individualData) {
        Util.logInfo("addIncome()", individualData.toMap().toString());
        Util.logInfo("IncomeGid", individualData.gid);

        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);
        income.setType(1);
        income.setDescription(individualData.title);
        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        income.setChecked(individualData.getChecked());
        Util.logInfo("IncomeGid", income.getDescription());
        mAdapter.addItem(income);

        mAccountObject.addIncome(individualData);

        updateBalance();

    }



    /**
     * Builds a Transaction with the same fields and type as addIncome so removeItem receives the
     * same shape as the added row; how the adapter matches it is up to TransactionAdapter.
     */
    private void removeIncome(Income individualData) {
        Util.logInfo("removeIncome()", individualData.toMap().toString());

        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);
        income.setType(1);
        income.setDescription(individualData.title);
        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        income.setChecked(individualData.getChecked());
        mAdapter.removeItem(income);

        mAccountObject.removeIncome(individualData);

        updateBalance();
    }

    /**
     * Same path as addIncome with type 2, so updateBalance subtracts the amount when the row is
     * checked.
     */
    private void addExpense(Expense individualData) {
        Util.logInfo("addExpense()", individualData.toMap().toString());

        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);
        income.setType(2);
        income.setDescription(individualData.title);
        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        income.setChecked(individualData.getChecked());
        mAdapter.addItem(income);
        mAccountObject.addExpense(individualData);

        updateBalance();

    }


    /**
     * The ledger removal runs both before and after the list removal. Whether the second call has
     * any effect depends on AccountObject.
     */
    private void removeExpense(Expense individualData) {
        Util.logInfo("removeExpense()", individualData.toMap().toString());
        mAccountObject.removeExpense(individualData);

        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);
        income.setType(2);
        income.setDescription(individualData.title);
        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        income.setChecked(individualData.getChecked());
        // The row leaves the adapter before updateBalance runs, so a removed checked expense no
        // longer counts in the footer.
        mAdapter.removeItem(income);

        mAccountObject.removeExpense(individualData);

        updateBalance();
    }


    /**
     * The ledger addTransferIn is called both at the start and after the list add. Whether the
     * second call adds the amount again depends on AccountObject.
     */
    private void addTransferIn(Transfer individualData) {
        mAccountObject.addTransferIn(individualData);

        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);

        // The description is built only when from_str is set; for example, from "Cash" to "Bank"
        // gives "Cash", the transfer_to text, then "Bank". If to_str is null here, Java
        // concatenation writes the text null.
        if (individualData.from_str != null) {
            income.setDescription(
                    individualData.from_str + " " + getStr(R.string.transfer_to) + " " + individualData.to_str
            );
        } else {
            // Without from_str the row is labelled with the unidentified string.
            income.setDescription(
                    getStr(R.string.unidentified)
            );

        }

        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        // Type 3 makes updateBalance add this amount when the row is checked.
        income.setType(3);
        income.setChecked(individualData.getChecked());

        mAdapter.addItem(income);
        mAccountObject.addTransferIn(individualData);

        updateBalance();

    }

    /**
     * Mirrors addTransferIn, rebuilding the same description and type 3 so removeItem gets a row
     * shaped like the one that was added.
     */
    private void removeTransferIn(Transfer individualData) {
        mAccountObject.removeTransferIn(individualData);

        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);

        if (individualData.from_str != null) {
            income.setDescription(
                    individualData.from_str + " " + getStr(R.string.transfer_to) + " " + individualData.to_str
            );
        } else {
            income.setDescription(
                    getStr(R.string.unidentified)
            );

        }


        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        income.setType(3);
        income.setChecked(individualData.getChecked());

        mAdapter.removeItem(income);
        mAccountObject.removeTransferIn(individualData);

        updateBalance();

    }

    /**
     * Like addTransferIn but with type 4; the description test uses to_str instead of from_str, so
     * a null from_str here prints as null in the text.
     */
    private void addTransferOut(Transfer individualData) {
        mAccountObject.addTransferOut(individualData);

        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);

        if (individualData.to_str != null) {
            income.setDescription(
                    individualData.from_str + " " + getStr(R.string.transfer_to) + " " + individualData.to_str
            );
        } else {
            income.setDescription(
                    getStr(R.string.unidentified)
            );

        }


        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        // Type 4 makes updateBalance subtract this amount when the row is checked.
        income.setType(4);
        income.setChecked(individualData.getChecked());

        mAdapter.addItem(income);
        mAccountObject.addTransferOut(individualData);

        updateBalance();
    }

    /**
     * Mirrors addTransferOut with the same description rule and type 4 before removing the row
     * from the adapter and the ledger.
     */
    private void removeTransferOut(Transfer individualData) {
        mAccountObject.removeTransferOut(individualData);


        Transaction income = new Transaction() ;
        income.setGid(individualData.gid);

        if (individualData.to_str != null) {
            income.setDescription(
                    individualData.from_str + " " + getStr(R.string.transfer_to) + " " + individualData.to_str
            );
        } else {
            income.setDescription(
                    getStr(R.string.unidentified)
            );

        }


        income.setDatetime(individualData.transaction_date);
        income.setValue(individualData.amount);
        income.setType(4);
        income.setChecked(individualData.getChecked());

        mAdapter.removeItem(income);
        mAccountObject.removeTransferOut(individualData);

        updateBalance();

    }


    /**
     * Reads the stored record behind the row by gid, deletes it, writes a new account total equal
     * to the adapter's current sum for that type minus the record amount, then commits the pending
     * swipe. A null item returns at once, and a type outside 1–4 does nothing.
     */
    private void deleteTransaction(final Transaction item, SwipeToDismissTouchListener<RecyclerViewAdapter> swipeDismiss) {

        final FbAccount fbAccount = new FbAccount(mDatabase) ;


        if (item == null) return ;
        // type: 1 income, 2 expense, 3 transfer in, 4 transfer out
        switch (item.getType()) {
            case 1:
                final FbIncome fbIncome = new FbIncome(mDatabase) ;
                // Incomes are looked up with getFromChildGid, while the other three types use get.
                fbIncome.getFromChildGid(item.getGid(), new OnEntryRead<Income>() {
                    @Override
                    public void onRead(Income individualData) {
                        if (individualData != null) {
                            fbIncome.delete(individualData);

                            if (mAccountObject != null) {
                                // The total is written only when the ledger has a non-empty gid;
                                // for example, with an adapter income sum of 500 and an income of
                                // 120, updateSumIncomes receives 380.
                                if (mAccountObject.gid != null && !mAccountObject.gid.equals(""))
                                    fbAccount.updateSumIncomes(mAccountObject.gid, mAdapter.sumIncome() - individualData.amount);
                            }

                            // The swipe is committed only after the record is found, so a null
                            // read leaves the row pending until the user undoes it.
                            swipeDismiss.processPendingDismisses();

                        }

                    }

                    @Override
                    public void onDelete(Income individualData) {}

                    // Errors are ignored here, which also leaves the swiped row pending.
                    @Override
                    public void onError(ISAError error) {

                    }
                }) ;
                break;
            case 2:
                final FbExpense fbExpense = new FbExpense(mDatabase) ;
                fbExpense.get(item.getGid(), new OnEntryRead<Expense>() {
                    @Override
                    public void onRead(Expense individualData) {
                        if (individualData != null) {
                            fbExpense.delete(individualData);

                            if (mAccountObject != null) {
                                if (mAccountObject.gid != null && !mAccountObject.gid.equals(""))
                                    fbAccount.updateSumExpenses(mAccountObject.gid, mAdapter.sumExpense() - individualData.amount);
                            }

                            swipeDismiss.processPendingDismisses();

                        }

                    }

                    @Override
                    public void onDelete(Expense individualData) {}

                    @Override
                    public void onError(ISAError error) {

                    }
                });
                break;
            case 3:
                final FbTransfer fbTransfer = new FbTransfer(mDatabase) ;
                // Transfers in use get and updateSumTransferIn; the new total is sumTransferIn
                // minus the transfer amount.
                fbTransfer.get(item.getGid(), new OnEntryRead<Transfer>() {
                    @Override
                    public void onRead(Transfer tp) {

                        if (tp != null) {
                            fbTransfer.delete(tp);

                            if (mAccountObject != null) {
                                if (mAccountObject.gid != null && !mAccountObject.gid.equals(""))
                                    fbAccount.updateSumTransferIn(mAccountObject.gid, mAdapter.sumTransferIn() - tp.amount);
                            }

                            swipeDismiss.processPendingDismisses();
                        }

                    }

                    @Override
                    public void onDelete(Transfer tp) {}

                    @Override
                    public void onError(ISAError error) {

                    }
                });
                break;
            case 4:
                final FbTransfer oFbTransfer = new FbTransfer(mDatabase) ;
                // Transfers out follow the same steps, with sumTransferOut minus the amount
                // written through updateSumTransferOut.
                oFbTransfer.get(item.getGid(), new OnEntryRead<Transfer>() {
                    @Override
                    public void onRead(Transfer tp) {

                        if (tp != null) {
                            oFbTransfer.delete(tp);

                            if (mAccountObject != null) {
                                if (mAccountObject.gid != null && !mAccountObject.gid.equals(""))
                                    fbAccount.updateSumTransferOut(mAccountObject.gid, mAdapter.sumTransferOut() - tp.amount);
                            }

                            swipeDismiss.processPendingDismisses();
                        }
                    }

                    @Override
                    public void onDelete(Transfer tp) {}

                    @Override
                    public void onError(ISAError error) {

                    }
                });
                break;
        }
    }

    /**
     * Recomputes the footer from the rows now in the adapter: checked incomes and transfers in
     * add, checked expenses and transfers out subtract, and unchecked rows are skipped. For
     * example, checked income 100, checked expense 30 and unchecked transfer in 50 give 2 items
     * and 70.
     */
    private void updateBalance() {

        mAdapter.setAccount(mAccountObject.getAccount());
        ArrayList<Transaction> transactions = mAdapter.getAllItems() ;

        double balance = 0 ;
        int num_checked = 0 ;

        for (int i = 0 ; i < transactions.size() ; i++) {


            // A checked row whose type is outside 1–4 still counts in num_checked but adds nothing
            // to the sum.
            if (transactions.get(i).getChecked() == 1) {
                num_checked++ ;

                // type: 1 income, 2 expense, 3 transfer in, 4 transfer out
                switch (transactions.get(i).getType()) {
                    case 1:
                        balance += transactions.get(i).getValue() ;
                        break ;
                    case 2:
                        balance -= transactions.get(i).getValue() ;
                        break ;
                    case 3:
                        balance += transactions.get(i).getValue() ;
                        break ;
                    case 4:
                        balance -= transactions.get(i).getValue() ;
                        break ;

                }

            }
        }
        // The [number] and [amount] placeholders of the footer string are filled in, with the sum
        // formatted for the locale chosen from preferences.
        result_check.setText(getStr(R.string.number_item_check).replace("[number]", num_checked+ "")
                .replace("[amount]", CurrencyFormat.format(balance, locale)));
    }


    /**
     * Flips the checked flag with (value + 1) % 2, so 0 becomes 1 and 1 becomes 0, and writes the
     * new value to the store for that type. The row object changes in place, but the footer is not
     * recomputed here; it changes on the next call that reaches updateBalance.
     */
    private void toggleTransaction(Transaction item) {

        switch (item.getType()) {
            case 1:

                FbIncome fbIncome = new FbIncome(mDatabase) ;
                item.setChecked((item.getChecked() + 1) % 2);
                fbIncome.checkItem(item.getGid(), item.getChecked()) ;

                break;
            case 2:
                FbExpense fbExpense = new FbExpense(mDatabase) ;
                item.setChecked((item.getChecked() + 1) % 2);
                fbExpense.checkItem(item.getGid(), item.getChecked()) ;
                break;
            case 3:
                FbTransfer fbTransfer = new FbTransfer(mDatabase) ;
                item.setChecked((item.getChecked() + 1) % 2);
                fbTransfer.checkItem(item.getGid(), item.getChecked()) ;
                break;
            case 4:
                // Type 4 goes through a separate FbTransfer instance but uses the same checkItem
                // call as type 3.
                FbTransfer oFbTransfer = new FbTransfer(mDatabase) ;
                item.setChecked((item.getChecked() + 1) % 2);
                oFbTransfer.checkItem(item.getGid(), item.getChecked()) ;
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Edit pops back to the list first, then opens the edit screen with the account gid in the
        // bundle.
        if (id == R.id.action_edit) {
            Bundle b = new Bundle() ;
            b.putString("gid", mAccountId);
            hostActivityInterface.popBackStackToList();

            hostActivityInterface.gotoFragment(26, b);
            return true;
        } else if (id == R.id.action_delete) {
            Bundle dialogBundle = new Bundle();

            dialogBundle.putInt("title", R.string.dialog_delete_account_title);
            dialogBundle.putInt("message", R.string.dialog_delete_account_body);
            dialogBundle.putInt("ok", R.string.add_tpl_dialog_yes);
            dialogBundle.putInt("no", R.string.add_tpl_dialog_no);
            dialogBundle.putInt("ok_action", 58);
            dialogBundle.putInt("no_action", 59);
            ConfirmFragment fragD = ConfirmFragment.newInstance(dialogBundle);
            fragD.show(getActivity().getSupportFragmentManager(), "ConfirmSave");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dialogResponse(Bundle b) {
        int action = b.getInt("action");
        // Only action 58, the ok_action set in onOptionsItemSelected, acts; 59 and any other value
        // are ignored.
        if (action == 58) {
            // A bare account carrying just the gid is enough for the repository delete call. The
            // account listener is detached first so it does not pop back a second time.
            if (accountListener != null) accountListener.remove();
            Account account = new Account() ;
            account.gid = mAccountId ;

            FbAccount fbAccount = new FbAccount(mDatabase) ;
            fbAccount.delete(account);

            // The screen returns to the list after the delete call is issued, without waiting for
            // its outcome.
            hostActivityInterface.popBackStackToList();

        }
    }

    @Override
    public String getTagText() {
        // Returns the fixed tag from mTag.
        return mTag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ledger is cleared before subscribing, so totals are rebuilt from what the new
        // listeners deliver and not added on top of values from an earlier visit.
        mAccountObject.reset();
        listenAccount();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching on stop keeps callbacks from touching views while the fragment is not visible.
        if (accountListener != null) accountListener.remove();
        if (incomeListener != null) incomeListener.remove();
        if (expenseListener != null) expenseListener.remove();
        if (transferInListener != null) transferInListener.remove();
        if (transferOutListener != null) transferOutListener.remove();


    }
}
