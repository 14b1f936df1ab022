/*
 * Sends plugin items with an extra untyped parameter map from one process to a listener, using a
 * one-way Binder call. The Proxy writes token, cmd, key, the map and then the typed PluginItem
 * list. Stub.onTransact reads them back in exactly that order and hands all four values to
 * onPluginItemsReceived. Same-process callers get the Stub from asInterface and skip parceling, so
 * their map and list objects reach the listener directly.
 */
package cz.dratemex.laradio.itemlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cz.dratemex.laradio.model.PluginItem;

import java.util.List;
import java.util.Map;

public interface IServicePluginItemListCallback extends IInterface {

    void onPluginItemsReceived(int cmd, int key, Map params, List<PluginItem> items) throws RemoteException;

    abstract class Stub extends Binder implements IServicePluginItemListCallback {

        private static final String DESCRIPTOR = "cz.dratemex.laradio.itemlist.IServicePluginItemListCallback";

        /**
         * Only transaction code of this interface; Proxy and onTransact both depend on the value
         * 1.
         */
        static final int TRANSACTION_onPluginItemsReceived = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServicePluginItemListCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the Stub lives in this process, the Stub itself is returned and no Parcel is
            // involved.
            if (((iin != null) && (iin instanceof IServicePluginItemListCallback))) {
                return ((IServicePluginItemListCallback) iin);
            }
            return new IServicePluginItemListCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onPluginItemsReceived: {
                    // The token check precedes all reads, so a mismatched sender is rejected
                    // before any field is parsed.
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    int key = data.readInt();
                    // readHashMap uses the Stub's class loader to rebuild map values whose classes
                    // are not in the boot class path, such as app Parcelables.
                    Map params = data
                            .readHashMap(getClass().getClassLoader());
                    java.util.List<PluginItem> items = data
                            .createTypedArrayList(PluginItem.CREATOR);
                    this.onPluginItemsReceived(cmd, key, params, items);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServicePluginItemListCallback {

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
            public void onPluginItemsReceived(int cmd, int key, Map params, List<PluginItem> items) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(this.getInterfaceDescriptor());
                    _data.writeInt(cmd);
                    _data.writeInt(key);
                    // Every key and value must be a type that Parcel.writeValue supports,
                    // otherwise this call throws before the transaction is sent.
                    _data.writeMap(params);
                    _data.writeTypedList(items);
                    // FLAG_ONEWAY returns immediately; the listener's failure to handle the items
                    // is invisible to the sender.
                    mRemote.transact(TRANSACTION_onPluginItemsReceived, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }
}
