/*
 * Stand-in for the com.obrobex ad SDK, which no registry serves: there is no ad network here, so
 * every load ends, later on the main thread as a real request would, in onAdLoadFailed.
 */
package com.obrobex.baseadlib.ads.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequestList;

public abstract class BaseLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseLoader(final Activity activity, final AdRequestList adList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adList.getListener().onAdLoadFailed(activity,
                        new AdError("No ad network: " + adList.size() + " ad sources not loaded"));
            }
        });
    }

    /**
     * A destroyed loader reports nothing more.
     */
    public void destroy(Activity activity) {
        handler.removeCallbacksAndMessages(null);
    }
}
