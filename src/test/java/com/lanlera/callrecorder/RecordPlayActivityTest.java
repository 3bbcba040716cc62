/*
 * Drives RecordPlayActivity with Robolectric. Each test inserts a row into the records database,
 * writes a matching audio file, registers a two-minute length with ShadowMediaPlayer, and starts
 * the player with the row id as the "item_id_record_list" extra. Time moves only when the main
 * looper is idled, so playback is checked after idleFor steps. Other tests cover the explanation
 * prompt, the caller line, ads and the failure result.
 */
package com.lanlera.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlera.billingmodule.BillingHelper;
import com.lanlera.callrecorder.data.RecordDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordPlayActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetBilling() {
        // The ad-free flag is static, so it is cleared after each test; otherwise a later test
        // would start without ads.
        BillingHelper.setAdFreeForTest(false);
    }

    /** Puts a record and its two-minute audio file in place; returns the record's id. */
    private long addRecord(String number, String name, int type) throws Exception {
        // The name depends on number and type, so such records get separate files; the failure
        // test rebuilds this name to delete the file.
        String fileName = "call_" + number + "_" + type + ".amr";
        String path = StorageUtils.getRecordDirectory(context) + fileName;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The bytes do not matter: the shadow player takes its length from the registered
            // media info.
            out.write(new byte[16]);
        }
        // MediaInfo(120000, 0) gives a length of 120 s and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120000, 0));
        Calendar date = Calendar.getInstance();
        // Seconds are set but milliseconds keep the current clock's value; the title shows only up
        // to seconds.
        date.set(2026, Calendar.MARCH, 4, 5, 6, 7);
        ContentValues row = new ContentValues();
        row.put(RecordDatabase.COLUMN_FILE_NAME, fileName);
        row.put(RecordDatabase.COLUMN_DATE, AppUtils.formatDateDashed(date.getTime()));
        row.put(RecordDatabase.COLUMN_NUMBER, number);
        row.put(RecordDatabase.COLUMN_NAME, name);
        row.put(RecordDatabase.COLUMN_TYPE, type);
        try (RecordDatabase records = RecordDatabase.open(context, false)) {
            // insert returns the new row id, which becomes the intent extra; try-with-resources
            // closes the helper.
            return records.getWritableDatabase().insert(RecordDatabase.TABLE_RECORDS, null, row);
        }
    }

    private ActivityController<RecordPlayActivity> start(long id) {
        Intent intent = new Intent(context, RecordPlayActivity.class).putExtra("item_id_record_list", id);
        return Robolectric.buildActivity(RecordPlayActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesSeeksAndCompletesARecord() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 3 is the starting level; while the activity runs it raises the music stream to maximum,
        // and destroying the activity restores 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ActivityController<RecordPlayActivity> controller = start(addRecord("5551234", "Alice", 1));
        RecordPlayActivity activity = controller.get();

        assertEquals("2026-03-04 05:06:07", text(activity, R.id.text_record_detail_title));
        // With both a number and a name known, the line joins them with a space.
        assertEquals("5551234 Alice", text(activity, R.id.text_caller_name));
        assertEquals("02:00", text(activity, R.id.text_player_total_time));
        assertTrue(text(activity, R.id.text_player_audio_file_dir).endsWith("/records/call_5551234_1.amr"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        idle(1300); // the short start delay, then over a second of playing
        assertEquals("00:01", text(activity, R.id.text_player_played_time));
        View button = activity.findViewById(R.id.btn_player_play_pause);
        button.performClick(); // pause
        idle(5000);
        // While paused, five more seconds pass but the clock stays at 00:01.
        assertEquals("00:01", text(activity, R.id.text_player_played_time));
        button.performClick(); // play again
        SeekBar bar = activity.findViewById(R.id.seekbar_play_progress);
        // 500 on the bar maps to 60 s of the 120 s record, which implies a bar range of 1000;
        // fromUser true makes the activity seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        idle(200);
        assertEquals("01:00", text(activity, R.id.text_player_played_time));

        // 61 s carries playback past the 120 s end; on completion the clock and the bar return to
        // zero.
        idle(61000); // plays to the end
        assertEquals("00:00", text(activity, R.id.text_player_played_time));
        assertEquals(0, bar.getProgress());

        controller.pause().stop().destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void promptIsBoldUntilItOpensTheExplanation() throws Exception {
        ActivityController<RecordPlayActivity> controller = start(addRecord("5551234", null, 1));
        TextView prompt = controller.get().findViewById(R.id.prompt_not_clear);
        assertEquals(Typeface.BOLD, prompt.getTypeface().getStyle());

        prompt.performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AndroidQLimitationActivity.class.getName(), opened.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra would fail this check.
        assertEquals(1, opened.getIntExtra("androidq_prompt_type", 0));
        // The style is checked after pause and resume, where the opened prompt turns from bold to
        // normal.
        controller.pause().resume();
        assertEquals(Typeface.NORMAL, prompt.getTypeface().getStyle());

        // The explanation activity's content holds its TextView as the first child, with the text
        // that getExplanationResId supplies.
        View explanation = Robolectric.buildActivity(AndroidQLimitationActivity.class, opened).setup().get()
                .findViewById(android.R.id.content);
        assertEquals(context.getString(R.string.androidq_limitation_explanation),
                ((TextView) ((ViewGroup) explanation).getChildAt(0)).getText().toString());
    }

    @Test
    public void callerLineFollowsTheUnknownNumberRule() throws Exception {
        // When both number and name equal the unknown-number string, the line shows the call
        // direction instead: type 1 gives incoming, type 2 outgoing.
        String unknown = context.getString(R.string.unknown_number);
        assertEquals(context.getString(R.string.common_lang_incoming_call),
                text(start(addRecord(unknown, unknown, 1)).get(), R.id.text_caller_name));
        assertEquals(context.getString(R.string.common_lang_outgoing_call),
                text(start(addRecord(unknown, unknown, 2)).get(), R.id.text_caller_name));
        // With "abc" and "ABC", or with a real number and the unknown name, only the number is
        // shown, unlike "5551234 Alice" above.
        assertEquals("abc", text(start(addRecord("abc", "ABC", 2)).get(), R.id.text_caller_name));
        assertEquals("5550000", text(start(addRecord("5550000", unknown, 2)).get(), R.id.text_caller_name));
    }

    @Test
    public void adsShowUnlessAdFree() throws Exception {
        long id = addRecord("5551234", "Alice", 1);
        ViewGroup nativeAd = start(id).get().findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        // Without ad-free, the native container is visible and holds one ad view.
        assertEquals(1, nativeAd.getChildCount());

        BillingHelper.setAdFreeForTest(true);
        RecordPlayActivity adFree = start(id).get();
        // With ad-free set, both the native container and the banner are hidden.
        assertEquals(View.GONE, adFree.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.GONE, adFree.findViewById(R.id.ad_play_banner).getVisibility());
    }

    @Test
    public void unknownRecordOrMissingFileFinishesWithTheFailureResult() throws Exception {
        long id = addRecord("5551234", "Alice", 1);
        new File(StorageUtils.getRecordDirectory(context) + "call_5551234_1.amr").delete();
        // An id one past the inserted row has no record, and the inserted id's file was just
        // deleted. Either case finishes the activity with a failure extra that equals the latest
        // toast text.
        for (long missing : new long[]{id + 1, id}) {
            RecordPlayActivity activity = start(missing).get();
            assertTrue(activity.isFinishing());
            Intent result = shadowOf(activity).getResultIntent();
            assertNotNull(result.getStringExtra("com.cherinbo.callrecorder.open_detailed_failed_id"));
            assertEquals(result.getStringExtra("com.cherinbo.callrecorder.open_detailed_failed_id"), ShadowToast.getTextOfLatestToast());
        }
    }
}
