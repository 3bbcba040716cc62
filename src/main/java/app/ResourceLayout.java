package app;

import com.lanlera.callrecorder.R;

/**
 * The library's names for the app's layouts.
 */
public final class ResourceLayout {
    public static final int activity_fragment = R.layout.activity_fragment;

    private ResourceLayout() {
    }
}
