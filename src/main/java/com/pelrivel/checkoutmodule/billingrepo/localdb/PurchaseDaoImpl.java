/*
 * Implements PurchaseDao over purchase_table, which stores each cached purchase as a row id plus a
 * text data column. BillingRepository calls deleteAll and then insert for each purchase on its
 * disk thread. getPurchases returns a LiveData whose query re-runs after those writes, so
 * observers see the refreshed rows. Each write checks it is not inside a suspending transaction
 * and runs in its own transaction.
 */
package com.pelrivel.checkoutmodule.billingrepo.localdb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PurchaseDaoImpl implements PurchaseDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Purchase2> insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Turns a Purchase into the text of the data column and back; insert encodes and getPurchases
     * decodes.
     */
    private final PurchaseCodec purchaseCodec = new PurchaseCodec();

    public PurchaseDaoImpl(RoomDatabase database) {
        this.database = database;
        // An id of 0 becomes NULL, so the database gives the new row its id.
        this.insertionAdapter = new EntityInsertionAdapter<Purchase2>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE: a purchase with an existing id overwrites that row instead of
                // failing.
                return "INSERT OR REPLACE INTO `purchase_table` (`id`,`data`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Purchase2 entity) {
                // A Purchase2 keeps id 0 until it is read back, so every purchase
                // BillingRepository inserts binds 0 here.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, purchaseCodec.encode(entity.getData()));
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM purchase_table";
            }
        };
    }

    @Override
    public void insert(Purchase2 purchase) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(purchase);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally, so it
        // goes back to reuse even when the delete fails.
        final SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(statement);
        }
    }

    @Override
    public LiveData<List<Purchase2>> getPurchases() {
        // Acquired once per LiveData and reused on every re-run, then released when the callable
        // is finalized.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM purchase_table", 0);
        // Re-runs whenever purchase_table changes.
        return database.getInvalidationTracker().createLiveData(new String[]{"purchase_table"}, false, new Callable<List<Purchase2>>() {
            @Override
            public List<Purchase2> call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "data");
                    final List<Purchase2> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Each data column is decoded back into a Purchase, and the database id is
                        // then set on the new Purchase2.
                        final Purchase2 item = new Purchase2(purchaseCodec.decode(cursor.getString(indexOfData)));
                        item.setId(cursor.getInt(indexOfId));
                        result.add(item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the query to Room's pool once the callable itself is garbage-collected.
                query.release();
            }
        });
    }
}
