/*
 * Defines the SQLite file and the single order table that OrderDao uses, creating the table on
 * first open and rebuilding it when the version rises.
 */
package com.bradalin.pack;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "wd_order.db";
    public static final String TABLE_NAME = "table_order";


    public OrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "orderNo VARCHAR(32) NOT NULL PRIMARY KEY, "
                + "goodsName VARCHAR(128),"
                + "goodsId VARCHAR(128),"
                + "goodsDesc VARCHAR(128),"
                + "price VARCHAR(128),"
                + "count INTEGER,"
                + "status INTEGER, "
                + "tm LONG)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // Dropping and recreating the table loses every stored order, including unpaid ones
            // not yet refreshed.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
