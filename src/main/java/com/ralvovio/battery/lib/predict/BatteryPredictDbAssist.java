/*
 * Stores rows of power slope, start power, end power and record time in SQLite tables, and turns
 * averaged slopes into estimates delivered through listener callbacks. addPredictValue appends one
 * row to one of four accepted tables and trims a table once it reaches 1000 rows. When an insert
 * brings a table to 1000 rows, inserts for that table are refused for ten days, and the start of
 * that pause is kept in BatterySharedPref. The query methods average the slopes of rows matching
 * the current power and fall back to a second query when fewer than 15 match. The average is then
 * scaled by the power level to give the estimate. All public methods are synchronized, and each
 * call that reaches the database closes it before returning.
 */
package com.ralvovio.battery.lib.predict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlefen.flashlight.StringDecoder;
import com.ralvovio.battery.sp.BatterySharedPref;

/**
 * 用来存放电池预测数据库的辅助操作类
 */

public class BatteryPredictDbAssist {
    private static final String TAG = StringDecoder.decode("");

    /**
     * addPredictValue accepts only these four table names; any other name returns without writing.
     */
    public static final String TABLE_DISCHARGING = StringDecoder.decode("");//放电表
    public static final String TABLE_CHARGING_AC = StringDecoder.decode("");//交流充电表
    public static final String TABLE_CHARGING_USB = StringDecoder.decode("");//USB充电表
    public static final String TABLE_CHARGING_WIRELESS = StringDecoder.decode("");//无线充电表

    /**
     * The only column the query methods average.
     */
    public static final String COLUMN_POWER_SLOPE = StringDecoder.decode("");//电量斜率
    public static final String COLUMN_START_POWER = StringDecoder.decode("");//开始电量
    public static final String COLUMN_END_POWER = StringDecoder.decode("");//结束电量
    /**
     * Set to System.currentTimeMillis() at insert and used as the cut point when a table is
     * trimmed.
     */
    public static final String COLUMN_RECORD_TIME = StringDecoder.decode("");//记录时间，毫秒

    /**
     * Each method opens its own database from this helper and closes it before returning.
     */
    private BatteryPredictDbOpenHelper dbHelper = null;
    private Context appContext = null;

    public BatteryPredictDbAssist(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new BatteryPredictDbOpenHelper(context);
    }

    /**
     * Appends one sample. slope, startPower and endPower are stored unchanged, together with the
     * current time.
     */
    public synchronized void addPredictValue(String tableName, long slope, int startPower, int endPower) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long lastChangeTime = 0;
        int count = 0;

        long currentTime = System.currentTimeMillis();
        if (TABLE_DISCHARGING.equals(tableName)) {
            //先检查上次修改表内参数的最后时间是否在10天内
            lastChangeTime = currentTime - BatterySharedPref.getLong(appContext, StringDecoder.decode(""), 0);
            // With no stored value, the default 0 makes the gap equal to the current epoch time,
            // so the insert goes ahead. A stored time later than now gives a negative gap, which
            // also goes ahead. Only a gap from 0 to 864,000,000 ms returns early.
            if (lastChangeTime >= 0 && lastChangeTime <= 10L * 24L * 60L * 60L * 1000L) {
                return;
            }
        } else if (TABLE_CHARGING_AC.equals(tableName)) {
            lastChangeTime = currentTime - BatterySharedPref.getLong(appContext, StringDecoder.decode(""), 0);
            if (lastChangeTime >= 0 && lastChangeTime <= 10L * 24L * 60L * 60L * 1000L) {
                return;
            }
        } else if (TABLE_CHARGING_USB.equals(tableName)) {
            lastChangeTime = currentTime - BatterySharedPref.getLong(appContext, StringDecoder.decode(""), 0);
            if (lastChangeTime >= 0 && lastChangeTime <= 10L * 24L * 60L * 60L * 1000L) {
                return;
            }
        } else if (TABLE_CHARGING_WIRELESS.equals(tableName)) {
            lastChangeTime = currentTime - BatterySharedPref.getLong(appContext, StringDecoder.decode(""), 0);
            if (lastChangeTime >= 0 && lastChangeTime <= 10L * 24L * 60L * 60L * 1000L) {
                return;
            }
        } else {
            return;
        }


        // The count, trim and insert share one transaction. The helpers swallow their own
        // exceptions, so a failed begin does not stop the insert.
        try {
            db = dbHelper.getWritableDatabase();
            beginTransactionSafely(db);

            // Only the row count and the record time at position 500 are taken from this cursor.
            cursor = db.rawQuery(StringDecoder.decode("") + tableName, null);
            if (cursor != null) {
                count = cursor.getCount();
                // At 1000 or more rows, the record time of the row at position 500 feeds the
                // delete condition; if that position cannot be reached, the table is emptied.
                // count becomes 500, so the cap check below cannot fire on this call.
                if (count >= 1000) {
                    count = 500;
                    if (cursor.moveToPosition(500)) {
                        long lastRemoveRecordTime = cursor.getLong(cursor.getColumnIndex(COLUMN_RECORD_TIME));
                        db.delete(tableName, StringDecoder.decode("") + lastRemoveRecordTime, null);
                    } else {
                        db.delete(tableName, null, null);//清空
                    }

                }

                try {
                    cursor.close();
                } catch (Exception ignore) {
                }


                ContentValues values = new ContentValues();

                values.put(COLUMN_POWER_SLOPE, slope);
                values.put(COLUMN_START_POWER, startPower);
                values.put(COLUMN_END_POWER, endPower);
                values.put(COLUMN_RECORD_TIME, currentTime);


                // An insert failure is swallowed and no pause time is stored, but the transaction
                // is still marked successful.
                try {
                    db.insertOrThrow(tableName, null, values);

                    // A count of 999 means this insert adds the 1000th row. Storing the time then
                    // starts the ten-day pause checked at the top: 999 rows plus this insert make
                    // 1000, and later inserts are skipped for 864,000,000 ms.
                    if (count == 999) {
                        if (TABLE_DISCHARGING.equals(tableName)) {
                            BatterySharedPref.setLong(appContext, StringDecoder.decode(""), currentTime);
                        } else if (TABLE_CHARGING_AC.equals(tableName)) {
                            BatterySharedPref.setLong(appContext, StringDecoder.decode(""), currentTime);
                        } else if (TABLE_CHARGING_USB.equals(tableName)) {
                            BatterySharedPref.setLong(appContext, StringDecoder.decode(""), currentTime);
                        } else if (TABLE_CHARGING_WIRELESS.equals(tableName)) {
                            BatterySharedPref.setLong(appContext, StringDecoder.decode(""), currentTime);
                        }
                    }
                } catch (Exception ignore) {
                }
            }

            // Also reached when the cursor was null. A Throwable skips this call, so
            // endTransaction in the catch rolls back the trim and the insert.
            setTransactionSuccessfulSafely(db);

            if (db != null) {
                endTransactionSafely(db);
            }
        } catch (Throwable ignore) {
            endTransactionSafely(db);
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * Reports only through the listener: a positive estimate on success, otherwise -1 after the
     * database is closed. Example: 15 matching slopes averaging -120 at currentPower 50 give -120
     * × -50 = 6000, then 6000 × 100 / 87 = 6896.
     */
    public synchronized void getDischargingPredictTime(int currentPower,
            BatteryTimePredictManager.IDischargingPredictDataFetchListener listener) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean isSuc = false;

        try {
            db = dbHelper.getReadableDatabase();

            cursor = db.rawQuery(StringDecoder.decode("") + currentPower + StringDecoder.decode("") + COLUMN_END_POWER
                    + StringDecoder.decode("") + currentPower, null);
            // Fewer than 15 matching rows are too few. The first cursor is closed and replaced by
            // a second query, which still has to reach 15 rows below.
            if (cursor != null && cursor.getCount() < 15) {
                try {
                    cursor.close();
                } catch (Exception ignore) {

                }
                cursor = db.rawQuery(StringDecoder.decode(""), null);
            }

            String columnName = null;
            int columnIndex;

            if (cursor != null) {
                int countInLevel = cursor.getCount();
                if (countInLevel >= 15) {
                    long averageSlope = 0;
                    columnName = COLUMN_POWER_SLOPE;
                    columnIndex = cursor.getColumnIndex(columnName);

                    while (cursor.moveToNext()) {
                        averageSlope += cursor.getLong(columnIndex);
                    }

                    // Integer division truncates before scaling. A sum of -14 over 15 rows gives
                    // 0, which fails the positive check.
                    averageSlope /= countInLevel;
                    // Multiplying by the negated power means only a negative average yields a
                    // positive estimate. A currentPower of 0 always yields 0.
                    averageSlope *= -currentPower;
                    averageSlope = averageSlope * 100 / 87;
                    if (averageSlope > 0) {
                        if (listener != null) {
                            listener.onDataFetchFinish(averageSlope);
                            isSuc = true;
                        }
                    }
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ignore) {
                }
            }
        }
        // A callback that throws before isSuc is set sends the listener -1 as well.
        if (!isSuc && listener != null) {
            listener.onDataFetchFinish(-1L);
        }
    }

    /**
     * Works like getDischargingPredictTime, but reads the given table, matches on both start and
     * end power, and scales by the power still missing, without the 100/87 factor. An average of
     * 90 at currentPower 40 gives 90 × 60 = 5400. At 100 the product is 0, so -1 is reported.
     */
    public synchronized void getChargingPredictTime(int currentPower,
            BatteryTimePredictManager.IChargingPredictDataFetchListener listener, String tableName) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean isSuc = false;

        try {
            db = dbHelper.getReadableDatabase();

            cursor = db.rawQuery(StringDecoder.decode("") + tableName + StringDecoder.decode("") + COLUMN_START_POWER + StringDecoder.decode("")
                    + currentPower + StringDecoder.decode("") + COLUMN_END_POWER + StringDecoder.decode("") + currentPower, null);
            if (cursor != null && cursor.getCount() < 15) {
                try {
                    cursor.close();
                } catch (Exception ignore) {

                }
                cursor = db.rawQuery(StringDecoder.decode(""), null);
            }
            String columnName = null;

            int columnIndex;

            if (cursor != null) {
                int countInLevel = cursor.getCount();
                if (countInLevel >= 15) {
                    long averageSlope = 0;
                    columnName = COLUMN_POWER_SLOPE;
                    columnIndex = cursor.getColumnIndex(columnName);

                    while (cursor.moveToNext()) {
                        averageSlope += cursor.getLong(columnIndex);
                    }

                    averageSlope /= countInLevel;
                    averageSlope *= (100 - currentPower);
                    if (averageSlope > 0) {
                        if (listener != null) {
                            listener.onDataFetchFinish(averageSlope);
                            isSuc = true;
                        }
                    }
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ignore) {
                }
            }
        }
        if (!isSuc && listener != null) {
            listener.onDataFetchFinish(-1L);
        }
    }

    /**
     * Always reports through onDetailDataFetchFinish in the finally block. Any value not computed,
     * including after an exception, is sent as -1.
     */
    public synchronized void getDetailDischargingPredictTime(int currentPower,
            BatteryTimePredictManager.IDischargingPredictDataFetchListener listener) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String columnName = COLUMN_POWER_SLOPE;
        long temp;
        long averageSlopeForScreenOff = -1;
        long averageSlopeForAll = -1;


        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(StringDecoder.decode("") + currentPower + StringDecoder.decode("") + COLUMN_END_POWER + StringDecoder.decode("") + currentPower, null);
            if (cursor != null && cursor.getCount() < 15) {
                try {
                    cursor.close();
                } catch (Exception ignore) {

                }
                cursor = db.rawQuery(StringDecoder.decode(""), null);
            }

            if (cursor != null) {
                int countInLevel = cursor.getCount();

                // Uses the same averaging and 100/87 scaling as getDischargingPredictTime.
                if (countInLevel >= 15) {
                    temp = 0;
                    int columnIndex = cursor.getColumnIndex(columnName);

                    while (cursor.moveToNext()) {
                        temp += cursor.getLong(columnIndex);
                    }

                    temp /= countInLevel;
                    temp *= -currentPower;
                    temp = temp * 100 / 87;
                    averageSlopeForScreenOff = temp > 0 ? temp : -1;
                }
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
            // Runs even when the first query gave no estimate, and feeds the second reported
            // value.
            cursor = db.rawQuery(StringDecoder.decode(""), null);

            if (cursor != null) {
                int countDischarging = cursor.getCount();
                // At least 80 rows are required although only a 20-row window is used, so the
                // divisor is fixed at 20. Example: window slopes summing -2000 average -100, and
                // at currentPower 30 this gives -100 × -30 × 100 / 87 = 3448.
                if (countDischarging >= 80) {
                    temp = 0;
                    int columnIndex = cursor.getColumnIndex(columnName);
                    int index = 0;
                    // 跳过前20条，累加第21到40条
                    while (cursor.moveToNext()) {
                        if (index < 20) {
                            ++index;
                            continue;
                        }
                        if (index < 40) {
                            temp += cursor.getLong(columnIndex);
                            ++index;
                            continue;
                        } else {
                            break;
                        }
                    }
                    temp /= 20;
                    temp = temp * (-currentPower) * 100 / 87;
                    averageSlopeForAll = temp > 0 ? temp : -1;
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception ignore) {
                }
            }
            if (listener != null) {
                listener.onDetailDataFetchFinish(averageSlopeForScreenOff, averageSlopeForAll);
            }
        }
    }

    /**
     * These transaction helpers ignore a null database and swallow exceptions, so addPredictValue
     * continues without its own handling.
     */
    private void beginTransactionSafely(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.beginTransaction();
            } catch (Exception ignore) {
            }
        }
    }


    private void setTransactionSuccessfulSafely(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.setTransactionSuccessful();
            } catch (Exception ignore) {
            }
        }
    }


    /**
     * Also called from addPredictValue's catch path, where db may still be null.
     */
    private void endTransactionSafely(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception ignore) {
            }
        }
    }
}
