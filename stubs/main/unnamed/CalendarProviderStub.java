// Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
// lacks. It keeps calendars and events in an in-memory SQLite database and serves only what the
// app and its tests use: calendars (query, insert), events (insert, query by id) and instances in
// a time range (one instance per event; no recurrence expansion).
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores any values it is given. The platform calendar provider refuses calendar inserts from
 * callers that are not sync adapters, and event inserts that lack a time zone.
 */
public final class CalendarProviderStub extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int EVENT_ID = 3;
    private static final int INSTANCES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.calendar", "calendars", CALENDARS);
        MATCHER.addURI("com.android.calendar", "events", EVENTS);
        MATCHER.addURI("com.android.calendar", "events/#", EVENT_ID);
        MATCHER.addURI("com.android.calendar", "instances/when/#/#", INSTANCES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory, fresh for every provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
                        + " account_name TEXT, isPrimary INTEGER NOT NULL DEFAULT 0,"
                        + " calendar_access_level INTEGER NOT NULL DEFAULT 0, visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
                        + " title TEXT, description TEXT, dtstart INTEGER NOT NULL, dtend INTEGER, eventTimezone TEXT)");
                // One instance per event, under the Instances column names.
                db.execSQL("CREATE VIEW Instances AS SELECT _id, _id AS event_id, calendar_id, title, description,"
                        + " dtstart AS begin, dtend AS end FROM Events");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENT_ID:
                return db.query("Events", projection, where("_id = ?", selection),
                        args(new String[]{uri.getLastPathSegment()}, selectionArgs), null, null, sortOrder);
            case INSTANCES: {
                // .../instances/when/<begin>/<end>: the instances that overlap [begin, end), i.e. start
                // before its end and end after its begin.
                String begin = uri.getPathSegments().get(2);
                String end = uri.getPathSegments().get(3);
                return db.query("Instances", projection, where("begin < ? AND end > ?", selection),
                        args(new String[]{end, begin}, selectionArgs), null, null, sortOrder);
            }
            default:
                throw new IllegalArgumentException("Not served by the calendar stand-in: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                table = "Calendars";
                break;
            case EVENTS:
                table = "Events";
                break;
            default:
                throw new IllegalArgumentException("Not served by the calendar stand-in: " + uri);
        }
        long id = helper.getWritableDatabase().insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri. The platform provider instead names the MIME type of its
        // calendars, events and instances.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes always throw here, while the platform provider serves both.
        throw new UnsupportedOperationException("Not served by the calendar stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not served by the calendar stand-in");
    }

    // The uri's own condition, and the caller's selection when there is one.
    private static String where(String condition, String selection) {
        return TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
    }

    private static String[] args(String[] own, String[] selectionArgs) {
        if (selectionArgs == null) {
            return own;
        }
        String[] all = new String[own.length + selectionArgs.length];
        System.arraycopy(own, 0, all, 0, own.length);
        System.arraycopy(selectionArgs, 0, all, own.length, selectionArgs.length);
        return all;
    }
}
