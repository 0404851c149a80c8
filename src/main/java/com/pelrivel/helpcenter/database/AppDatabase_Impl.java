/*
 * Concrete Room database behind AppDatabase. createOpenHelper defines how the three tables
 * (sections, content, subsections) are created, dropped on destructive migration, and checked
 * against the expected schema each time the database opens. createInvalidationTracker watches the
 * same three tables so observers learn of changes. clearAllTables empties them together, and
 * getDao hands out one shared SectionDao created on first use.
 */
package com.pelrivel.helpcenter.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.pelrivel.helpcenter.dao.SectionDao;
import com.pelrivel.helpcenter.dao.SectionDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written once under the lock in getDao; volatile lets the unlocked fast path there see a fully
   * set reference.
   */
  private volatile SectionDao _sectionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
        // Runs on a new database file and again after a destructive migration drops the tables; IF
        // NOT EXISTS stops it failing when a table is already there.
        public void createAllTables(SupportSQLiteDatabase db)
        {
          // Each table has one TEXT primary key, so there is at most one row per sectionId here,
          // per type in content_table and per subtitle in subsections_table. subsectionsArrayList
          // holds the whole list as a single TEXT value.
          db.execSQL("CREATE TABLE IF NOT EXISTS `section_table` (`sectionId` TEXT NOT NULL, `title` TEXT, `subsectionsArrayList` TEXT, PRIMARY KEY(`sectionId`))");
          db.execSQL("CREATE TABLE IF NOT EXISTS `content_table` (`type` TEXT NOT NULL, `displayValue` TEXT, `open_link` TEXT, PRIMARY KEY(`type`))");
          db.execSQL("CREATE TABLE IF NOT EXISTS `subsections_table` (`subtitle` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`subtitle`))");
          db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
          // INSERT OR REPLACE keeps a single master row. Its hash must equal the first hash passed
          // to RoomOpenHelper, which compares the two when opening.
          db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7fbfcd746d2d96f1f0ecb4703df3944f')");
        }

        // Drops the three data tables, then tells each registered callback that a destructive
        // migration happened; the master table is left in place.
        public void dropAllTables(SupportSQLiteDatabase db)
        {
          db.execSQL("DROP TABLE IF EXISTS `section_table`");
          db.execSQL("DROP TABLE IF EXISTS `content_table`");
          db.execSQL("DROP TABLE IF EXISTS `subsections_table`");
          // The callback list can be null when none were registered, hence the check before each
          // loop here.
          if (AppDatabase_Impl.this.mCallbacks != null)
          {
            int i = AppDatabase_Impl.this.mCallbacks.size();
            for (int j = 0; j < i; j++) {
              ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(j)).onDestructiveMigration(db);
            }
          }
        }

        // Called after a brand-new database gets its tables, and forwards onCreate to every
        // registered callback.
        protected void onCreate(SupportSQLiteDatabase db)
        {
          if (AppDatabase_Impl.this.mCallbacks != null)
          {
            int i = AppDatabase_Impl.this.mCallbacks.size();
            for (int j = 0; j < i; j++) {
              ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(j)).onCreate(db);
            }
          }
        }

        public void onOpen(SupportSQLiteDatabase db)
        {
          // The open connection is stored and the invalidation tracker set up before any callback
          // hears onOpen.
          AppDatabase_Impl.this.mDatabase = db;
          AppDatabase_Impl.this.internalInitInvalidationTracker(db);
          if (AppDatabase_Impl.this.mCallbacks != null)
          {
            int i = AppDatabase_Impl.this.mCallbacks.size();
            for (int j = 0; j < i; j++) {
              ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(j)).onOpen(db);
            }
          }
        }

        // Nothing needs preparing before a migration here.
        public void onPreMigrate(SupportSQLiteDatabase db)
        {
        }

        public void onPostMigrate(SupportSQLiteDatabase db)
        {
          // Removes full-text-search sync triggers left in the file after a migration; none of the
          // three tables here is full-text.
          DBUtil.dropFtsSyncTriggers(db);
        }

        // Builds the expected column set for each table, reads the real one from SQLite and stops
        // at the first mismatch, returning a failure that prints both. For example, sectionId is
        // expected as TEXT, not null and the first primary-key column. If the file had it
        // nullable, the section_table check fails and the other two tables are never examined.
        protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db)
        {
          HashMap sectionColumns = new HashMap(3);
          sectionColumns.put("sectionId", new TableInfo.Column("sectionId", "TEXT", true, 1, null, 1));
          sectionColumns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
          sectionColumns.put("subsectionsArrayList", new TableInfo.Column("subsectionsArrayList", "TEXT", false, 0, null, 1));
          // No foreign keys or indices are expected, so a table that has either also fails the
          // comparison.
          TableInfo sectionInfo = new TableInfo("section_table", sectionColumns, new HashSet(0), new HashSet(0));
          TableInfo sectionExisting = TableInfo.read(db, "section_table");
          if (!sectionInfo.equals(sectionExisting)) {
            return new RoomOpenHelper.ValidationResult(false, "section_table(com.pelrivel.helpcenter.model.Section).\n Expected:\n" + sectionInfo + "\n Found:\n" + sectionExisting);
          }
          HashMap contentColumns = new HashMap(3);
          contentColumns.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
          contentColumns.put("displayValue", new TableInfo.Column("displayValue", "TEXT", false, 0, null, 1));
          contentColumns.put("open_link", new TableInfo.Column("open_link", "TEXT", false, 0, null, 1));
          TableInfo contentInfo = new TableInfo("content_table", contentColumns, new HashSet(0), new HashSet(0));
          TableInfo contentExisting = TableInfo.read(db, "content_table");
          if (!contentInfo.equals(contentExisting)) {
            return new RoomOpenHelper.ValidationResult(false, "content_table(com.pelrivel.helpcenter.model.Content).\n Expected:\n" + contentInfo + "\n Found:\n" + contentExisting);
          }
          HashMap subsectionColumns = new HashMap(2);
          subsectionColumns.put("subtitle", new TableInfo.Column("subtitle", "TEXT", true, 1, null, 1));
          subsectionColumns.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
          TableInfo subsectionInfo = new TableInfo("subsections_table", subsectionColumns, new HashSet(0), new HashSet(0));
          TableInfo subsectionExisting = TableInfo.read(db, "subsections_table");
          if (!subsectionInfo.equals(subsectionExisting)) {
            return new RoomOpenHelper.ValidationResult(false, "subsections_table(com.pelrivel.helpcenter.model.Subsections).\n Expected:\n" + subsectionInfo + "\n Found:\n" + subsectionExisting);
          }
          // Reached only when all three tables match.
          return new RoomOpenHelper.ValidationResult(true, null);
        }
      }, "7fbfcd746d2d96f1f0ecb4703df3944f", "d7e40d0a1826342a76c76f2d81ef2658");
    // The database name, with this helper as the callback, goes to the configured SQLite factory,
    // which builds the real connection helper.
    SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker()
  {
    // There are no shadow tables or views, and only the three data tables are tracked, so a write
    // to any of them notifies the queries that read it.
    HashMap shadowTables = new HashMap(0);
    return new InvalidationTracker(this, shadowTables, new HashMap(0), new String[] { "section_table", "content_table", "subsections_table" });
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the work below blocks on the disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes run in one transaction, so either every table is emptied or, if a delete
      // throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `section_table`");
      _db.execSQL("DELETE FROM `content_table`");
      _db.execSQL("DELETE FROM `subsections_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction always closes, rolling back when it was
      // not marked successful.
      super.endTransaction();
      // A checkpoint of the write-ahead log followed by VACUUM shrinks the file. VACUUM is skipped
      // while an outer transaction is still open, because SQLite cannot run it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SectionDao getDao()
  {
    // Fast path with no lock once the DAO exists. The second null check inside the lock stops two
    // threads from each building a DAO.
    if (this._sectionDao != null) {
      return this._sectionDao;
    }
    synchronized (this)
    {
      if (this._sectionDao == null) {
        this._sectionDao = new SectionDaoImpl(this);
      }
      SectionDao sectionDao = this._sectionDao;
      return sectionDao;
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO class to the type converters it needs, so Room can require that they are
    // supplied.
    HashMap converters = new HashMap();
    converters.put(SectionDao.class, SectionDaoImpl.getRequiredConverters());
    return converters;
  }
}
