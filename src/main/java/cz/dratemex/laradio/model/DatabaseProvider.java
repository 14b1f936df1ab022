/*
 * Stores the app's LARA devices, media servers and stations in three tables and exposes them
 * through a ContentProvider keyed by table-level URIs. table() turns a URI into an index shared by
 * TABLES and TYPES. query attaches the URI to its cursor, and insert, update and delete notify
 * that URI afterwards.
 */
package cz.dratemex.laradio.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider behind ElanMeta, MediaServerMeta and StationsMeta: one SQLite table each,
 * named by the last segment of their content URI. Every change notifies the URI, so the cursor
 * loaders reload.
 */
public class DatabaseProvider extends ContentProvider {
    private static final String AUTHORITY = "cz.dratemex.laradio.model.DatabaseProvider";
    /**
     * TABLES and TYPES are parallel and indexed by the matcher code registered below: elan 0,
     * mediaserver 1, stations 2.
     */
    private static final String[] TABLES = {"elan", "mediaserver", "stations"};
    private static final String[] TYPES = {ElanMeta.CONTENT_TYPE, MediaServerMeta.CONTENT_TYPE, StationsMeta.CONTENT_TYPE};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // Only the bare table path is registered, so an item URI such as .../stations/7 does
            // not match and table() throws IllegalArgumentException.
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    private SQLiteOpenHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1 with an empty onUpgrade: raising the version alone leaves existing tables
            // as they are, and onCreate runs only for a new database file.
            super(context, "laradio.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE elan (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ip TEXT, port INTEGER, "
                    + "mac_address TEXT, fw_version TEXT, hw_version INTEGER, isSelected INTEGER DEFAULT 0, isServer INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE mediaserver (_id INTEGER PRIMARY KEY AUTOINCREMENT, friendlyName TEXT, baseURL TEXT, "
                    + "serialNumber TEXT, upc TEXT, presentationURI TEXT, isSelected INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ip TEXT, "
                    + "isFavourite INTEGER DEFAULT 0, position INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static int table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Group-by and having are unused; a null projection returns all columns.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLES[table(uri)], projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return TYPES[table(uri)];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's insert gives -1 on failure; the change is still notified and that -1 is still
        // appended.
        long id = mHelper.getWritableDatabase().insert(TABLES[table(uri)], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Inserting into the stations URI as row 7 returns that URI with /7 appended, which this
        // provider's own query() rejects.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table; the number of deleted rows is returned.
        int count = mHelper.getWritableDatabase().delete(TABLES[table(uri)], selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLES[table(uri)], values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
