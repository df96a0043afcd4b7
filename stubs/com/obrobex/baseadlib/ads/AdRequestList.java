/*
 * Stand-in for the com.obrobex ad SDK, which no registry serves: the ordered ad sources to request,
 * with the listener that hears the result.
 */
package com.obrobex.baseadlib.ads;

import com.obrobex.baseadlib.ads.listener.AdListener;
import com.obrobex.baseadlib.model.AdSource;

import java.util.ArrayList;

public class AdRequestList extends ArrayList<AdSource> {
    private final AdListener listener;

    public AdRequestList(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }
}
