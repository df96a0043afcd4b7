/*
 * Wraps one string that is set in the constructor and only read afterwards.
 */
package com.obrobex.config.model;

/**
 * The key under which an ad list's config is stored.
 */
public class AdKeyConfig {
    private String key;

    public AdKeyConfig(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
