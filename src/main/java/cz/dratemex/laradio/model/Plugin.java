/*
 * Item parcelable extended by one string, type, which is written after Item's own fields and read
 * back after them in the same order. CREATOR rebuilds it from a Parcel.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.dratemex.laradio.framework.Item;

/**
 * A plugin entry; its type ("folder", "xmlbrowser", ...) picks the icon it is shown with.
 */
public class Plugin extends Item {
    private String type;

    protected Plugin(Parcel in) {
        super(in);
        // Must stay after super(in): the type string follows Item's fields, matching
        // writeToParcel.
        type = in.readString();
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<Plugin> CREATOR = new Parcelable.Creator<Plugin>() {
        @Override
        public Plugin createFromParcel(Parcel in) {
            return new Plugin(in);
        }

        @Override
        public Plugin[] newArray(int size) {
            return new Plugin[size];
        }
    };
}
