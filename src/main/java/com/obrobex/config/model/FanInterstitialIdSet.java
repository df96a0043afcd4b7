package com.obrobex.config.model;

/**
 * FAN interstitial placement id.
 */
public class FanInterstitialIdSet {
    private String id;

    public FanInterstitialIdSet(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
