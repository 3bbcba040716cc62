/*
 * Static helpers shared across the app, each independent except for the pairs noted here. The date
 * helpers parse and format two fixed patterns, dashed and underscored, and the underscored
 * timestamp's first ten characters act as a per-day key. getInterstitialShownCountToday and
 * recordInterstitialShown share two SharedPreferences keys and reset the count when that day key
 * changes. Permission helpers check, request or classify a permission list. Other helpers roll
 * percentages, copy streams to files and query contacts, connectivity, storage and speech support.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AppUtils {
    public static Date parseDateDashed(String dateText) {
        // A new SimpleDateFormat is built per call because instances of that class keep mutable
        // state and cannot be shared between threads.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        Date date = null;

        try {
            date = ft.parse(dateText);
        } catch (Exception e) {
            // Any parse failure, including a null argument, falls back to a fixed date built by
            // the underscored parser.
            date = parseDateUnderscored("1982_10_30_09_50_00_000");
        }

        return date;
    }

    public static Date parseDateUnderscored(String dateText) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
        Date date = null;

        try {
            date = ft.parse(dateText);
        } catch (Exception e) {
            // The fixed fallback string matches this method's own pattern, so the recursive call
            // parses and does not recurse again.
            date = parseDateUnderscored("1982_10_30_09_50_00_000");
        }

        return date;
    }

    public static String formatDateDashed(Date dateToBeFormatted) {
        // Formats in the device's default time zone, matching the parsers, which also use the
        // default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(dateToBeFormatted);
    }

    public static String formatTimestamp(Date dateToBeFormatted) {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(dateToBeFormatted);
    }

    public static String getCurrentTimestamp() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date());
    }

    public static String getShortIdentifier(String id) {

        if(id == null) {
            return "";
        }

        String noSeparatorID = AppUtils.stripSeparators(id);

        // Keeps at most the last 8 characters after separators are removed. For example,
        // "1234-5678-9abc" becomes "123456789abc" (12 characters), and substring(4) gives
        // "56789abc". Shorter input is returned whole.
        return noSeparatorID.substring(Math.max(0, noSeparatorID.length() - 8));
    }

    public static int indexOfInteger(List<Integer> list, int value) {

        for (int i = 0; i < list.size();++i) {
            // The Integer element is unboxed for the comparison, so a null element throws
            // NullPointerException.
            if(list.get(i) == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Drops only spaces and hyphens. Null or empty input returns an empty string.
     */
    public static String stripSeparators(String text) {
        String output = "";

        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                switch (ch) {
                    case ' ':
                    case '-':
                        break;
                    default:
                        output += ch;
                }
            }
        }
        return output;
    }

    public static int getInterstitialShownCountToday(Context context) {
        SharedPreferences settings = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);

        // A stored value of 0 means no interstitial has been recorded yet.
        long dateValue = settings.getLong("Interstitial_Shown_Date", 0);
        String dateString = "";
        if(dateValue == 0) {
            dateString = "NONE";
        }
        else {
            Date date = new Date(dateValue);
            dateString = AppUtils.formatTimestamp(date);
        }

        String currentDateString = AppUtils.getCurrentTimestamp();

        // The first 10 characters of the underscored timestamp are the year, month and day, so any
        // stored time on an earlier local day yields 0. The count saved on that earlier day is
        // ignored.
        if (dateString.equals("NONE") || !dateString.substring(0, 10).equals(currentDateString.substring(0, 10))) {
            // The first time today
            return 0;
        } else {
            return settings.getInt("Interstitial_Shown_Count", 0);
        }
    }

    public static void recordInterstitialShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);

        long dateValue = settings.getLong("Interstitial_Shown_Date", 0);
        String dateString = "";
        if(dateValue == 0) {
            dateString = "NONE";
        }
        else {
            Date date = new Date(dateValue);
            dateString = AppUtils.formatTimestamp(date);
        }

        String currentDateString = AppUtils.getCurrentTimestamp();

        // On a new day the count restarts at 1 and the stored date moves to now. On the same day
        // the saved count is incremented.
        int count = 1;
        if (dateString.equals("NONE") || !dateString.substring(0, 10).equals(currentDateString.substring(0, 10))) {
            // The first time today
            settings.edit().putLong("Interstitial_Shown_Date", System.currentTimeMillis()).commit();
        } else {
            count = settings.getInt("Interstitial_Shown_Count", 0) + 1;
        }

        // commit writes synchronously; the date and the count are saved by two separate edits.
        settings.edit().putInt("Interstitial_Shown_Count", count).commit();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        List<String> notGrantedPermissions = new ArrayList<>();

        for(String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }

        // An empty permission list counts as fully granted.
        return notGrantedPermissions.size() == 0;
    }

    public static boolean rollProbability(int probability) {

        if(probability <= 0) {
            return false;
        }
        else if(probability > 100) {
            probability = 100;
        }

        Random rand = new Random();
        // nextInt(100)+1 gives 1..100, so probability 30 succeeds for rolls 1..30, a 30% chance.
        // Values of 0 or less never succeed, and values above 100 are capped and always succeed.
        int roll = rand.nextInt(100) + 1;
        if(roll<= probability) {
            return true;
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        List<String> notGrantedPermissions = new ArrayList<>();

        for(String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }

        // Only permissions not yet granted are requested. When all are granted, no request is made
        // and no result callback follows.
        if(notGrantedPermissions.size() != 0) {

            ActivityCompat.requestPermissions(activity, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                    requestCode);
        }
    }

    /**
     * The stream passed in is always closed, even when copying fails. Copy errors are printed and
     * rethrown, so the caller learns that a partial file may remain.
     */
    public static void copyStreamToFile(Context context, InputStream is, File f) throws IOException
    {
        // Make sure the parent folder exists
        String absolutePath = f.getAbsolutePath();
        // The parent folder is the path up to the last slash. The mkdirs result is not checked, so
        // a folder that cannot be made surfaces later as an IOException from FileOutputStream.
        File folder = new File(absolutePath.substring(0, absolutePath.lastIndexOf("/")));
        if (!folder.exists()){
            folder.mkdirs();
        }

        BufferedInputStream in = null ;
        FileOutputStream out = null;
        BufferedOutputStream out_b = null;
        try {
            in = new BufferedInputStream(is);
            out = new FileOutputStream(f);
            out_b = new BufferedOutputStream(out);
            final byte[] buffer = new byte[50 * 1024]; // 50KiB read buffer
            int read = 0;
            while ((read = in.read(buffer)) != -1)
                out_b.write(buffer, 0, read);
            out_b.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Catching Exception while declaring only IOException compiles because Java's precise
            // rethrow knows the try body throws no other checked exception.
            throw e;
        } finally {
            if (in != null)
                in.close();
            if (out_b != null)
                out_b.close();
            if (out != null)
                out.close();

            if (is != null) {
                is.close();
            }
        }
    }

    public static void copyFileToFile(Context context, String sourceFile, String destinationFile) throws IOException {
        // The FileInputStream opens before copying starts, so a missing source throws
        // FileNotFoundException before any destination folder is created.
        copyStreamToFile(context, new FileInputStream(sourceFile), new File(destinationFile));
    }

    public static boolean hasSpeechRecognizer(Context context) {
        // Requires both a microphone feature and at least one activity that handles the speech
        // recognition intent.
        return (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE) &&
                context.getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() > 0);
    }

    /**
     * Example: 3725 gives 1 hour, 2 minutes and 5 seconds, formatted "01:02:05", while 125 gives
     * "02:05". Hours are not wrapped, and %02d sets only a minimum width, so 100 hours prints as
     * "100".
     */
    public static String formatDuration(int durationInSeconds) {
        int seconds = (durationInSeconds % 60);
        int minutes = ((durationInSeconds / 60) % 60);
        int hours = (durationInSeconds / 3600);

        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }

    }

    public static String getContactName(Context context, String phoneNumber) {
        String result = null;
        Cursor cursor = null;
        try {
            // The number is URI-encoded and appended to the phone lookup filter URI, and only the
            // first matching row's display name is used.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            cursor = context.getContentResolver().query(uri,
                    new String[]{
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                    }, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                result = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null) {
            return false;
        }

        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // True only when an active network exists, is connected and is of the Wi-Fi type.
        return activeNetwork != null && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isDirectoryWritable(String path) {
        boolean result = false;
        try {

            File folder = new File(path);
            if (!folder.exists()){
                folder.mkdirs();
            }

            // The file name is appended directly with no separator, so the path must end with a
            // slash for the test file to land inside the folder.
            String testFileFullPath = path + "crTesting.tmp";
            File testingFile = new File(testFileFullPath);
            if (!testingFile.exists()) {
                result = testingFile.createNewFile();
            } else {
                // An existing test file counts as writable without a new create, and it is deleted
                // either way.
                result = true;
            }
            testingFile.delete();
        } catch (Throwable error) {

        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getPermissionRequestState(Activity activity, List<String> permissions) {
        // First check if all permissions are all granted or not.
        List<String> notGrantedPermissions = new ArrayList<>();

        boolean mayJumpToSetting = false;
        for(String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);

                // shouldShowRequestPermissionRationale returns false for a denied permission that
                // the user is not to be asked about again; it is also false before the first
                // request.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                    mayJumpToSetting = true;
                }
            }
        }


        // Returns 3 when all are granted, 1 when every ungranted permission may show a rationale,
        // and 2 when at least one ungranted permission may not.
        if(notGrantedPermissions.size() != 0) {
            if(!mayJumpToSetting) {
                return 1;
            }
            else {
                return 2;
            }
        }
        else {
            return 3;
        }
    }
}
