/*
 * Static reads and writes of boolean flags in one private preferences file. Each call fetches the
 * file from the given context, a read of an absent key gives false, and writes go through apply(),
 * so they are not written to disk before the call returns.
 */
package com.lanlera.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags, kept in the "basic_preference" file that app.util.AppUtils uses too.
 */
public class Prefs {
    private static final String PREFERENCE_FILE = "basic_preference";
    private static final String KEY_PROMPT_SEEN = "prompt_not_clear_seen";
    private static final String KEY_USE_LEGACY_PROMPT = "use_legacy_prompt";
    /**
     * No getter reads this key here; RemoveCallLogWarningActivityTest checks it by reading the
     * file directly under this name.
     */
    private static final String KEY_CALL_LOG_WARNING_SEEN = "remove_calllog_warning_seen";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static boolean isPromptSeen(Context context) {
        return preferences(context).getBoolean(KEY_PROMPT_SEEN, false);
    }

    public static void markPromptSeen(Context context, boolean seen) {
        preferences(context).edit().putBoolean(KEY_PROMPT_SEEN, seen).apply();
    }

    public static boolean shouldUseLegacyPrompt(Context context) {
        return preferences(context).getBoolean(KEY_USE_LEGACY_PROMPT, false);
    }

    public static void markCallLogWarningSeen(Context context, boolean seen) {
        preferences(context).edit().putBoolean(KEY_CALL_LOG_WARNING_SEEN, seen).apply();
    }
}
