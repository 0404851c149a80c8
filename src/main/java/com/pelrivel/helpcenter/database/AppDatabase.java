/*
 * Room database for the three help-center tables, handed out as one lazily built process-wide
 * instance. When the schema version changes and no migration is given, Room drops and rebuilds the
 * tables, losing the stored data.
 */
package com.pelrivel.helpcenter.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.pelrivel.helpcenter.dao.SectionDao;

public abstract class AppDatabase extends RoomDatabase {
	private static AppDatabase instance;

	/* Singleton */
	static AppDatabase getInstance(final Context context) {
		if (instance == null) {
			synchronized (AppDatabase.class) {
				if (instance == null)
					instance = Room.databaseBuilder(context.getApplicationContext(),
							AppDatabase.class, "app_database").fallbackToDestructiveMigration().build();
			}
		}
		return instance;
	}

	public abstract SectionDao getDao();
}
