package app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.R;

/**
 * Activity that hosts a single fragment in its fragment container.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {
    /**
     * Called only when the container holds no fragment yet, so it is not called again after the
     * activity is recreated.
     */
    protected abstract Fragment createFragment();

    /**
     * Layout inflated as the root view of the activity; it must
     * contain the "fragment_container" view.
     * @return the layout resource id
     */
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // The fragment may already exist when the activity is recreated,
        // so look it up in the container before creating a new one.
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        // Adding a fragment unconditionally would stack a duplicate on top of the restored one
        // after each recreation.
        if (fragment==null) {
            fragment = createFragment();

            // Put the new fragment into the container view.
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, fragment);

            // Commit the transaction.
            ft.commit();
        }
    }
}
