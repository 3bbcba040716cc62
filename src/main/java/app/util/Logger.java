/*
 * Static logging helpers: only logDebug reaches android.util.Log, with an empty tag replaced; the
 * other methods discard their input.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
        Log.d(TextUtils.isEmpty(tag) ? "ACME_Common" : tag, message);
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logTrace(String message) {
    }
}
