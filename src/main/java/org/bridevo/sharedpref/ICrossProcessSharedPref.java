/*
 * Lets one process read and write named preference sets held by another process over Binder. It
 * offers typed getters and setters keyed by a set name and a key, plus bulk imports, removal,
 * clearing and change-listener registration. Callers get an implementation from Stub.asInterface:
 * in the owning process that is the Stub subclass itself, and elsewhere it is a Proxy2 wrapping
 * the binder. Proxy2 writes the interface token and arguments into a Parcel, sends them under a
 * TRANSACTION_ code, and reads back an exception marker and any result. Stub.onTransact reads
 * those fields in the same order, calls the abstract method and writes the reply. The only
 * contract between the two sides is the shared transaction codes and the per-call field order, so
 * a change to one side must be mirrored on the other.
 */
package org.bridevo.sharedpref;

import android.database.CursorWindow;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ixlefen.flashlight.StringDecoder;

import java.util.List;
import java.util.Map;

/**
 * Every method throws RemoteException because, through Proxy2, a call can fail when the owning
 * process has died or the transaction cannot be delivered.
 */
public interface ICrossProcessSharedPref extends IInterface {
    /**
     * Travels as TRANSACTION_contains, and the boolean result crosses as an int, 1 for true and 0
     * for false.
     */
    boolean contains(String prefName, String key) throws RemoteException;

    /**
     * The map is raw. Proxy2 writes it with Parcel.writeMap, so its keys and values may be of any
     * type Parcel.writeValue accepts, and the stub rebuilds it as a HashMap.
     */
    void batchImportStrings(String prefName, Map map) throws RemoteException;

    /**
     * A null Bundle is allowed: it is sent as a 0 presence flag and reaches the implementation as
     * null.
     */
    void batchImportObject(String prefName, Bundle objectToImport) throws RemoteException;

    /**
     * The listener crosses as a strong binder, so the owning process can call it back in the
     * registering process.
     */
    void registerOnSharedPreferenceChangeListener(String prefName, ICrossProcessSharedPreferenceChangeListener listener)
            throws RemoteException;

    /**
     * Receiving side of the interface: subclasses implement the preference methods. Calls from
     * other processes arrive through onTransact on a Binder thread, so an implementation may be
     * entered by several threads at once. Calls made in the same process go straight to the
     * methods on the caller's thread.
     */
    abstract class Stub extends Binder implements ICrossProcessSharedPref {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // attachInterface records this object under the descriptor from StringDecoder.decode,
            // so that queryLocalInterface with that descriptor in this process returns this stub
            // instead of a proxy.
            this.attachInterface(this, StringDecoder.decode(""));
        }

        /**
         * Cast an IBinder object into an ICrossProcessSharedPref interface,
         * generating a proxy if needed.
         */
        public static ICrossProcessSharedPref asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            // When the binder lives in this process and was attached under the same descriptor,
            // the stub is used directly. Calls then skip parceling, and arguments such as Map or
            // Bundle reach the implementation by reference instead of as rebuilt copies.
            IInterface iin = obj.queryLocalInterface(StringDecoder.decode(""));
            if (iin != null && iin instanceof ICrossProcessSharedPref) {
                return ((ICrossProcessSharedPref) iin);
            }
            // Otherwise every call made on the returned object is marshalled through Proxy2 and
            // the given binder.
            return new Proxy2(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case reads its arguments in the exact order the matching Proxy2 method wrote
            // them. Reading out of order would misread the bytes, for example taking part of a key
            // string where getInt expects its int default.
            switch (code) {
                // The framework's descriptor query carries no interface token, so this case
                // answers without calling enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(StringDecoder.decode(""));
                    return true;
                }
                case TRANSACTION_getAll: {
                    // enforceInterface reads the token that Proxy2 writes first and throws
                    // SecurityException if it differs from this stub's descriptor, so a call meant
                    // for another interface is refused before any argument is read.
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    CursorWindow _result = this.getAll(_arg0);
                    // writeNoException must come before the result because Proxy2 calls
                    // readException before reading anything else. Swapping the order would make
                    // the proxy read the result as an exception code.
                    reply.writeNoException();
                    // The leading int is a presence flag: 1 followed by the window's contents, or
                    // 0 for a null result, which Proxy2.getAll turns back into null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the window as a return value. Under
                        // the Parcelable contract this lets the object release resources once it
                        // has been written, so the implementation should not rely on using the
                        // returned window afterwards.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getString: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    // String arguments and results round-trip through writeString and readString,
                    // null included, so a null default or a null stored value comes back to the
                    // caller as null.
                    String _result = this.getString(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getStringSet: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    // The set travels as a List. writeStringList keeps element order and any
                    // duplicates, and a null list reaches Proxy2 as null.
                    java.util.List<String> _result = this.getStringSet(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getInt: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    // The caller's default is sent to this side, so the implementation alone
                    // decides the value. The reply holds just that one int after the exception
                    // marker.
                    int _result = this.getInt(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLong: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    // Same shape as getInt, but with an 8-byte long written by writeLong for both
                    // the default and the result.
                    long _result = this.getLong(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getFloat: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    float _arg2;
                    _arg2 = data.readFloat();
                    // Same shape as getInt, but with floats for the default and the result.
                    float _result = this.getFloat(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    return true;
                }
                case TRANSACTION_getBoolean: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    // Booleans cross as ints, and any nonzero value reads as true, so 1 and 2 both
                    // give true and only 0 gives false.
                    _arg2 = (0 != data.readInt());
                    boolean _result = this.getBoolean(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Encodes the result as 1 or 0, matching Proxy2.getBoolean, which likewise
                    // reads any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setString: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    // Setters return nothing, but the reply still carries the exception marker, so
                    // the caller's thread waits until this call has returned here and learns of
                    // any exception it threw.
                    this.setString(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setInt: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    // The int value follows the two strings, the same order in which Proxy2.setInt
                    // writes them.
                    this.setInt(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLong: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    // The long value is read with readLong to match writeLong on the proxy side;
                    // reading it as an int would leave four bytes unread.
                    this.setLong(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFloat: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    float _arg2;
                    _arg2 = data.readFloat();
                    // The float value is read last, after the set name and key.
                    this.setFloat(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBoolean: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    // The same int-to-boolean rule as getBoolean: nonzero stores true, 0 stores
                    // false.
                    _arg2 = (0 != data.readInt());
                    this.setBoolean(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setStringSet: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    java.util.List<String> _arg2;
                    // createStringArrayList rebuilds the list written by writeStringList, and a
                    // null list is passed on to setStringSet as null.
                    _arg2 = data.createStringArrayList();
                    this.setStringSet(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_remove: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    // Only the set name and key are read for a removal; no value follows them in
                    // the parcel.
                    this.remove(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_batchImportStrings: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    Map _arg1;
                    // The stub's own class loader is handed to readHashMap so that Parcelable or
                    // Serializable values inside the map can be instantiated on this side.
                    ClassLoader loader = this.getClass().getClassLoader();
                    _arg1 = data.readHashMap(loader);
                    this.batchImportStrings(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_batchImportObject: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    Bundle _arg1;
                    // Presence flag written by Proxy2.batchImportObject: nonzero means a Bundle
                    // follows, and 0 means the caller passed null.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.batchImportObject(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(StringDecoder.decode(""));
                    // A clear carries only the set name, so this case reads a single string after
                    // the token.
                    String arg0 = data.readString();
                    this.clear(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_contains: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.contains(_arg0, _arg1);
                    reply.writeNoException();
                    // Encodes the boolean result as 1 or 0, matching the decode in
                    // Proxy2.contains.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerOnSharedPreferenceChangeKeyListener: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    ICrossProcessSharedPreferenceChangeListener _arg2;
                    // The listener is read as a strong binder and turned into a listener object by
                    // the listener interface's Stub.asInterface, so the implementation can call
                    // back into the registering process.
                    _arg2 = ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder());
                    this.registerOnSharedPreferenceChangeKeyListener(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerOnSharedPreferenceChangeListener: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    ICrossProcessSharedPreferenceChangeListener _arg1;
                    // Whole-set registration reads no key, so the binder comes straight after the
                    // set name, matching Proxy2.registerOnSharedPreferenceChangeListener.
                    _arg1 = ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder());
                    this.registerOnSharedPreferenceChangeListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterOnSharedPreferenceChangeKeyListener: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    ICrossProcessSharedPreferenceChangeListener _arg2;
                    // Unregistering sends the binder of the listener given to the proxy. The
                    // binder obtained from the received listener's asBinder() is what links this
                    // call to an earlier registration from the same caller.
                    _arg2 = ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterOnSharedPreferenceChangeKeyListener(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterOnSharedPreferenceChangeListener: {
                    data.enforceInterface(StringDecoder.decode(""));
                    String _arg0;
                    _arg0 = data.readString();
                    ICrossProcessSharedPreferenceChangeListener _arg1;
                    _arg1 = ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder());
                    // Mirrors whole-set registration: the set name, then the listener binder, with
                    // no key in between.
                    this.unregisterOnSharedPreferenceChangeListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which serves the framework's own
            // codes and returns false for the rest, telling the caller the transaction was not
            // understood.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder object that is passed to other processes.
            return this;
        }

        /**
         * Caller side for a binder in another process. Each method is a synchronous transaction
         * that blocks the calling thread until the owning process replies, so a slow or busy
         * remote stalls the caller.
         */
        private static final class Proxy2 implements ICrossProcessSharedPref {
            /**
             * Binder of the owning process. It is assigned only in the constructor, and every call
             * is sent through it.
             */
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final CursorWindow getAll(String prefName) throws RemoteException {
                // Parcels come from a shared pool. The finally block recycles both even when
                // transact or readException throws, so a failed call does not leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                CursorWindow _result;
                try {
                    // The token goes first because Stub.onTransact checks it with enforceInterface
                    // before reading any argument.
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    // Flags 0 make a two-way call: transact returns only after the stub has
                    // written its reply, and it throws RemoteException if the remote process is
                    // gone.
                    remote.transact(Stub.TRANSACTION_getAll, data, reply, 0);
                    // readException rethrows an exception the stub wrote with writeException;
                    // after writeNoException it consumes only the marker and the result follows.
                    reply.readException();
                    // Reads the stub's presence flag: 0 means the implementation returned null, so
                    // no window follows in the reply.
                    if ((0 != reply.readInt())) {
                        _result = CursorWindow.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final String getString(String prefName, String key, String defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // The default goes to the stub, which returns the looked-up string; a null
                    // default is sent as null.
                    data.writeString(defaultValue);
                    remote.transact(Stub.TRANSACTION_getString, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final java.util.List<String> getStringSet(String prefName, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.util.List<String> _result;
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    remote.transact(Stub.TRANSACTION_getStringSet, data, reply, 0);
                    reply.readException();
                    // createStringArrayList returns null if the stub replied with a null list, so
                    // callers must handle a null result as well as an empty one.
                    _result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final int getInt(String prefName, String key, int defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // The default is sent along because the lookup runs in the owning process;
                    // only the resulting int comes back.
                    data.writeInt(defaultValue);
                    remote.transact(Stub.TRANSACTION_getInt, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final long getLong(String prefName, String key, long defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // writeLong here must match readLong in the stub's TRANSACTION_getLong case.
                    data.writeLong(defaultValue);
                    remote.transact(Stub.TRANSACTION_getLong, data, reply, 0);
                    reply.readException();
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final float getFloat(String prefName, String key, float defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                float _result;
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // The float default is written after the key, in the order the stub reads it.
                    data.writeFloat(defaultValue);
                    remote.transact(Stub.TRANSACTION_getFloat, data, reply, 0);
                    reply.readException();
                    _result = reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean getBoolean(String prefName, String key, boolean defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // Encodes the default as 1 or 0 for the stub's nonzero test.
                    data.writeInt(((defaultValue) ? (1) : (0)));
                    remote.transact(Stub.TRANSACTION_getBoolean, data, reply, 0);
                    reply.readException();
                    // Any nonzero int from the stub reads as true.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final void setString(String prefName, String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // The value may be null; writeString carries a null through to the stub's
                    // setString.
                    data.writeString(value);
                    remote.transact(Stub.TRANSACTION_setString, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setInt(String prefName, String key, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    data.writeInt(value);
                    // Waits for the reply even though there is no result, so once this returns the
                    // stub's setInt has finished or its exception has been rethrown here.
                    remote.transact(Stub.TRANSACTION_setInt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setLong(String prefName, String key, long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // An 8-byte long follows the key, read back by the stub with readLong.
                    data.writeLong(value);
                    remote.transact(Stub.TRANSACTION_setLong, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setFloat(String prefName, String key, float value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // The float value is written last, after the set name and key.
                    data.writeFloat(value);
                    remote.transact(Stub.TRANSACTION_setFloat, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setBoolean(String prefName, String key, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // Encodes the value as 1 or 0 for the stub's nonzero test.
                    data.writeInt(((value) ? (1) : (0)));
                    remote.transact(Stub.TRANSACTION_setBoolean, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setStringSet(String prefName, String key, java.util.List<String> value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // writeStringList sends the list's elements in order, and a null list is sent
                    // as null.
                    data.writeStringList(value);
                    remote.transact(Stub.TRANSACTION_setStringSet, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void remove(String prefName, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // Sends only the set name and key; the stub reads no value for a removal.
                    remote.transact(Stub.TRANSACTION_remove, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void batchImportStrings(String prefName, Map contents) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    // writeMap writes each entry through writeValue. A key or value of a type
                    // Parcel cannot write throws here, before anything is sent.
                    data.writeMap(contents);
                    remote.transact(Stub.TRANSACTION_batchImportStrings, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void batchImportObject(String prefName, Bundle objectToImport) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    // Presence flag: 1 followed by the Bundle, or 0 for null, matching the stub's
                    // readInt check.
                    if ((objectToImport != null)) {
                        data.writeInt(1);
                        // Flags 0 because the Bundle is an argument, not a return value.
                        objectToImport.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_batchImportObject, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void clear(String prefName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    // Sends only the set name; a clear carries no key.
                    remote.transact(Stub.TRANSACTION_clear, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean contains(String prefName, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    remote.transact(Stub.TRANSACTION_contains, data, reply, 0);
                    reply.readException();
                    // Any nonzero int from the stub reads as true.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final void registerOnSharedPreferenceChangeKeyListener(String prefName, String key,
                                                                          ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // A null listener is sent as a null binder; otherwise the listener's binder is
                    // sent so the owning process can call it back.
                    data.writeStrongBinder(((listener != null) ? (listener.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_registerOnSharedPreferenceChangeKeyListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registerOnSharedPreferenceChangeListener(String prefName,
                                                                       ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeStrongBinder(((listener != null) ? (listener.asBinder()) : (null)));
                    // Same binder handling as the keyed registration, but with no key written
                    // between the set name and the binder.
                    remote.transact(Stub.TRANSACTION_registerOnSharedPreferenceChangeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterOnSharedPreferenceChangeKeyListener(String prefName, String key,
                                                                            ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    data.writeString(key);
                    // Sends the binder of the given listener, so the stub sees the same binder it
                    // received at registration.
                    data.writeStrongBinder(((listener != null) ? (listener.asBinder()) : (null)));
                    remote.transact(Stub.TRANSACTION_unregisterOnSharedPreferenceChangeKeyListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterOnSharedPreferenceChangeListener(String prefName,
                                                                         ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringDecoder.decode(""));
                    data.writeString(prefName);
                    // A null listener is sent as a null binder, as in registration.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_unregisterOnSharedPreferenceChangeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so getAll is 1, setInt is 9 and
         * unregisterOnSharedPreferenceChangeListener is 22. Both processes must use the same
         * numbering; if one side renumbered, a setInt call sent as 9 would run whatever method the
         * other side maps to 9.
         */
        static final int TRANSACTION_getAll = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getString = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getStringSet = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getInt = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getLong = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getFloat = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getBoolean = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setString = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setInt = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setLong = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setFloat = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setBoolean = (FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setStringSet = (FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_remove = (FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_batchImportStrings = (FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_batchImportObject = (FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_clear = (FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_contains = (FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_registerOnSharedPreferenceChangeKeyListener = (FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_registerOnSharedPreferenceChangeListener = (FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_unregisterOnSharedPreferenceChangeKeyListener = (FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_unregisterOnSharedPreferenceChangeListener = (FIRST_CALL_TRANSACTION + 21);
    }

    /**
     * Proxy2 returns null when the stub replied with the 0 presence flag, so a null result is
     * possible.
     */
    public CursorWindow getAll(String prefName) throws RemoteException;

    /**
     * defValue is handed to the implementation in the owning process, and the string it returns,
     * possibly null, is what the caller gets.
     */
    public String getString(String prefName, String key, String defValue) throws RemoteException;

    /**
     * The values travel as a List, so element order and duplicates are whatever the implementation
     * produced.
     */
    public java.util.List<String> getStringSet(String prefName, String key) throws RemoteException;

    /**
     * The default crosses to the owning process, and only the chosen int comes back.
     */
    public int getInt(String prefName, String key, int defValue) throws RemoteException;

    /**
     * Both the default and the result cross as 8-byte longs.
     */
    public long getLong(String prefName, String key, long defValue) throws RemoteException;

    /**
     * Both the default and the result cross as floats.
     */
    public float getFloat(String prefName, String key, float defValue) throws RemoteException;

    /**
     * Both the default and the result cross as ints, where nonzero means true.
     */
    public boolean getBoolean(String prefName, String key, boolean defValue) throws RemoteException;

    /**
     * newValue may be null; it crosses as a null string.
     */
    public void setString(String prefName, String key, String newValue) throws RemoteException;

    public void setInt(String prefName, String key, int newValue) throws RemoteException;

    public void setLong(String prefName, String key, long newValue) throws RemoteException;

    public void setFloat(String prefName, String key, float newValue) throws RemoteException;

    public void setBoolean(String prefName, String key, boolean newValue) throws RemoteException;

    /**
     * The values are sent as a list; order and duplicates are kept on the way across.
     */
    public void setStringSet(String prefName, String key, java.util.List<String> newValue) throws RemoteException;

    /**
     * Only the set name and key cross; no value is sent.
     */
    public void remove(String prefName, String key) throws RemoteException;

    /**
     * Only the set name crosses, and the whole named set is passed to the implementation's clear.
     */
    public void clear(String prefName) throws RemoteException;

    /**
     * Sends the listener's binder along with the set name and key; a null listener crosses as a
     * null binder.
     */
    public void unregisterOnSharedPreferenceChangeKeyListener(String prefName, String key,
                                                              ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException;

    /**
     * Like the keyed form, but no key is sent.
     */
    public void unregisterOnSharedPreferenceChangeListener(String prefName,
                                                           ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException;

    /**
     * The listener's binder crosses along with the key, so the owning process can call back into
     * this process.
     */
    public void registerOnSharedPreferenceChangeKeyListener(String prefName, String key,
                                                            ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException;
}
