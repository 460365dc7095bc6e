/*
 * SQLite helper for the date.db database at schema version 1. onCreate builds the single homedate
 * table, and onUpgrade leaves the database as it is.
 */
package com.wx.elekta.mydate.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDateDB extends SQLiteOpenHelper {
    private static final String DBNAME = "date.db";
    private static final int VERSION = 1;

    public MyDateDB(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row holds an auto-incremented id and a date text column declared CHAR(50). There is
        // no unique constraint, so the same date can be stored more than once.
        db.execSQL("CREATE TABLE homedate (id integer primary key autoincrement,date CHAR(50))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
