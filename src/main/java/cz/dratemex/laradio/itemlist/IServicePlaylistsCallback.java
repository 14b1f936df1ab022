/*
 * Passes a list of Playlist objects together with two integers, cmd and key, from a service to a
 * listener, possibly in another process. The listener extends Stub; the service obtains a callable
 * handle from Stub.asInterface. The Proxy packs the token, cmd, key and list into a parcel and
 * sends it with FLAG_ONEWAY. onTransact verifies the token, unpacks the fields in the same
 * sequence and calls onPlaylistsReceived.
 */
package cz.dratemex.laradio.itemlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cz.dratemex.laradio.model.Playlist;

import java.util.List;

public interface IServicePlaylistsCallback extends IInterface {

    void onPlaylistsReceived(int cmd, int key, List<Playlist> items) throws RemoteException;

    abstract class Stub extends Binder implements IServicePlaylistsCallback {

        private static final String DESCRIPTOR = "cz.dratemex.laradio.itemlist.IServicePlaylistsCallback";

        /**
         * Must match the code the Proxy passes to transact; each interface here numbers its own
         * calls from 1.
         */
        static final int TRANSACTION_onPlaylistsReceived = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServicePlaylistsCallback asInterface(IBinder obj) {
            // A null binder yields null instead of a Proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServicePlaylistsCallback))) {
                return ((IServicePlaylistsCallback) iin);
            }
            return new IServicePlaylistsCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onPlaylistsReceived: {
                    // Rejects the parcel with a SecurityException unless its leading token equals
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    int key = data.readInt();
                    // Reads cmd, key and then the list in the order the Proxy wrote them; a null
                    // list sent by the Proxy arrives as null.
                    java.util.List<cz.dratemex.laradio.model.Playlist> items = data
                            .createTypedArrayList(cz.dratemex.laradio.model.Playlist.CREATOR);
                    this.onPlaylistsReceived(cmd, key, items);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServicePlaylistsCallback {

            /**
             * Binder of the receiving Stub, possibly in another process; asBinder returns it so
             * callers can compare or link to it.
             */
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
            public void onPlaylistsReceived(int cmd, int key, List<Playlist> items) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeInt(cmd);
                    _data.writeInt(key);
                    _data.writeTypedList(items);
                    // One-way transact: the caller does not block, and nothing the listener throws
                    // comes back here.
                    mRemote.transact(TRANSACTION_onPlaylistsReceived, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }
}
