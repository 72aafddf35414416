/*
 * Implements QuickStartDao over a RoomDatabase. Two statement adapters turn a QuickStart into an
 * INSERT OR REPLACE or into a DELETE by packageName, and each write method wraps its adapter call
 * in a transaction. The list queries and getQuickStart acquire a pooled RoomSQLiteQuery, bind
 * arguments from index 1 and run it. They map each cursor row to a new QuickStart by column name,
 * then close the cursor and release the statement in a finally block. getQuickStartsForHome runs
 * the same kind of query but hands the open cursor to the caller instead of mapping it.
 */
package com.mivarex.prescreen.database.quickstart;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class QuickStartDao_Impl implements QuickStartDao {
  private final RoomDatabase __db;

  /**
   * Used by both insert methods and both update methods, so an update also writes or adds a whole
   * row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfQuickStart;

  /**
   * Used by the two delete methods; it binds only packageName.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQuickStart;

  public QuickStartDao_Impl(RoomDatabase __db) {
    // Every statement and transaction below goes through this database instance.
    this.__db = __db;
    // The column list in createQuery fixes the bind positions: packageName is 1, quickStartOrder
    // (the order field) is 5 and subTitle is 10.
    this.__insertionAdapterOfQuickStart = new EntityInsertionAdapter<QuickStart>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `quickStart`(`packageName`,`realPackageName`,`type`,`orderDefault`,`quickStartOrder`,`show`,`intent`,`icon`,`title`,`subTitle`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickStart value) {
        // A null string goes through bindNull and a non-null one through bindString. The same
        // pattern repeats for every String field.
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
        if (value.realPackageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.realPackageName);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        // Positions 4 to 6 are orderDefault, quickStartOrder and show. They are Java ints that
        // cannot be null, so they bind directly as longs.
        stmt.bindLong(4, value.orderDefault);
        stmt.bindLong(5, value.order);
        stmt.bindLong(6, value.show);
        if (value.intent == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.intent);
        }
        if (value.icon == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.icon);
        }
        if (value.title == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.title);
        }
        if (value.subTitle == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.subTitle);
        }
      }
    };
    this.__deletionAdapterOfQuickStart = new EntityDeletionOrUpdateAdapter<QuickStart>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by primary key only, so a QuickStart with just packageName set is
        // enough to delete its row.
        return "DELETE FROM `quickStart` WHERE `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickStart value) {
        if (value.packageName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.packageName);
        }
      }
    };
  }

  @Override
  public void insert(QuickStart quickStart) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuickStart.insert(quickStart);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<QuickStart> quickStarts) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction: either every element is stored or, on an
      // exception, none is.
      __insertionAdapterOfQuickStart.insert(quickStarts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(QuickStart quickStart) {
    __db.beginTransaction();
    try {
      // Same INSERT OR REPLACE as insert, so an update for a packageName not yet stored creates
      // the row.
      __insertionAdapterOfQuickStart.insert(quickStart);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<QuickStart> quickStarts) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuickStart.insert(quickStarts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(QuickStart quickStart) {
    __db.beginTransaction();
    try {
      // The row count from handle is not used, so deleting a packageName that has no row passes
      // without error.
      __deletionAdapterOfQuickStart.handle(quickStart);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<QuickStart> quickStart) {
    __db.beginTransaction();
    try {
      // Deletes each element by its packageName inside one transaction.
      __deletionAdapterOfQuickStart.handleMultiple(quickStart);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuickStart> getQuickStarts(int show) {
    // The WHERE parses as (show = ? AND type = 'qs') OR (show = ? AND type = 'tools'). That is why
    // there are two placeholders, and both receive the same show value.
    final String _sql = "SELECT * FROM quickStart WHERE show = ? AND type = 'qs' OR show = ? AND type = 'tools' ORDER BY quickStartOrder ASC";
    // The second argument is the placeholder count and has to match the number of ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, show);
    _argIndex = 2;
    _statement.bindLong(_argIndex, show);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the mapping does not depend on the column order of
      // SELECT *. A missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfRealPackageName = _cursor.getColumnIndexOrThrow("realPackageName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfOrderDefault = _cursor.getColumnIndexOrThrow("orderDefault");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("quickStartOrder");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfIntent = _cursor.getColumnIndexOrThrow("intent");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      // Sized from the row count up front. An empty result gives an empty list, never null.
      final List<QuickStart> _result = new ArrayList<QuickStart>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row once and stops after
      // the last.
      while(_cursor.moveToNext()) {
        final QuickStart _item;
        _item = new QuickStart();
        // A stored NULL reads back as a null String. contactInfo is never set here.
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.realPackageName = _cursor.getString(_cursorIndexOfRealPackageName);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.orderDefault = _cursor.getInt(_cursorIndexOfOrderDefault);
        // Column quickStartOrder fills the order field.
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        _item.show = _cursor.getInt(_cursorIndexOfShow);
        _item.intent = _cursor.getString(_cursorIndexOfIntent);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both return and exception. release hands the statement back to the pool, so it
      // must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<QuickStart> getQuickStartsByType(String type, int show) {
    final String _sql = "SELECT * FROM quickStart WHERE type = ? AND show = ? ORDER BY quickStartOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null type binds NULL, and type = NULL never matches in SQL, so a null type returns an
    // empty list.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, show);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfRealPackageName = _cursor.getColumnIndexOrThrow("realPackageName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfOrderDefault = _cursor.getColumnIndexOrThrow("orderDefault");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("quickStartOrder");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfIntent = _cursor.getColumnIndexOrThrow("intent");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final List<QuickStart> _result = new ArrayList<QuickStart>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuickStart _item;
        _item = new QuickStart();
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.realPackageName = _cursor.getString(_cursorIndexOfRealPackageName);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.orderDefault = _cursor.getInt(_cursorIndexOfOrderDefault);
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        _item.show = _cursor.getInt(_cursorIndexOfShow);
        _item.intent = _cursor.getString(_cursorIndexOfIntent);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<QuickStart> getAllQuickStarts() {
    final String _sql = "SELECT * FROM quickStart";
    // No arguments means zero placeholders. With no ORDER BY, rows come back in no guaranteed
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfRealPackageName = _cursor.getColumnIndexOrThrow("realPackageName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfOrderDefault = _cursor.getColumnIndexOrThrow("orderDefault");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("quickStartOrder");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfIntent = _cursor.getColumnIndexOrThrow("intent");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final List<QuickStart> _result = new ArrayList<QuickStart>(_cursor.getCount());
      // Maps every row, whatever its type or show value.
      while(_cursor.moveToNext()) {
        final QuickStart _item;
        _item = new QuickStart();
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.realPackageName = _cursor.getString(_cursorIndexOfRealPackageName);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.orderDefault = _cursor.getInt(_cursorIndexOfOrderDefault);
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        _item.show = _cursor.getInt(_cursorIndexOfShow);
        _item.intent = _cursor.getString(_cursorIndexOfIntent);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public QuickStart getQuickStart(String packageName) {
    // LIMIT 1 with moveToFirst yields at most one object. Since packageName is the primary key,
    // two matches cannot occur anyway.
    final String _sql = "SELECT * FROM quickStart WHERE packageName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null packageName binds NULL, which no row equals, so the method returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfRealPackageName = _cursor.getColumnIndexOrThrow("realPackageName");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfOrderDefault = _cursor.getColumnIndexOrThrow("orderDefault");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("quickStartOrder");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfIntent = _cursor.getColumnIndexOrThrow("intent");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("subTitle");
      final QuickStart _result;
      // moveToFirst is false on an empty result, so the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        // Same column mapping as the list queries, applied to the single row.
        _result = new QuickStart();
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.realPackageName = _cursor.getString(_cursorIndexOfRealPackageName);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.orderDefault = _cursor.getInt(_cursorIndexOfOrderDefault);
        _result.order = _cursor.getInt(_cursorIndexOfOrder);
        _result.show = _cursor.getInt(_cursorIndexOfShow);
        _result.intent = _cursor.getString(_cursorIndexOfIntent);
        _result.icon = _cursor.getString(_cursorIndexOfIcon);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.subTitle = _cursor.getString(_cursorIndexOfSubTitle);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor getQuickStartsForHome(int show) {
    // Same SQL and bindings as getQuickStarts, but the rows stay in the cursor unmapped.
    final String _sql = "SELECT * FROM quickStart WHERE show = ? AND type = 'qs' OR show = ? AND type = 'tools' ORDER BY quickStartOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, show);
    _argIndex = 2;
    _statement.bindLong(_argIndex, show);
    // The caller owns the returned cursor and must close it.
    return __db.query(_statement);
  }
}
