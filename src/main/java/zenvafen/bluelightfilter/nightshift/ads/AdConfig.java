/*
 * Holds the ad settings and builds ad request lists from them. Each config string defaults to
 * "[]"; a private getter turns that default into an empty string before it is handed to a builder
 * in AdConfigs. Each add method appends the built entries to the caller's AdRequestList and
 * returns that same list, so calls can be chained. Whether ads show at all depends only on the
 * remove_ads preference.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.config.AdConfigs;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

public class AdConfig {
    private static int cachedBannerIndex = -1;
    private static int cachedInterstitialIndex = -1;
    /**
     * "[]" counts as no configuration and is sent on as an empty string; any other value is passed
     * through unchanged.
     */
    public static String bannerConfig = "[]";
    public static final String[] bannerNames = new String[]{"Admob Advance", "Fan", "Self"};
    /**
     * Each entry is a ready-quoted, comma-separated token list, matched by index to bannerNames.
     */
    public static final String[] bannerIds = new String[]{"\"a-n-h\",\"a-n-r\"", "\"f-n-h\"", "\"s\""};
    /**
     * Parallel to bannerNames, one flag per name; the static block below starts all three as
     * false.
     */
    public static boolean[] bannerFlags;
    public static String interstitialConfig = "[]";
    public static final String[] interstitialNames = {"Admob Advance", "Fan"};
    public static final String[] interstitialIds = new String[]{"\"a-n-h\", \"a-n-r\"", "\"f-n-h\""};

    public static boolean shouldShowAds(Context context) {
        // Ads show unless remove_ads has been stored as true; a missing preference means ads show.
        return !PrefsHelper.getBoolean(context, "remove_ads", false);
    }

    public static void saveLastActiveTime(Context context, long lastActiveTime) {
        PrefsHelper.putLong(context, "last_active_time", lastActiveTime);
    }

    static {
        bannerFlags = new boolean[]{false, false, false};
    }

    public static boolean[] interstitialFlags = {false, false};
    public static String nativeConfig = "[]";
    public static final String[] nativeNames = new String[]{"Admob", "Fan"};
    public static final String[] nativeIds = new String[]{"\"a-i-h\", \"a-i-r\"", "\"f-i-h\""};
    public static boolean[] nativeFlags = new boolean[]{false, false};

    /**
     * Only the exact string "[]" is mapped to empty; for example, "[ ]" would pass through as it
     * is. The other two getters follow the same rule.
     */
    private static String getBannerConfig() {
        String config = AdConfig.bannerConfig;
        if (TextUtils.equals(config, "[]")) {
            config = "";
        }
        return config;
    }

    private static String getInterstitialConfig() {
        String config = AdConfig.interstitialConfig;
        if (TextUtils.equals(config, "[]")) {
            config = "";
        }
        return config;
    }

    private static String getNativeConfig() {
        String config = AdConfig.nativeConfig;
        if (TextUtils.equals(config, "[]")) {
            config = "";
        }
        return config;
    }

    /**
     * The same layoutId fills both layout arguments of buildAdList.
     */
    public static AdRequestList addBannerAds(Context context, AdRequestList adList, int layoutId) {
        adList.addAll(AdConfigs.buildAdList(context, layoutId, layoutId, getBannerConfig()));
        return adList;
    }

    /**
     * Takes the list before the context, unlike addBannerAds, and uses the home list builder with
     * the banner config.
     */
    public static AdRequestList addBannerAdsAt(AdRequestList adList,Context context, int layoutId){
        adList.addAll(AdConfigs.buildHomeAdList(context, layoutId, getBannerConfig()));
        return adList;

    }
    /**
     * Fills the list from the interstitial config.
     */
    public static AdRequestList addInterstitialAds(AdRequestList adList, Context context) {
        adList.addAll(AdConfigs.buildFunnyHomeAdList(context, getInterstitialConfig()));
        return adList;
    }

    /**
     * Fills the list from the native config through buildRgbAdList.
     */
    public static AdRequestList addNativeAds(Context context, AdRequestList adList) {
        adList.addAll(AdConfigs.buildRgbAdList(context, getNativeConfig()));
        return adList;
    }

    /**
     * Also reads the native config, but builds through buildInterstitialAdList.
     */
    public static AdRequestList addNativeAdsAlt(Context context, AdRequestList adList) {
        adList.addAll(AdConfigs.buildInterstitialAdList(context, getNativeConfig()));
        return adList;
    }
}
