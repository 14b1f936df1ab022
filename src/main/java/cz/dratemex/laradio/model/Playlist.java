/*
 * Parcelable playlist entry that adds nothing to Item, so its parcel form is Item's. CREATOR
 * creates instances and typed arrays of it from a Parcel.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.dratemex.laradio.framework.Item;

public class Playlist extends Item {

    protected Playlist(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
