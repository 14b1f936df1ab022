/*
 * Describes one media server as a plain holder passed between components as an Android Parcel and
 * stored through MediaServerMeta. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaServer implements Parcelable {
  public String friendlyName;
  public String baseURL;
  public String descriptorURL;
  public String serialNumber;
  public String upc;
  public String presentationURI;
  public boolean isSelected;
  /**
   * -1 marks a server with no database row, so MediaServerMeta.save inserts it.
   */
  public long _id = -1;

  public MediaServer() {
  }

  /**
   * Reads in the exact order writeToParcel writes; descriptorURL is not in the parcel, so it comes
   * back null.
   */
  protected MediaServer(Parcel in) {
    _id = in.readLong();
    baseURL = in.readString();
    friendlyName = in.readString();
    serialNumber = in.readString();
    upc = in.readString();
    presentationURI = in.readString();
    isSelected = in.readByte() != 0x00;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(_id);
    dest.writeString(baseURL);
    dest.writeString(friendlyName);
    dest.writeString(serialNumber);
    dest.writeString(upc);
    dest.writeString(presentationURI);
    dest.writeByte((byte) (isSelected ? 0x01 : 0x00));
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<MediaServer> CREATOR = new Parcelable.Creator<MediaServer>() {
    @Override
    public MediaServer createFromParcel(Parcel in) {
      return new MediaServer(in);
    }

    @Override
    public MediaServer[] newArray(int size) {
      return new MediaServer[size];
    }
  };
}
