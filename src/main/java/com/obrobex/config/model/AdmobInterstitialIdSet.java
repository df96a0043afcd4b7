/*
 * Adds no fields or behaviour. It reuses the parent's three ids, and only its type sets the
 * interstitial case apart.
 */
package com.obrobex.config.model;

/**
 * AdMob interstitial unit ids: the request id and the two sent as "hk_id" and "sg_id".
 */
public class AdmobInterstitialIdSet extends AdmobIdSet {

    public AdmobInterstitialIdSet(String id, String hkId, String sgId) {
        super(id, hkId, sgId);
    }
}
