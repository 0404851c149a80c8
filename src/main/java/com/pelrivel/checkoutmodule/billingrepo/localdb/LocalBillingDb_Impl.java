package com.pelrivel.checkoutmodule.billingrepo.localdb;

import androidx.room.g0;
import androidx.room.o0;
import androidx.room.q0;
import androidx.room.z;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Schema, checks and DAO creation for LocalBillingDb. Table and column definitions must agree
 * across the create statements, the drop list, the table list in e() and the checks in g().
 */
public final class LocalBillingDb_Impl extends LocalBillingDb {
	private volatile GasTankDao gasTankDao;
	private volatile PurchaseDao purchaseDao;
	private volatile SkuDao skuDao;

	@Override
	protected c.u.a.c_2 f(z config) {
		q0 _openCallback = new q0(config, new q0.a(1) {
			@Override
			public void a(c.u.a.b_2 _db) {
				// Keyed by sku, so storing details for an existing sku needs a replace or update,
				// not a second row.
				_db.O("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
				// AUTOINCREMENT means ids are never reused, even after rows are deleted.
				_db.O("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
				_db.O("CREATE TABLE IF NOT EXISTS `gas_tank` (`level` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				_db.O("CREATE TABLE IF NOT EXISTS `gold_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				_db.O("CREATE TABLE IF NOT EXISTS `premium_car` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				_db.O("CREATE TABLE IF NOT EXISTS `ism_premium` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				_db.O("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This hash must equal the first string passed to q0 below; change both together.
				_db.O("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fe7cb23184cf9be75a22ab1490e66f56')");
			}

			@Override
			public void b(c.u.a.b_2 _db) {
				// Drops all six tables, so every cached purchase, sku and entitlement row is lost.
				_db.O("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
				_db.O("DROP TABLE IF EXISTS `purchase_table`");
				_db.O("DROP TABLE IF EXISTS `gas_tank`");
				_db.O("DROP TABLE IF EXISTS `gold_status`");
				_db.O("DROP TABLE IF EXISTS `premium_car`");
				_db.O("DROP TABLE IF EXISTS `ism_premium`");
				if (LocalBillingDb_Impl.this.h != null) {
					int size = LocalBillingDb_Impl.this.h.size();
					for (int i = 0; i < size; i++) {
						((o0.b_2) LocalBillingDb_Impl.this.h.get(i)).b(_db);
					}
				}
			}

			@Override
			protected void c(c.u.a.b_2 _db) {
				if (LocalBillingDb_Impl.this.h != null) {
					int size = LocalBillingDb_Impl.this.h.size();
					for (int i = 0; i < size; i++) {
						((o0.b_2) LocalBillingDb_Impl.this.h.get(i)).a(_db);
					}
				}
			}

			@Override
			public void d(c.u.a.b_2 _db) {
				LocalBillingDb_Impl.this.a_4 = _db;
				LocalBillingDb_Impl.this.r(_db);
				if (LocalBillingDb_Impl.this.h != null) {
					int size = LocalBillingDb_Impl.this.h.size();
					for (int i = 0; i < size; i++) {
						((o0.b_2) LocalBillingDb_Impl.this.h.get(i)).c(_db);
					}
				}
			}

			@Override
			public void e(c.u.a.b_2 _db) {
			}

			@Override
			public void f(c.u.a.b_2 _db) {
				androidx.room.y0.c_2.a(_db);
			}

			@Override
			protected q0.b_2 g(c.u.a.b_2 _db) {
				// Builds the expected shape of each table and compares it with what the file
				// holds. The first table that differs returns false with its expected and found
				// forms; only if all six match is the result true.
				HashMap<String, androidx.room.y0.f_2.a> _columnsAugmentedSkuDetails = new HashMap<>(7);
				// The true/false flags follow the NOT NULL clauses above. A column changed in one
				// place but not the other makes this check fail.
				_columnsAugmentedSkuDetails.put("canPurchase", new androidx.room.y0.f_2.a("canPurchase", "INTEGER", true, 0, null, 1));
				// sku and the id columns carry 1 where every other column carries 0, matching
				// their PRIMARY KEY clauses.
				_columnsAugmentedSkuDetails.put("sku", new androidx.room.y0.f_2.a("sku", "TEXT", true, 1, null, 1));
				_columnsAugmentedSkuDetails.put("type", new androidx.room.y0.f_2.a("type", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("price", new androidx.room.y0.f_2.a("price", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("title", new androidx.room.y0.f_2.a("title", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("description", new androidx.room.y0.f_2.a("description", "TEXT", false, 0, null, 1));
				_columnsAugmentedSkuDetails.put("originalJson", new androidx.room.y0.f_2.a("originalJson", "TEXT", false, 0, null, 1));
				HashSet<androidx.room.y0.f_2.b_2> _foreignKeysAugmentedSkuDetails = new HashSet<>(0);
				HashSet<androidx.room.y0.f_2.d_2> _indicesAugmentedSkuDetails = new HashSet<>(0);
				androidx.room.y0.f_2 _infoAugmentedSkuDetails = new androidx.room.y0.f_2("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
				androidx.room.y0.f_2 _existingAugmentedSkuDetails = androidx.room.y0.f_2.a(_db, "AugmentedSkuDetails");
				if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
					return new q0.b_2(false, "AugmentedSkuDetails(com.pelrivel.checkoutmodule.billingrepo.localdb.AugmentedSkuDetails).\n Expected:\n" + _infoAugmentedSkuDetails + "\n Found:\n" + _existingAugmentedSkuDetails);
				}
				HashMap<String, androidx.room.y0.f_2.a> _columnsPurchaseTable = new HashMap<>(2);
				_columnsPurchaseTable.put("id", new androidx.room.y0.f_2.a("id", "INTEGER", true, 1, null, 1));
				_columnsPurchaseTable.put("data", new androidx.room.y0.f_2.a("data", "TEXT", true, 0, null, 1));
				HashSet<androidx.room.y0.f_2.b_2> _foreignKeysPurchaseTable = new HashSet<>(0);
				HashSet<androidx.room.y0.f_2.d_2> _indicesPurchaseTable = new HashSet<>(0);
				androidx.room.y0.f_2 _infoPurchaseTable = new androidx.room.y0.f_2("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
				androidx.room.y0.f_2 _existingPurchaseTable = androidx.room.y0.f_2.a(_db, "purchase_table");
				if (!_infoPurchaseTable.equals(_existingPurchaseTable)) {
					return new q0.b_2(false, "purchase_table(com.pelrivel.checkoutmodule.billingrepo.localdb.CachedPurchase).\n Expected:\n" + _infoPurchaseTable + "\n Found:\n" + _existingPurchaseTable);
				}
				HashMap<String, androidx.room.y0.f_2.a> _columnsGasTank = new HashMap<>(2);
				_columnsGasTank.put("level", new androidx.room.y0.f_2.a("level", "INTEGER", true, 0, null, 1));
				_columnsGasTank.put("id", new androidx.room.y0.f_2.a("id", "INTEGER", true, 1, null, 1));
				HashSet<androidx.room.y0.f_2.b_2> _foreignKeysGasTank = new HashSet<>(0);
				HashSet<androidx.room.y0.f_2.d_2> _indicesGasTank = new HashSet<>(0);
				androidx.room.y0.f_2 _infoGasTank = new androidx.room.y0.f_2("gas_tank", _columnsGasTank, _foreignKeysGasTank, _indicesGasTank);
				androidx.room.y0.f_2 _existingGasTank = androidx.room.y0.f_2.a(_db, "gas_tank");
				if (!_infoGasTank.equals(_existingGasTank)) {
					return new q0.b_2(false, "gas_tank(com.pelrivel.checkoutmodule.billingrepo.localdb.GasTank).\n Expected:\n" + _infoGasTank + "\n Found:\n" + _existingGasTank);
				}
				HashMap<String, androidx.room.y0.f_2.a> _columnsGoldStatus = new HashMap<>(2);
				_columnsGoldStatus.put("entitled", new androidx.room.y0.f_2.a("entitled", "INTEGER", true, 0, null, 1));
				_columnsGoldStatus.put("id", new androidx.room.y0.f_2.a("id", "INTEGER", true, 1, null, 1));
				HashSet<androidx.room.y0.f_2.b_2> _foreignKeysGoldStatus = new HashSet<>(0);
				HashSet<androidx.room.y0.f_2.d_2> _indicesGoldStatus = new HashSet<>(0);
				androidx.room.y0.f_2 _infoGoldStatus = new androidx.room.y0.f_2("gold_status", _columnsGoldStatus, _foreignKeysGoldStatus, _indicesGoldStatus);
				androidx.room.y0.f_2 _existingGoldStatus = androidx.room.y0.f_2.a(_db, "gold_status");
				if (!_infoGoldStatus.equals(_existingGoldStatus)) {
					return new q0.b_2(false, "gold_status(com.pelrivel.checkoutmodule.billingrepo.localdb.GoldStatus).\n Expected:\n" + _infoGoldStatus + "\n Found:\n" + _existingGoldStatus);
				}
				HashMap<String, androidx.room.y0.f_2.a> _columnsPremiumCar = new HashMap<>(2);
				_columnsPremiumCar.put("entitled", new androidx.room.y0.f_2.a("entitled", "INTEGER", true, 0, null, 1));
				_columnsPremiumCar.put("id", new androidx.room.y0.f_2.a("id", "INTEGER", true, 1, null, 1));
				HashSet<androidx.room.y0.f_2.b_2> _foreignKeysPremiumCar = new HashSet<>(0);
				HashSet<androidx.room.y0.f_2.d_2> _indicesPremiumCar = new HashSet<>(0);
				androidx.room.y0.f_2 _infoPremiumCar = new androidx.room.y0.f_2("premium_car", _columnsPremiumCar, _foreignKeysPremiumCar, _indicesPremiumCar);
				androidx.room.y0.f_2 _existingPremiumCar = androidx.room.y0.f_2.a(_db, "premium_car");
				if (!_infoPremiumCar.equals(_existingPremiumCar)) {
					return new q0.b_2(false, "premium_car(com.pelrivel.checkoutmodule.billingrepo.localdb.PremiumCar).\n Expected:\n" + _infoPremiumCar + "\n Found:\n" + _existingPremiumCar);
				}
				HashMap<String, androidx.room.y0.f_2.a> _columnsIsmPremium = new HashMap<>(2);
				_columnsIsmPremium.put("entitled", new androidx.room.y0.f_2.a("entitled", "INTEGER", true, 0, null, 1));
				_columnsIsmPremium.put("id", new androidx.room.y0.f_2.a("id", "INTEGER", true, 1, null, 1));
				HashSet<androidx.room.y0.f_2.b_2> _foreignKeysIsmPremium = new HashSet<>(0);
				HashSet<androidx.room.y0.f_2.d_2> _indicesIsmPremium = new HashSet<>(0);
				androidx.room.y0.f_2 _infoIsmPremium = new androidx.room.y0.f_2("ism_premium", _columnsIsmPremium, _foreignKeysIsmPremium, _indicesIsmPremium);
				androidx.room.y0.f_2 _existingIsmPremium = androidx.room.y0.f_2.a(_db, "ism_premium");
				// The last table reverses the test: a match here is the only path that returns
				// success.
				if (_infoIsmPremium.equals(_existingIsmPremium)) {
					return new q0.b_2(true, (String) null);
				}
				return new q0.b_2(false, "ism_premium(com.pelrivel.checkoutmodule.billingrepo.localdb.IsmPremium).\n Expected:\n" + _infoIsmPremium + "\n Found:\n" + _existingIsmPremium);
			}
		}, "fe7cb23184cf9be75a22ab1490e66f56", "4a381eafdd5934ff3f98271dc5f65bf7");
		c.u.a.c_2.b_2 configuration = c.u.a.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
		return config.a.a(configuration);
	}

	@Override
	protected g0 e() {
		// Lists the same six tables created above; a table left out here is missing from this
		// list.
		return new g0(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "AugmentedSkuDetails", "purchase_table", "gas_tank", "gold_status", "premium_car", "ism_premium");
	}

	/**
	 * Lazily creates one DAO per database. The volatile field and the second check inside the lock
	 * make sure every thread gets the same instance.
	 */
	@Override
	public PurchaseDao getPurchaseDao() {
		PurchaseDao purchaseDao2;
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
