package app;

import com.lanlera.callrecorder.R;

/**
 * The library's names for the app's xml resources.
 */
public final class ResourceXml {
    public static final int remote_config_defaults = R.xml.remote_config_defaults;

    private ResourceXml() {
    }
}
