/* Stand-in for the com.obrobex ad SDK, which no registry serves: native loader, never loads an ad. */
package com.obrobex.baseadlib.ads.loader;

import android.app.Activity;

import com.obrobex.baseadlib.ads.AdRequestList;

public class NativeLoader extends BaseLoader {
    public NativeLoader(Activity activity, AdRequestList adList) {
        super(activity, adList);
    }
}
