/*
 * Sends a list of music folder items one way across a Binder boundary. A receiver subclasses Stub
 * and implements onMusicFoldersReceived. A sender calls Stub.asInterface, which returns either the
 * local Stub itself or a Proxy. The Proxy writes the interface token, cmd, key and the typed item
 * list into a Parcel, and Stub.onTransact reads them back in the same order before calling the
 * receiver, so both sides must keep that order and the descriptor in step.
 */
package cz.dratemex.laradio.itemlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cz.dratemex.laradio.model.MusicFolderItem;

import java.util.List;

public interface IServiceMusicFolderListCallback extends IInterface {

    void onMusicFoldersReceived(int cmd, int key, List<MusicFolderItem> items) throws RemoteException;

    abstract class Stub extends Binder implements IServiceMusicFolderListCallback {

        private static final String DESCRIPTOR = "cz.dratemex.laradio.itemlist.IServiceMusicFolderListCallback";

        /**
         * Transaction code shared by Proxy and onTransact; renumbering it on only one side would
         * make calls land in the default handler.
         */
        static final int TRANSACTION_onMusicFoldersReceived = 1;

        /**
         * Registering the descriptor lets queryLocalInterface in asInterface find this object when
         * the caller lives in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServiceMusicFolderListCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceMusicFolderListCallback))) {
                return ((IServiceMusicFolderListCallback) iin);
            }
            // A binder from another process has no local interface, so calls go through a Proxy
            // that parcels every argument.
            return new IServiceMusicFolderListCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onMusicFoldersReceived: {
                    // Throws SecurityException if the token the sender wrote does not equal
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    int key = data.readInt();
                    // A null list written by the Proxy comes back as null rather than empty, so
                    // implementations must accept null items.
                    java.util.List<cz.dratemex.laradio.model.MusicFolderItem> items = data
                            .createTypedArrayList(cz.dratemex.laradio.model.MusicFolderItem.CREATOR);
                    this.onMusicFoldersReceived(cmd, key, items);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceMusicFolderListCallback {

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
            public void onMusicFoldersReceived(int cmd, int key, List<cz.dratemex.laradio.model.MusicFolderItem> items) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeInt(cmd);
                    _data.writeInt(key);
                    _data.writeTypedList(items);
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting,
                    // so exceptions thrown by the receiver never reach this caller.
                    mRemote.transact(TRANSACTION_onMusicFoldersReceived, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }
}
