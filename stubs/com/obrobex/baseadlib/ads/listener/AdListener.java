/* Stand-in for the com.obrobex ad SDK, which no registry serves: what every ad listener hears. */
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;

import com.obrobex.baseadlib.ads.AdError;

public interface AdListener {
    void onAdLoadFailed(Context context, AdError error);

    void onAdClick(Context context);
}
