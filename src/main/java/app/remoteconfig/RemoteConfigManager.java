/*
 * Wraps Firebase Remote Config in a lazily created singleton that copies every config key into a
 * private field. The constructor registers the XML defaults and reads all values once, and
 * fetchConfig later refreshes them. fetchConfig first re-reads the active values, then starts a
 * fetch whose listener activates the result on success and re-reads every field whichever way the
 * fetch ends. Getters return these cached fields, and the probability getters also clamp their
 * field into 0..100 and store the clamped value. The listener runs asynchronously, so getters
 * called before it completes still return the previous values.
 */
package app.remoteconfig;

import app.R;

import app.util.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

public class RemoteConfigManager {
    /**
     * Set on the first getInstance call and never replaced afterwards, so every caller shares one
     * set of cached fields.
     */
    private static RemoteConfigManager instance = null;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * These initializers are overwritten by loadValues inside the constructor before getInstance
     * returns, so callers only ever see Remote Config values, whether defaults or activated ones.
     */
    private int androidAdsProbability = 0;
    private double rateAfterHours = 0;
    private double rateAfterHoursFirstClass = 0;
    private int lessThanVersionCodeUpdate = -1;
    private String updateEntryUri;
    private int maxRewardedVideoAdsPerDay = -1;
    private int adfbNativeAdEffectiveProbability = 0;
    private int admobNativeAdEffectiveProbability = 0;
    private String admobNativeMainActivityExit = "";
    private String adfbNativeMainActivityExit = "";
    private String admobNativeRecordDetailActivity = "";
    private String admobNativeImageOnlyRecordDetailActivity = "";
    private String adfbNativeRecordDetailActivity = "";
    private String admobNativeRecordPlayActivity = "";
    private String adfbNativeRecordPlayActivity = "";
    private String admobBannerMainActivityBottom = "";
    private String admobBannerRecordDetailActivityBottom = "";
    private String admobBannerRecordPlayActivityBottom = "";
    private String admobInterstitialMainActivityRecordItemClick = "";
    private String adfbInterstitialMainActivityRecordItemClick = "";
    private int admobNativeShowAdProbability = 0;
    private int adfbNativeShowAdProbability = 0;
    private int admobNativeLoopLoadCentralTimeRadius = 6;
    private int adfbNativeLoopLoadCentralTimeRadius = 3;
    private int adsMaxDailyClick = 0;

    /**
     * Defaults are registered before loadValues reads anything, so a key with no activated value
     * resolves to its entry in the XML resource rather than to the library's static zero or empty
     * fallback.
     */
    private RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        loadValues();
    }

    /**
     * Synchronized so that concurrent first calls construct a single instance; later calls only
     * return the existing one.
     */
    public static synchronized RemoteConfigManager getInstance() {

        if(instance == null) {
            instance = new RemoteConfigManager();
        }

        return instance;
    }

    /**
     * Copies each key from the active config into its field. Numeric keys are read as long and
     * narrowed to int by cast, which keeps only the low 32 bits of an out-of-range value.
     * Probabilities are stored raw here and clamped only in their getters.
     */
    private void loadValues() {
        androidAdsProbability = (int)remoteConfig.getLong("android_70_ads_probability");
        rateAfterHours = remoteConfig.getDouble("rate_after_in_hours");
        rateAfterHoursFirstClass = remoteConfig.getDouble("rate_after_in_hours_first_class");
        lessThanVersionCodeUpdate = (int)remoteConfig.getLong("less_than_version_code_update");
        updateEntryUri = remoteConfig.getString("update_entry_uri");
        maxRewardedVideoAdsPerDay = (int)remoteConfig.getLong("max_rewarded_video_ads_every_day");
        adfbNativeAdEffectiveProbability = (int)remoteConfig.getLong("adfb_native_ad_effective_probability");
        admobNativeAdEffectiveProbability = (int)remoteConfig.getLong("admob_native_ad_effective_probability");
        admobNativeMainActivityExit = remoteConfig.getString("admob_native_main_activity_exit");
        // The key is built by appending a fixed number; this call reads
        // "adfb_native_main_activity_exit_203". Locale.US keeps the formatted digits ASCII on
        // every device locale, so the key text matches the one stored in the config.
        adfbNativeMainActivityExit = remoteConfig.getString(String.format(Locale.US, "adfb_native_main_activity_exit_%d", 203));
        adfbNativeRecordDetailActivity = remoteConfig.getString(String.format(Locale.US, "adfb_native_record_detail_activity_%d", 203));
        adfbNativeRecordPlayActivity = remoteConfig.getString(String.format(Locale.US, "adfb_native_record_play_activity_%d", 203));
        adfbInterstitialMainActivityRecordItemClick = remoteConfig.getString(String.format(Locale.US, "adfb_interstitial_main_activity_record_item_click_%d", 203));

        // Uses the same suffixing with a different fixed number, reading
        // "admob_native_record_detail_activity_175". The admob keys from the play-activity key
        // onward use bare names with no suffix.
        admobNativeRecordDetailActivity = remoteConfig.getString(String.format(Locale.US, "admob_native_record_detail_activity_%d", 175));
        admobNativeImageOnlyRecordDetailActivity = remoteConfig.getString(String.format(Locale.US, "admob_native_image_only_record_detail_activity_%d", 175));
        admobNativeRecordPlayActivity = remoteConfig.getString("admob_native_record_play_activity");
        admobBannerMainActivityBottom = remoteConfig.getString("admob_banner_main_activity_bottom");
        admobBannerRecordDetailActivityBottom = remoteConfig.getString("admob_banner_record_detail_activity_bottom");
        admobBannerRecordPlayActivityBottom = remoteConfig.getString("admob_banner_record_play_activity_bottom");
        admobInterstitialMainActivityRecordItemClick = remoteConfig.getString("admob_interstitial_main_activity_record_item_click");
        admobNativeShowAdProbability = (int)remoteConfig.getLong("admob_native_show_ad_probability");
        adfbNativeShowAdProbability = (int)remoteConfig.getLong("adfb_native_show_ad_probability");
        admobNativeLoopLoadCentralTimeRadius = (int)remoteConfig.getLong("admob_native_loop_load_central_time_radius");
        adfbNativeLoopLoadCentralTimeRadius = (int)remoteConfig.getLong("adfb_native_loop_load_central_time_radius");
        adsMaxDailyClick = (int)remoteConfig.getLong("ads_max_daily_click");
    }

    public String getAdfbInterstitialMainActivityRecordItemClick() {
        return adfbInterstitialMainActivityRecordItemClick;
    }

    /**
     * Clamps the stored value into 0..100 and writes it back to the field, so a remote 150 is
     * returned as 100 and -5 as 0. The field stays clamped until the next loadValues overwrites it
     * with the raw value.
     */
    public int getAdfbNativeAdEffectiveProbability() {

        if(adfbNativeAdEffectiveProbability < 0) {
            adfbNativeAdEffectiveProbability = 0;
        }
        else if(adfbNativeAdEffectiveProbability > 100) {
            adfbNativeAdEffectiveProbability = 100;
        }

        return adfbNativeAdEffectiveProbability;
    }

    public String getAdfbNativeMainActivityExit() {
        return adfbNativeMainActivityExit;
    }

    public String getAdfbNativeRecordDetailActivity() {
        return adfbNativeRecordDetailActivity;
    }

    public String getAdfbNativeRecordPlayActivity() {
        return adfbNativeRecordPlayActivity;
    }

    /**
     * Uses the same clamp-and-store as getAdfbNativeAdEffectiveProbability, for example turning a
     * raw 250 into 100.
     */
    public int getAdfbNativeShowAdProbability() {
        if(adfbNativeShowAdProbability < 0) {
            adfbNativeShowAdProbability = 0;
        }
        else if(adfbNativeShowAdProbability > 100) {
            adfbNativeShowAdProbability = 100;
        }

        return adfbNativeShowAdProbability;
    }

    /**
     * Clamps into 0..100 and stores the result, like the adfb counterpart above.
     */
    public int getAdmobNativeAdEffectiveProbability() {

        if(admobNativeAdEffectiveProbability < 0) {
            admobNativeAdEffectiveProbability = 0;
        }
        else if(admobNativeAdEffectiveProbability > 100) {
            admobNativeAdEffectiveProbability = 100;
        }

        return admobNativeAdEffectiveProbability;
    }

    /**
     * Clamps into 0..100 and stores the result; a negative remote value therefore yields 0.
     */
    public int getAdmobNativeShowAdProbability() {
        if(admobNativeShowAdProbability < 0) {
            admobNativeShowAdProbability = 0;
        }
        else if(admobNativeShowAdProbability > 100) {
            admobNativeShowAdProbability = 100;
        }

        return admobNativeShowAdProbability;
    }

    public int getAdsMaxDailyClick() {
        return adsMaxDailyClick;
    }

    public int getLessThanVersionCodeUpdate() {
        return lessThanVersionCodeUpdate;
    }

    public double getRateAfterHoursFirstClass() {
        return rateAfterHoursFirstClass;
    }

    public String getUpdateEntryUri() {
        return updateEntryUri;
    }

    /**
     * Refreshes the fields synchronously from whatever is already active, then starts an
     * asynchronous fetch. The fields change a second time only when the listener below runs.
     */
    public void fetchConfig() {
        // Load the currently active values
        loadValues();

        // A cache expiration of 0 seconds asks the service for fresh values on every call instead
        // of reusing a recent fetch.
        remoteConfig.fetch(0)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Logger.logInfo("AcmeRemoteConfig", "Fetch succeeded.");
                            // Once the config is successfully fetched it must be
                            // activated before newly fetched values are returned.
                            remoteConfig.activateFetched();
                        } else {
                            Logger.logInfo("AcmeRemoteConfig", "Fetch failed.");
                        }

                        // Runs after both outcomes. After a success it picks up the just-activated
                        // values. After a failure it re-reads the unchanged active values, so the
                        // fields keep their previous content.
                        loadValues();

                        Logger.logInfo("AcmeRemoteConfig", "Admob_Native_Record_Detail_Activity is " + admobNativeRecordDetailActivity);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Native_Image_Only_Record_Detail_Activity is " + admobNativeImageOnlyRecordDetailActivity);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Native_Main_Activity_Exit is " + admobNativeMainActivityExit);
                        Logger.logInfo("AcmeRemoteConfig", "Android Configration is " + androidAdsProbability);
                        Logger.logInfo("AcmeRemoteConfig", String.format(Locale.US, "Rate After Hours is %.4f", rateAfterHours));
                        Logger.logInfo("AcmeRemoteConfig", String.format(Locale.US, "Rate After Hours for First Class is %.4f", rateAfterHoursFirstClass));
                        Logger.logInfo("AcmeRemoteConfig", "Less than version code update is " + lessThanVersionCodeUpdate);
                        Logger.logInfo("AcmeRemoteConfig", "Update uri is " + updateEntryUri);
                        Logger.logInfo("AcmeRemoteConfig", String.format(Locale.US, "Max Rewarded Video Ads per Day is %d", maxRewardedVideoAdsPerDay));
                        // These lines log the raw fields just reloaded, so an out-of-range
                        // probability appears here unclamped until its getter is next called.
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Native_Ad_Effective_Probability is " + admobNativeAdEffectiveProbability);
                        Logger.logInfo("AcmeRemoteConfig", "Adfb_Native_Ad_Effective_Probability is " + adfbNativeAdEffectiveProbability);
                        Logger.logInfo("AcmeRemoteConfig", "Adfb_Native_Main_Activity_Exit is " + adfbNativeMainActivityExit);
                        Logger.logInfo("AcmeRemoteConfig", "Adfb_Native_Record_Detail_Activity is " + adfbNativeRecordDetailActivity);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Native_Record_Play_Activity is " + admobNativeRecordPlayActivity);
                        Logger.logInfo("AcmeRemoteConfig", "Adfb_Native_Record_Play_Activity is " + adfbNativeRecordPlayActivity);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Banner_Main_Activity_Bottom is " + admobBannerMainActivityBottom);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Banner_Record_Detail_Activity_Bottom is " + admobBannerRecordDetailActivityBottom);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Banner_Record_Play_Activity_Bottom is " + admobBannerRecordPlayActivityBottom);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Interstitial_Main_Activity_Record_Item_Click is " + admobInterstitialMainActivityRecordItemClick);
                        Logger.logInfo("AcmeRemoteConfig", "Adfb_Interstitial_Main_Activity_Record_Item_Click is " + adfbInterstitialMainActivityRecordItemClick);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Native_Show_Ad_Probability is " + admobNativeShowAdProbability);
                        Logger.logInfo("AcmeRemoteConfig", "Adfb_Native_Show_Ad_Probability is " + adfbNativeShowAdProbability);
                        Logger.logInfo("AcmeRemoteConfig", "Admob_Native_Loop_Load_Central_Time_Radius is " + admobNativeLoopLoadCentralTimeRadius);
                        Logger.logInfo("AcmeRemoteConfig", "Adfb_Native_Loop_Load_Central_Time_Radius is " + adfbNativeLoopLoadCentralTimeRadius);
                        Logger.logInfo("AcmeRemoteConfig", "Ads_Max_Daily_Click is " + adsMaxDailyClick);
                    }
                });
    }
}
