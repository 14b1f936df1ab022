/*
 * Maps MediaServer objects to and from the mediaserver table behind a content provider, using
 * Application.getResolver for every call. Save picks insert or update from the id, make rebuilds a
 * server from a full row, and the lookups return a server, an id or a serial number. The serial
 * number is the key used for matching by exists and getMediaServerBySerialNumber.
 * setNewMediaServer clears the row found by selected() before marking the new one, so at most one
 * server is meant to be selected.
 */
package cz.dratemex.laradio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.laradio.common.Application;

public class MediaServerMeta implements BaseColumns {
  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dratemex.mediaserver";
  /**
   * Table URI shared by every query, insert, update and delete here and by the loader.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://cz.dratemex.laradio.model.DatabaseProvider/mediaserver");

  /**
   * Column names of the mediaserver table; make and the lookups must match what save writes.
   */
  private static final String FRIENDLY_NAME = "friendlyName";
  private static final String BASE_URL = "baseURL";
  private static final String SERIAL_NUMBER = "serialNumber";
  private static final String UPC = "upc";
  private static final String PRESENTATION_URI = "presentationURI";
  private static final String IS_SELECTED = "isSelected";

  /**
   * descriptorURL is not written, so it is not stored and make leaves it null.
   */
  public static void save(MediaServer item) {
    ContentValues values = new ContentValues();
    values.put(BASE_URL, item.baseURL);
    values.put(FRIENDLY_NAME, item.friendlyName);
    values.put(SERIAL_NUMBER, item.serialNumber);
    values.put(UPC, item.upc);
    values.put(PRESENTATION_URI, item.presentationURI);
    values.put(IS_SELECTED, item.isSelected);

    // A negative id inserts a new row; otherwise the row with that _id is overwritten.
    if (item._id < 0) {
      Application.getResolver().insert(CONTENT_URI, values);
    } else {
      Application.getResolver().update(CONTENT_URI, values, "_id=" + item._id, null);
    }
  }

  /**
   * Looks each column up by name, so the cursor must hold the full row; the id is read as an int
   * and widened to long.
   */
  public static MediaServer make(Cursor cursor) {
    MediaServer mediaServer = new MediaServer();
    mediaServer.baseURL = cursor.getString(cursor.getColumnIndex(BASE_URL));
    mediaServer.friendlyName = cursor.getString(cursor.getColumnIndex(FRIENDLY_NAME));
    mediaServer.serialNumber = cursor.getString(cursor.getColumnIndex(SERIAL_NUMBER));
    mediaServer.upc = cursor.getString(cursor.getColumnIndex(UPC));
    mediaServer.presentationURI = cursor.getString(cursor.getColumnIndex(PRESENTATION_URI));
    mediaServer.isSelected = cursor.getInt(cursor.getColumnIndex(IS_SELECTED)) > 0;
    mediaServer._id = cursor.getInt(cursor.getColumnIndex(MediaServerMeta._ID));
    return mediaServer;
  }

  /**
   * Loads all rows, sorted by friendly name ascending.
   */
  public static CursorLoader getLoader(Context context) {
    return new CursorLoader(context, CONTENT_URI, null, null, null, FRIENDLY_NAME + " ASC");
  }

  /**
   * Returns the serial number of the first selected row, or null when none is selected.
   */
  public static String getCurrentSerialNumber() {
    // find selected serialNumber
    String serialNumber = null;
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{MediaServerMeta.SERIAL_NUMBER}, MediaServerMeta.IS_SELECTED + "=1", null, null);
    try {
      if (cursor.moveToFirst()) {
        serialNumber = cursor.getString(cursor.getColumnIndex(MediaServerMeta.SERIAL_NUMBER));
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return serialNumber;
  }

  /**
   * Returns the _id of the first selected row, or -1 when none is selected.
   */
  public static long selected() {
    // find selected media server
    long ms_id = -1;
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{MediaServerMeta._ID}, MediaServerMeta.IS_SELECTED + "=1", null, null);
    try {
      if (cursor.moveToFirst()) {
        ms_id = cursor.getLong(0);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return ms_id;
  }

  /**
   * Unselects the current row first, then selects ms_id in a second update; passing the already
   * selected id clears and sets it again.
   */
  public static void setNewMediaServer(long ms_id) {
    // find selected and set unselected
    long selected_id = selected();
    if (selected_id >= 0) updateSelected(false, selected_id);

    // update
    updateSelected(true, ms_id);

  }

  private static void updateSelected(boolean b, long id) {
    ContentValues values = new ContentValues();
    values.put(IS_SELECTED, b);
    Application.getResolver().update(CONTENT_URI, values, "_id=" + id, null);
  }

  public static void delete(long id) {
    Application.getResolver().delete(CONTENT_URI, MediaServerMeta._ID + "=" + id, null);
  }

  /**
   * Full-row query bound by _id, returning null when nothing matches.
   */
  public static MediaServer getMediaServer(long _id) {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, null, MediaServerMeta._ID + "=?", new String[]{String.valueOf(_id)}, null);
    MediaServer mediaServer = null;
    try {
      if (cursor.moveToFirst()) {
        mediaServer = make(cursor);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return mediaServer;
  }

  /**
   * Returns the first row with this serial number, or null.
   */
  public static MediaServer getMediaServerBySerialNumber(String serialNumber) {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, null, MediaServerMeta.SERIAL_NUMBER + "=?", new String[]{String.valueOf(serialNumber)}, null);
    MediaServer mediaServer = null;
    try {
      if (cursor.moveToFirst()) {
        mediaServer = make(cursor);
      }
    } finally {
      if (cursor != null) cursor.close();
    }
    return mediaServer;
  }

  /**
   * Counts all rows by fetching only the serial number column.
   */
  public static int getCount() {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{MediaServerMeta.SERIAL_NUMBER}, null, null, null);
    try {
      return cursor.getCount();
    } finally {
      if (cursor != null) cursor.close();
    }
  }

  /**
   * Matches on serial number alone and returns the first row id, or -1 if none.
   */
  public static long exists(MediaServer mediaServer) {
    Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{MediaServerMeta._ID}, MediaServerMeta.SERIAL_NUMBER + "=?", new String[]{mediaServer.serialNumber}, null);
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
}
