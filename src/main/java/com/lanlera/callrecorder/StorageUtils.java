package com.lanlera.callrecorder;

import android.content.Context;

/**
 * Where the recordings are stored.
 */
public class StorageUtils {
    /**
     * The app's "records" folder on external storage, ending with "/" so that a file name can be
     * appended.
     */
    public static String getRecordDirectory(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and then this
        // line throws.
        return context.getExternalFilesDir("records").getAbsolutePath() + "/";
    }
}
