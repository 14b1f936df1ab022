/*
 * Parcelable song entry with no fields beyond Item's, so it reads and writes Item's parcel layout.
 * CREATOR rebuilds one from a Parcel.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.dratemex.laradio.framework.Item;

public class Song extends Item {

    protected Song(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
