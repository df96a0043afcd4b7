/*
 * A singleton full-screen interstitial built from the native config through addNativeAdsAlt. init
 * skips the load when ads are removed or an ad is already loaded; otherwise it reads the interval
 * and count preferences and then loads. showAd shows the loaded ad and updates a per-day show
 * count and the last show time in preferences. Show, click and close events go to a single
 * FullScreenAdListener.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.listener.InterstitialAdListener;
import com.obrobex.baseadlib.ads.loader.InterstitialLoader;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;

public class FullScreenAd {
    private final String tag = "FullScreenAds";

    private static FullScreenAd instance;

    public static synchronized FullScreenAd getInstance() {
        if (instance == null) {
            instance = new FullScreenAd();
        }
        return instance;
    }

    public FullScreenAd() {
    }

    public void init(Activity activity) {
        if (!AdConfig.shouldShowAds(activity)) {
            return;
        }
        // An already loaded ad is kept, and no new request is made.
        boolean hadAd = isReady(activity);
        if (hadAd) {
            Log.i("Welcome", "init: 全屏广告开始加载--hadAd-");
            return;
        }

        // fullscreen_interval is in minutes, with a default of 0; for example, 3 gives 3 × 60 ×
        // 1000 = 180000 ms.
        int cacheTime = PrefsHelper.getInt(activity, "fullscreen_interval", 0);
        // This replaces the 5-minute default below each time init reaches this point.
        intervalMs = 60 * 1000 * cacheTime;

        // With no stored value, maxCount defaults to 10000000 instead of the field's initial 1.
        maxCount = PrefsHelper.getInt(activity, "fullscreen_count", 10000000);
        Log.i("Welcome", "init: 全屏广告开始加载---");
        loadAd(activity);
    }

    private InterstitialLoader adLoader;
    private FullScreenAdListener listener;
    public void setListener(Context context, FullScreenAdListener listener) {
        this.listener = listener;
    }

    private void loadAd(Activity activity) {
        if (activity == null) {
            return;
        }
        AdRequestList adList = new AdRequestList(new InterstitialAdListener() {

            @Override
            public void onAdShow(Context context) {
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdClosed(Context context) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adException) {

            }

            @Override
            public void onAdClick(Context context) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        adList = AdConfig.addNativeAdsAlt(activity, adList);
        // The previous loader is destroyed before the new one is built, so only one loader stays
        // alive.
        if (adLoader != null) {
            adLoader.destroy(activity);
        }
        adLoader = new InterstitialLoader(activity, adList);
    }

    public boolean isReady(Context context) {
        // Returns false when no load has started.
        return adLoader != null ? adLoader.isLoaded() : false;
    }

    private long intervalMs = 5 * 60 * 1000;
    private int maxCount = 1;

    /**
     * Returns whatever the loader's show reports. The show count and time are written only when it
     * reports true.
     */
    public boolean showAd(Context context) {
        boolean shown = false;
        if (adLoader != null) {
            shown = adLoader.show();
            if (shown) {
                long now = System.currentTimeMillis();
                long lastTime = PrefsHelper.getLong(context, "last_ad_time", 0L);
                int count = PrefsHelper.getInt(context, "ad_show_count", 0);
                // Same day: the count goes up by one. Otherwise it restarts at 1. For example, 5
                // shows yesterday and one today store 1.
                if (AppUtils.isSameDay(now, lastTime)) {
                    PrefsHelper.putInt(context, "ad_show_count", ++count);
                } else {
                    PrefsHelper.putInt(context, "ad_show_count", 1);
                }
                // Recorded after the count, so the next show compares against this moment.
                PrefsHelper.putLong(context, "last_ad_time", System.currentTimeMillis());
            }

        }
        return shown;
    }
}
