/*
 * Delivers a list of Player objects, tagged with cmd and key integers, from one process to another
 * without waiting for a reply. Stub is the receiving end: it registers itself under DESCRIPTOR and
 * unpacks incoming parcels in onTransact. Proxy is the sending end that asInterface hands out for
 * binders in other processes. Same-process callers get the Stub back directly, so
 * onPlayersReceived then runs on the caller's thread with no parceling.
 */
package cz.dratemex.laradio.itemlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cz.dratemex.laradio.model.Player;

import java.util.List;

public interface IServicePlayerListCallback extends IInterface {

    void onPlayersReceived(int cmd, int key, List<Player> items) throws RemoteException;

    abstract class Stub extends Binder implements IServicePlayerListCallback {

        private static final String DESCRIPTOR = "cz.dratemex.laradio.itemlist.IServicePlayerListCallback";

        /**
         * Value 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code available to user-defined
         * calls.
         */
        static final int TRANSACTION_onPlayersReceived = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServicePlayerListCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the object registered by attachInterface only when this binder was created
            // in the calling process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServicePlayerListCallback))) {
                return ((IServicePlayerListCallback) iin);
            }
            return new IServicePlayerListCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries so a client can check which interface this binder
                    // serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPlayersReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    int key = data.readInt();
                    // The reads must mirror the Proxy's writes exactly: cmd, then key, then the
                    // list built with Player.CREATOR.
                    java.util.List<cz.dratemex.laradio.model.Player> items = data
                            .createTypedArrayList(cz.dratemex.laradio.model.Player.CREATOR);
                    this.onPlayersReceived(cmd, key, items);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServicePlayerListCallback {

            /**
             * Binder of the remote Stub; every interface call is forwarded to it through transact.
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
            public void onPlayersReceived(int cmd, int key, List<cz.dratemex.laradio.model.Player> items) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeInt(cmd);
                    _data.writeInt(key);
                    _data.writeTypedList(items);
                    mRemote.transact(TRANSACTION_onPlayersReceived, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws, for example because the remote process has died.
                    _data.recycle();
                }
            }
        }

    }
}
