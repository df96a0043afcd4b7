/*
 * Holds three id strings fixed at construction. There are no setters, so an instance keeps the
 * same ids for its whole life, and a subclass inherits them unchanged.
 */
package com.obrobex.config.model;

/**
 * AdMob native unit ids: the request id and the two sent as "hk_id" and "sg_id".
 */
public class AdmobIdSet {
    private String id;
    private String hkId;
    private String sgId;

    public AdmobIdSet(String id, String hkId, String sgId) {
        this.id = id;
        this.hkId = hkId;
        this.sgId = sgId;
    }

    public String getId() {
        return id;
    }

    public String getHkId() {
        return hkId;
    }

    public String getSgId() {
        return sgId;
    }
}
