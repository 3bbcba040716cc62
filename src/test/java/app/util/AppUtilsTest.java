/*
 * Robolectric tests for the static helpers in AppUtils. Each test arranges shadowed system state,
 * such as permissions, package features, connectivity, a stub contacts provider, files or the
 * shared "basic_preference" file, and checks what the helper returns. Dates formatted by one
 * helper must parse back with its partner, and text that cannot be parsed yields a fixed fallback
 * date.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void datesRoundTripAndBadTextGivesTheFallbackDate() {
        // The 123 ms part survives both round trips, so both text formats keep milliseconds.
        Date date = new Date(1_700_000_000_123L);
        assertEquals(date, AppUtils.parseDateDashed(AppUtils.formatDateDashed(date)));
        assertEquals(date, AppUtils.parseDateUnderscored(AppUtils.formatTimestamp(date)));
        // Timestamps have a fixed width of 23 characters.
        assertEquals(23, AppUtils.getCurrentTimestamp().length());

        Calendar fallback = Calendar.getInstance();
        // Underscored text does not fit the dashed parser, so it returns the fallback date, not
        // null; the test pins only its year, 1982.
        fallback.setTime(AppUtils.parseDateDashed("2020_01_01"));
        assertEquals(1982, fallback.get(Calendar.YEAR));
        // Null given to the underscored parser yields the same fallback instant as bad text given
        // to the dashed parser.
        assertEquals(fallback.getTime(), AppUtils.parseDateUnderscored(null));
    }

    @Test
    public void shortIdentifierKeepsTheLastEightWithoutSeparators() {
        // Spaces and dashes are removed first, giving "123456789abc", and then the last eight
        // characters are kept; shorter input such as "1-2 3" comes back as "123".
        assertEquals("56789abc", AppUtils.getShortIdentifier("12-34 5678-9abc"));
        assertEquals("123", AppUtils.getShortIdentifier("1-2 3"));
        // Null becomes the empty string for both helpers.
        assertEquals("", AppUtils.getShortIdentifier(null));
        assertEquals("", AppUtils.stripSeparators(null));
    }

    @Test
    public void indexOfIntegerComparesByValue() {
        List<Integer> list = Arrays.asList(5, 1000, 7);
        // 1000 is outside the range that Integer.valueOf caches, so a match by reference could
        // miss it; finding index 1 shows the helper matches by value.
        assertEquals(1, AppUtils.indexOfInteger(list, 1000));
        assertEquals(-1, AppUtils.indexOfInteger(list, 8));
    }

    @Test
    public void interstitialCountIsForTodayOnly() {
        assertEquals(0, AppUtils.getInterstitialShownCountToday(context));
        AppUtils.recordInterstitialShown(context);
        AppUtils.recordInterstitialShown(context);
        assertEquals(2, AppUtils.getInterstitialShownCountToday(context));

        // Moving the stored day two days back makes the count read as zero, and the next call
        // restarts it at 1 instead of adding to the old 2.
        context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit()
                .putLong("Interstitial_Shown_Date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        assertEquals(0, AppUtils.getInterstitialShownCountToday(context));
        AppUtils.recordInterstitialShown(context);
        assertEquals(1, AppUtils.getInterstitialShownCountToday(context));
    }

    @Test
    public void permissionsAreCheckedRequestedAndStated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> permissions = Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(AppUtils.hasAllPermissions(context, permissions));
        // With RECORD_AUDIO granted and READ_CONTACTS not, the state is 2. It becomes 1 once a
        // rationale should be shown and 3 when both are granted.
        assertEquals(2, AppUtils.getPermissionRequestState(activity, permissions));

        // Only the permissions still missing are requested, here just READ_CONTACTS; 7 is the
        // request code passed along.
        AppUtils.requestPermissions(activity, permissions, 7);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        assertEquals(1, AppUtils.getPermissionRequestState(activity, permissions));

        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(AppUtils.hasAllPermissions(context, permissions));
        assertEquals(3, AppUtils.getPermissionRequestState(activity, permissions));
    }

    @Test
    public void rollProbabilityAtTheBounds() {
        // Fifty repeats make a lucky random pass unlikely: 0 must never hit, and 100 or more must
        // always hit, so 150 acts like 100.
        for (int i = 0; i < 50; i++) {
            assertFalse(AppUtils.rollProbability(0));
            assertTrue(AppUtils.rollProbability(100));
            assertTrue(AppUtils.rollProbability(150));
        }
    }

    @Test
    public void copiesStreamsAndFilesIntoNewFolders() throws Exception {
        File source = new File(context.getFilesDir(), "a/source.bin");
        // Folder "a" does not exist yet; the copy helpers create missing parent folders, as "b/c"
        // shows next.
        AppUtils.copyStreamToFile(context, new ByteArrayInputStream(new byte[]{1, 2, 3}), source);
        String copy = context.getFilesDir() + "/b/c/copy.bin";
        AppUtils.copyFileToFile(context, source.getPath(), copy);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy).toPath()));
        // The destination is an existing folder, which cannot be opened as a file, so the copy
        // throws IOException.
        assertThrows(IOException.class, () -> AppUtils.copyFileToFile(context, copy, context.getFilesDir() + "/b"));
    }

    @Test
    public void speechRecognizerNeedsMicrophoneAndRecognizer() {
        // False at first; it turns true once the microphone feature is set and an activity
        // resolves ACTION_RECOGNIZE_SPEECH.
        assertFalse(AppUtils.hasSpeechRecognizer(context));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "speech.Recognizer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        assertTrue(AppUtils.hasSpeechRecognizer(context));
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenPresent() {
        // 3725 s is 1 h 2 min 5 s, giving "01:02:05"; 125 s has no hours and gives "02:05" without
        // an hour field.
        assertEquals("01:02:05", AppUtils.formatDuration(3725));
        assertEquals("02:05", AppUtils.formatDuration(125));
    }

    /** Contacts as the phone lookup serves them: one contact, 555-1234, named Alice. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values are added in projection order, so the lookup must ask for exactly two
            // columns, with the name second, for "Alice" to come back.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number arrives as the last path segment of the lookup URI; any other number
            // gives an empty cursor, which the lookup turns into null.
            if (uri.getLastPathSegment().equals("555-1234")) {
                cursor.addRow(new Object[]{1, "Alice"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactNameIsLookedUpByNumber() {
        // Registering under the contacts authority sends the helper's phone lookup to this stub.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        assertEquals("Alice", AppUtils.getContactName(context, "555-1234"));
        assertNull(AppUtils.getContactName(context, "555-0000"));
    }

    @Test
    public void wifiIsConnectedOnlyOnAConnectedWifiNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gives true; the same state on a mobile network, or no active
        // network, gives false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppUtils.isWifiConnected(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(AppUtils.isWifiConnected(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isWifiConnected(context));
    }

    @Test
    public void directoryWritabilityIsProvedByAProbeFile() throws Exception {
        File folder = new File(context.getFilesDir(), "new/folder/");
        // The probe works on a folder that does not yet exist by creating it, and it leaves the
        // folder empty afterwards, so the probe file is removed.
        assertTrue(AppUtils.isDirectoryWritable(folder.getPath() + "/"));
        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);

        File plainFile = new File(context.getFilesDir(), "plain");
        assertTrue(plainFile.createNewFile());
        // A path through an ordinary file cannot be a folder, so the probe fails and the answer is
        // false.
        assertFalse(AppUtils.isDirectoryWritable(plainFile.getPath() + "/"));
    }
}
