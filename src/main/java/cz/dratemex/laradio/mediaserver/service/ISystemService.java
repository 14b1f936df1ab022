/*
 * Declares the binder contract the screens use to reach SystemService, with a service side and a
 * calling side. Proxy, on the caller's side, writes the interface token and then each argument
 * into a Parcel and sends it under a numbered transaction. Stub.onTransact, on the service side,
 * checks the token, reads the arguments back in the same order and calls the matching method.
 * asInterface picks the side a caller gets: the Stub itself within one process, otherwise a Proxy
 * around the binder. Argument order and transaction codes must stay identical in both halves.
 */
package cz.dratemex.laradio.mediaserver.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cz.dratemex.laradio.model.Player;

/**
 * The calls the screens make on SystemService, across processes if need be.
 */
public interface ISystemService extends IInterface {

    /** Sets the selected LARA's volume delta steps higher (lower when negative). */
    void adjustVolumeBy(int delta) throws RemoteException;

    void players(int start) throws RemoteException;

    void musicFolders(int start, String folderId) throws RemoteException;

    void setActivePlayer(Player player) throws RemoteException;

    void currentPlaylist(int start) throws RemoteException;

    abstract class Stub extends Binder implements ISystemService {

        /**
         * Every Proxy parcel begins with this token, and enforceInterface in onTransact checks it.
         * attachInterface and queryLocalInterface also key on it, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "cz.dratemex.laradio.mediaserver.service.ISystemService";

        /**
         * The codes run from 1 to 5 with no gap, and the range check in onTransact relies on that.
         * A new method needs the next code and a wider upper bound there, or its calls fall
         * through to Binder's default handling.
         */
        static final int TRANSACTION_adjustVolumeBy = 1;
        static final int TRANSACTION_players = 2;
        static final int TRANSACTION_musicFolders = 3;
        static final int TRANSACTION_setActivePlayer = 4;
        static final int TRANSACTION_currentPlaylist = 5;

        /**
         * Registers this object under DESCRIPTOR, which lets asInterface hand the Stub straight
         * back to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISystemService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process is the Stub itself; only a remote one is wrapped.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISystemService))) {
                return ((ISystemService) iin);
            }
            return new ISystemService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_adjustVolumeBy || code > TRANSACTION_currentPlaylist) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel does not start with this DESCRIPTOR;
            // parcels built by Proxy.start pass.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_adjustVolumeBy:
                    this.adjustVolumeBy(data.readInt());
                    break;
                case TRANSACTION_players:
                    this.players(data.readInt());
                    break;
                case TRANSACTION_musicFolders:
                    this.musicFolders(data.readInt(), data.readString());
                    break;
                case TRANSACTION_setActivePlayer:
                    // Reads the 1 or 0 presence flag that Proxy.setActivePlayer writes. A Player
                    // follows only after a 1, so a null player arrives as null.
                    this.setActivePlayer(data.readInt() != 0 ? Player.CREATOR.createFromParcel(data) : null);
                    break;
                // Only code 5 reaches here, since the range check lets through just 1 to 5.
                default:
                    this.currentPlaylist(data.readInt());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISystemService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends synchronously with flag 0, so the caller blocks until onTransact returns, and
             * readException rethrows any exception the service side reported. Both parcels are
             * recycled either way, so the caller must not touch data after this call.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void adjustVolumeBy(int delta) throws RemoteException {
                Parcel data = start();
                data.writeInt(delta);
                call(TRANSACTION_adjustVolumeBy, data);
            }

            @Override
            public void players(int start) throws RemoteException {
                Parcel data = start();
                data.writeInt(start);
                call(TRANSACTION_players, data);
            }

            @Override
            public void musicFolders(int start, String folderId) throws RemoteException {
                Parcel data = start();
                data.writeInt(start);
                data.writeString(folderId);
                call(TRANSACTION_musicFolders, data);
            }

            @Override
            public void setActivePlayer(Player player) throws RemoteException {
                Parcel data = start();
                data.writeInt(player != null ? 1 : 0);
                if (player != null) {
                    player.writeToParcel(data, 0);
                }
                call(TRANSACTION_setActivePlayer, data);
            }

            @Override
            public void currentPlaylist(int start) throws RemoteException {
                Parcel data = start();
                data.writeInt(start);
                call(TRANSACTION_currentPlaylist, data);
            }
        }
    }
}
