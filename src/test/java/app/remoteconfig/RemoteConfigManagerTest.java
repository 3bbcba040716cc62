/*
 * Feeds RemoteConfigManager a properties file in the app's files folder and checks the results
 * after the main looper runs. Fetched values replace the defaults, out-of-range probabilities are
 * clamped, keys that are left out keep their defaults, and a failed fetch keeps the earlier
 * values. Before each test, reflection clears the singleton so no state carries over between
 * tests.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    @Before
    public void forgetTheInstance() throws ReflectiveOperationException {
        // getInstance keeps one manager per process; each test starts a new one
        Field instance = RemoteConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void writeValues(String lines) throws IOException {
        // The manager reads this name in the files folder; deleting the file makes a later fetch
        // fail, which the second test relies on.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write(lines);
        }
    }

    @Test
    public void fetchedValuesReplaceTheDefaultsAndAreClamped() throws IOException {
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        assertEquals(-1, config.getLessThanVersionCodeUpdate());
        assertEquals("", config.getUpdateEntryUri());

        writeValues("less_than_version_code_update=42\nupdate_entry_uri=market://x\n"
                + "rate_after_in_hours_first_class=1.5\nadfb_native_ad_effective_probability=150\n"
                + "admob_native_show_ad_probability=-5\nadfb_native_record_play_activity_203=unit-9\n");
        config.fetchConfig();
        // The new values appear only after queued main-looper work runs, so the looper is idled
        // before each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, config.getLessThanVersionCodeUpdate());
        assertEquals("market://x", config.getUpdateEntryUri());
        assertEquals(1.5, config.getRateAfterHoursFirstClass(), 0.0);
        // 150 is capped to 100 and -5 is raised to 0, keeping both probabilities within 0..100.
        assertEquals(100, config.getAdfbNativeAdEffectiveProbability());
        assertEquals(0, config.getAdmobNativeShowAdProbability());
        assertEquals("unit-9", config.getAdfbNativeRecordPlayActivity());
        assertEquals(0, config.getAdsMaxDailyClick()); // not fetched: the default stays
    }

    @Test
    public void failedFetchKeepsTheValuesItHad() throws IOException {
        // The file already exists before getInstance, yet fetchConfig must still be called before
        // the value 7 is seen.
        writeValues("less_than_version_code_update=7\n");
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        config.fetchConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, config.getLessThanVersionCodeUpdate());

        new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.properties").delete();
        config.fetchConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, config.getLessThanVersionCodeUpdate());
    }
}
