/* Stand-in for the com.obrobex Facebook Audience Network adapter, which no registry serves: its source names. */
package com.obrobex.fan;

public class FanSource {
    public static final String NATIVE = "fan_native";
    public static final String NATIVE_ALT = "fan_native_alt";
    public static final String BANNER = "fan_banner";
    public static final String INTERSTITIAL = "fan_interstitial";
}
