/*
 * Declares access to the quickStart table. Writes replace rows by packageName and deletes match by
 * packageName. Reads filter by show and type, and several of them sort by quickStartOrder.
 */
package com.mivarex.prescreen.database.quickstart;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.database.Cursor;

import java.util.List;

@Dao
public interface QuickStartDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(QuickStart quickStart);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<QuickStart> quickStarts);

    /**
     * This is also an insert with REPLACE, so a missing row is added rather than skipped.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void update(QuickStart quickStart);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void update(List<QuickStart> quickStarts);

    /**
     * Matches rows by packageName alone; the argument's other fields play no part.
     */
    @Delete
    void delete(QuickStart quickStart);

    @Delete
    void delete(List<QuickStart> quickStart);

    /**
     * AND binds before OR, so this reads rows of type qs or tools that have the given show value.
     * That is why show appears twice.
     */
    @Query("SELECT * FROM quickStart WHERE show = :show AND type = 'qs' OR show = :show AND type = 'tools' ORDER BY quickStartOrder ASC")
    List<QuickStart> getQuickStarts(int show);

    // Same query as getQuickStarts, returned as a raw cursor
    @Query("SELECT * FROM quickStart WHERE show = :show AND type = 'qs' OR show = :show AND type = 'tools' ORDER BY quickStartOrder ASC")
    Cursor getQuickStartsForHome(int show);

    @Query("SELECT * FROM quickStart WHERE type = :type AND show = :show ORDER BY quickStartOrder ASC")
    List<QuickStart> getQuickStartsByType(String type, int show);

    @Query("SELECT * FROM quickStart")
    List<QuickStart> getAllQuickStarts();

    /**
     * Returns null when no row has that packageName.
     */
    @Query("SELECT * FROM quickStart WHERE packageName = :packageName LIMIT 1")
    QuickStart getQuickStart(String packageName);
}
