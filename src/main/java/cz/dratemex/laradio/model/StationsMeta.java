/*
 * Stores and reads radio stations in the stations table behind a content provider, grouped by the
 * IP string of their device and ordered by position. Each row carries a name and a favourite flag.
 * Station is the row holder; make builds it from a full cursor row, and it travels between
 * components as a Parcel. Rows are only ever inserted or changed in the favourite flag, and a
 * device's stations are removed together by IP.
 */
package cz.dratemex.laradio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.laradio.common.Application;

public class StationsMeta implements BaseColumns {
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dratemex.stations";
    /**
     * Table URI used by every query, insert, update and delete here and by the loader.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://cz.dratemex.laradio.model.DatabaseProvider/stations");

    /**
     * Column names of the stations table; make reads the same names save writes.
     */
    private static final String NAME = "name";
    private static final String IP = "ip";
    private static final String IS_FAVOURITE = "isFavourite";
    private static final String POSITION = "position";

    /**
     * Always inserts a new row, even when a station with the same IP and position already exists.
     */
    public static void save(Station item) {
        ContentValues values = new ContentValues();
        values.put(IP, item.ip);
        values.put(NAME, item.name);
        values.put(IS_FAVOURITE, item.isFavourite);
        values.put(POSITION, item.position);

        Application.getResolver().insert(CONTENT_URI, values);
    }

    /**
     * Needs a full-row cursor; _id goes into the int id field.
     */
    public static Station make(Cursor cursor) {
        Station station = new Station();
        station.name = cursor.getString(cursor.getColumnIndex(NAME));
        station.ip = cursor.getString(cursor.getColumnIndex(IP));
        station.isFavourite = cursor.getInt(cursor.getColumnIndex(IS_FAVOURITE)) > 0;
        station.position = cursor.getInt(cursor.getColumnIndex(POSITION));
        station.id = cursor.getInt(cursor.getColumnIndex(StationsMeta._ID));
        return station;
    }

    /**
     * Only isFavourite equal to 1 adds the favourite filter; any other value loads every station
     * for the IP, sorted by position ascending.
     */
    public static CursorLoader getLoader(Context context, String ip, int isFavourite) {
        if (isFavourite == 1) {
            return new CursorLoader(context, CONTENT_URI, null, IP + "=? AND " + IS_FAVOURITE + "=1", new String[]{String.valueOf(ip)}, POSITION + " ASC");
        } else {
            return new CursorLoader(context, CONTENT_URI, null, IP + "=?", new String[]{String.valueOf(ip)}, POSITION + " ASC");
        }
    }

    /**
     * Removes every station of the given IP.
     */
    public static void delete(String ip) {
        Application.getResolver().delete(CONTENT_URI, IP + "=\"" + ip + "\"", null);
    }

    /**
     * Matches the position column, not _id, against the _id argument, within the given IP; returns
     * null when no row matches.
     */
    public static StationsMeta.Station getStation(int _id, String ip) {
        Cursor cursor = Application.getResolver().query(CONTENT_URI, null, IP + "=? AND " + POSITION + "=" + _id, new String[]{String.valueOf(ip)}, null);
        Station station = null;
        try {
            if (cursor.moveToFirst()) {
                station = make(cursor);
            }
        } finally {
            cursor.close();
        }
        return station;
    }

    /**
     * Stores favorite as given on the row with this _id; make reads any value above 0 as
     * favourite.
     */
    public static void updateFavorite(int favorite, long id) {
        ContentValues values = new ContentValues();
        values.put(IS_FAVOURITE, favorite);
        Application.getResolver().update(CONTENT_URI, values, "_id=" + id, null);
    }

    /**
     * Counts every station across all IPs.
     */
    public static int getCount() {
        Cursor cursor = Application.getResolver().query(CONTENT_URI, new String[]{StationsMeta.NAME}, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Row holder for one station; writeToParcel and the Parcel constructor share the order name,
     * ip, id, position, favourite.
     */
    public static class Station implements Parcelable {
        public String name;
        public String ip;
        public boolean isFavourite;
        public int position;
        public int id;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(ip);
            dest.writeInt(id);
            dest.writeInt(position);
            // The flag goes into the parcel as an int, 1 or 0, and reads back as true for any
            // nonzero value.
            dest.writeInt(isFavourite ? 0x01 : 0x00);
        }

        public Station(Parcel in) {
            name = in.readString();
            ip = in.readString();
            id = in.readInt();
            position = in.readInt();
            isFavourite = in.readInt() != 0x00;
        }

        public Station() {
        }

        public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
            @Override
            public Station createFromParcel(Parcel in) {
                return new Station(in);
            }

            @Override
            public Station[] newArray(int size) {
                return new Station[size];
            }
        };
    }
}
