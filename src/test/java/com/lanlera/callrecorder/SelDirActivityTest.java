/*
 * Tests the folder picker, which lists the current folder's entries sorted by name with ".." to go
 * up, moves on item clicks and on Back, and on OK finishes with RESULT_OK and the chosen path in
 * the "path" extra. A typed file name is appended when "default_name" is given, and Cancel
 * finishes with RESULT_CANCELED. Each test first creates folders under external storage.
 */
package com.lanlera.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelDirActivityTest {
    private String root;

    @Before
    public void makeFolders() {
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String folder : new String[]{"Music/calls", "Music/-old", "Alarms", "Download"}) {
            // mkdirs returns false for a folder that already exists, so this also proves each test
            // starts without these folders.
            assertTrue(new File(root, folder).mkdirs());
        }
    }

    private SelDirActivity start(String defaultName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelDirActivity.class)
                .putExtra("default_name", defaultName)
                .putExtra("result_class_name", RecordPlayActivity.class.getName());
        return Robolectric.buildActivity(SelDirActivity.class, intent).setup().get();
    }

    private static List<Object> entries(Activity activity) {
        ListView list = activity.findViewById(R.id.sel_dir_file_list);
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i));
        }
        return entries;
    }

    private static void open(Activity activity, String entry) {
        ListView list = activity.findViewById(R.id.sel_dir_file_list);
        // Clicks select by list position, so the entry's index in the adapter picks the folder to
        // open.
        list.performItemClick(null, entries(activity).indexOf(entry), 0);
    }

    private static String path(Activity activity) {
        return ((TextView) activity.findViewById(R.id.sel_dir_path)).getText().toString();
    }

    @Test
    public void browsesFoldersAndReturnsThePickedOne() {
        SelDirActivity activity = start(null);
        // Entries are names sorted by character, and '-' sorts before letters, so in Music "-old"
        // comes before "calls".
        assertEquals(List.of("Alarms", "Download", "Music"), entries(activity));
        open(activity, "Music");
        assertEquals(root + "/Music", path(activity));
        assertEquals(List.of("..", "-old", "calls"), entries(activity));
        open(activity, "calls");
        // ".." goes up one level, back to Music, and Back then goes from Music to the storage
        // root.
        open(activity, "..");
        assertEquals(root + "/Music", path(activity));
        activity.onBackPressed();
        assertEquals(root, path(activity));
        open(activity, "Download");

        activity.findViewById(R.id.sel_dir_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is the path of the folder open when OK is pressed, with no trailing slash.
        assertEquals(root + "/Download", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void backFromAFolderOutsideStorageStopsAtTheFilesystemRoot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelDirActivity.class)
                .putExtra("default_folder", RuntimeEnvironment.getApplication().getFilesDir().getPath());
        SelDirActivity activity = Robolectric.buildActivity(SelDirActivity.class, intent).setup().get();
        // Starting in the app's files folder, each Back press climbs one level up to "/"; the
        // bound of 20 presses makes a stuck picker fail instead of looping.
        for (int i = 0; i < 20 && !path(activity).equals("/"); i++) {
            activity.onBackPressed();
        }
        assertEquals("/", path(activity));
        // At "/", neither Back nor ".." climbs further, and the path stays "/".
        activity.onBackPressed();
        open(activity, "..");
        assertEquals("/", path(activity));
    }

    @Test
    public void fileNameIsAppendedAndEmptyOrDotNamesAreRefused() {
        SelDirActivity activity = start("call.mp3");
        EditText name = activity.findViewById(R.id.sel_dir_file_name);
        // An empty name and a name starting with a dot are both refused with a toast, and the
        // picker stays open.
        for (String refused : new String[]{"", ".hidden"}) {
            name.setText(refused);
            activity.findViewById(R.id.sel_dir_ok).performClick();
            assertFalse(activity.isFinishing());
            assertEquals(activity.getString(R.string.select_dir_specify_file_name), ShadowToast.getTextOfLatestToast());
        }
        name.setText("call.mp3");
        activity.findViewById(R.id.sel_dir_ok).performClick();
        // A valid name is joined to the current folder, here the storage root, with a slash.
        assertEquals(root + "/call.mp3", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void cancelReturnsCanceled() {
        SelDirActivity activity = start(null);
        activity.findViewById(R.id.sel_dir_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
