/*
 * Stand-in for the com.obrobex ad SDK, which no registry serves: interstitial loader, never loads
 * an ad, so it is never loaded and shows nothing.
 */
package com.obrobex.baseadlib.ads.loader;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdRequestList;

public class InterstitialLoader extends BaseLoader {
    public InterstitialLoader(Activity activity, AdRequestList adList) {
        super(activity, adList);
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
