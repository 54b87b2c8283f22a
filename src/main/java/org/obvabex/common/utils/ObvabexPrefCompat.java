/*
 * Reads and writes a named multi-process SharedPreferences file and supplies a channel string that
 * is read from a bundled asset and then kept under a decoded key. getOrCreateChannel checks the
 * stored value, and only when it is empty rechecks under a class lock before reading the asset's
 * first line and saving it.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ObvabexPrefCompat {
    private static SharedPreferences getPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        return app.getSharedPreferences(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS);
    }

    static String getString(Context context, String key, String defaultValue) {
        SharedPreferences p = getPreferences(context);
        return p.getString(key, defaultValue);
    }

    static void setString(Context context, String key,String value) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString(key, value);
        e.commit();
    }

    static String getOrCreateChannel(Context context) {
        String result = getString(context, StringDecoder.decode(""), null);
        // The second read inside the lock keeps two threads in this process from both reading the
        // asset and writing the result.
        if (TextUtils.isEmpty(result)) synchronized (ObvabexPrefCompat.class) {
            result = getString(context, StringDecoder.decode(""), null);
            if (TextUtils.isEmpty(result)) {
                result = readChannelFromAssets(context);
                // If the asset is missing the stored value is null, so later calls read the asset
                // again.
                setString(context, StringDecoder.decode(""), result);
            }
        }
        return result;
    }

    static final String getStringOrDefault (Context context, String defaultValue) {
        return getString(context, StringDecoder.decode(""), defaultValue);
    }

    private static String readChannelFromAssets(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(StringDecoder.decode(""))));
            // Only the first line is used; an empty asset yields null.
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
