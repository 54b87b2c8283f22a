/*
 * Routes typed preference reads and writes through one binder-backed CrossProcessSharedPref,
 * located via ServiceRegistry under a decoded name. install registers binderProvider, which lazily
 * builds a single CrossProcessSharedPref on the application context; getRemotePref resolves that
 * binder on every call and wraps it as ICrossProcessSharedPref. Getters fall back to LocalPrefs
 * when the remote lookup yields nothing or fails. Setters, remove, clear, contains, batch imports
 * and listener calls do nothing in that case, reporting false or nothing. getAll has its own path
 * that unpacks a whole file from a CursorWindow.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ixlefen.flashlight.StringDecoder;
import org.bridevo.coreservice.ServiceRegistry;

public final class SharedPref {
    /**
     * The single process-wide instance, created by getOrCreatePref; volatile so that the unlocked
     * first null check in the double-checked locking sees a fully constructed object published by
     * another thread.
     */
    private static volatile CrossProcessSharedPref cachedPref = null;

    private static final ServiceRegistry.BinderProvider binderProvider = new ServiceRegistry.BinderProvider() {
        @Override
        public IBinder getBinder(Context context, String arg) {
            // Only a request for the same decoded name that getRemotePref resolves gets the
            // binder; any other name gets null.
            if (StringDecoder.decode("").equals(arg)) {
                return SharedPref.getOrCreatePref(context);
            }
            return null;
        }
    };

    private static final CrossProcessSharedPref getOrCreatePref(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two instances.
        if (cachedPref == null) {
            synchronized (SharedPref.class) {
                if (cachedPref == null) {
                    // The application context is kept rather than the caller's context, so a
                    // short-lived Activity passed in is not retained by the static cache; if
                    // getApplicationContext returns null, the given context is used instead.
                    Context inner = context.getApplicationContext();
                    if (inner == null) {
                        inner = context;
                    }
                    cachedPref = new CrossProcessSharedPref(inner);
                }
            }
        }
        return cachedPref;
    }

    public static void install(Context context) {
        // The context is not used; registration only hands binderProvider over, and the
        // CrossProcessSharedPref itself is created lazily on the first matching getBinder call.
        ServiceRegistry.register(binderProvider);
    }

    /**
     * @deprecated Replaced by {@link #setStringVal(Context, String, String, String)}.
     */
    @Deprecated
    public static void setString(Context context, String fileName, String keys, String value) {
        setStringVal(context, fileName, keys, value);
    }

    /**
     * @return True if succeed, false otherwise.
     */
    public static boolean setStringVal(Context context, String fileName, String keys, String value) {
        // Returns true once the remote call completes without RemoteException, and false when no
        // proxy is found even after getWritablePref's retry or the call fails. No local write is
        // made in either false case, and SecurityException is not caught here, unlike in
        // getString. The other set...Val methods below keep the same contract.
        try {
            ICrossProcessSharedPref pref = getWritablePref(context);
            if (pref != null) {
                pref.setString(fileName, keys, value);
                return true;
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    public static String getString(Context context, String fileName, String keys, String defaultValue) {
        try {
            // Remote value first, so all processes sharing the store see the same answer when the
            // binder is reachable.
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                return pref.getString(fileName, keys, defaultValue);
            }
        } catch (RemoteException re) {
            // ignore
        } catch (SecurityException se) {
            // ignore
        }
        // Fallback for a missing proxy, RemoteException or SecurityException: the value is read
        // from this process's LocalPrefs for the same file, with defaultValue when the key is
        // absent there.
        return LocalPrefs.get(context, fileName).getString(keys, defaultValue);
    }

    /**
     * @deprecated Replaced by {@link #setBooleanVal(Context, String, String, boolean)}.
     */
    @Deprecated
    public static void setBoolean(Context context, String fileName, String keys, boolean value) {
        setBooleanVal(context, fileName, keys, value);
    }

    /**
     * @return True if succeed, false otherwise.
     */
    public static boolean setBooleanVal(Context context, String fileName, String keys, boolean value) {
        try {
            ICrossProcessSharedPref pref = getWritablePref(context);
            if (pref != null) {
                pref.setBoolean(fileName, keys, value);
                return true;
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    /**
     * Same order as getString: remote proxy first, then LocalPrefs; getInt, getLong and getFloat
     * below follow it too.
     */
    public static boolean getBoolean(Context context, String fileName, String keys, boolean defaultValue) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                return pref.getBoolean(fileName, keys, defaultValue);
            }
        } catch (RemoteException re) {
            // ignore
        } catch (SecurityException se) {
            // ignore
        }
        return LocalPrefs.get(context, fileName).getBoolean(keys, defaultValue);
    }

    /**
     * @deprecated Replaced by {@link #setIntVal(Context, String, String, int)}.
     */
    @Deprecated
    public static void setInt(Context context, String fileName, String keys, int value) {
        setIntVal(context, fileName, keys, value);
    }

    /**
     * @return True if succeed, false otherwise.
     */
    public static boolean setIntVal(Context context, String fileName, String keys, int value) {
        try {
            ICrossProcessSharedPref pref = getWritablePref(context);
            if (pref != null) {
                pref.setInt(fileName, keys, value);
                return true;
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    public static int getInt(Context context, String fileName, String keys, int defaultValue) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                return pref.getInt(fileName, keys, defaultValue);
            }
        } catch (RemoteException re) {
            // ignore
        } catch (SecurityException se) {
            // ignore
        }
        return LocalPrefs.get(context, fileName).getInt(keys, defaultValue);
    }

    public static long getLong(Context context, String fileName, String keys, long defaultValue) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                return pref.getLong(fileName, keys, defaultValue);
            }
        } catch (RemoteException re) {
            // ignore
        } catch (SecurityException se) {
            // ignore
        }
        return LocalPrefs.get(context, fileName).getLong(keys, defaultValue);
    }

    /**
     * @deprecated Replaced by {@link #setLongVal(Context, String, String, long)}.
     */
    @Deprecated
    public static void setLong(Context context, String fileName, String keys, long value) {
        setLongVal(context, fileName, keys, value);
    }

    /**
     * @return True if succeed, false otherwise.
     */
    public static boolean setLongVal(Context context, String fileName, String keys, long value) {
        try {
            ICrossProcessSharedPref pref = getWritablePref(context);
            if (pref != null) {
                pref.setLong(fileName, keys, value);
                return true;
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    public static float getFloat(Context context, String fileName, String keys, float defaultValue) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                return pref.getFloat(fileName, keys, defaultValue);
            }
        } catch (RemoteException re) {
            // ignore
        } catch (SecurityException se) {
            // ignore
        }
        return LocalPrefs.get(context, fileName).getFloat(keys, defaultValue);
    }

    /**
     * @deprecated Replaced by {@link #setFloatVal(Context, String, String, float)}.
     */
    @Deprecated
    public static void setFloat(Context context, String fileName, String keys, float value) {
        setFloatVal(context, fileName, keys, value);
    }

    /**
     * @return True if succeed, false otherwise.
     */
    public static boolean setFloatVal(Context context, String fileName, String keys, float value) {
        try {
            ICrossProcessSharedPref pref = getWritablePref(context);
            if (pref != null) {
                pref.setFloat(fileName, keys, value);
                return true;
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    /**
     * Uses a single lookup rather than getWritablePref's retry, and has no local fallback: when
     * the proxy is missing or throws RemoteException, the key stays as it is and the caller is not
     * told.
     */
    public static void remove(Context context, String fileName, String keys) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.remove(fileName, keys);
            }
        } catch (RemoteException re) {
            // ignore
        }
    }

    /**
     * Same behaviour as remove, for the whole file: silently skipped when no proxy is available.
     */
    public static void clear(Context context, String fileName) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.clear(fileName);
            }
        } catch (RemoteException re) {
            // ignore
        }
    }

    /**
     * @deprecated Replaced by {@link #contains(Context context, String fileName, String keys)}.
     */
    @Deprecated
    public static boolean containsSafe(Context context, String fileName, String keys) {
        return contains(context, fileName, keys);
    }

    /**
     * Returns false both when the key is absent and when the proxy could not be reached, so
     * callers cannot tell the two apart; LocalPrefs is not consulted.
     */
    public static boolean contains(Context context, String fileName, String keys) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                return pref.contains(fileName, keys);
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    public static List<String> getStringList(Context context, String fileName, String keys) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                // The remote list is returned as given, whereas the local fallback below turns an
                // empty set into null.
                return pref.getStringSet(fileName, keys);
            }
        } catch (RemoteException re) {
            // ignore
        } catch (SecurityException se) {
            // ignore
        }
        // Local fallback: a missing key and an empty stored set both give null, and a non-empty
        // set is copied into a new ArrayList in the set's iteration order.
        Set<String> value = LocalPrefs.get(context, fileName).getStringSet(keys, null);
        if (value == null || value.isEmpty()) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        ret.addAll(value);
        return ret;
    }

    /**
     * @deprecated Replaced by {@link #setStringListVal(Context, String, String, List)}.
     */
    @Deprecated
    public static void setStringList(Context context, String fileName, String keys, List<String> value) {
        setStringListVal(context, fileName, keys, value);
    }

    /**
     * The list goes to the remote setStringSet unchanged, null included; unlike setStringSetVal
     * there is no mapping from null to remove here.
     */
    public static boolean setStringListVal(Context context, String fileName, String keys, List<String> value) {
        try {
            ICrossProcessSharedPref pref = getWritablePref(context);
            if (pref != null) {
                pref.setStringSet(fileName, keys, value);
                return true;
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    /**
     * @deprecated Replaced by getStringList
     */
    @Deprecated
    public static Set<String> getStringSet(Context context, String fileName, String keys) {
        // Copies the list from getStringList into a HashSet, so duplicates collapse and order is
        // lost; for example a stored list [a, b, a] comes back as the two-element set {a, b}. A
        // null list stays null.
        List<String> list = getStringList(context, fileName, keys);
        if (list == null) {
            return null;
        }
        Set<String> ret = new HashSet<>();
        ret.addAll(list);
        return ret;
    }

    /**
     * @deprecated Replaced by {@link #setStringSetVal(Context, String, String, Set)}.
     */
    @Deprecated
    public static void setStringSet(Context context, String fileName, String keys, Set<String> value) {
        setStringSetVal(context, fileName, keys, value);
    }

    /**
     * @return True if succeed, false otherwise.
     */
    public static boolean setStringSetVal(Context context, String fileName, String keys, Set<String> value) {
        try {
            ICrossProcessSharedPref pref = getWritablePref(context);
            if (pref != null) {
                // A null set becomes a removal of the key, so setStringSetVal(ctx, f, k, null)
                // still returns true when the proxy is reachable; otherwise the set is copied into
                // a List because the remote setStringSet takes a List.
                if (value != null) {
                    List<String> l = new ArrayList<>();
                    l.addAll(value);
                    pref.setStringSet(fileName, keys, l);
                } else {
                    pref.remove(fileName, keys);
                }
                return true;
            }
        } catch (RemoteException re) {
            // ignore
        }
        return false;
    }

    /**
     * Hands the whole map to the remote side in one call; nothing is written and nothing is
     * reported when the proxy is missing or throws RemoteException.
     */
    public static void syncBatchImportStrings(Context context, String fileName, Map<String, String> map) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.batchImportStrings(fileName, map);
            }
        } catch (RemoteException e) {
            // ignore
        }
    }

    /**
     * Same as syncBatchImportStrings, with the values carried in a Bundle instead of a string map.
     */
    public static void syncBatchImportObject(Context context, String fileName, Bundle bundle) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.batchImportObject(fileName, bundle);
            }
        } catch (RemoteException e) {
            // ignore
        }
    }

    public static Map<String, ?> getAll(Context context, String fileName) {
        // When CrossProcessSharedPref.initialized is true, the file is read straight from this
        // context's SharedPreferences with MODE_PRIVATE instead of over the binder.
        if (CrossProcessSharedPref.initialized) {
            SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return pref.getAll();
        } else {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                CursorWindow window = null;
                try {
                    // The remote side returns a CursorWindow; the finally block closes it on every
                    // path, releasing the window whether or not decoding succeeded.
                    window = pref.getAll(fileName);
                    if (window != null) {
                        // The whole preference file arrives as a parceled Bundle in the first cell
                        byte[] blob = window.getBlob(0, 0);
                        if (blob != null) {
                            Parcel parcel = Parcel.obtain();
                            // unmarshall copies the bytes into the Parcel but leaves the read
                            // position at the end, so setDataPosition(0) is needed before
                            // Bundle.CREATOR can read the Bundle from the start.
                            parcel.unmarshall(blob, 0, blob.length);
                            parcel.setDataPosition(0);
                            Bundle val = Bundle.CREATOR.createFromParcel(parcel);
                            // The Parcel goes back to Parcel's pool as soon as the Bundle has been
                            // read from it.
                            parcel.recycle();
                            Map<String, Object> ret = new HashMap<>();
                            Set<String> keys = val.keySet();
                            if (keys != null) {
                                // Copies every entry of the Bundle into a plain HashMap keyed by
                                // preference name, so callers get an ordinary Map rather than a
                                // Bundle.
                                for (String key : keys) {
                                    Object obj = val.get(key);
                                    ret.put(key, obj);
                                }
                                return ret;
                            }
                        }
                    }
                } catch (RemoteException re) {
                    // ignore
                } finally {
                    if (window != null) {
                        window.close();
                    }
                }
            }
        }
        // Reached when the proxy is missing, the window or blob is null, the Bundle's key set is
        // null, or RemoteException was thrown; callers get null rather than an empty map.
        return null;
    }

    /**
     * Keyed registration: the listener is tied to one key of the file, and the call is skipped
     * without notice when no proxy is found.
     */
    public static void registerOnSharedPreferenceChangeListener(Context context, String fileName, String key, SharedPreferenceChangeListener listener) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.registerOnSharedPreferenceChangeKeyListener(fileName, key, listener);
            }
        } catch (RemoteException re) {
            // ignore
        }
    }

    /**
     * File-wide variant without a key; same silent skip when no proxy is found.
     */
    public static void registerOnSharedPreferenceChangeListener(Context context, String fileName, SharedPreferenceChangeListener listener) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.registerOnSharedPreferenceChangeListener(fileName, listener);
            }
        } catch (RemoteException re) {
            // ignore
        }
    }

    /**
     * Counterpart of the file-wide register method; like it, does nothing when no proxy is found.
     */
    public static void unregisterOnSharedPreferenceChangeListener(Context context, String fileName, SharedPreferenceChangeListener listener) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.unregisterOnSharedPreferenceChangeListener(fileName, listener);
            }
        } catch (RemoteException re) {
            // ignore
        }
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context, String fileName, String key, SharedPreferenceChangeListener listener) {
        try {
            ICrossProcessSharedPref pref = getRemotePref(context);
            if (pref != null) {
                pref.unregisterOnSharedPreferenceChangeKeyListener(fileName, key, listener);
            }
        } catch (RemoteException re) {
            // ignore
        }
    }

    // Retries the lookup once if the first attempt returned nothing
    private static ICrossProcessSharedPref getWritablePref(Context context) {
        // Used by every set...Val method, while the getters, remove, clear and the listener
        // methods call getRemotePref only once.
        ICrossProcessSharedPref result = getRemotePref(context);
        if (result == null) {
            result = getRemotePref(context);
        }
        return result;
    }

    private static ICrossProcessSharedPref getRemotePref(Context context) {
        // Each call resolves the binder anew by the same decoded name that binderProvider checks,
        // and supplies a converter that wraps the raw IBinder through
        // CrossProcessSharedPref.asInterface. The cast relies on the registry returning that
        // converter's result, and nothing is cached on this side.
        return (ICrossProcessSharedPref) ServiceRegistry.resolve(context,
                StringDecoder.decode(""),
                new ServiceRegistry.InterfaceConverter() {
                    @Override
                    public IInterface convert(IBinder binder) {
                        return CrossProcessSharedPref.asInterface(binder);
                    }
                });
    }
}
