package com.mivarex.prescreen.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public class DBHelper {

    /**
     * Each call builds a new database object. Queries may run on the main thread: in the overlay
     * process the provider is local and the scan/pay/car strip calls it from the UI thread.
     */
    public static <T extends RoomDatabase> T  provider(Context context, Class<T> clazz, String name) {
        return Room.databaseBuilder(context, clazz, name)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();   //版本变更时丢弃旧数据并重建表
    }
}
