/*
 * Room declaration of the database holding the single QuickStart entity at DB_VERSION.
 * exportSchema=false means no schema file is written. QuickStartDatabase_Impl provides
 * quickStartDao.
 */
package com.mivarex.prescreen.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.database.quickstart.QuickStartDao;

@Database(entities = {QuickStart.class}, exportSchema = false, version = DBConfigs.DB_VERSION)
public abstract class QuickStartDatabase extends RoomDatabase {

    public abstract QuickStartDao quickStartDao();
}
