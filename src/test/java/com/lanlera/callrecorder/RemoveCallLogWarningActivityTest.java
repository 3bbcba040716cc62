/*
 * Checks that Back does not close the warning screen and that its dashboard button closes it. The
 * button also sets "remove_calllog_warning_seen" in "basic_preference", the flag that
 * Prefs.markCallLogWarningSeen writes.
 */
package com.lanlera.callrecorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoveCallLogWarningActivityTest {
    @Test
    public void backIsSwallowedAndTheButtonRecordsTheWarning() {
        RemoveCallLogWarningActivity activity = Robolectric.buildActivity(RemoveCallLogWarningActivity.class).setup().get();
        // Back is sent as both a down and an up event, covering handling on either, and the
        // activity stays open after both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.dashboard_button).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("basic_preference", Context.MODE_PRIVATE)
                .getBoolean("remove_calllog_warning_seen", false));
    }
}
