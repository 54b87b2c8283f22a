/*
 * Stores string-valued preferences through a content provider addressed by URIs built from the
 * app's package name, with a local SharedPreferences store as backup. Each typed getter and setter
 * converts to and from a string and goes through getString or setString. When PROVIDER_PROCESS is
 * set, or a provider call throws, reads and writes go to SharePrefLocal instead.
 * hasFantasyProvider probes the provider and caches whether a query returned a cursor.
 */
package org.obvabex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.util.Map;

public class FantasyPref {

  /**
   * When true, the calling process is treated as the provider side, so calls use local preferences
   * directly instead of going through the content resolver.
   */
  public static boolean PROVIDER_PROCESS = false;

  public static final String PREF_KEY_FANTASY_AGREE = StringDecoder.decode("");
  public static final String PREF_KEY_FANTASY_NONEU_AGREE = StringDecoder.decode("");

  public static final String PREF_KEY_PERSONALIZED_AD = StringDecoder.decode("");
  public static final String PREF_KEY_PERSONALIZED_CONTENT = StringDecoder.decode("");

  public static final String QUERY = StringDecoder.decode("");
  public static final String QUERY_UPLOAD = StringDecoder.decode("");
  public static final String INSERT_OR_UPDATE = StringDecoder.decode("");
  public static final String DELETE = StringDecoder.decode("");

  public static final String PREF_STRING_QUERY = StringDecoder.decode("");
  public static final String PREF_STRING_INSERT = StringDecoder.decode("");

  /**
   * The stored string is parsed here; a non-numeric value gives 0, not defaultValue.
   */
  public static int getInt(Context context, String key, int defaultValue) {
    String value = getString(context, key, String.valueOf(defaultValue));
    int result = 0;
    try {
      result = Integer.valueOf(value);
    } catch (Exception e) {
      // ignore
    }
    return result;
  }

  public static String getString(Context context, String key, String defaultValue) {
    // A null or empty default is swapped for a decoded placeholder so the query URI always carries
    // a value part; the caller's defaultValue is still what gets returned.
    String value = TextUtils.isEmpty(defaultValue) ? StringDecoder.decode("") : defaultValue;
    if (PROVIDER_PROCESS) {
      return SharePrefLocal.getString(context, key, defaultValue);
    }
    Cursor cursor = null;
    // The key and default travel inside the query URI itself, not as selection arguments.
    Uri uri = Uri.parse(getFantasyUri(context, PREF_STRING_QUERY) + StringDecoder.decode("") + key + StringDecoder.decode("") + value);
    String result = defaultValue;
    // If the query throws, the value is read from local preferences with defaultValue as fallback;
    // a null cursor or an empty result also leaves defaultValue.
    try {
      cursor = context.getContentResolver().query(uri, null, null, null, null);

      if (cursor != null && cursor.moveToFirst()) {
        String stored = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("")));
        // A stored value equal to a decoded sentinel counts as absent, so defaultValue is kept.
        if (!StringDecoder.decode("").equals(stored)) {
          result = stored;
        }
      }
    } catch (Exception e) {
      // ignore
      result = SharePrefLocal.getString(context, key, result);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    String value = getString(context, key, String.valueOf(defaultValue));

    boolean result = false;
    try {
      // Boolean.valueOf never throws; any text other than "true", ignoring case, gives false.
      result = Boolean.valueOf(value);
    } catch (Exception e) {
      // ignore
    }
    return result;
  }

  public static void setString(Context context, String key, String value) {
    if (PROVIDER_PROCESS) {
      SharePrefLocal.setString(context, key, value);
      return;
    }
    try {
      // Key and value go as two content values; if the insert throws, the write goes to local
      // preferences instead, so the two stores can hold different values.
      Uri uri = Uri.parse(getFantasyUri(context, PREF_STRING_INSERT));
      ContentValues insertValues = new ContentValues();
      insertValues.put(StringDecoder.decode(""), key);
      insertValues.put(StringDecoder.decode(""), value);
      context.getContentResolver().insert(uri, insertValues);
    } catch (Exception e) {
      // ignore
      SharePrefLocal.setString(context, key, value);
    }
  }

  public static void setLong(Context context, String key, long value) {
    setString(context, key, String.valueOf(value));
  }

  public static long getLong(Context context, String key, long defaultValue) {
    String value = getString(context, key, String.valueOf(defaultValue));

    // Unlike getInt, an unparsable value here falls back to defaultValue.
    long result = defaultValue;
    try {
      result = Long.parseLong(value);
    } catch (Exception e) {
      // ignore
    }
    return result;
  }

  public static void setBoolean(Context context, String key, boolean value) {
    setString(context, key, String.valueOf(value));
  }

  public static void setInt(Context context, String key, int value) {
    setString(context, key, String.valueOf(value));
  }

  /**
   * A key counts as present only when its stored value is non-empty.
   */
  public static boolean hasKey(Context context, String key) {
    String value = getString(context, key, "");
    return !TextUtils.isEmpty(value);
  }

  // 0: not checked yet, 1: provider available, 2: provider missing
  private static int providerState = 0;

  public static boolean hasFantasyProvider(Context context) {
    // Probes only while the state is unchecked; a thrown exception leaves it at 0, so the next
    // call probes again, while a returned or null cursor fixes the answer for the process.
    if (0 == providerState) {
      Cursor cursor = null;
      Uri uri = Uri.parse(getFantasyUri(context, PREF_STRING_QUERY) + StringDecoder.decode("") + PREF_KEY_FANTASY_AGREE + StringDecoder.decode(""));
      try {
        cursor = context.getContentResolver().query(uri, null, null, null, null);
        providerState = (cursor != null) ? 1 : 2;
      } catch (Exception e) {
        // ignore
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    return (1 == providerState);
  }

  public static final String getAuthority(Context context) {
    // The authority is a decoded prefix plus the package name, so each app using this class
    // addresses its own provider.
    return StringDecoder.decode("") + context.getPackageName();
  }

  public static final String getFantasyUri(Context context, String clause) {
    // The clause, such as PREF_STRING_QUERY or PREF_STRING_INSERT, sits between decoded fragments;
    // getString appends the key and value to this URI.
    return StringDecoder.decode("") + getAuthority(context) + StringDecoder.decode("") + clause + StringDecoder.decode("");
  }

  public static class SharePrefLocal {

    private static SharedPreferences getPrefs(Context context) {
      // The application context is preferred so the preferences are not tied to a short-lived
      // component; the given context is used when it has none.
      Context appContext = context.getApplicationContext();
      if (appContext == null) {
        appContext = context;
      }
      // MODE_MULTI_PROCESS makes the preferences get reread when another process has changed the
      // file.
      return appContext.getSharedPreferences(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS);
    }

    public static void setString(Context context, String key, String value) {
      // commit writes synchronously and returns only after the save.
      getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
      return getPrefs(context).getString(key, defaultValue);
    }

    static boolean getBoolean2(Context context, String key, boolean defaultValue) {
      String value = getString(context, key, String.valueOf(defaultValue));

      boolean result = false;
      try {
        result = Boolean.valueOf(value);
      } catch (Exception e) {
        // ignore
      }
      return result;
    }

    static void setBoolean2(Context context, String key, boolean value) {
      setString(context, key, String.valueOf(value));
    }

    public static void batchCommit(Context context, Map<String, String> valueMap) {
      // Unlike getPrefs, this opens preferences on the given context with MODE_PRIVATE; null or
      // empty values are skipped, and all others are saved in a single commit.
      SharedPreferences pref = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      for (String key : valueMap.keySet()) {
        if (!TextUtils.isEmpty(valueMap.get(key))) {
          editor.putString(key, valueMap.get(key));
        }
      }
      editor.commit();
    }
  }
}
