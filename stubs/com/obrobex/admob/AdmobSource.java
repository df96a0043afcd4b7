/* Stand-in for the com.obrobex AdMob adapter, which no registry serves: its source names. */
package com.obrobex.admob;

public class AdmobSource {
    public static final String NATIVE = "admob_native";
    public static final String NATIVE_ALT = "admob_native_alt";
    public static final String BANNER = "admob_banner";
    public static final String INTERSTITIAL = "admob_interstitial";
}
