/*
 * Wraps one SQLite table used as a single-slot store: addContact deletes every row and inserts the
 * new string, and getAllContacts reads rows back with the newest id first. Subclasses reuse the
 * same schema under another database name through the protected constructor. Each call opens the
 * database and closes it before returning.
 */
package my.photo.lab.app.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest more-apps JSON the ad server answered.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_ID = "id";
    private static final String KEY_DATA = "data";

    public DatabaseHandler(Context context) {
        this(context, "adDataManager");
    }

    protected DatabaseHandler(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops the table, along with its stored string, instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * Replaces the stored string by this one.
     */
    public void addContact(String data) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first means that after this call the table holds only the new row.
        db.delete(TABLE_CONTACTS, null, null);
        ContentValues values = new ContentValues();
        values.put(KEY_DATA, data);
        db.insert(TABLE_CONTACTS, null, values);
        db.close();
    }

    /**
     * Latest first: get(0) is the string last added.
     */
    public List<String> getAllContacts() {
        List<String> contactList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by the autoincrement id in descending order puts the newest insert first; an
        // empty table yields an empty list.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[]{KEY_DATA}, null, null, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            contactList.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return contactList;
    }
}
