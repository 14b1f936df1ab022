/*
 * Describes one Elan device as a plain holder, read from a discovery reply byte array, a database
 * row through ElanMeta, or an Android Parcel. The Parcel constructor and writeToParcel must stay
 * in step field for field. SearchData and ElanState carry the result of ElanMeta.getElanState back
 * to callers.
 */
package cz.dratemex.laradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Elan implements Parcelable {
  public String name;
  public String ipAddress;
  public String macAddress;
  /**
   * Port used when no other value is set; the byte-array constructor keeps it.
   */
  public int port = 61695;
  public String fwVersion;
  public int hwVersion;
  public boolean isSelected;
  /**
   * -1 marks an Elan with no database row yet, so ElanMeta.save inserts rather than updates.
   */
  public long _id = -1;
  public boolean isServer;

  public Elan() {
  }

  /**
   * Reads in the exact order writeToParcel writes; isServer is not in the parcel, so a copy read
   * from one has it false.
   */
  protected Elan(Parcel in) {
    ipAddress = in.readString();
    macAddress = in.readString();
    port = in.readInt();
    fwVersion = in.readString();
    hwVersion = in.readInt();
    name = in.readString();
    _id = in.readLong();
    isSelected = in.readByte() != 0x00;
  }

  public Elan(byte[] data) {
    int serialNumber = ((data[11] << 16) & 0xff0000) | ((data[12] << 8) & 0xff00) | (data[13] & 0xff);
    hwVersion = data[14] & 0xff;
    ipAddress = ((data[15]) & 0xff) + "." + ((data[16]) & 0xff) + "." + ((data[17]) & 0xff) + "." + ((data[18]) & 0xff);
  }

  @Override
  public String toString() {
    return name + "\n" + ipAddress;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(ipAddress);
    dest.writeString(macAddress);
    dest.writeInt(port);
    dest.writeString(fwVersion);
    dest.writeInt(hwVersion);
    dest.writeString(name);
    dest.writeLong(_id);
    dest.writeByte((byte) (isSelected ? 0x01 : 0x00));
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<Elan> CREATOR = new Parcelable.Creator<Elan>() {
    @Override
    public Elan createFromParcel(Parcel in) {
      return new Elan(in);
    }

    @Override
    public Elan[] newArray(int size) {
      return new Elan[size];
    }
  };

  /**
   * Holds the id, name and state that ElanMeta.getElanState finds for a searched device.
   */
  public static class SearchData implements Serializable {
    long _id = -1;
    String name;
    ElanState state;

    public ElanState getState() {
      return state;
    }

    public void setState(ElanState state) {
      this.state = state;
    }

    public long getId() {
      return _id;
    }

    public void setId(long _id) {
      this._id = _id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
  }

  /**
   * Set as saved on an IP and port match, updated on a MAC match under another IP, and newest when
   * nothing matches.
   */
  public enum ElanState {
    updated, saved, newest
  }

}
