/* Stand-in for the com.obrobex ad SDK, which no registry serves: interstitial ad callbacks. */
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;

public interface InterstitialAdListener extends AdListener {
    void onAdShow(Context context);

    void onAdClosed(Context context);
}
