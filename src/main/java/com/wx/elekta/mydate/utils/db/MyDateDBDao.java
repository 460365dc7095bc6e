/*
 * Stores, looks up and clears date strings in the homedate table through MyDateDB. Each method
 * opens the database, runs one statement and closes it again, so no connection is held between
 * calls.
 */
package com.wx.elekta.mydate.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyDateDBDao {
    private final MyDateDB db;
    private Context context;

    public MyDateDBDao(Context context) {
        this.context = context;
        db = new MyDateDB(context);
    }

    /**
     * 添加一个日期.
     */
    public void addDate(String date) {

        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // The date is bound as a parameter, and nothing checks whether it already exists, so
        // calling twice stores two rows.
        sqLiteDatabase.execSQL("insert into homedate(date)values(?)", new String[]{date});
        sqLiteDatabase.close();

    }

    public boolean findDate(String date) {

        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from homedate where date=? ", new String[]{date});
        // True when at least one row's date equals the argument exactly. On a fresh cursor,
        // moveToNext only has to reach the first match.
        boolean exists = cursor.moveToNext();
        cursor.close();
        sqLiteDatabase.close();
        return exists;
    }
    /**
     * 删除所有日期
     */
    public void deleteDate() {

        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // Removes every row regardless of date, leaving an empty table.
        sqLiteDatabase.execSQL("DELETE FROM homedate");
        sqLiteDatabase.close();
    }
}
