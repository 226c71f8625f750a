// Stand-in for the phone's contacts and call-log providers (authorities com.android.contacts and
// call_log), which Robolectric does not have: the host registers it for each authority. It keeps
// its rows in an in-memory SQLite database under the real column names and answers the queries
// the app makes. A contact goes in as its phone rows (Phone.CONTENT_URI: lookup, display_name,
// data1 = number, data2 = type, data4 = normalized number, photo URIs); Contacts.CONTENT_URI and
// PhoneLookup are views of them. A call goes in through CallLog.Calls.CONTENT_URI (Robolectric
// answers CallLog.Calls.getLastOutgoingCall itself, from ShadowCallLogCalls).
package phoneproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

public class PhoneDataProvider extends ContentProvider {

    private static final String[] TABLES = {"contacts", "phones", "phone_lookup", "calls"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", 0);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", 1);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", 2);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", 3);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                + " data1 TEXT, data2 INTEGER, data4 TEXT, photo_uri TEXT, photo_thumb_uri TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT MIN(_id) AS _id, lookup, display_name, photo_uri,"
                + " photo_thumb_uri, COUNT(data1) AS has_phone_number FROM phones GROUP BY lookup");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT _id, lookup, display_name, photo_uri, photo_thumb_uri,"
                + " data1 AS number, data2 AS type, data4 AS normalized_number FROM phones");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER,"
                + " duration INTEGER)");
        return true;
    }

    private String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table.equals("phone_lookup")) {
            // the real provider matches the number loosely, as the phone app compares numbers
            selection = "PHONE_NUMBERS_EQUAL(number, ?, 0)";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
