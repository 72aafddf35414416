/*
 * Concrete Room database for the quickStart table. createOpenHelper builds a delegate that
 * creates, drops, validates and opens the schema, and hands it to the configured SQLite helper
 * factory. onOpen records the database and starts change tracking before user callbacks run. The
 * DAO is built lazily once. clearAllTables empties the table inside a transaction.
 */
package com.mivarex.prescreen.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.mivarex.prescreen.database.quickstart.QuickStartDao;
import com.mivarex.prescreen.database.quickstart.QuickStartDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class QuickStartDatabase_Impl extends QuickStartDatabase {

    /**
     * Volatile, so a DAO published under the lock is seen fully built by threads that read it
     * without the lock.
     */
    private volatile QuickStartDao _quickStartDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash must match the value stored in room_master_table, or opening fails.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(DBConfigs.DB_VERSION) {
            // Runs on a fresh file. It creates quickStart with packageName as primary key, plus
            // the master table whose identity hash later opens compare against.
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `quickStart` (`packageName` TEXT NOT NULL, `realPackageName` TEXT, `type` TEXT, `orderDefault` INTEGER NOT NULL, `quickStartOrder` INTEGER NOT NULL, `show` INTEGER NOT NULL, `intent` TEXT, `icon` TEXT, `title` TEXT, `subTitle` TEXT, PRIMARY KEY(`packageName`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at id 42, so running this again overwrites
                // the stored hash instead of failing.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7a5d5cc747dafbf5115092177b2e7fb3\")");
            }

            // Only quickStart is dropped. room_master_table survives, and createAllTables rewrites
            // its row.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `quickStart`");
            }

            // Forwards the create event to each registered callback in list order. mCallbacks is
            // null when none were added.
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (QuickStartDatabase_Impl.this.mCallbacks != null) {
                    int _size = QuickStartDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)QuickStartDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The database and invalidation tracker are set up before user onOpen callbacks
                // run, so a callback that queries finds both ready.
                QuickStartDatabase_Impl.this.mDatabase = _db;
                QuickStartDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (QuickStartDatabase_Impl.this.mCallbacks != null) {
                    int _size = QuickStartDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)QuickStartDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            // Compares the on-disk table with the expected shape: ten columns with their type, NOT
            // NULL flag and primary-key position (1 for packageName, 0 for the rest), and no
            // foreign keys or indices. Any difference, such as a missing subTitle column, throws
            // with both shapes in the message.
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsQuickStart = new HashMap(10);
                _columnsQuickStart.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1));
                _columnsQuickStart.put("realPackageName", new TableInfo.Column("realPackageName", "TEXT", false, 0));
                _columnsQuickStart.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                _columnsQuickStart.put("orderDefault", new TableInfo.Column("orderDefault", "INTEGER", true, 0));
                _columnsQuickStart.put("quickStartOrder", new TableInfo.Column("quickStartOrder", "INTEGER", true, 0));
                _columnsQuickStart.put("show", new TableInfo.Column("show", "INTEGER", true, 0));
                _columnsQuickStart.put("intent", new TableInfo.Column("intent", "TEXT", false, 0));
                _columnsQuickStart.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
                _columnsQuickStart.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsQuickStart.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysQuickStart = new HashSet(0);
                HashSet<TableInfo.Index> _indicesQuickStart = new HashSet(0);
                TableInfo _infoQuickStart = new TableInfo("quickStart", _columnsQuickStart, _foreignKeysQuickStart, _indicesQuickStart);
                TableInfo _existingQuickStart = TableInfo.read(_db, "quickStart");
                if (!_infoQuickStart.equals(_existingQuickStart)) {
                    throw new IllegalStateException("Migration didn't properly handle quickStart(com.mivarex.prescreen.database.quickstart.QuickStart).\n Expected:\n" + _infoQuickStart + "\n Found:\n" + _existingQuickStart);
                }
            }
        }, "7a5d5cc747dafbf5115092177b2e7fb3", "3c251e8f49bee3863d4706cff04b9eb0");
        // The Room open helper becomes the SQLite helper's callback, so its create, open and
        // validate hooks run when the file named configuration.name is opened.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "quickStart");
    }

    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `quickStart`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs once the transaction has ended. A full WAL checkpoint writes the delete into
            // the main file, and then VACUUM shrinks it. SQLite refuses VACUUM inside a
            // transaction, so it is skipped while an outer one is open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    /**
     * Double-checked lazy creation. The unlocked read serves the usual case, and the second check
     * under the lock stops two threads from each building a QuickStartDao_Impl.
     */
    public QuickStartDao quickStartDao() {
        if (this._quickStartDao != null) {
            return this._quickStartDao;
        } else {
            synchronized(this) {
                if(this._quickStartDao == null) {
                    this._quickStartDao = new QuickStartDao_Impl(this);
                }

                return this._quickStartDao;
            }
        }
    }
}
