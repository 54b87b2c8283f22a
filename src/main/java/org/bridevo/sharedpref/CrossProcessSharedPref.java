/*
 * Binder service that lets other processes use SharedPreferences; each remote call names a
 * preference file and delegates to SharedPrefLocal on the application context. A whole-file read
 * is packed into a Bundle, marshalled to bytes and returned as one blob in a one-row, one-column
 * CursorWindow. Change listeners from other processes are grouped into ChangeRelay objects keyed
 * by file name plus key. Each relay registers as a local SharedPreferences listener and fans
 * changes out through a RemoteCallbackList. Listener add and remove run on the main looper, posted
 * through handler when called from a binder thread, so the listeners map is only touched from the
 * main thread.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ixlefen.flashlight.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrossProcessSharedPref extends ICrossProcessSharedPref.Stub {

    /**
     * Static, so it is shared by all instances; the constructor sets it to true and nothing in
     * this class resets it.
     */
    static boolean initialized = false;
    /**
     * Keyed by fileName + key concatenation; a whole-file registration has a null key, so
     * "settings" gives the id "settingsnull".
     */
    private final HashMap<String, ChangeRelay> listeners = new HashMap<>();
    private final Context context;
    /**
     * Bound to the main looper so that listener changes posted from binder threads run on the main
     * thread.
     */
    private Handler handler;

    CrossProcessSharedPref(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        // The application context is preferred so the service does not hold on to a shorter-lived
        // context; the passed context is used only when there is none.
        this.context = appCtx != null ? appCtx : ctx;
        initialized = true;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public CursorWindow getAll(String fileName) throws RemoteException {
        Map<String, ?> map = SharedPrefLocal.getAll(context, fileName);
        // A missing or empty file returns null rather than an empty window, so callers must treat
        // null as no entries.
        if (map == null || map.isEmpty()) {
            return null;
        }

        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            // Null names or values are skipped instead of being put into the bundle.
            if (value == null || name == null) {
                continue;
            }

            if (value instanceof String) {
                bundle.putString(name, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(name, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(name, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(name, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(name, (Boolean) value);
            } else if (value instanceof List) {
                List<String> list = (List<String>) value;
                bundle.putStringArrayList(name, new ArrayList<>(list));
            } else if (value instanceof Set) {
                Set<String> set = (Set<String>) value;
                List<String> list = new ArrayList<>();
                list.addAll(set);
                bundle.putStringArrayList(name, new ArrayList<>(list));
            }
        }

        // The bundle is flattened to raw bytes; the parcel is recycled once marshall has produced
        // the byte array.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] val = parcel.marshall();
        parcel.recycle();

        // The whole marshalled bundle sits as a blob at row 0, column 0, so the reader must
        // unmarshal it with a Parcel to recover the map.
        CursorWindow cursorWindow = new CursorWindow(StringDecoder.decode("Jg=="));
        cursorWindow.setNumColumns(1);
        cursorWindow.allocRow();
        cursorWindow.putBlob(val, 0, 0);
        return cursorWindow;
    }

    @Override
    public String getString(String fileName, String key, String defValue) throws RemoteException {
        return SharedPrefLocal.getString(context, fileName, key, defValue);
    }

    @Override
    public List<String> getStringSet(String fileName, String key) throws RemoteException {
        Set<String> set = SharedPrefLocal.getStringSet(context, fileName, key);
        // A missing or empty set returns null, not an empty list.
        if (set == null || set.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        list.addAll(set);
        return list;
    }

    @Override
    public int getInt(String fileName, String key, int defValue) throws RemoteException {
        return SharedPrefLocal.getInt(context, fileName, key, defValue);
    }

    @Override
    public long getLong(String fileName, String key, long defValue) throws RemoteException {
        return SharedPrefLocal.getLong(context, fileName, key, defValue);
    }

    @Override
    public float getFloat(String fileName, String key, float defValue) throws RemoteException {
        return SharedPrefLocal.getFloat(context, fileName, key, defValue);
    }

    @Override
    public boolean getBoolean(String fileName, String key, boolean defValue) throws RemoteException {
        return SharedPrefLocal.getBoolean(context, fileName, key, defValue);
    }

    @Override
    public void setString(String fileName, String key, String value) throws RemoteException {
        SharedPrefLocal.setString(context, fileName, key, value);
    }

    @Override
    public void setInt(String fileName, String key, int value) throws RemoteException {
        SharedPrefLocal.setInt(context, fileName, key, value);
    }

    @Override
    public void setLong(String fileName, String key, long value) throws RemoteException {
        SharedPrefLocal.setLong(context, fileName, key, value);
    }

    @Override
    public void setFloat(String fileName, String key, float value) throws RemoteException {
        SharedPrefLocal.setFloat(context, fileName, key, value);
    }

    @Override
    public void setBoolean(String fileName, String key, boolean value) throws RemoteException {
        SharedPrefLocal.setBoolean(context, fileName, key, value);
    }

    @Override
    public void setStringSet(String fileName, String key, List<String> list) throws RemoteException {
        // The list becomes a HashSet, so duplicates collapse and order is lost: ["a","a","b"] is
        // stored as {"a","b"}.
        Set<String> set = new HashSet<>();
        set.addAll(list);
        SharedPrefLocal.setStringSet(context, fileName, key, set);
    }

    @Override
    public void remove(String fileName, String key) throws RemoteException {
        SharedPrefLocal.remove(context, fileName, key);
    }

    @Override
    public void batchImportStrings(String fileName, Map map) throws RemoteException {
        SharedPrefLocal.batchSyncImportStrings(context, fileName, map);
    }

    @Override
    public void batchImportObject(String fileName, Bundle args) throws RemoteException {
        SharedPrefLocal.batchSyncImportObject(context, fileName, args);
    }

    @Override
    public void clear(String fileName) throws RemoteException {
        SharedPrefLocal.clear(context, fileName);
    }

    @Override
    public boolean contains(String fileName, String key) throws RemoteException {
        return SharedPrefLocal.contains(context, fileName, key);
    }


    /**
     * Reuses or creates the relay for this id, attaches it to the file's SharedPreferences and
     * adds the remote listener to its callbacks. Keeping the relay in listeners holds a strong
     * reference to it while it is registered; a null listener is ignored.
     */
    private final void addListener(final String fileName, final String key, final ICrossProcessSharedPreferenceChangeListener listener) {
        if (listener != null) {
            String flatListenerId = fileName + key;
            ChangeRelay relay = this.listeners.get(flatListenerId);
            if (relay == null) {
                relay = new ChangeRelay(fileName, key);
                this.listeners.put(flatListenerId, relay);
            }

            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(relay);
            relay.callbacks.register(listener);
        }
    }

    private final void postAddListener(final String fileName, final String key, final ICrossProcessSharedPreferenceChangeListener listener) {
        // On the main thread the change happens at once; from a binder thread it is posted, so it
        // takes effect only after this call has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addListener(fileName, key, listener);
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    addListener(fileName, key, listener);
                }
            });
        }
    }

    /**
     * After the listener is unregistered, the count from beginBroadcast tells whether any
     * callbacks remain. At zero, the relay is detached from SharedPreferences and dropped from the
     * map. finishBroadcast is called in every case because each beginBroadcast must be paired with
     * it.
     */
    private final void removeListener(final String fileName, final String key, final ICrossProcessSharedPreferenceChangeListener listener) {
        if (listener != null) {
            String flatListenerId = fileName + key;
            ChangeRelay relay = this.listeners.get(flatListenerId);
            if (relay == null) {
                return;
            }

            relay.callbacks.unregister(listener);
            if (relay.callbacks.beginBroadcast() == 0) {
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                        .unregisterOnSharedPreferenceChangeListener(relay);
                listeners.remove(flatListenerId);
            }
            relay.callbacks.finishBroadcast();
        }
    }

    private final void postRemoveListener(final String fileName, final String key, final ICrossProcessSharedPreferenceChangeListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeListener(fileName, key, listener);
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeListener(fileName, key, listener);
                }
            });
        }
    }


    @Override
    public void registerOnSharedPreferenceChangeKeyListener(String fileName, String key,
                                                            ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        postAddListener(fileName, key, listener);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(String fileName, ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        // A null key makes the relay forward a change to any key in the file.
        postAddListener(fileName, null, listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeKeyListener(String fileName, String key,
                                                              ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        postRemoveListener(fileName, key, listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(String fileName, ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        postRemoveListener(fileName, null, listener);
    }


    /**
     * Local SharedPreferences listener for one file and optional key; it forwards matching changes
     * to every remote callback registered with it.
     */
    static final class ChangeRelay implements SharedPreferences.OnSharedPreferenceChangeListener {

        final RemoteCallbackList<ICrossProcessSharedPreferenceChangeListener> callbacks = new RemoteCallbackList<>();
        final String prefName;
        final String key;

        public ChangeRelay(String prefName, String key) {
            this.prefName = prefName;
            this.key = key;
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // With key "volume", a change to "theme" is ignored; a relay with a null key passes
            // every change through.
            if (key != null && !key.equals(s)) {
                return;
            }

            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                // Each callback's exception is swallowed so that one failing remote listener does
                // not stop delivery to the rest.
                try {
                    callbacks.getBroadcastItem(i).sharedPreferenceChanged(prefName, s);
                } catch (Exception e) {
                    // ignores
                }
            }
            callbacks.finishBroadcast();
            // RemoteCallbackList drops callbacks whose process has died, so the count can reach
            // zero without removeListener; the relay then detaches itself from the preferences.
            if (count == 0) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    }
}
