/*
 * Uses Robolectric to check that SingleFragmentActivity asks its subclass for a fragment only on
 * first creation. After recreation it keeps the restored fragment in fragment_container instead of
 * adding a second one.
 */
package app.activity;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.R;

@RunWith(RobolectricTestRunner.class)
public class SingleFragmentActivityTest {
    public static class HostActivity extends SingleFragmentActivity {
        /**
         * Static so the count survives recreation, which builds a new HostActivity instance; the
         * test zeroes it first.
         */
        static int created;

        @Override
        protected Fragment createFragment() {
            created++;
            return new Fragment();
        }
    }

    @Test
    public void addsTheFragmentOnceAcrossRecreation() {
        HostActivity.created = 0;
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        controller.recreate();
        HostActivity activity = controller.get();
        // A single call across setup and recreate shows that the restored fragment was not
        // replaced.
        assertEquals(1, HostActivity.created);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(activity.getSupportFragmentManager().getFragments().get(0),
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
