/* Stand-in for the com.obrobex ad SDK, which no registry serves: one ad source to request. */
package com.obrobex.baseadlib.model;

public class AdSource {
    private final String source;
    private final String placement;
    private final AdRequestParams params;

    public AdSource(String source, String placement, AdRequestParams params) {
        this.source = source;
        this.placement = placement;
        this.params = params;
    }

    public String getSource() {
        return source;
    }

    public String getPlacement() {
        return placement;
    }
}
