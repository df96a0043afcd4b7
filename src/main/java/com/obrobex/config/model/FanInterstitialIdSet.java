/*
 * Adds nothing to the parent; only its type sets the interstitial case apart.
 */
package com.obrobex.config.model;

/**
 * FAN interstitial placement id.
 */
public class FanInterstitialIdSet extends FanIdSet {

    public FanInterstitialIdSet(String id) {
        super(id);
    }
}
