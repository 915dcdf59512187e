/*
 * SQLiteOpenHelper with no cursor factory whose create and upgrade hooks do nothing, so opening it
 * only yields a database file at the given name and version, with no tables of its own.
 */
package com.example.pyfc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//数据库（暂无数据表）
public class DataBaseOpenHelper extends SQLiteOpenHelper {
    public DataBaseOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
