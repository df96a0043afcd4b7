/* Stand-in for the com.obrobex ad SDK, which no registry serves: an ad unit id and its extras. */
package com.obrobex.baseadlib.model;

import android.os.Bundle;

public class AdRequestParams {
    private final String id;
    private final Bundle bundle = new Bundle();

    public AdRequestParams(String id) {
        this.id = id;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
