/*
 * Implements LocalBillingDb for Room by creating and validating six tables, naming the tables Room
 * watches for changes, clearing them on request and lazily building one instance of each DAO.
 * createOpenHelper wires a RoomOpenHelper delegate whose methods run as the file is created,
 * opened, migrated or wiped, and they forward those events to the RoomDatabase callbacks in
 * mCallbacks. Room's builder calls createOpenHelper and createInvalidationTracker while
 * initializing the instance, before any DAO getter or clearAllTables can use it.
 */
package com.pelrivel.checkoutmodule.billingrepo.localdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LocalBillingDb_Impl extends LocalBillingDb {
	/**
	 * Each DAO field is volatile, so the unlocked null check in its getter sees a fully built
	 * object published by another thread.
	 */
	private volatile GasTankDao gasTankDao;
	private volatile PurchaseDao purchaseDao;
	private volatile SkuDao skuDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// 1 is the schema version. A stored file at another version needs a migration, and under
		// the builder's destructive fallback that means dropAllTables followed by createAllTables.
		RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// IF NOT EXISTS makes each statement a no-op for tables already present. sku is
				// the only key, so each product has at most one row.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
				// AUTOINCREMENT gives each cached purchase a new id that is not reused, even after
				// rows are deleted.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
				// This table and the next three share one shape: an INTEGER NOT NULL value plus an
				// INTEGER id primary key.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `gas_tank` (`level` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `gold_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `premium_car` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ism_premium` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				// Room records the schema's identity hash in this table and checks it each time
				// the file is opened.
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This hash must equal the first string passed to RoomOpenHelper below; change both together.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fe7cb23184cf9be75a22ab1490e66f56')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Only the six entity tables are dropped. room_master_table stays, and
				// createAllTables rewrites its hash afterwards.
				_db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
				_db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
				_db.execSQL("DROP TABLE IF EXISTS `gas_tank`");
				_db.execSQL("DROP TABLE IF EXISTS `gold_status`");
				_db.execSQL("DROP TABLE IF EXISTS `premium_car`");
				_db.execSQL("DROP TABLE IF EXISTS `ism_premium`");
				// The guard covers a null callback list; each registered callback is told its data
				// was wiped.
				if (LocalBillingDb_Impl.this.mCallbacks != null) {
					int size = LocalBillingDb_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i++) {
						((RoomDatabase.Callback) LocalBillingDb_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
					}
				}
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase _db) {
				// Runs only when the file is first created, after createAllTables, so callbacks
				// find the tables already in place.
				if (LocalBillingDb_Impl.this.mCallbacks != null) {
					int size = LocalBillingDb_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i++) {
						((RoomDatabase.Callback) LocalBillingDb_Impl.this.mCallbacks.get(i)).onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// The database reference and the invalidation tracker must be set before the
				// callbacks run, so queries a callback issues work and change tracking is already
				// active.
				LocalBillingDb_Impl.this.mDatabase = _db;
				LocalBillingDb_Impl.this.internalInitInvalidationTracker(_db);
				if (LocalBillingDb_Impl.this.mCallbacks != null) {
					int size = LocalBillingDb_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i++) {
						((RoomDatabase.Callback) LocalBillingDb_Impl.this.mCallbacks.get(i)).onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
				// Removes the triggers Room uses to keep FTS tables in sync after a migration.
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				// Each block lists the expected columns (name, type, NOT NULL flag, primary key
				// position) and reads the live table with TableInfo.read. It returns a failure
				// naming the first table that differs, without checking later tables.
				HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<>(7);
				_columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0, null, 1));
				// A primary key position of 1 marks sku as the first and only key column; 0 marks
				// a column outside the key.
				_columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
				// These nullable columns must match the SQL in createAllTables; changing one side
				// without the other makes validation fail on open.
				_columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysAugmentedSkuDetails = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesAugmentedSkuDetails = new HashSet<>(0);
				TableInfo _infoAugmentedSkuDetails = new TableInfo("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
				TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "AugmentedSkuDetails");
				if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
					return new RoomOpenHelper.ValidationResult(false, "AugmentedSkuDetails(com.pelrivel.checkoutmodule.billingrepo.localdb.AugmentedSkuDetails).\n Expected:\n" + _infoAugmentedSkuDetails + "\n Found:\n" + _existingAugmentedSkuDetails);
				}
				HashMap<String, TableInfo.Column> _columnsPurchaseTable = new HashMap<>(2);
				_columnsPurchaseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				_columnsPurchaseTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseTable = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesPurchaseTable = new HashSet<>(0);
				TableInfo _infoPurchaseTable = new TableInfo("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
				TableInfo _existingPurchaseTable = TableInfo.read(_db, "purchase_table");
				if (!_infoPurchaseTable.equals(_existingPurchaseTable)) {
					return new RoomOpenHelper.ValidationResult(false, "purchase_table(com.pelrivel.checkoutmodule.billingrepo.localdb.CachedPurchase).\n Expected:\n" + _infoPurchaseTable + "\n Found:\n" + _existingPurchaseTable);
				}
				HashMap<String, TableInfo.Column> _columnsGasTank = new HashMap<>(2);
				_columnsGasTank.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
				_columnsGasTank.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysGasTank = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesGasTank = new HashSet<>(0);
				TableInfo _infoGasTank = new TableInfo("gas_tank", _columnsGasTank, _foreignKeysGasTank, _indicesGasTank);
				TableInfo _existingGasTank = TableInfo.read(_db, "gas_tank");
				if (!_infoGasTank.equals(_existingGasTank)) {
					return new RoomOpenHelper.ValidationResult(false, "gas_tank(com.pelrivel.checkoutmodule.billingrepo.localdb.GasTank).\n Expected:\n" + _infoGasTank + "\n Found:\n" + _existingGasTank);
				}
				HashMap<String, TableInfo.Column> _columnsGoldStatus = new HashMap<>(2);
				_columnsGoldStatus.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0, null, 1));
				_columnsGoldStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysGoldStatus = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesGoldStatus = new HashSet<>(0);
				TableInfo _infoGoldStatus = new TableInfo("gold_status", _columnsGoldStatus, _foreignKeysGoldStatus, _indicesGoldStatus);
				TableInfo _existingGoldStatus = TableInfo.read(_db, "gold_status");
				if (!_infoGoldStatus.equals(_existingGoldStatus)) {
					return new RoomOpenHelper.ValidationResult(false, "gold_status(com.pelrivel.checkoutmodule.billingrepo.localdb.GoldStatus).\n Expected:\n" + _infoGoldStatus + "\n Found:\n" + _existingGoldStatus);
				}
				HashMap<String, TableInfo.Column> _columnsPremiumCar = new HashMap<>(2);
				_columnsPremiumCar.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0, null, 1));
				_columnsPremiumCar.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysPremiumCar = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesPremiumCar = new HashSet<>(0);
				TableInfo _infoPremiumCar = new TableInfo("premium_car", _columnsPremiumCar, _foreignKeysPremiumCar, _indicesPremiumCar);
				TableInfo _existingPremiumCar = TableInfo.read(_db, "premium_car");
				if (!_infoPremiumCar.equals(_existingPremiumCar)) {
					return new RoomOpenHelper.ValidationResult(false, "premium_car(com.pelrivel.checkoutmodule.billingrepo.localdb.PremiumCar).\n Expected:\n" + _infoPremiumCar + "\n Found:\n" + _existingPremiumCar);
				}
				HashMap<String, TableInfo.Column> _columnsIsmPremium = new HashMap<>(2);
				_columnsIsmPremium.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0, null, 1));
				_columnsIsmPremium.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysIsmPremium = new HashSet<>(0);
				HashSet<TableInfo.Index> _indicesIsmPremium = new HashSet<>(0);
				TableInfo _infoIsmPremium = new TableInfo("ism_premium", _columnsIsmPremium, _foreignKeysIsmPremium, _indicesIsmPremium);
				TableInfo _existingIsmPremium = TableInfo.read(_db, "ism_premium");
				// The last check is written the other way round: a match returns success, reached
				// only when all six tables matched.
				if (_infoIsmPremium.equals(_existingIsmPremium)) {
					return new RoomOpenHelper.ValidationResult(true, (String) null);
				}
				return new RoomOpenHelper.ValidationResult(false, "ism_premium(com.pelrivel.checkoutmodule.billingrepo.localdb.IsmPremium).\n Expected:\n" + _infoIsmPremium + "\n Found:\n" + _existingIsmPremium);
			}
		}, "fe7cb23184cf9be75a22ab1490e66f56", "4a381eafdd5934ff3f98271dc5f65bf7");
		// config.name is the "purchase_db" name passed to Room.databaseBuilder, and the helper
		// comes from whichever factory the builder configured.
		SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
		return config.sqliteOpenHelperFactory.create(configuration);
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// The empty maps mean no shadow tables or views. Listing all six tables lets observable
		// queries re-run when any of them changes.
		return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "AugmentedSkuDetails", "purchase_table", "gas_tank", "gold_status", "premium_car", "ism_premium");
	}

	/**
	 * Empties the six tables in one transaction (room-runtime 2.4 asks every database for it).
	 */
	@Override
	public void clearAllTables() {
		// Throws IllegalStateException on the main thread unless the builder allowed main-thread
		// queries.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// All six deletes run in one transaction. If any of them throws,
			// setTransactionSuccessful is skipped and endTransaction rolls every delete back.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `AugmentedSkuDetails`");
			_db.execSQL("DELETE FROM `purchase_table`");
			_db.execSQL("DELETE FROM `gas_tank`");
			_db.execSQL("DELETE FROM `gold_status`");
			_db.execSQL("DELETE FROM `premium_car`");
			_db.execSQL("DELETE FROM `ism_premium`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
		}
	}

	@Override
	public PurchaseDao getPurchaseDao() {
		PurchaseDao purchaseDao2;
		// Double-checked creation: the unlocked read serves later calls, and the locked re-check
		// ensures only one PurchaseDaoImpl per database. The lock is this database object, which
		// the other two getters also use.
		if (this.purchaseDao != null) {
			return this.purchaseDao;
		}
		synchronized (this) {
			if (this.purchaseDao == null) {
				this.purchaseDao = new PurchaseDaoImpl(this);
			}
			purchaseDao2 = this.purchaseDao;
		}
		return purchaseDao2;
	}

	@Override
	public GasTankDao getGasTankDao() {
		GasTankDao gasTankDao2;
		// Same pattern, so callers on any thread get the same GasTankDaoImpl.
		if (this.gasTankDao != null) {
			return this.gasTankDao;
		}
		synchronized (this) {
			if (this.gasTankDao == null) {
				this.gasTankDao = new GasTankDaoImpl(this);
			}
			gasTankDao2 = this.gasTankDao;
		}
		return gasTankDao2;
	}

	@Override
	public SkuDao getSkuDao() {
		SkuDao skuDao2;
		// Same pattern again; because the three getters share one lock, a first creation here
		// briefly blocks the others' first creation.
		if (this.skuDao != null) {
			return this.skuDao;
		}
		synchronized (this) {
			if (this.skuDao == null) {
				this.skuDao = new SkuDaoImpl(this);
			}
			skuDao2 = this.skuDao;
		}
		return skuDao2;
	}
}
