/*
 * Keeps one native ad for a host container. It holds a current loader and its view, plus a pending
 * pair that can replace them. loadAd starts a NativeLoader whose listener stores the loaded view
 * in adView and notifies the AdReadyListener. showIfReady first swaps in a pending view if it has
 * content, then moves adView into the given container. destroy releases both loaders and clears
 * the views and listener, which lets loadAd start again.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;
import com.obrobex.baseadlib.ads.loader.NativeLoader;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

public abstract class BaseAdLoader {
    /**
     * Non-null while a load is in progress or an ad is held; this blocks new loadAd calls.
     */
    protected NativeLoader currentLoader;
    /**
     * Only replaces currentLoader inside showIfReady, when pendingView has content.
     */
    protected NativeLoader pendingLoader;

    public ViewGroup adView;
    public ViewGroup pendingView;

    protected boolean adShown;

    private long lastShownTime;

    private Context context;

    public synchronized void loadAd(Activity activity) {
        // One load per instance at a time; destroy must run before a new load can start.
        if (currentLoader != null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Returns early while remove_ads is true.
        boolean removeAd = PrefsHelper.getBoolean(activity, "remove_ads", false);
        if (removeAd) {
            return;
        }
        context = activity;
        // loadedListener, not pendingListener, receives this load, so the result lands in adView.
        currentLoader = new NativeLoader(activity, createAd(activity, loadedListener));
    }

    public void setListener(AdReadyListener listener) {
        this.listener = listener;
    }

    private AdReadyListener listener;

    protected abstract AdRequestList createAd(Context context, NativeAdListener listener);

    public boolean showIfReady(Activity activity, ViewGroup adContainer) {
        boolean shown = false;
        // A pending view with children wins: the current loader is destroyed, and the pending
        // loader and view take its place.
        if (pendingView != null && pendingView.getChildCount() > 0) {
            if (currentLoader != null) {
                currentLoader.destroy(activity);
                currentLoader = null;
            }
            currentLoader = pendingLoader;
            pendingLoader = null;

            adView = pendingView;
            pendingView = null;
        }
        // Only a view with at least one child counts as ready; otherwise the container is left
        // untouched and false is returned.
        if (adView != null && adView.getChildCount() > 0) {
            shown = true;
            adShown = true;

            adContainer.removeAllViews();

            // A view can have only one parent, so it is detached from the previous container
            // before being added here.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            adContainer.addView(adView);

            adView.setVisibility(View.VISIBLE);

            lastShownTime = System.currentTimeMillis();
        }
        return shown;
    }

    private NativeAdListener pendingListener = new NativeAdListener() {
        @Override
        public void onAdLoad(Context context, View view) {
            pendingView = (ViewGroup) view;
        }

        @Override
        public void onAdLoadFailed(Context context, AdError error) {

        }

        @Override
        public void onAdClick(Context context) {

        }

    };

    private NativeAdListener loadedListener = new NativeAdListener() {
        @Override
        public void onAdLoad(Context context, View view) {
            adView = (ViewGroup) view;
            if (listener != null) {
                listener.onAdReady();
            }
        }

        @Override
        public void onAdLoadFailed(Context context, AdError error) {

        }

        @Override
        public void onAdClick(Context context) {

        }

    };

    /**
     * Releases both loaders and clears the listener and views. currentLoader becomes null, so the
     * next loadAd starts a fresh request.
     */
    public void destroy(Activity activity) {
        if (currentLoader != null) {
            currentLoader.destroy(activity);
            currentLoader = null;
        }
        if (pendingLoader != null) {
            pendingLoader.destroy(activity);
            pendingLoader = null;
        }
        setListener(null);
        adView = null;
        pendingView = null;
    }

    public interface AdReadyListener {
        void onAdReady();
    }
}
