package app;

import com.lanlera.callrecorder.R;

/**
 * The library's names for the app's ids.
 */
public final class ResourceId {
    public static final int fragment_container = R.id.fragment_container;

    private ResourceId() {
    }
}
