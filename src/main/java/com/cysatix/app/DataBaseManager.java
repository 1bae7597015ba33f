/*
 * Opens and versions the local database file that holds the command table, creating the table on
 * first use. Any version change, up or down, drops the table and recreates it empty, so stored
 * commands are lost.
 */
package com.cysatix.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseManager extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "CysaTix.db";

    /**
     * CommandId is the primary key, so inserts reject duplicate ids; its declared type is not
     * INTEGER, so it stays a separate key rather than an alias for SQLite's rowid.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CommandContract.CommandEntry.TABLE_NAME + " (" +
                    CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID + " LONG PRIMARY KEY," +
                    CommandContract.CommandEntry.COLUMN_COMMAND + " TEXT," +
                    CommandContract.CommandEntry.COLUMN_NAME + " TEXT," +
                    CommandContract.CommandEntry.COLUMN_CLIENT_ID + " TEXT)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CommandContract.CommandEntry.TABLE_NAME;

    public DataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards the existing data and recreates the table
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same drop-and-recreate path as upgrades.
        onUpgrade(db, oldVersion, newVersion);
    }
}
