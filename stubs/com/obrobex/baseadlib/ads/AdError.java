/* Stand-in for the com.obrobex ad SDK, which no registry serves: the reason a load failed. */
package com.obrobex.baseadlib.ads;

public class AdError {
    private final String reason;

    public AdError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
