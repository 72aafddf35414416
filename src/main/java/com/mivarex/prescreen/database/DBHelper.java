package com.mivarex.prescreen.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public class DBHelper {

    /**
     * Each call builds a new database object.
     */
    public static <T extends RoomDatabase> T  provider(Context context, Class<T> clazz, String name) {
        return Room.databaseBuilder(context, clazz, name)
                .fallbackToDestructiveMigration()
                .build();   //版本变更时丢弃旧数据并重建表
    }
}
