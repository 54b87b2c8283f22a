/*
 * Wraps one named SharedPreferences file, opened in multi-process mode from the application
 * context, with typed static getters and setters that each save through commit. Ints and doubles
 * are stored as strings, while the int and long getters read a string first and fall back to a
 * native typed read when the stored value has another type, so both forms load. A few fixed keys
 * have their own accessors, and the client id methods forward to RegistrationHelper without
 * touching the file.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlefen.flashlight.StringDecoder;

import org.obvabex.common.impl.RegistrationHelper;

/**
 * The helper class for saving the customized values into sharedpreference
 * file.
 */
@Deprecated
public class ObvabexPref {
    public static final int INVALID_UI_VERSION = -1;
    public static final String CHANNEL_DIVIDER = StringDecoder.decode("");

    private static SharedPreferences getPreferences(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        // MODE_MULTI_PROCESS asks the framework to reload the file when it is fetched, so writes
        // from other processes are seen.
        return app.getSharedPreferences(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS);
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.remove(key);
        // commit writes synchronously, blocking the calling thread until the file is saved.
        e.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences p = getPreferences(context);
        return p.getString(key, defaultValue);
    }

    public static void setString(Context context, String key,String value) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString(key, value);
        e.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences p = getPreferences(context);
        return p.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key,boolean value) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences p = getPreferences(context);
        String numStr;
        try {
            // getString throws ClassCastException when the key holds a non-string value, which
            // sends the read to the typed branch.
            numStr = p.getString(key, null);
        } catch (Exception e) {
            // the value may have been stored as an int
            try {
                return p.getInt(key, defaultValue);
            } catch (Exception e1) {
                return defaultValue;
            }
        }
        // A missing key gives the default; "abc" fails Integer.valueOf and also gives the default,
        // while "42" returns 42.
        if (numStr == null) return defaultValue;
        try { return Integer.valueOf(numStr); } catch (NumberFormatException e) { return defaultValue; }
    }

    public static void setInt(Context context, String key,int value) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor e = p.edit();
        try {
            // Stored as text so getInt's string path reads it back, for example 7 becomes "7".
            e.putString(key,String.valueOf(value));
        } catch (Exception ex) {
            e.putInt(key, value);
        }
        e.commit();
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor e = p.edit();
        try {
            // Unlike setInt, longs are stored natively, so getLong reaches them through its
            // fallback after getString throws.
            e.putLong(key, value);
        } catch (Exception ex) {
        }
        e.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences p = getPreferences(context);
        String numStr;
        try {
            numStr = p.getString(key, null);
        } catch (Exception e) {
            // the value may have been stored as a long
            return p.getLong(key, defaultValue);
        }
        if (numStr == null) return defaultValue;
        try { return Long.valueOf(numStr); } catch (NumberFormatException e) { return defaultValue; }
    }

    public static double getDouble(Context context, String key, double defaultValue) {
        SharedPreferences p = getPreferences(context);
        // The default is passed as text so a missing key parses back to defaultValue.
        String numStr = p.getString(key, String.valueOf(defaultValue));
        try {
            return Double.valueOf(numStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void setDouble(Context context, String key, double value) {
        SharedPreferences p = getPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putString(key,String.valueOf(value));
        e.commit();
    }


    public static boolean contains(Context context, String key) {
        SharedPreferences p = getPreferences(context);
        return p.contains(key);
    }

    /**
     * Changes made through the returned editor are saved only when the caller commits or applies
     * them.
     */
    public static SharedPreferences.Editor getsharedPreferencesEditor(Context context) {
        SharedPreferences p = getPreferences(context);
        return p.edit();
    }

    @Deprecated
    public static final void saveFacebookReferrerData (Context context, String referrerData) {
        // The referrer data is saved behind a decoded prefix, and getFacebookReferrerData returns
        // it with the prefix still in place, or "" if unset.
        setString(context, StringDecoder.decode(""), new StringBuilder(64)
                .append(StringDecoder.decode("")).append(referrerData)
                .toString());

    }

    @Deprecated
    public static final String getFacebookReferrerData (Context context) {
        return getString(context, StringDecoder.decode(""), "");
    }

    @Deprecated
    public static void saveUiVersion(Context context, int version) {
        setInt(context, StringDecoder.decode(""), version);
    }

    @Deprecated
    public static int getUiVersion(Context context) {
        // A missing or unparseable version reads as INVALID_UI_VERSION, which is -1.
        return getInt(context, StringDecoder.decode(""), INVALID_UI_VERSION);
    }

    /**
     * The id comes from RegistrationHelper.getOldClientId, not from this preference file.
     */
    public static final String getTLVClientId(Context context, String key) {
        return RegistrationHelper.getOldClientId();
    }

    public static final void saveTLVClientId(Context context, String clientId) {
        RegistrationHelper.setTLVClientId(clientId);
    }

    public static boolean shouldTLVRegister(Context context) {
        return RegistrationHelper.shouldTLVRegister();
    }
}
