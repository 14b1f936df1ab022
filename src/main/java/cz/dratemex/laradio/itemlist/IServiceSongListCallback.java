/*
 * Hands a list of Song objects, tagged with cmd and key, to a listener that may live in another
 * process, using one-way Binder calls. Stub is extended by the listener and decodes incoming
 * transactions in onTransact. Proxy is the sender-side wrapper that asInterface creates for
 * binders it cannot resolve locally. The parcel layout is token, cmd, key, then the typed song
 * list, and both ends must agree on it.
 */
package cz.dratemex.laradio.itemlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cz.dratemex.laradio.model.Song;

import java.util.List;

public interface IServiceSongListCallback extends IInterface {

    void onSongsReceived(int cmd, int key, List<Song> items) throws RemoteException;

    abstract class Stub extends Binder implements IServiceSongListCallback {

        private static final String DESCRIPTOR = "cz.dratemex.laradio.itemlist.IServiceSongListCallback";

        /**
         * Code 1 is the only call this interface defines; the Proxy sends it and onTransact
         * dispatches it.
         */
        static final int TRANSACTION_onSongsReceived = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself for a same-process binder, and otherwise
         * a new Proxy.
         */
        public static IServiceSongListCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceSongListCallback))) {
                return ((IServiceSongListCallback) iin);
            }
            return new IServiceSongListCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onSongsReceived: {
                    // Fails with SecurityException when the parcel was written for a different
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    int key = data.readInt();
                    // The list is read last, after cmd and key, matching the Proxy's write order;
                    // a null list arrives as null.
                    java.util.List<cz.dratemex.laradio.model.Song> items = data
                            .createTypedArrayList(cz.dratemex.laradio.model.Song.CREATOR);
                    this.onSongsReceived(cmd, key, items);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceSongListCallback {

            /**
             * Binder of the remote listener; asBinder exposes it rather than the Proxy.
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
            public void onSongsReceived(int cmd, int key, List<cz.dratemex.laradio.model.Song> items) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // The token comes from getInterfaceDescriptor so it equals the DESCRIPTOR that
                    // enforceInterface expects.
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeInt(cmd);
                    _data.writeInt(key);
                    _data.writeTypedList(items);
                    mRemote.transact(TRANSACTION_onSongsReceived, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // Returns the pooled parcel in every case, including when transact throws
                    // because the remote side has died.
                    _data.recycle();
                }
            }
        }

    }
}
