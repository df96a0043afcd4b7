/*
 * A singleton interstitial loader that shows its ad only on the first launch. loadAd and showAd
 * both check AppState.firstLaunch, and showAd clears that flag, so each process shows this ad at
 * most once. Requests come from the native config, clicks are logged under getAdName, and closes
 * are passed to the listener set through loadAd.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.app.Activity;
import android.content.Context;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.listener.InterstitialAdListener;

import zenvafen.bluelightfilter.nightshift.prefs.AppState;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;

public class ApplyInterstitialAdLoader extends InterstitialAdLoader {
    /**
     * Used as the label on the click analytics event.
     */
    public String getAdName() {
        return "RgbaApply";
    }

    private static ApplyInterstitialAdLoader instance;

    public static synchronized ApplyInterstitialAdLoader getInstance() {
        if (instance == null) {
            instance = new ApplyInterstitialAdLoader();
        }
        return instance;
    }

    @Override
    public AdRequestList createAd(Context context) {
        AdRequestList adList = new AdRequestList(new InterstitialAdListener() {
            @Override
            public void onAdShow(Context context) {

            }

            @Override
            public void onAdClosed(Context context) {
                // listener is the protected field set in the base class's loadAd; it stays null if
                // no listener was given.
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adException) {

            }

            @Override
            public void onAdClick(Context context) {
                AnalyticsLogger.logAdEvent(context, "InterstitialAD", "Full Screen", "click", getAdName());
            }
        });
        // This loader draws its entries from the native config.
        adList = AdConfig.addNativeAds(context, adList);

        return adList;
    }

    @Override
    public void onReleased() {
        // Called from releaseAd, so the next getInstance creates a fresh loader.
        instance = null;
    }

    @Override
    public boolean showAd(Context context) {
        // The flag is cleared before showing. A second call returns false even if the first
        // super.showAd returned false.
        if (AppState.getInstance().firstLaunch) {
            AppState.getInstance().firstLaunch = false;
            return super.showAd(context);
        } else {
            return false;
        }
    }

    @Override
    public void loadAd(Activity activity, AdClosedListener listener) {
        // After firstLaunch is cleared, load requests are ignored.
        if (AppState.getInstance().firstLaunch) {
            super.loadAd(activity, listener);
        }
    }
}
