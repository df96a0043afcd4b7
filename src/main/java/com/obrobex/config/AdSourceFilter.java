/*
 * Narrows and reorders a list of candidate ad sources according to a configuration string holding
 * a JSON array of short signs. Each filter method maps every sign it knows to a source type and
 * placement, then looks that up in the caller's list through findAdSource. It then replaces the
 * caller's list contents with the matches in configuration order and returns that same list. The
 * three filters differ only in the signs they know and the source types they map to: general
 * native and banner, alternate native, and interstitial.
 */
package com.obrobex.config;

import android.text.TextUtils;

import com.obrobex.admob.AdmobSource;
import com.obrobex.baseadlib.model.AdSource;
import com.obrobex.fan.FanSource;
import com.obrobex.vk.VkSource;
import com.obrobex.zjad.ZjAdSource;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdSourceFilter {
    /**
     * For example, config ["f-n-h","a-n-h"] over [AdMob h, FAN h, AdMob r, ZJ n] leaves [FAN h,
     * AdMob h]. Unknown signs and signs with no matching candidate are skipped, a repeated sign
     * adds the same object twice, and "[]" empties the list. A null or empty config, or text that
     * does not parse as a JSON array, returns the list unchanged, because parsing fails before the
     * list is cleared.
     */
    public static ArrayList<AdSource> filterAdmobAndFanSources(String adConfig, ArrayList<AdSource> originalSourceList) {
        if (adConfig != null && !adConfig.equals("")) {
            try {
                JSONArray adJsonArray = new JSONArray(adConfig);
                ArrayList<AdSource> sourceList = new ArrayList<>();
                for (int i = 0; i < adJsonArray.length(); i++) {
                    // A sign is read as source, format and placement: "a-n-r" is AdMob native with
                    // placement "r", and "f" selects FAN. "vk" and "s" select the VK and ZJ
                    // entries with placement "n".
                    String sourceSign = adJsonArray.getString(i);
                    AdSource source = null;
                    if (sourceSign.equals("a-b-h")) {
                        source = findAdSource(AdmobSource.BANNER, "h", originalSourceList);
                    } else if (sourceSign.equals("a-b-r")) {
                        source = findAdSource(AdmobSource.BANNER, "r", originalSourceList);
                    } else if (sourceSign.equals("a-n-h")) {
                        source = findAdSource(AdmobSource.NATIVE, "h", originalSourceList);
                    } else if (sourceSign.equals("a-n-r")) {
                        source = findAdSource(AdmobSource.NATIVE, "r", originalSourceList);
                    } else if (sourceSign.equals("f-b-h")) {
                        source = findAdSource(FanSource.BANNER, "h", originalSourceList);
                    } else if (sourceSign.equals("f-b-r")) {
                        source = findAdSource(FanSource.BANNER, "r", originalSourceList);
                    } else if (sourceSign.equals("f-n-h")) {
                        source = findAdSource(FanSource.NATIVE, "h", originalSourceList);
                    } else if (sourceSign.equals("f-n-r")) {
                        source = findAdSource(FanSource.NATIVE, "r", originalSourceList);
                    } else if (sourceSign.equals("vk")) {
                        source = findAdSource(VkSource.VK_NATIVE, "n", originalSourceList);
                    } else if (sourceSign.equals("s")) {
                        source = findAdSource(ZjAdSource.NATIVE, "n", originalSourceList);
                    }
                    if (source != null) {
                        sourceList.add(source);
                    }
                }
                //Remove the origin ads and add the edited ads
                originalSourceList.clear();
                // Every lookup above ran against the full list, which is why clearing waits until
                // the loop ends. Refilling the same instance means callers holding the list also
                // see the result.
                originalSourceList.addAll(sourceList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originalSourceList;
    }

    /**
     * Same flow as filterAdmobAndFanSources, but only native signs are known, and each maps to the
     * NATIVE_ALT variant of its source, so banner signs are ignored.
     */
    public static ArrayList<AdSource> filterNativeSources(String adConfig, ArrayList<AdSource> originalSourceList) {
        if (adConfig != null && !adConfig.equals("")) {
            try {
                JSONArray adJsonArray = new JSONArray(adConfig);
                ArrayList<AdSource> sourceList = new ArrayList<>();
                for (int i = 0; i < adJsonArray.length(); i++) {
                    String sourceSign = adJsonArray.getString(i);
                    AdSource source = null;
                    if (sourceSign.equals("a-n-h")) {
                        source = findAdSource(AdmobSource.NATIVE_ALT, "h", originalSourceList);
                    } else if (sourceSign.equals("a-n-r")) {
                        source = findAdSource(AdmobSource.NATIVE_ALT, "r", originalSourceList);
                    } else if (sourceSign.equals("f-n-h")) {
                        source = findAdSource(FanSource.NATIVE_ALT, "h", originalSourceList);
                    } else if (sourceSign.equals("f-n-r")) {
                        source = findAdSource(FanSource.NATIVE_ALT, "r", originalSourceList);
                    } else if (sourceSign.equals("vk")) {
                        source = findAdSource(VkSource.VK_NATIVE_ALT, "n", originalSourceList);
                    } else if (sourceSign.equals("s")) {
                        source = findAdSource(ZjAdSource.NATIVE_ALT, "n", originalSourceList);
                    }
                    if (source != null) {
                        sourceList.add(source);
                    }
                }
                //Remove the origin ads and add the edited ads
                originalSourceList.clear();
                originalSourceList.addAll(sourceList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return originalSourceList;
    }


    /**
     * Same flow for interstitials: the signs use i for the format, "vk" maps to the VK
     * interstitial, and there is no ZJ sign.
     */
    public static ArrayList<AdSource> filterInterstitialSources(String adConfig, ArrayList<AdSource> originalSourceList) {
        if (adConfig != null && !adConfig.equals("")) {
            try {
                JSONArray adJsonArray = new JSONArray(adConfig);
                ArrayList<AdSource> sourceList = new ArrayList<>();
                for (int i = 0; i < adJsonArray.length(); i++) {
                    String sourceSign = adJsonArray.getString(i);
                    AdSource source = null;
                    if (sourceSign.equals("a-i-h")) {
                        source = findAdSource(AdmobSource.INTERSTITIAL, "h", originalSourceList);
                    } else if (sourceSign.equals("a-i-r")) {
                        source = findAdSource(AdmobSource.INTERSTITIAL, "r", originalSourceList);
                    } else if (sourceSign.equals("f-i-h")) {
                        source = findAdSource(FanSource.INTERSTITIAL, "h", originalSourceList);
                    } else if (sourceSign.equals("f-i-r")) {
                        source = findAdSource(FanSource.INTERSTITIAL, "r", originalSourceList);
                    } else if (sourceSign.equals("vk")) {
                        source = findAdSource(VkSource.VK_INTERSTITIAL, "n", originalSourceList);
                    }
                    if (source != null) {
                        sourceList.add(source);
                    }
                }
                //Remove the origin ads and add the edited ads
                originalSourceList.clear();
                originalSourceList.addAll(sourceList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originalSourceList;
    }


    /**
     * Returns the first entry with the given source whose placement matches: both are empty, both
     * are equal, or the entry's placement is "n", which matches any non-empty request. For
     * example, a request for placement "h" finds an entry stored with "n", but an empty request
     * finds only an entry with an empty placement. Null is returned when nothing matches.
     */
    public static AdSource findAdSource(String source, String placement, ArrayList<AdSource> sourceList) {
        for (AdSource adSource : sourceList) {
            if (adSource.getSource().equals(source)
                    && ((TextUtils.isEmpty(placement) && TextUtils.isEmpty(adSource.getPlacement()))
                    || (!TextUtils.isEmpty(placement) && !TextUtils.isEmpty(adSource.getPlacement())
                    && (placement.equals(adSource.getPlacement()) || "n".equals(adSource.getPlacement()))))) {
                return adSource;
            }
        }
        return null;
    }
}
