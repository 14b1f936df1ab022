/*
 * Parcelable music-folder entry with no fields beyond Item's. CREATOR rebuilds it through Item's
 * parcel constructor, so its parcel layout is exactly Item's.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.dratemex.laradio.framework.Item;

public class MusicFolderItem extends Item {

    protected MusicFolderItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MusicFolderItem> CREATOR = new Parcelable.Creator<MusicFolderItem>() {
        @Override
        public MusicFolderItem createFromParcel(Parcel in) {
            return new MusicFolderItem(in);
        }

        @Override
        public MusicFolderItem[] newArray(int size) {
            return new MusicFolderItem[size];
        }
    };
}
