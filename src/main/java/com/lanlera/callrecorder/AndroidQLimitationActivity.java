package com.lanlera.callrecorder;

/**
 * Explains why the other side's voice may not be recorded on Android 10 and later; opened from
 * the player's prompt with "androidq_prompt_type" = 1.
 */
public class AndroidQLimitationActivity extends MakeVoiceClearActivity {

    /**
     * Only the explanation text differs; the layout and padding come from
     * MakeVoiceClearActivity.onCreate.
     */
    @Override
    protected int getExplanationResId() {
        return R.string.androidq_limitation_explanation;
    }
}
