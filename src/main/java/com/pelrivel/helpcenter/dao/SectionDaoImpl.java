/*
 * Persists Section objects in the section_table SQLite table through Room and reads them back as
 * observable data. Each row holds a section id, a title, and the subsections list flattened into
 * one string by SectionJson.toJson, which SectionJson.fromJson turns back into a list when rows
 * are read. Writes run inside a database transaction that commits only after
 * setTransactionSuccessful. The read returns LiveData that Room's invalidation tracker re-runs
 * whenever section_table changes, so an insert or deleteAll gives observers a fresh list.
 */
package com.pelrivel.helpcenter.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelrivel.helpcenter.utils.SectionJson;
import com.pelrivel.helpcenter.model.Section;
import com.pelrivel.helpcenter.model.Subsection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SectionDaoImpl implements SectionDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Section> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Section> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Section> updateAdapter;

  private final SharedSQLiteStatement clearAllStatement;

  public SectionDaoImpl(RoomDatabase database) {
    this.database = database;
    // Binds a Section to the three placeholders of an INSERT OR REPLACE, so an insert that
    // conflicts with an existing row replaces that row instead of failing.
    this.insertionAdapter = new EntityInsertionAdapter<Section>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `section_table` (`sectionId`,`title`,`subsectionsArrayList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Section entity) {
        // Null fields are bound as SQL NULL because bindString cannot take null. The placeholders
        // follow the column order of the query: 1 is the id, 2 the title and 3 the subsections.
        if (entity.getSectionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSectionId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        final String _tmp;
        // The subsections list is stored as the single string that SectionJson.toJson returns, and
        // a null result is written as NULL.
        _tmp = SectionJson.toJson(entity.getSubsections());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Section>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `section_table` WHERE `sectionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Section entity) {
        if (entity.getSectionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSectionId());
        }
      }
    };
    // The id is bound twice: placeholder 1 sets the column and placeholder 4 selects the row, so
    // the row keyed by the entity's current id is rewritten in place. OR ABORT stops the statement
    // on a constraint conflict.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Section>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `section_table` SET `sectionId` = ?,`title` = ?,`subsectionsArrayList` = ? WHERE `sectionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Section entity) {
        if (entity.getSectionId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSectionId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        final String _tmp = SectionJson.toJson(entity.getSubsections());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getSectionId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSectionId());
        }
      }
    };
    // One compiled DELETE statement is shared across calls, and deleteAll hands it out and returns
    // it through acquire and release.
    this.clearAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM section_table";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(Section topic) {
    database.assertNotSuspendingTransaction();
    // If setTransactionSuccessful is not reached before endTransaction, the transaction rolls
    // back, so an exception from the insert leaves the table unchanged.
    database.beginTransaction();
    try {
      insertionAdapter.insert(topic);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is released in finally, after the transaction ends, so it goes back to
      // clearAllStatement even when the delete throws.
      clearAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Section>> getAllSections() {
    final String _sql = "SELECT * from section_table ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable each time section_table is invalidated and posts the new list to
    // observers. The false argument means the query runs outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"section_table"}, false, new Callable<List<Section>>() {
      @Override
      public List<Section> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up once per query, before the loop, and a missing column
          // throws instead of reading the wrong data.
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubsectionsArrayList = CursorUtil.getColumnIndexOrThrow(_cursor, "subsectionsArrayList");
          // The list is presized to the row count, and an empty table yields an empty list rather
          // than null.
          final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Section _item;
            _item = new Section();
            final String _tmpSectionId;
            if (_cursor.isNull(_cursorIndexOfSectionId)) {
              _tmpSectionId = null;
            } else {
              _tmpSectionId = _cursor.getString(_cursorIndexOfSectionId);
            }
            _item.setSectionId(_tmpSectionId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final ArrayList<Subsection> _tmpSubsections;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSubsectionsArrayList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSubsectionsArrayList);
            }
            // A NULL column reaches SectionJson.fromJson as null, so what the section holds in
            // that case depends on that method.
            _tmpSubsections = SectionJson.fromJson(_tmp);
            _item.setSubsections(_tmpSubsections);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is released only when this callable is finalized, because the callable
        // may run many times over the life of the LiveData.
        _statement.release();
      }
    });
  }
}
