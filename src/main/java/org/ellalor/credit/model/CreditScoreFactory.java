/*
 * Keeps running score and boon totals in the private credit preferences file; both are 0 until
 * something is first added. add reads both totals and writes back the sums. It is synchronized on
 * the class, so concurrent adds in one process don't lose updates, and negative amounts lower the
 * totals.
 */
package org.ellalor.credit.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's credit: a score and a boon value, kept in shared preferences.
 */
public final class CreditScoreFactory {

    private CreditScoreFactory() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("credit", Context.MODE_PRIVATE);
    }

    public static long getScore(Context context) {
        return prefs(context).getLong("score", 0L);
    }

    public static long getBoonValue(Context context) {
        return prefs(context).getLong("boon", 0L);
    }

    public static synchronized void add(Context context, long score, long boon) {
        prefs(context).edit().putLong("score", getScore(context) + score)
                .putLong("boon", getBoonValue(context) + boon).apply();
    }
}
