/*
 * Implements SkuDao for the AugmentedSkuDetails table, which caches one row per store listing.
 * Writes are a full-row insert or replace, a canPurchase update by sku, and an upsert path in
 * SkuDao.DefaultImpls that takes this DAO. Reads are a single lookup by sku and two LiveData lists
 * filtered by product type, re-run by Room whenever the table changes. BillingRepository feeds the
 * table through upsert on its disk thread and observes both lists.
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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SkuDaoImpl implements SkuDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<AugmentedSkuDetails> insertionAdapter;
    private final SharedSQLiteStatement updateFlagStatement;

    public SkuDaoImpl(RoomDatabase database) {
        this.database = database;
        // Keyed by sku: storing details for a known sku replaces its row.
        this.insertionAdapter = new EntityInsertionAdapter<AugmentedSkuDetails>(database) {
            @Override
            public String createQuery() {
                // The column order must match the bind indexes below, from canPurchase at 1 to
                // originalJson at 7.
                return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AugmentedSkuDetails entity) {
                // SQLite has no boolean type, so the flag is stored as 1 or 0; read turns it back
                // into a boolean by testing for non-zero.
                statement.bindLong(1, entity.getCanPurchase() ? 1 : 0);
                bindText(statement, 2, entity.getSku());
                bindText(statement, 3, entity.getType());
                bindText(statement, 4, entity.getPrice());
                bindText(statement, 5, entity.getTitle());
                bindText(statement, 6, entity.getDescription());
                bindText(statement, 7, entity.getOriginalJson());
            }
        };
        this.updateFlagStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?";
            }
        };
    }

    /**
     * Text columns may be null, while bindString does not accept null, so null values are bound as
     * SQL NULL.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void insert(AugmentedSkuDetails skuDetails) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(skuDetails);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateFlag(String sku, boolean flag) {
        database.assertNotSuspendingTransaction();
        // Values are bound before the transaction begins; the statement is released in finally, so
        // it goes back to reuse even when the update fails.
        final SupportSQLiteStatement statement = updateFlagStatement.acquire();
        statement.bindLong(1, flag ? 1 : 0);
        statement.bindString(2, sku);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateFlagStatement.release(statement);
        }
    }

    @Override
    public AugmentedSkuDetails getSku(String sku) {
        // The query is released in finally together with the cursor, because it is used once here.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE sku = ?", 1);
        query.bindString(1, sku);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Returns null when no row has this sku; otherwise only the first matching row is
            // read.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Subscription listings. */
    @Override
    public LiveData<List<AugmentedSkuDetails>> observeSkus() {
        return observeType(BillingClient.SkuType.SUBS);
    }

    /** In-app product listings. */
    @Override
    public LiveData<List<AugmentedSkuDetails>> observePurchases() {
        return observeType(BillingClient.SkuType.INAPP);
    }

    /**
     * Each call builds its own bound query and LiveData, for example one for SUBS and one for
     * INAPP, and releases that query only when its callable is finalized.
     */
    private LiveData<List<AugmentedSkuDetails>> observeType(String type) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE type = ?", 1);
        query.bindString(1, type);
        // Re-runs whenever AugmentedSkuDetails changes.
        return database.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new Callable<List<AugmentedSkuDetails>>() {
            @Override
            public List<AugmentedSkuDetails> call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<AugmentedSkuDetails> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        result.add(read(cursor));
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Looks up every column index by name for each row, so the read does not depend on the column
     * order of SELECT *.
     */
    private static AugmentedSkuDetails read(Cursor cursor) {
        return new AugmentedSkuDetails(
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "canPurchase")) != 0,
                text(cursor, "sku"),
                text(cursor, "type"),
                text(cursor, "price"),
                text(cursor, "title"),
                text(cursor, "description"),
                text(cursor, "originalJson"));
    }

    /**
     * Returns null for a NULL column instead of whatever getString would give.
     */
    private static String text(Cursor cursor, String column) {
        final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public SkuDetails upsert(SkuDetails skuDetails) {
        // Delegates to SkuDao.DefaultImpls, passing this DAO as the one to work on.
        return SkuDao.DefaultImpls.upsert(this, skuDetails);
    }

    @Override
    public void upsertFlag(String sku, boolean flag) {
        // Delegates to SkuDao.DefaultImpls the same way as upsert.
        SkuDao.DefaultImpls.upsertFlag(this, sku, flag);
    }
}
