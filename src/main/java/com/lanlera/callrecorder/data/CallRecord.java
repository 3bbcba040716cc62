/*
 * An immutable value built from the current row of a cursor over the records table. The
 * constructor looks up every column by name, so the column order does not matter, and
 * getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
 */
package com.lanlera.callrecorder.data;

import android.database.Cursor;

import java.util.Date;

import app.util.AppUtils;

/**
 * One call record, read from a row of the records table.
 */
public class CallRecord {
    private final String fileName;
    private final Date date;
    private final String number;
    private final String name;
    private final int type;

    /**
     * Package-private, so only code in the data package, such as RecordDatabase.getRecord, builds
     * records; the cursor must already be on a row.
     */
    CallRecord(Cursor row) {
        fileName = row.getString(row.getColumnIndexOrThrow(RecordDatabase.COLUMN_FILE_NAME));
        date = AppUtils.parseDateDashed(row.getString(row.getColumnIndexOrThrow(RecordDatabase.COLUMN_DATE)));
        number = row.getString(row.getColumnIndexOrThrow(RecordDatabase.COLUMN_NUMBER));
        name = row.getString(row.getColumnIndexOrThrow(RecordDatabase.COLUMN_NAME));
        type = row.getInt(row.getColumnIndexOrThrow(RecordDatabase.COLUMN_TYPE));
    }

    public String getFileName() {
        return fileName;
    }

    public Date getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** 1 for an incoming call, else outgoing. */
    public int getType() {
        return type;
    }
}
