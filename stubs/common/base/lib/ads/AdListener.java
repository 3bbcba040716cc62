/*
 * Stand-in for the ad library's load listener (the ad service is not rebuilt here).
 */
package common.base.lib.ads;

public interface AdListener {
    void onAdLoaded(int adId);

    void onAdFailed(int error);
}
