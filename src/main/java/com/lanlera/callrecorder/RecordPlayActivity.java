/*
 * Plays back one stored call recording, chosen by the record id in the launching intent, with a
 * seek bar, elapsed and total time and a play/pause button. onCreate calls loadRecord, which finds
 * the record in the database, checks that its audio file exists, raises the music stream to
 * maximum unless a wired headset is on, fills the header views, prepares a MediaPlayer and posts
 * playback to start 100 ms later. Any failure in that chain is shown in a toast, returned as a
 * result extra, and ends the activity. One Handler carries the delayed start, a 150 ms progress
 * loop and the reset after completion. onPause releases the player and onResume prepares a new
 * one, while onDestroy restores the saved volume and frees the ads, handler and player. Banner and
 * native ads are set up only when ads are not suppressed.
 */
package com.lanlera.callrecorder;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlera.billingmodule.BillingHelper;
import com.lanlera.callrecorder.ads.AdManager;
import com.lanlera.callrecorder.data.CallRecord;
import com.lanlera.callrecorder.data.RecordDatabase;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import common.base.lib.ads.AdListener;
import common.base.lib.ads.AdUtils;
import app.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecordPlayActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    /**
     * playState starts IDLE, becomes PLAYING in startPlayback and PAUSED in pausePlayback, and
     * returns to IDLE in preparePlayer and after completion; the play/pause button only tells
     * PLAYING apart from the other two.
     */
    private static final int PLAY_STATE_PLAYING = 2;
    private static final int PLAY_STATE_IDLE = 1;
    private static final int PLAY_STATE_PAUSED = 3;

    private RecordDatabase database = null;
    private CallRecord callRecord = null;

    private TextView detailTitleView = null;
    private TextView callerNameView = null;
    private TextView callerNumberView = null;
    private TextView totalTimeView = null;
    private TextView playedTimeView = null;

    private AudioManager audioManager;

    private Button playPauseButton = null;
    private Button backButton = null;
    private int playState = PLAY_STATE_IDLE;

    private TextView promptView = null;
    private SeekBar progressBar = null;

    private MediaPlayer mediaPlayer = null;

    private String recordPath = null;
    /**
     * Music stream volume read before it was maximized, or -1 when a wired headset was on and the
     * volume was left alone; restoreVolume writes nothing back while this is -1.
     */
    private int savedVolume = -1;

    private MoPubView adView = null;
    AdManager adManager;

    private FrameLayout nativeAdContainer;

    /**
     * Created at the start of loadRecord and shared by the delayed start, the progress loop and
     * the completion reset; onDestroy removes every pending callback before dropping it.
     */
    private Handler handler = null;

    /**
     * The loop reposts itself every 150 ms for as long as a player and a seek bar exist, so pause,
     * completion and teardown must each remove it or it keeps polling the player.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if ((mediaPlayer != null) && (progressBar != null)) {

                // update progress bar
                float progress =  (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
                // The seek bar counts thousandths of the track: at 30 000 ms of a 120 000 ms
                // recording the ratio is 0.25, which is set as 250.
                progressBar.setProgress((int)(progress * 1000));

                // update time text
                playedTimeView.setText(AppUtils.formatDuration(mediaPlayer.getCurrentPosition() / 1000));

                // run again in 150ms
                handler.postDelayed(progressUpdater, 150);
            }
        }
    };

    /**
     * Throws when the intent carries no record id, when the id is not in the database, or when the
     * audio file is missing; onCreate turns each of these into a toast and a result.
     */
    private void loadRecord() throws Exception
    {
        handler = new Handler();

        // open database of records
        database = RecordDatabase.open(this, true);

        // -1 is the default for a missing extra, so an intent without an id reaches the final else
        // branch.
        long itemId = getIntent().getLongExtra("item_id_record_list", -1);

        if (itemId != -1) { // record is specified
            callRecord = database.getRecord(itemId);
            if (callRecord != null) {  // record id is correct
                // The path is a plain concatenation of the record directory and the stored file
                // name; no separator is added here.
                recordPath = StorageUtils.getRecordDirectory(this) + callRecord.getFileName();
                File f = new File(recordPath);
                if (!f.exists()) {
                    throw new Exception("no record file was found");
                }

                // audioManager has to be set before maximizeVolume reads it, and onDestroy takes a
                // non-null value as the sign that the volume may need restoring.
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                maximizeVolume();

                // find back button
                backButton = findViewById(R.id.btn_back);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                detailTitleView = findViewById(R.id.text_record_detail_title);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String title = format.format(callRecord.getDate());
                detailTitleView.setText(title);

                // get caller name and caller number registered in record
                callerNameView = findViewById(R.id.text_caller_name);
                callerNumberView = findViewById(R.id.text_caller_number);
                String number = callRecord.getNumber();
                String name = callRecord.getName();
                // A record whose number and name both equal the unknown-number text shows the call
                // direction instead.
                if ((number != null) && number.equals(name) && number.equals(getString(R.string.unknown_number))) {
                    if (callRecord.getType() == CallLog.Calls.INCOMING_TYPE) {
                        number = getString(R.string.common_lang_incoming_call);
                    } else {
                        number = getString(R.string.common_lang_outgoing_call);
                    }
                } else {
                    // Otherwise the name follows the number only when it is present, differs from
                    // the number ignoring case, and is not the unknown-number text: number
                    // "5551234" with name "Alice" shows "5551234 Alice", while a name of "5551234"
                    // shows the number alone.
                    if ((name != null) && (!name.equalsIgnoreCase(number)) && (!name.equals(getString(R.string.unknown_number)))) {
                        number = number + " " + name;
                    }
                }
                callerNameView.setText(number);

                // preparePlayer also looks up the seek bar and the play/pause button that
                // startPlayback uses; if preparation fails, mediaPlayer stays null and the posted
                // start returns at once.
                preparePlayer();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // specific messaging for android 10
                    setupAndroid10Prompt();
                } else { // normal messaging
                    setupAndroid9Prompt();
                }

                // start playing audio after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                }, 100);

                // setup ad
                nativeAdContainer = findViewById(R.id.native_ad_container);
                // The native ad container stays hidden until the listener in nativeAdSetup
                // receives a loaded ad.
                nativeAdContainer.setVisibility(View.GONE);
                setupBannerAd();

            } else {
                throw new Exception("record is null");
            }
        } else {
            throw new Exception("no record was found");
        }
    }

    /**
     * Called from onDestroy and from onResume when ads are suppressed; nativeAdContainer is still
     * null if loadRecord failed before reaching it, and adManager is set in onCreate before
     * loadRecord runs.
     */
    private void releaseAds()
    {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
            adView = null;
        }
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
        adManager.release();
    }

    /**
     * Does nothing when the player failed to prepare or has been released; if start throws, the
     * player is released so that the next button press prepares a fresh one.
     */
    private void startPlayback()
    {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        playState = PLAY_STATE_PLAYING;
        playPauseButton.setBackgroundResource(R.drawable.btn_player_pause_background);
        handler.postDelayed(progressUpdater, 150);
    }

    /**
     * Writes back the saved level only while no wired headset is on and only when a level was
     * saved.
     */
    private void restoreVolume()
    {
        if (!audioManager.isWiredHeadsetOn()) {
            if (savedVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    /**
     * With a wired headset on, the volume is left as it is and -1 records that there is nothing to
     * restore.
     */
    private void maximizeVolume()
    {
        if (!audioManager.isWiredHeadsetOn()) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            savedVolume = -1;
        }
    }

    private void setupBannerAd()
    {
        // Any earlier banner is destroyed first, so repeated calls never stack banner views.
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
            adView = null;
        }
        ViewGroup adViewContainer = findViewById(R.id.ad_play_banner);

        int visibility = View.GONE;
        // Converts the dimension from pixels to dp by dividing by the display density: 540 px at
        // density 3.0 gives 180 dp, just enough to pass the check below.
        float h = getResources().getDimension(R.dimen.common_native_ads_image_height) / getResources().getDisplayMetrics().density;
        // When ads are suppressed, the early return also skips nativeAdSetup.
        if (BillingHelper.isAdFree(this) || AdUtils.shouldHideAds(this)) {
            adViewContainer.setVisibility(View.GONE);
            return;
        }

        // the banner is shown only on large enough screens
        if (h >= 180.0f) {
            adView = new MoPubView(this);
            adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
            adView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);

            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {

                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                }
            });

            // The container is emptied before the new banner is added, centred at its natural
            // size.
            adViewContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            adView.setLayoutParams(params);
            adViewContainer.addView(adView);
            adView.loadAd();

            visibility = View.VISIBLE;
        }

        adViewContainer.setVisibility(visibility);
        // Native ads are set up whether or not the banner was shown.
        nativeAdSetup();
    }

    /**
     * The listener acts once: on the first load it detaches itself, shows the ad in the container
     * and records the impression, and if the activity is already finishing it only detaches.
     * Clearing the container first removes any ad shown earlier.
     */
    private void nativeAdSetup()
    {
        nativeAdContainer.removeAllViews();
        if (BillingHelper.isAdFree(this)) {
            return;
        }

        adManager.setListener(new AdListener() {
            @Override
            public void onAdLoaded(int ad_id) {
                if (isFinishing()) {
                    if (adManager != null) {
                        adManager.setListener(null);
                    }
                    return;
                }

                nativeAdContainer.setVisibility(View.VISIBLE);
                adManager.setListener(null);
                adManager.showIn(nativeAdContainer, ad_id);
                adManager.recordShown(ad_id);
            }

            @Override
            public void onAdFailed(int error) {
            }
        });
        adManager.load();
    }

    /**
     * State and icon change before pause is attempted; if pause throws, the early return skips
     * removeCallbacks, and the progress loop then stops on its next run because mediaPlayer is
     * null.
     */
    private void pausePlayback()
    {
        if (mediaPlayer == null) {
            return;
        }
        playState = PLAY_STATE_PAUSED;
        playPauseButton.setBackgroundResource(R.drawable.btn_player_play_background);
        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Builds a new player on recordPath and prepares it synchronously; on failure mediaPlayer
     * stays null and the method returns before it touches any view. Each successful call rewires
     * the seek bar and button listeners, sets state to IDLE and resets progress to 0.
     */
    private void preparePlayer()
    {
        mediaPlayer = new MediaPlayer();
        if (mediaPlayer == null) {
            return;
        }

        try {
            mediaPlayer.setDataSource(recordPath);
            mediaPlayer.prepare();
        } catch (Exception ex) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnCompletionListener(this);

        playState = PLAY_STATE_IDLE;

        // progressBar setup
        progressBar = findViewById(R.id.seekbar_play_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer == null) {
                    return;
                }
                if (fromUser) {
                    // This is the inverse of the progress mapping, with the duration widened to
                    // long before multiplying: progress 250 of a 120 000 ms track seeks to 30 000
                    // ms. Only user drags seek, because the progress loop's setProgress calls
                    // arrive with fromUser false.
                    long seekTo = ((long)mediaPlayer.getDuration()) * progress / 1000;
                    mediaPlayer.seekTo((int) seekTo);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        progressBar.setProgress(0);

        totalTimeView = findViewById(R.id.text_player_total_time);
        // Durations are in milliseconds and are divided by 1000 to give whole seconds to
        // formatDuration.
        String time = AppUtils.formatDuration(mediaPlayer.getDuration() / 1000);
        totalTimeView.setText(time);

        playedTimeView = findViewById(R.id.text_player_played_time);
        time = AppUtils.formatDuration(0);
        playedTimeView.setText(time);

        // display audio file path on bottom
        TextView audioFilePathView = findViewById(R.id.text_player_audio_file_dir);
        String path = getString(R.string.common_lang_directory) + " " + recordPath;
        audioFilePathView.setText(path);

        playPauseButton = findViewById(R.id.btn_player_play_pause);
        playPauseButton.setBackgroundResource(R.drawable.btn_player_play_background);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    preparePlayer();
                }
                // A press while IDLE or PAUSED starts playback; when the player was released by
                // onPause or by a failure, a new one is prepared first and playback starts from
                // the beginning.
                if (playState != PLAY_STATE_PLAYING) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
            }
        });
    }

    /**
     * The Android 10 text opens AndroidQLimitationActivity with prompt type 1. The prompt is bold
     * until the user has tapped it once, and tapping marks it seen; since onResume calls this
     * again, the prompt shows in normal weight after the user returns.
     */
    public void setupAndroid10Prompt()
    {
        promptView = findViewById(R.id.prompt_not_clear);
        String contents = getString(R.string.note_voice_cannot_be_recorded_on_android_10);
        SpannableString content = new SpannableString(contents);
        content.setSpan(new UnderlineSpan(), 0, contents.length(), 0);
        promptView.setText(content);

        if (!Prefs.isPromptSeen(this)) {
            promptView.setTypeface(null, Typeface.BOLD);
        } else {
            promptView.setTypeface(Typeface.create(promptView.getTypeface(), Typeface.NORMAL));
        }
        // open the explanation screen
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.markPromptSeen(RecordPlayActivity.this, true);
                Intent intent = new Intent(RecordPlayActivity.this, AndroidQLimitationActivity.class);
                intent.putExtra("androidq_prompt_type", 1); // specific messaging
                startActivity(intent);
            }
        });
    }

    public void setupAndroid9Prompt()
    {
        promptView = findViewById(R.id.prompt_not_clear);
        // The legacy text is used only below API 28 and only when the preference asks for it.
        String contents = getString((Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Prefs.shouldUseLegacyPrompt(this))
                ? R.string.voice_is_not_clear_text : R.string.note_voice_cannot_be_recorded_on_android_9);
        SpannableString content = new SpannableString(contents);
        content.setSpan(new UnderlineSpan(), 0, contents.length(), 0);
        promptView.setText(content);

        if (!Prefs.isPromptSeen(this)) {
            promptView.setTypeface(null, Typeface.BOLD);
        } else {
            promptView.setTypeface(Typeface.create(promptView.getTypeface(), Typeface.NORMAL));
        }
        // open the explanation screen
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.markPromptSeen(RecordPlayActivity.this, true);
                Intent intent = new Intent(RecordPlayActivity.this, MakeVoiceClearActivity.class);
                startActivity(intent);
            }
        });
    }
    //------------------------------ OnCompletionListener implementation ----------------------------
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the progress loop at once; the reset to idle, which clears elapsed time and
        // progress and shows the play icon, runs 10 ms later and is skipped if the activity is
        // finishing or the player has been released.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && (progressBar != null) && (mediaPlayer != null)) {
                    playState = PLAY_STATE_IDLE;
                    playedTimeView.setText(AppUtils.formatDuration(0)); // display 00:00 instead of the full time
                    playPauseButton.setBackgroundResource(R.drawable.btn_player_play_background);
                    progressBar.setProgress(0);
                }
            }
        }, 10);
    }

    //--------------------------- ACTIVITY LIFE CYCLE METHODS ---------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_play);

        // Obtained before loadRecord because onDestroy calls releaseAds, which uses adManager
        // unconditionally, even after loadRecord fails.
        adManager = AdManager.getInstance(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            loadRecord();
        } catch (Exception ex) {
            String message = ex.toString();
            int duration = Toast.LENGTH_LONG;
            // API 25 gets a short toast; every other version gets a long one.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                duration = Toast.LENGTH_SHORT;
            }
            Toast.makeText(this, message, duration).show();
            Intent intent = new Intent();
            // Failure is reported with RESULT_OK, and the exception text travels in this extra.
            intent.putExtra("com.cherinbo.callrecorder.open_detailed_failed_id", message);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        releaseAds();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        // The volume is restored only when loadRecord got far enough to set audioManager.
        if (audioManager != null) {
            restoreVolume();
            audioManager = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (adManager != null) { // detach the ad listener
            adManager.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The player is released rather than paused when the activity leaves the foreground, so
        // onResume prepares a new one and playback begins again from the start in IDLE.
        if (mediaPlayer != null) { // playback exist
            mediaPlayer.release();
            mediaPlayer = null;
            if ((handler != null) && (progressUpdater != null)) {
                handler.removeCallbacks(progressUpdater); // stop updates for UI elements (progress bar, playedTime)
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ad state is checked again on each resume, and ads are torn down if they are now
        // suppressed.
        if (BillingHelper.isAdFree(this) || AdUtils.shouldHideAds(this)) {
            releaseAds();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // specific messaging for android 10
            setupAndroid10Prompt();
        } else { // normal messaging
            setupAndroid9Prompt();
        }
        if (mediaPlayer == null) { //the player could have been released when the activity is paused
            preparePlayer();
        }
    }

    //----------------------------------------------------------------------------------------------
}
