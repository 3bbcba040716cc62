package com.lanlera.callrecorder.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The records database: one table of call records, each naming its audio file in the record
 * folder. Dates are kept as dashed "yyyy-MM-dd HH:mm:ss.SSS" text (AppUtils.formatDateDashed).
 */
public class RecordDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "records.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_RECORDS = "records";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILE_NAME = "file_name";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_NAME = "name";
    /** 1 for an incoming call, else outgoing. */
    public static final String COLUMN_TYPE = "type";

    private final SQLiteDatabase database;

    private RecordDatabase(Context context, boolean readOnly) {
        // The application context keeps the helper from holding on to an activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Opens the database here, creating it on first use, so open() fails at once rather than
        // on a later query.
        database = readOnly ? getReadableDatabase() : getWritableDatabase();
    }

    /**
     * Opens the records database, for reading only when readOnly is true.
     */
    public static RecordDatabase open(Context context, boolean readOnly) {
        return new RecordDatabase(context, readOnly);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses the id of a deleted row, so a stored id names that record or
        // none.
        db.execSQL("CREATE TABLE " + TABLE_RECORDS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_FILE_NAME + " TEXT NOT NULL, "
                + COLUMN_DATE + " TEXT NOT NULL, "
                + COLUMN_NUMBER + " TEXT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_TYPE + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The record with this id, or null when there is none.
     */
    public CallRecord getRecord(long id) {
        // The id is passed as a bound argument. The null column list returns every column, and
        // CallRecord reads five of them.
        Cursor cursor = database.query(TABLE_RECORDS, null, COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? new CallRecord(cursor) : null;
        } finally {
            // CallRecord copies its fields in its constructor, so the cursor can be closed before
            // the record is used.
            cursor.close();
        }
    }
}
