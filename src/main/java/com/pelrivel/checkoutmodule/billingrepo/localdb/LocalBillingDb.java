/*
 * Declares the Room database that exposes three DAOs and hands out one process-wide instance
 * through companion.getDatabase.
 */
package com.pelrivel.checkoutmodule.billingrepo.localdb;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class LocalBillingDb extends RoomDatabase {
	public static final Companion companion = new Companion();
	private static final String dbName = "purchase_db";
	private static volatile LocalBillingDb instance;

	public static final class Companion {
		private Companion() {
		}

		private final LocalBillingDb buildDatabase(Context context) {
			// When a needed migration is not provided, the tables are dropped and recreated,
			// losing cached rows instead of failing to open.
			RoomDatabase d = Room.databaseBuilder(context, LocalBillingDb.class, LocalBillingDb.dbName).fallbackToDestructiveMigration().build();
			return (LocalBillingDb) d;
		}

		public final LocalBillingDb getDatabase(Context context) {
			LocalBillingDb instance;
			LocalBillingDb localBillingDb = LocalBillingDb.instance;
			if (localBillingDb != null) {
				return localBillingDb;
			}
			// The locked re-read stops two threads that both saw null from building two databases.
			synchronized (this) {
				instance = LocalBillingDb.instance;
				if (instance == null) {
					Companion companion = LocalBillingDb.companion;
					// The application context keeps the singleton from holding an Activity.
					Context applicationContext = context.getApplicationContext();
					LocalBillingDb localBillingDb2 = companion.buildDatabase(applicationContext);
					LocalBillingDb.instance = localBillingDb2;
					instance = localBillingDb2;
				}
			}
			return instance;
		}
	}

	public abstract GasTankDao getGasTankDao();

	public abstract PurchaseDao getPurchaseDao();

	public abstract SkuDao getSkuDao();
}
