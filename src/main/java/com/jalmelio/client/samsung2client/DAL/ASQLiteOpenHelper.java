/*
 * Opens the app's SQLite file at version 1. When the file is first created, onCreate builds the
 * schema table that ADAL uses to record each managed table's columns, key flags and version.
 */
package com.jalmelio.client.samsung2client.DAL;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ASQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "ADatabase";
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "Jalmelio.db";

    // The schema table
    public static final String TN_SCHEMA = "A_SCHEMA";
    /**
     * Schema rows are keyed by TableName and ColumnName together, so each column of a table has
     * one row, which INSERT OR REPLACE overwrites.
     */
    public static final String CN_SCHEMA_TABLENAME = "TableName";
    public static final String CN_SCHEMA_COLUMNNAME = "ColumnName";
    public static final String CN_SCHEMA_ISKEY = "IsKey";
    public static final String CN_VERSION = "Version";

    public ASQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the schema table
        String sql = "CREATE TABLE IF NOT EXISTS " + TN_SCHEMA + " (";
        sql += CN_SCHEMA_TABLENAME + " TEXT NOT NULL, ";
        sql += CN_SCHEMA_COLUMNNAME + " TEXT NOT NULL, ";
        // Holds 1 for primary-key columns and 0 otherwise, as ADAL writes it.
        sql += CN_SCHEMA_ISKEY + " INTEGER, ";
        sql += CN_VERSION + " INTEGER, ";
        sql += "PRIMARY KEY (" + CN_SCHEMA_TABLENAME + ", "
                + CN_SCHEMA_COLUMNNAME + ")";
        sql += ")";
        db.execSQL(sql);
        Log.i(TAG, "Creating schema table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
