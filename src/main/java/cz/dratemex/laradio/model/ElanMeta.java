/*
 * Maps Elan objects to and from the elan table behind a content provider, using
 * Application.getResolver for every call. Save picks insert or update from the Elan id, make turns
 * a full cursor row back into an Elan, and the lookups give an Elan, an id or "ip:port". At most
 * one row is meant to carry isSelected=1: setNewElan clears the current one through selected()
 * before marking the new one, and getCurrentAddress and selected read only the first selected row
 * they get.
 */
package cz.dratemex.laradio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.laradio.common.Application;

public class ElanMeta implements BaseColumns {
  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dratemex.ips";
  /**
   * Table URI shared by every query, insert, update and delete here and by the loader.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://cz.dratemex.laradio.model.DatabaseProvider/elan");

  /**
   * Column names of the elan table; make and the lookups must use the same strings that save
   * writes.
   */
  private static final String NAME = "name";
  private static final String IP = "ip";
  private static final String PORT = "port";
  private static final String MAC_ADDRESS = "mac_address";
  private static final String FW_VERSION = "fw_version";
  private static final String HW_VERSION = "hw_version";
  private static final String IS_SELECTED = "isSelected";
  private static final String IS_SERVER = "isServer";

  /**
   * Writes every field, including isSelected and isServer as booleans, so a save can also change
   * the selection.
   */
  public static void save(Elan item) {
    ContentValues values = new ContentValues();
    values.put(IP, item.ipAddress);
    values.put(NAME, item.name);
    values.put(PORT, item.port);
    values.put(MAC_ADDRESS, item.macAddress);
    values.put(FW_VERSION, item.fwVersion);
    values.put(HW_VERSION, item.hwVersion);
    values.put(IS_SELECTED, item.isSelected);
    values.put(IS_SERVER, item.isServer);

    // A negative id means the item was never stored; otherwise the row whose _id equals the item's
    // id is overwritten.
    if (item._id < 0) {
      Application.getResolver().insert(CONTENT_URI, values);
    } else {
      Application.getResolver().update(CONTENT_URI, values, "_id=" + item._id, null);
    }
  }

  /**
   * Each column is found by name, so the cursor must come from a full-row query such as getElan; a
   * query with a shorter projection lacks the columns this reads.
   */
  public static Elan make(Cursor cursor) {
    Elan elan = new Elan();
    elan.name = cursor.getString(cursor.getColumnIndex(NAME));
    elan.ipAddress = cursor.getString(cursor.getColumnIndex(IP));
    elan.isSelected = cursor.getInt(cursor.getColumnIndex(IS_SELECTED)) > 0;
    elan.port = cursor.getInt(cursor.getColumnIndex(PORT));
    // The id is read as an int and widened to long.
    elan._id = cursor.getInt(cursor.getColumnIndex(ElanMeta._ID));
    elan.fwVersion = cursor.getString(cursor.getColumnIndex(FW_VERSION));
    elan.hwVersion = cursor.getInt(cursor.getColumnIndex(HW_VERSION));
    elan.macAddress = cursor.getString(cursor.getColumnIndex(MAC_ADDRESS));
    elan.isServer = (cursor.getInt(cursor.getColumnIndex(IS_SERVER))) > 0;
    return elan;
  }

  /**
   * Filters on isServer equal to elanServer and sorts by name ascending.
   */
  public static CursorLoader getLoader(Context context, int elanServer) {
    return new CursorLoader(context, CONTENT_URI, null, IS_SERVER + "=" + elanServer, null, NAME + " ASC");
  }

  public static String getCurrentAddress() {
    // find selected ip
    String address = null;
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{ElanMeta.IP, ElanMeta.PORT}, ElanMeta.IS_SELECTED + "=1", null, null);
    try {
      if (cursor.moveToFirst()) {
        address = cursor.getString(cursor.getColumnIndex(ElanMeta.IP));
        address += ":" + cursor.getString(cursor.getColumnIndex(ElanMeta.PORT));
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return address;
  }

  /**
   * Returns the _id of the first selected row, or -1 when none is selected.
   */
  public static long selected() {
    // find selected elan
    long elan_id = -1;
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{ElanMeta._ID}, ElanMeta.IS_SELECTED + "=1", null, null);
    try {
      if (cursor.moveToFirst()) {
        elan_id = cursor.getLong(0);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return elan_id;
  }

  /**
   * Two separate updates: the old row is unselected first, then elan_id is selected; if elan_id is
   * already selected it is cleared and set again, ending selected.
   */
  public static void setNewElan(long elan_id) {
    // find selected and set unselected
    long selected_id = selected();
    if (selected_id >= 0) updateSelected(false, selected_id);

    // update
    updateSelected(true, elan_id);
  }

  /**
   * Sets isSelected for the single row with the given _id.
   */
  private static void updateSelected(boolean b, long id) {
    ContentValues values = new ContentValues();
    values.put(IS_SELECTED, b);
    Application.getResolver().update(CONTENT_URI, values, "_id=" + id, null);
  }

  /**
   * Removes the row with this _id; no row matches a negative id.
   */
  public static void delete(long id) {
    Application.getResolver().delete(CONTENT_URI, ElanMeta._ID + "=" + id, null);
  }

  /**
   * Full-row query bound by _id, returning null when no row matches.
   */
  public static Elan getElan(long _id) {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, null, ElanMeta._ID + "=?", new String[]{String.valueOf(_id)}, null);
    Elan elan = null;
    try {
      if (cursor.moveToFirst()) {
        elan = make(cursor);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return elan;
  }

  /**
   * Returns the first row with this IP whatever its port, or null.
   */
  public static Elan getElanByIp(String ip) {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, null, ElanMeta.IP + "=?", new String[]{String.valueOf(ip)}, null);
    Elan elan = null;
    try {
      if (cursor.moveToFirst()) {
        elan = make(cursor);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return elan;
  }

  /**
   * Counts all rows by fetching only the name column.
   */
  public static int getCount() {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{ElanMeta.NAME}, null, null, null);
    try {
      return cursor.getCount();
    } finally {
      if (cursor != null) cursor.close();
    }

  }

  /**
   * Matches on IP and port together and returns the first row id, or -1 if none.
   */
  public static long exists(Elan searchItem) {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{ElanMeta._ID}, ElanMeta.IP + "=? AND " + ElanMeta.PORT + "=?", new String[]{searchItem.ipAddress, String.valueOf(searchItem.port)}, null);
    try {
      if (cursor.moveToFirst()) {
        return cursor.getLong(0);
      } else {
        return -1;
      }
    } finally {
      if (cursor != null) cursor.close();
    }

  }

  /**
   * An exact IP and port match is checked first and gives saved. Only after that does another IP
   * with the same MAC address count as updated. When neither matches, the result is newest, with
   * id -1 and a null name.
   */
  public static Elan.SearchData getElanState(Elan searchItem) {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{ElanMeta._ID, ElanMeta.NAME}, ElanMeta.IP + "=? AND " + ElanMeta.PORT + "=?", new String[]{searchItem.ipAddress, String.valueOf(searchItem.port)}, null);
    // The same SearchData is filled by whichever query matches first and is returned unfilled
    // apart from the state when neither does.
    Elan.SearchData data = new Elan.SearchData();
    try {
      if (cursor.moveToFirst()) {
        data.setState(Elan.ElanState.saved);
        data.setId(cursor.getLong(0));
        data.setName(cursor.getString(1));
        return data;
      }
    } finally {
      if (cursor != null) cursor.close();
    }

    // The same device (same MAC address) stored under another IP.
    cursor = Application.getResolver().query(CONTENT_URI, new String[]{ElanMeta._ID, ElanMeta.NAME}, ElanMeta.IP + "!=? AND " + ElanMeta.MAC_ADDRESS + "=?", new String[]{searchItem.ipAddress, String.valueOf(searchItem.macAddress)}, null);
    try {
      if (cursor.moveToFirst()) {
        data.setState(Elan.ElanState.updated);
        data.setId(cursor.getLong(0));
        data.setName(cursor.getString(1));
        return data;
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    data.setState(Elan.ElanState.newest);
    return data;
  }

}
