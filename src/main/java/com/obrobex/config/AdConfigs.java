/*
 * Builds the ordered lists of ad sources for each screen or ad format, and lets a JSON
 * configuration choose which of them are used and in what order. Each public builder hands fixed
 * unit IDs and a settings key to one of three private builders. Each private builder creates one
 * AdRequestParams per candidate, puts an optional layout and extra IDs in its bundle, and passes
 * the list to the matching AdSourceFilter method. The configuration comes from the key argument
 * when that is non-empty, and otherwise from AdSettings under the builder's settings key.
 */
package com.obrobex.config;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.admob.AdmobSource;
import com.obrobex.baseadlib.model.AdRequestParams;
import com.obrobex.baseadlib.model.AdSource;
import com.obrobex.baseadlib.settings.AdSettings;
import com.obrobex.config.model.AdKeyConfig;
import com.obrobex.config.model.AdmobIdSet;
import com.obrobex.config.model.AdmobInterstitialIdSet;
import com.obrobex.config.model.FanIdSet;
import com.obrobex.config.model.FanInterstitialIdSet;
import com.obrobex.fan.FanSource;
import com.obrobex.zjad.ZjAdSource;

import java.util.ArrayList;

public class AdConfigs {

    /**
     * Maps the stored region to a publisher ID. Regions 0, 1 and 2 each have their own value, and
     * any other region, such as -1 or 3, falls back to the region 0 value.
     */
    public static String getPublisherId(Context context) {
        String publisherId = "";
        int region = AdSettings.getRegion(context);
        switch (region) {
            case 0:
                publisherId = "ADMOB_PUBLISHER_ID_1";
                break;
            case 1:
                publisherId = "ADMOB_PUBLISHER_ID_2";
                break;
            case 2:
                publisherId = "ADMOB_PUBLISHER_ID_3";
                break;
            default:
                publisherId = "ADMOB_PUBLISHER_ID_1";
                break;
        }
        return publisherId;
    }


    /**
     * resId is the layout for the AdMob and ZJ entries, and fanResId overrides it for the FAN
     * entry only. A value of 0 means no layout_id is put.
     */
    public static ArrayList<AdSource> buildAdList(Context context, int resId, int fanResId, String key) {
        // Uses settings key AD_R_N when key is empty. The candidates are AdMob "h", FAN "h", AdMob
        // "r" and ZJ, in that order, and the configuration may reorder or drop them.
        return createAdList(context, resId, fanResId, key, new AdKeyConfig("AD_R_N"),
                new AdmobIdSet("ADMOB_AD_UNIT_ID_1", "ADMOB_AD_UNIT_ID_2", "ADMOB_AD_UNIT_ID_3"),
                new FanIdSet("FAN_PLACEMENT_ID_1"),
                new AdmobIdSet("ADMOB_AD_UNIT_ID_4", "ADMOB_AD_UNIT_ID_5", "ADMOB_AD_UNIT_ID_6"));
    }


    /**
     * Unlike buildAdList, one layoutId covers every candidate, and the sources are the NATIVE_ALT
     * variants, read through the alternate configuration under key R_N_Home2.
     */
    public static ArrayList<AdSource> buildHomeAdList(final Context context, int layoutId, String key) {
        return createAdListAlt(context, layoutId, key, new AdKeyConfig("R_N_Home2"),
                new AdmobIdSet("ADMOB_AD_UNIT_ID_7", "ADMOB_AD_UNIT_ID_8", "ADMOB_AD_UNIT_ID_9"),
                new FanIdSet("FAN_PLACEMENT_ID_2"),
                new AdmobIdSet("ADMOB_AD_UNIT_ID_10", "ADMOB_AD_UNIT_ID_11", "ADMOB_AD_UNIT_ID_12"));
    }


    /**
     * Passes layout 0, so none of the candidates carries a layout_id in its bundle.
     */
    public static ArrayList<AdSource> buildFunnyHomeAdList(Context context, String key) {
        return createAdListAlt(context, 0, key, new AdKeyConfig("R_N_FunnyHome"),
                new AdmobIdSet("ADMOB_AD_UNIT_ID_13", "ADMOB_AD_UNIT_ID_14", "ADMOB_AD_UNIT_ID_15"),
                new FanIdSet("FAN_PLACEMENT_ID_3"),
                new AdmobIdSet("ADMOB_AD_UNIT_ID_16", "ADMOB_AD_UNIT_ID_17", "ADMOB_AD_UNIT_ID_18"));
    }



    /**
     * Interstitial candidates carry no layout. When key is empty, the configuration is read under
     * AD_INTERSTITIAL.
     */
    public static ArrayList<AdSource> buildInterstitialAdList(Context context, String key) {
        return createInterstitialList(context, key, new AdKeyConfig("AD_INTERSTITIAL"),
                new AdmobInterstitialIdSet("ADMOB_AD_UNIT_ID_19", "ADMOB_AD_UNIT_ID_20", "ADMOB_AD_UNIT_ID_21"),
                new FanInterstitialIdSet("FAN_PLACEMENT_ID_4"),
                new AdmobInterstitialIdSet("ADMOB_AD_UNIT_ID_22", "ADMOB_AD_UNIT_ID_23", "ADMOB_AD_UNIT_ID_24"));
    }


    /**
     * Builds the same three interstitial candidates as buildInterstitialAdList, with its own unit
     * IDs and settings key R_N_RGB.
     */
    public static ArrayList<AdSource> buildRgbAdList(Context context, String key) {
        return createInterstitialList(context, key, new AdKeyConfig("R_N_RGB"),
                new AdmobInterstitialIdSet("ADMOB_AD_UNIT_ID_25", "ADMOB_AD_UNIT_ID_26", "ADMOB_AD_UNIT_ID_27"),
                new FanInterstitialIdSet("FAN_PLACEMENT_ID_5"),
                new AdmobInterstitialIdSet("ADMOB_AD_UNIT_ID_28", "ADMOB_AD_UNIT_ID_29", "ADMOB_AD_UNIT_ID_30"));
    }


    /**
     * Builds four candidates in a fixed order: AdMob "h", FAN "h", AdMob "r", then ZJ "n". That
     * order survives only when no usable configuration is found, since the filter otherwise
     * rebuilds the list in configuration order. Only the AdMob entries get hk_id and sg_id
     * alongside their main ID.
     */
    private static ArrayList<AdSource> createAdList(final Context context, int layoutId, int fanLayoutId, String key,
                                                    AdKeyConfig adKeyConfig,
                                                    AdmobIdSet adSetHome, FanIdSet fanIdSetHome,
                                                    AdmobIdSet adSetR) {
        ArrayList<AdSource> adList = new ArrayList<>();
        AdRequestParams adRequestParamsA = new AdRequestParams(adSetHome.getId());
        // A layoutId of 0 leaves layout_id out of the bundle instead of storing 0.
        if (layoutId != 0) {
            adRequestParamsA.getBundle().putInt("layout_id", layoutId);
        }
        adRequestParamsA.getBundle().putString("hk_id", adSetHome.getHkId());
        adRequestParamsA.getBundle().putString("sg_id", adSetHome.getSgId());
        adList.add(new AdSource(AdmobSource.NATIVE, "h", adRequestParamsA));
        AdRequestParams adRequestParamsF = new AdRequestParams(fanIdSetHome.getId());
        // The FAN entry prefers fanLayoutId and falls back to layoutId. With layoutId 5 and
        // fanLayoutId 0 it gets 5, with fanLayoutId 7 it gets 7, and with both 0 it gets none.
        if (fanLayoutId != 0) {
            adRequestParamsF.getBundle().putInt("layout_id", fanLayoutId);
        } else {
            if (layoutId != 0) {
                adRequestParamsF.getBundle().putInt("layout_id", layoutId);
            }
        }
        adList.add(new AdSource(FanSource.NATIVE, "h", adRequestParamsF));

        AdRequestParams adRequestParamsRA = new AdRequestParams(adSetR.getId());
        if (layoutId != 0) {
            adRequestParamsRA.getBundle().putInt("layout_id", layoutId);
        }
        adRequestParamsRA.getBundle().putString("hk_id", adSetR.getHkId());
        adRequestParamsRA.getBundle().putString("sg_id", adSetR.getSgId());
        adList.add(new AdSource(AdmobSource.NATIVE, "r", adRequestParamsRA));
        //zj ad
        AdRequestParams zjAdRequestParams = new AdRequestParams("");
        // The ZJ candidate has an empty ID and placement "n", which findAdSource also treats as
        // matching any non-empty requested placement.
        if (layoutId != 0) {
            zjAdRequestParams.getBundle().putInt("layout_id", layoutId);
        }
        adList.add(new AdSource(ZjAdSource.NATIVE, "n", zjAdRequestParams));

        // A null or empty key means the stored configuration is used. A non-empty key is itself
        // taken as the JSON configuration text.
        if (TextUtils.isEmpty(key)) {
            return AdSourceFilter.filterAdmobAndFanSources(AdSettings.getAdConfig(context, adKeyConfig.getKey()), adList);
        } else {
            return AdSourceFilter.filterAdmobAndFanSources(key, adList);
        }
    }


    /**
     * Builds the same four candidates as createAdList, with four differences: the NATIVE_ALT
     * source types, one shared layout for all of them, the alternate configuration from
     * AdSettings, and filterNativeSources, which knows only native signs.
     */
    private static ArrayList<AdSource> createAdListAlt(final Context context, int layoutId, String key,
                                                       AdKeyConfig adKeyConfig,
                                                       AdmobIdSet adSetHome, FanIdSet fanIdSetHome,
                                                       AdmobIdSet adSetR) {
        ArrayList<AdSource> adList = new ArrayList<>();
        AdRequestParams adRequestParamsA = new AdRequestParams(adSetHome.getId());
        if (layoutId != 0) {
            adRequestParamsA.getBundle().putInt("layout_id", layoutId);
        }
        adRequestParamsA.getBundle().putString("hk_id", adSetHome.getHkId());
        adRequestParamsA.getBundle().putString("sg_id", adSetHome.getSgId());
        adList.add(new AdSource(AdmobSource.NATIVE_ALT, "h", adRequestParamsA));
        AdRequestParams adRequestParamsF = new AdRequestParams(fanIdSetHome.getId());
        if (layoutId != 0) {
            adRequestParamsF.getBundle().putInt("layout_id", layoutId);
        }
        adList.add(new AdSource(FanSource.NATIVE_ALT, "h", adRequestParamsF));

        AdRequestParams adRequestParamsRA = new AdRequestParams(adSetR.getId());
        if (layoutId != 0) {
            adRequestParamsRA.getBundle().putInt("layout_id", layoutId);
        }
        adRequestParamsRA.getBundle().putString("hk_id", adSetR.getHkId());
        adRequestParamsRA.getBundle().putString("sg_id", adSetR.getSgId());
        adList.add(new AdSource(AdmobSource.NATIVE_ALT, "r", adRequestParamsRA));
        //zj ad
        AdRequestParams zjAdRequestParams = new AdRequestParams("");
        if (layoutId != 0) {
            zjAdRequestParams.getBundle().putInt("layout_id", layoutId);
        }
        adList.add(new AdSource(ZjAdSource.NATIVE_ALT, "n", zjAdRequestParams));

        // Reads the configuration through getAltAdConfig, so these lists are controlled separately
        // from those of createAdList.
        if (TextUtils.isEmpty(key)) {
            return AdSourceFilter.filterNativeSources(AdSettings.getAltAdConfig(context, adKeyConfig.getKey()), adList);
        } else {
            return AdSourceFilter.filterNativeSources(key, adList);
        }
    }


    /**
     * Builds three candidates, AdMob "h", FAN "h" and AdMob "r", with no layout and no ZJ entry.
     * As elsewhere, only the AdMob entries carry hk_id and sg_id.
     */
    private static ArrayList<AdSource> createInterstitialList(Context context, String key, AdKeyConfig adKeyConfig,
                                                              AdmobInterstitialIdSet adSetHome, FanInterstitialIdSet fanIdSetHome,
                                                              AdmobInterstitialIdSet adSetR) {
        ArrayList<AdSource> adList = new ArrayList<>();
        AdRequestParams adRequestParamsA = new AdRequestParams(adSetHome.getId());
        adRequestParamsA.getBundle().putString("hk_id", adSetHome.getHkId());
        adRequestParamsA.getBundle().putString("sg_id", adSetHome.getSgId());
        adList.add(new AdSource(AdmobSource.INTERSTITIAL, "h", adRequestParamsA));
        AdRequestParams adRequestParamsF = new AdRequestParams(fanIdSetHome.getId());
        adList.add(new AdSource(FanSource.INTERSTITIAL, "h", adRequestParamsF));

        AdRequestParams adRequestParamsRA = new AdRequestParams(adSetR.getId());
        adRequestParamsRA.getBundle().putString("hk_id", adSetR.getHkId());
        adRequestParamsRA.getBundle().putString("sg_id", adSetR.getSgId());
        adList.add(new AdSource(AdmobSource.INTERSTITIAL, "r", adRequestParamsRA));

        // Stored interstitial configuration comes from getInterstitialConfig.
        // filterInterstitialSources accepts only the interstitial signs and "vk".
        if (TextUtils.isEmpty(key)) {
            return AdSourceFilter.filterInterstitialSources(AdSettings.getInterstitialConfig(context, adKeyConfig.getKey()), adList);
        } else {
            return AdSourceFilter.filterInterstitialSources(key, adList);
        }
    }
}
