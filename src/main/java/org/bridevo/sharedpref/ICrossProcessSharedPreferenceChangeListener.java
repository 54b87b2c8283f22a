/*
 * Binder interface with a single call, sharedPreferenceChanged(fileName, key), written in the
 * AIDL-generated pattern. The listening process extends Stub, which unpacks incoming transactions;
 * the caller side uses StubProxy, which writes the two strings into a Parcel and sends them with
 * transact. asInterface returns the local object when the binder lives in the same process and a
 * proxy otherwise. Both sides must agree on DESCRIPTOR, on the transaction code and on the order
 * of the strings.
 */
package org.bridevo.sharedpref;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixlefen.flashlight.StringDecoder;

/**
 * Allows you to implement an interface in multiple processes, which will be
 * called on specified sharedPreferences changes.
 * <p>
 * See {@link CrossProcessSharedPref}
 * for all information.
 */

public interface ICrossProcessSharedPreferenceChangeListener extends IInterface {
    void sharedPreferenceChanged(String fileName, String key) throws RemoteException;

    abstract class Stub extends Binder implements ICrossProcessSharedPreferenceChangeListener {
        /**
         * Written by the proxy as the interface token and checked by enforceInterface on the
         * receiving side.
         */
        private static final String DESCRIPTOR = StringDecoder.decode("");
        /**
         * The first transaction code available to user interfaces; this is the only one defined
         * here.
         */
        static final int TRANSACTION_sharedPreferenceChanged = (Binder.FIRST_CALL_TRANSACTION + 0);

        public static ICrossProcessSharedPreferenceChangeListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object attached in the constructor only when the
            // binder is in this process, so same-process calls skip parcelling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICrossProcessSharedPreferenceChangeListener))) {
                return ((ICrossProcessSharedPreferenceChangeListener) iin);
            }
            return new StubProxy(obj);
        }

        public Stub() {
            // Registers this object under DESCRIPTOR; without it, asInterface would wrap even a
            // local binder in a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sharedPreferenceChanged: {
                    // Throws a SecurityException when the parcel's token does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The reads must follow the proxy's write order: fileName first, then key.
                    this.sharedPreferenceChanged(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not handled above is passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class StubProxy implements ICrossProcessSharedPreferenceChangeListener {
            private IBinder remote;

            StubProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void sharedPreferenceChanged(String fileName, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Token first, then the strings in the order Stub reads them.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(fileName);
                    data.writeString(key);
                    // Flags 0 make this a synchronous call that waits for the reply; readException
                    // then rethrows any exception the remote side wrote.
                    this.remote.transact(Stub.TRANSACTION_sharedPreferenceChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
