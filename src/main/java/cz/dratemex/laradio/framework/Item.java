package cz.dratemex.laradio.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the lists the service hands over (players, songs, plugins...), and the menu mode
 * FragMenu shows.
 */
public class Item implements Parcelable {

    public enum ItemMode {
        zone, energy, ir
    }

    private ItemMode mMode;
    protected String id;
    protected String name;

    public Item(ItemMode mode) {
        mMode = mode;
    }

    protected Item(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
