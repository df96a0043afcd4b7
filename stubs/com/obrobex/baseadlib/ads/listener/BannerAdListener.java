/* Stand-in for the com.obrobex ad SDK, which no registry serves: banner ad callbacks. */
package com.obrobex.baseadlib.ads.listener;

import android.content.Context;
import android.view.View;

public interface BannerAdListener extends AdListener {
    void onAdLoad(Context context, View view);
}
