/*
 * Parcelable with exactly Plugin's parcel layout, Item's fields followed by the type string, since
 * it adds no fields. Its CREATOR builds PluginItem objects through Plugin's constructor.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry inside a plugin, typed like the plugin itself.
 */
public class PluginItem extends Plugin {

    protected PluginItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PluginItem> CREATOR = new Parcelable.Creator<PluginItem>() {
        @Override
        public PluginItem createFromParcel(Parcel in) {
            return new PluginItem(in);
        }

        @Override
        public PluginItem[] newArray(int size) {
            return new PluginItem[size];
        }
    };
}
