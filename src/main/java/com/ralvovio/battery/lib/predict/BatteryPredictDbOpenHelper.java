/*
 * Creates and maintains a SQLite database at schema version 1 through the Android open helper. On
 * first creation it runs four prebuilt SQL statements in order. On a version upgrade it runs four
 * drop statements and then the same create path, so every stored row is discarded rather than
 * migrated.
 */
package com.ralvovio.battery.lib.predict;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlefen.flashlight.StringDecoder;

import java.util.Locale;

public class BatteryPredictDbOpenHelper extends SQLiteOpenHelper {
    private static final String predictTagA = StringDecoder.decode("");
    private static final String predictTagB = StringDecoder.decode("");

    /**
     * Each create statement is a format pattern filled with five decoded arguments. Locale.US
     * keeps the formatted SQL the same whatever the device locale is.
     */
    private static final String[] createStatements = new String[]{
      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode("")),

      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode("")),

      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode("")),

      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""),
          StringDecoder.decode(""))
    };

    /**
     * Each drop statement is a format pattern with one decoded argument. onUpgrade runs these
     * before onCreate, so they must remove whatever the create statements build, or recreation may
     * fail on existing objects.
     */
    private static final String[] dropStatements = new String[]{
      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode("")),
      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode("")),
      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode("")),
      String.format(Locale.US, StringDecoder.decode(""),
          StringDecoder.decode(""))
    };


    public BatteryPredictDbOpenHelper(Context context) {
        // The cursor factory is null, so the default cursor is used. Raising the version number
        // here is what triggers onUpgrade on devices that already hold the database.
        super(context, StringDecoder.decode(""), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in array order, so any statement that depends on another must come after
        // it. An execSQL failure throws, and the helper's creation transaction is not committed.
        for (String statement : createStatements) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops run first so that onCreate starts from an empty schema. Any data recorded
        // under the old version is lost.
        for (String statement : dropStatements) {
            db.execSQL(statement);
        }
        onCreate(db);
    }
}
