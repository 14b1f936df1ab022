/*
 * Reports failed playlist renames and failed playlist creations back to a listener, each carrying
 * only the affected name. Unlike the list callbacks, this interface has two methods, and the
 * transaction code alone decides which one onTransact invokes. Stub receives and dispatches, and
 * Proxy builds a parcel holding the token and the name for either call. Both calls are one-way, so
 * the sender learns nothing about whether the listener handled them.
 */
package cz.dratemex.laradio.itemlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServicePlaylistMaintenanceCallback extends IInterface {

    void onRenameFailed(String name) throws RemoteException;

    void onCreateFailed(String name) throws RemoteException;

    abstract class Stub extends Binder implements IServicePlaylistMaintenanceCallback {

        private static final String DESCRIPTOR = "cz.dratemex.laradio.itemlist.IServicePlaylistMaintenanceCallback";

        /**
         * Codes 1 and 2 must stay distinct and match between Proxy and onTransact; swapping them
         * would report a rename failure as a create failure.
         */
        static final int TRANSACTION_onRenameFailed = 1;

        static final int TRANSACTION_onCreateFailed = 2;

        /**
         * Without this registration asInterface could not hand back the local object and would
         * wrap even same-process binders in a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServicePlaylistMaintenanceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A null result means the binder belongs to another process, so the code falls through
            // to creating a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServicePlaylistMaintenanceCallback))) {
                return ((IServicePlaylistMaintenanceCallback) iin);
            }
            return new IServicePlaylistMaintenanceCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRenameFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the Proxy wrote a null name, so onRenameFailed
                    // may receive null.
                    java.lang.String name = data.readString();
                    this.onRenameFailed(name);
                    return true;
                }
                case TRANSACTION_onCreateFailed: {
                    // The token check runs before the name is read, so a parcel for another
                    // interface fails here with a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String name = data.readString();
                    this.onCreateFailed(name);
                    return true;
                }
            }
            // Any code other than 1, 2 and INTERFACE_TRANSACTION is left to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServicePlaylistMaintenanceCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onRenameFailed(String name) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeString(name);
                    // Because the call is one-way and no reply parcel is passed, this method
                    // returns as soon as the kernel accepts the transaction.
                    mRemote.transact(Stub.TRANSACTION_onRenameFailed, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCreateFailed(String name) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_onCreateFailed, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // The parcel is taken from a shared pool by obtain and must be returned on
                    // every path, including when transact throws.
                    _data.recycle();
                }
            }
        }

    }
}
