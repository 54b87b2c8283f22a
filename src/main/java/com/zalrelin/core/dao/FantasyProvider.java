/*
 * A content provider that routes URIs to two backends: database operations go to a DbHelper, and
 * preference values are read or written through FantasyPref.SharePrefLocal. onCreate must run
 * first, since it registers this authority's path patterns in the static UriMatcher, creates the
 * DbHelper and initialises ConfigManager. query and insert switch on the match code, while
 * bulkInsert, delete and update pass every URI straight to DbHelper. applyBatch runs the base
 * batch inside one database transaction. call offers a change-notification action plus set and get
 * actions on a static in-memory string map guarded by cacheLock.
 */
package com.zalrelin.core.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import com.ixlefen.flashlight.StringDecoder;
import com.zalrelin.core.config.ConfigManager;
import org.obvabex.common.utils.FantasyPref;

public class FantasyProvider extends ContentProvider {

    private static final String BASE_URI = StringDecoder.decode("");

    /**
     * Parsed by call for the notify-change action, so observers registered on this URI are the
     * ones notified.
     */
    public static final String NOTIFY_URI = StringDecoder.decode("");

    public static final String ACTION_NOTIFY_CHANGE = StringDecoder.decode("");

    public static final String ACTION_GET_VALUE = StringDecoder.decode("");

    public static final String ACTION_SET_VALUE = StringDecoder.decode("");

    public static final String COLUMN_KEY = StringDecoder.decode("");

    /**
     * Static, so it is shared by every instance; it matches nothing (returns NO_MATCH, -1) until
     * onCreate adds the patterns.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * A single column, so every cursor built by wrapSingleValueCursor holds exactly one cell.
     */
    private static String[] columnNames = {
            StringDecoder.decode("")
    };

    /**
     * Joins a fixed prefix, the authority from FantasyPref, a separator, dbName and a suffix into
     * one string; nothing is registered with uriMatcher here.
     */
    public static final String buildAuthorityUri(Context context, String dbName) {
        return StringDecoder.decode("") + FantasyPref.getAuthority(context)
                + StringDecoder.decode("") + dbName + StringDecoder.decode("");
    }

    private DbHelper dbHelper;

    //sharepref数据缓存
    private static Map<String, String> valueCache = new ArrayMap<>();
    /**
     * A zero-length array used only as a monitor; call synchronizes on it for every read and write
     * of valueCache, because ArrayMap is not thread-safe.
     */
    private static final byte[] cacheLock = new byte[0];

    @Override
    public boolean onCreate() {
        // Sets a static FantasyPref flag marking this process as the provider's host, before any
        // other setup runs.
        FantasyPref.PROVIDER_PROCESS = true;
        Context context = getContext();
        String authority = FantasyPref.getAuthority(context);
        // All patterns share one authority; codes 1001 and 1003 route database query and insert,
        // and 2001 and 2002 route preference read and write.
        uriMatcher.addURI(authority, StringDecoder.decode(""), 1001);
        uriMatcher.addURI(authority, StringDecoder.decode(""), 1002);
        uriMatcher.addURI(authority, StringDecoder.decode(""), 1003);
        uriMatcher.addURI(authority, StringDecoder.decode(""), 2001);
        uriMatcher.addURI(authority, StringDecoder.decode(""), 2002);

        // Must be created here, because query, insert, bulkInsert, delete, update and applyBatch
        // all dereference it.
        dbHelper = new DbHelper(context);
        ConfigManager.getInstance().init(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Any code without a case, including NO_MATCH, falls through to return null.
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 1001:
                return dbHelper.query(uri, projection, selection, selectionArgs, sortOrder);
            case 2001:
                // Path segment 1 is the preference name and segment 2 is the key; for example, a
                // path a/settings/theme gives prefName "settings" and key "theme".
                if (hasThreePathSegments(uri)) {
                    String prefName = uri.getPathSegments().get(1);
                    String key = uri.getPathSegments().get(2);
                    String value = FantasyPref.SharePrefLocal.getString(getContext(), prefName, key);
                    // The result is always a one-row cursor, whatever getString returned, so
                    // callers read the single cell rather than testing for an empty cursor.
                    return wrapSingleValueCursor(value);
                }
                break;
        }

        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Code 1003 returns DbHelper's URI; code 2002 reads two strings from values, writes them
        // through setString and then returns null, as every unmatched URI does.
        int matchCode = uriMatcher.match(uri);
        switch (matchCode) {
            case 1003:
                return dbHelper.insert(uri, values);
            case 2002:
                String prefName = values.getAsString(StringDecoder.decode(""));
                String key = values.getAsString(StringDecoder.decode(""));
                FantasyPref.SharePrefLocal.setString(getContext(), prefName, key);
                break;
        }
        return null;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // No match check is done here, so DbHelper receives every URI and decides how to handle
        // it.
        return dbHelper.bulkInsert(uri, values);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return dbHelper.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return dbHelper.update(uri, values, selection, selectionArgs);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * The row capacity of 1 matches the single row that is added.
     */
    private <T> MatrixCursor wrapSingleValueCursor(T value) {
        MatrixCursor cursor = new MatrixCursor(columnNames, 1);
        cursor.newRow().add(value);
        return cursor;
    }

    private boolean hasThreePathSegments(Uri uri) {
        // Exactly three segments are required, so two or four return false; a null uri returns
        // false instead of throwing.
        return uri != null && uri.getPathSegments().size() == 3;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // With no database, an empty result array is returned and no operation is applied.
        SQLiteDatabase database = dbHelper.getDatabase();
        if (database == null) {
            return new ContentProviderResult[0];
        }
        // super.applyBatch calls this provider's insert, update or delete for each operation; the
        // transaction is marked successful only if all of them return, otherwise endTransaction in
        // finally rolls it back.
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    //传递shareprefs数据

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // After notifying, control falls through to super.call, and that result is returned.
        if (ACTION_NOTIFY_CHANGE.equals(method)) {
            Uri uri = Uri.parse(NOTIFY_URI);
            getContext().getContentResolver().notifyChange(uri, null);
        } else if (ACTION_SET_VALUE.equals(method)) {
            // A value is stored only when arg is non-empty, is present in extras and maps to a
            // non-null string; a repeated key overwrites the earlier value.
            if (extras != null && !TextUtils.isEmpty(arg) && extras.containsKey(arg)) {
                String value = extras.getString(arg);
                if (value != null) {
                    synchronized (cacheLock) {
                        valueCache.put(arg, value);
                    }
                }
            }
            return null;
        } else if (ACTION_GET_VALUE.equals(method)) {
            // A Bundle is always returned, empty when nothing is cached under arg, so callers
            // should test containsKey rather than null.
            Bundle result = new Bundle();
            synchronized (cacheLock) {
                String value = valueCache.get(arg);
                if (value != null) {
                    result.putString(arg, value);
                }
                return result;
            }
        }
        // Unrecognised methods go to the base ContentProvider.call.
        return super.call(method, arg, extras);
    }
}
