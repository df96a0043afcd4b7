/*
 * Holds one id string fixed at construction and read through its getter.
 */
package com.obrobex.config.model;

/**
 * FAN native placement id.
 */
public class FanIdSet {
    private String id;

    public FanIdSet(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
