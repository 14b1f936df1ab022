/*
 * Item subclass with no extra fields, used as the argument of ISystemService.setActivePlayer,
 * where Stub rebuilds it through this CREATOR after a presence flag.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.dratemex.laradio.framework.Item;

public class Player extends Item {

    protected Player(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
