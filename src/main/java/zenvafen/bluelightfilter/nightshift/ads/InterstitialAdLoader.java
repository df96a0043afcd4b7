/*
 * Base for interstitial loaders that keep one InterstitialLoader and build requests through
 * createAd. loadAd keeps a loaded ad until the remote interval has passed since the last load
 * started; past that interval it releases the ad and starts a new request. Any loader that has not
 * finished loading is destroyed and replaced.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.app.Activity;
import android.content.Context;

import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.loader.InterstitialLoader;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.prefs.RemoteConfig;

public abstract class InterstitialAdLoader {
    private InterstitialLoader loader;
    protected AdClosedListener listener;

    /**
     * Returns early while remove_ads is true.
     */
    public void loadAd(Activity activity, AdClosedListener listener) {
        boolean removeAd = PrefsHelper.getBoolean(activity, "remove_ads", false);
        if (removeAd) {
            return;
        }

        // Loaded and within the interval: the ad is kept. Loaded and past it: releaseAd runs,
        // which also calls onReleased. Not loaded: the loader is replaced below.
        if (loader != null) {
            if (loader.isLoaded()) {
                if (!isLoadIntervalPassed(activity)) {
                    return;
                } else {
                    releaseAd(activity);
                }
            }
        }

        // A null listener keeps the previous one.
        if (listener != null) {
            this.listener = listener;
        }
        if (loader != null) {
            loader.destroy(activity);
        }
        loader = new InterstitialLoader(activity, createAd(activity));
        // The time is stamped when the request starts, not when the ad finishes loading.
        PrefsHelper.putLong(activity, "last_interstitial_ad_load_time", System.currentTimeMillis());
    }

    public abstract AdRequestList createAd(Context context);

    public boolean showAd(Context context) {
        return loader != null ? loader.show() : false;
    }

    public void releaseAd(Activity activity) {
        if (loader != null) {
            loader.destroy(activity);
            loader = null;
        }
        onReleased();
    }

    public abstract void onReleased();

    public interface AdClosedListener {
        void onAdClosed();
    }

    private boolean isLoadIntervalPassed(Context context) {
        long lastLoadTime = PrefsHelper.getLong(context, "last_interstitial_ad_load_time", 0L);
        long interval = System.currentTimeMillis() - lastLoadTime;
        // The comparison is strict. With no stored time the start is 0, so the interval always
        // counts as passed.
        return interval > RemoteConfig.getInterstitialTimeoutInterval(context);
    }
}
