/*
 * Stand-in for the ad library's loader type (the ad service is not rebuilt here).
 */
package common.base.lib.ads;

public interface AdLoader {
    void setListener(AdListener listener);
}
