/*
 * Stand-in for the ad library's utilities (the ad service is not rebuilt here): ads are never
 * hidden by it.
 */
package common.base.lib.ads;

import android.content.Context;

public class AdUtils {
    public static boolean shouldHideAds(Context context) {
        return false;
    }
}
