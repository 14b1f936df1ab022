/*
 * Forwards a list of Plugin objects plus cmd and key integers to a listener through a Binder
 * transaction that does not wait for a reply. Stub registers itself under DESCRIPTOR, which lets
 * asInterface return it unchanged to callers in the same process. Other callers get a Proxy that
 * writes the token, cmd, key and list into a pooled Parcel. On the receiving side, onTransact
 * checks the token, reads the fields back in the same order and calls onPluginsReceived.
 */
package cz.dratemex.laradio.itemlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cz.dratemex.laradio.model.Plugin;

import java.util.List;

public interface IServicePluginListCallback extends IInterface {

    void onPluginsReceived(int cmd, int key, List<Plugin> items) throws RemoteException;

    abstract class Stub extends Binder implements IServicePluginListCallback {

        private static final String DESCRIPTOR = "cz.dratemex.laradio.itemlist.IServicePluginListCallback";

        /**
         * Shared between Proxy and onTransact; changing it on one side only routes calls to
         * Binder's default handler.
         */
        static final int TRANSACTION_onPluginsReceived = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServicePluginListCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServicePluginListCallback))) {
                return ((IServicePluginListCallback) iin);
            }
            // Wraps a binder that reports no local interface, so every call is marshalled into a
            // Parcel.
            return new IServicePluginListCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies with the descriptor so a client can confirm which interface this
                    // binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPluginsReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    int key = data.readInt();
                    // Plugin.CREATOR rebuilds each element; a list written as null by the Proxy is
                    // returned as null.
                    java.util.List<cz.dratemex.laradio.model.Plugin> items = data
                            .createTypedArrayList(cz.dratemex.laradio.model.Plugin.CREATOR);
                    this.onPluginsReceived(cmd, key, items);
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling instead of reaching
            // onPluginsReceived.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServicePluginListCallback {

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
            public void onPluginsReceived(int cmd, int key, List<cz.dratemex.laradio.model.Plugin> items) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeInt(cmd);
                    _data.writeInt(key);
                    _data.writeTypedList(items);
                    // The null reply parcel and FLAG_ONEWAY mean the call neither blocks nor
                    // receives results or exceptions from the listener.
                    mRemote.transact(TRANSACTION_onPluginsReceived, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }
}
