/*
 * Creates and opens the local SQLite database "courier.db" at schema version 1, and defines all
 * eight tables the first time the file is created. Callers get connections through the readable
 * and writable getters, which simply defer to the framework. Two helpers each open the database,
 * run one statement and close it again, so the next getter call opens a fresh connection.
 */
package com.brivenor.courier.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Raising this version number makes the framework call onUpgrade for any database created
        // at a lower version.
        super(context, "courier.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. Every table gets an
        // autoincrementing _id key, and the other columns follow SQLite type affinity, so the
        // declared type "long" gets numeric affinity.
        db.execSQL("create table CommonlyCompany(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userID TEXT,"
                + "comID INTEGER,"
                + "comName TEXT,"
                + "time long" + ");");
        db.execSQL("create table courier_QiuFenXiang(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,AllData TEXT);");
        db.execSQL("create table courier_DaBaZuan(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,Id INTEGER,Content TEXT,AllData TEXT);");
        db.execSQL("create table courier_WeiRenWu(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,Id INTEGER,AllData TEXT);");
        db.execSQL("create table courier_DianXiaZan(_id INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Credits INTEGER,AllData TEXT);");
        db.execSQL("create table CourierOrder(_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT,orderNumber TEXT,comName TEXT,comPhone TEXT,"
                + "comCode TEXT,comLogo INTEGER,orderData TEXT,remark TEXT,state INTEGER,time INTEGER,orderInfo TEXT);");
        db.execSQL("create table SenderInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT,perName TEXT,perPhone TEXT,"
                + "perRegion TEXT,perAddress TEXT,comName TEXT);");
        db.execSQL("create table ReceiverInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT,perName TEXT,perPhone TEXT,"
                + "perRegion TEXT,perAddress TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Returns true only when sqlite_master lists a table with the trimmed name. A null name
     * returns false without opening the database, and any exception is printed and reported as
     * false. Example: tableExists(" CourierOrder ") queries name='CourierOrder' and returns true
     * once onCreate has run.
     */
    public boolean tableExists(String tableName) {
        boolean tableExist = false;
        if (tableName == null) {
            return false;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    tableExist = true;
                }
            }
            cursor.close();
            // The database is closed after every check, so the next getReadableDatabase call
            // reopens it.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableExist;
    }

    /**
     * Runs one statement with no bind arguments and closes the database afterwards. Unlike
     * tableExists it catches nothing, so an SQL error propagates to the caller.
     */
    public void execute(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql);
        db.close();
    }
}
