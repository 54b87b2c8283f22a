/*
 * Wraps one SQLite database file holding a single table, whose name and schema come from
 * FantasyUtils.DbConstant, behind query, insert, bulkInsert, delete and update methods. Each
 * method opens the database through getDatabase; when that fails, it returns null or 0 instead of
 * throwing. The Uri arguments choose no table, and only insert uses its Uri, to build the returned
 * row Uri.
 */
package com.zalrelin.core.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.obvabex.common.utils.FantasyUtils;

/**
 * The guide's data table, in SQLite, with the schema of FantasyUtils.DbConstant. A database that
 * can't be opened gives null and 0 answers.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String TABLE = FantasyUtils.DbConstant.TABLE_DATA;

    public DbHelper(Context context) {
        // Version 1 with no cursor factory; onCreate runs only when the database file does not
        // exist yet.
        super(context, "fantasy.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(FantasyUtils.DbConstant.CREATE_DATA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        try {
            return getWritableDatabase();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase();
        return db == null ? null : db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        long id = db == null ? -1 : db.insert(TABLE, null, values);
        // SQLite's insert returns -1 on failure, so a negative id or a missing database gives
        // null. Otherwise the new row id is appended to the given Uri as its last path segment.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        int count = 0;
        // All rows go in one transaction. Rows whose insert returns -1 are skipped and not
        // counted, while a thrown exception skips setTransactionSuccessful, so endTransaction
        // rolls every row back.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(TABLE, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        return db == null ? 0 : db.delete(TABLE, selection, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        return db == null ? 0 : db.update(TABLE, values, selection, selectionArgs);
    }
}
