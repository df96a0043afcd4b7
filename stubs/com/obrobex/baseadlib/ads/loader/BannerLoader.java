/* Stand-in for the com.obrobex ad SDK, which no registry serves: banner loader, never loads an ad. */
package com.obrobex.baseadlib.ads.loader;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdRequestList;

public class BannerLoader extends BaseLoader {
    public BannerLoader(Activity activity, AdRequestList adList) {
        super(activity, adList);
    }

    public void resume() {
    }

    public void pause() {
    }
}
