/*
 * Builds its primary request list from AdConfig's interstitial entries with a native listener, and
 * offers no backup list. When a view loads, it is passed to the inherited ad object, and the delay
 * since construction is logged as an analytics event. Closing the ad is forwarded to the caller's
 * AdCallback, if one was given.
 */
package zenvafen.bluelightfilter.nightshift.ads2;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;

import zenvafen.bluelightfilter.nightshift.ads.AdConfig;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;

public class FunnyAd extends BaseFunnyAd {

    private AdCallback callback;
    /**
     * Construction time in milliseconds, the starting point for the load-time event in onAdLoad.
     */
    private long createTime = 0;

    public FunnyAd(Context context, AdCallback callback) {
        this.context = context;
        this.callback = callback;
        createTime = System.currentTimeMillis();
    }

    @Override
    protected void onAdClosed() {
        if (callback != null) {
            callback.onCallback();
        }
    }

    @Override
    public AdRequestList createPrimaryAd() {
        return AdConfig.addInterstitialAds(new AdRequestList(new NativeAdListener() {
            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                Log.e("ad_log", error.toString());
            }

            @Override
            public void onAdLoad(Context context, View view) {
                // A load can arrive after the ad object was closed or removed. In that case the
                // view is not passed on, but the timing is still logged.
                if (funnyAd != null) {
                    funnyAd.a(view);
                }
                // The elapsed time is sent as text. For example, created at 1000 and loaded at
                // 3500 gives "2500".
                AnalyticsLogger.logEvent(context, "funny Ad 加载时间", "Result", (System.currentTimeMillis() - createTime) + "");
            }

            @Override
            public void onAdClick(Context context) {

            }
        }), context);
    }

    @Override
    public AdRequestList createBackupAd() {
        return null;
    }

}
