/*
 * Stand-in for the com.obrobex ad SDK, which no registry serves: its stored ad settings, kept in
 * the SharedPreferences file "ad_settings".
 */
package com.obrobex.baseadlib.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class AdSettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    /**
     * Each config is the JSON text stored under its own key, "" when none was stored.
     */
    public static String getAdConfig(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getAltAdConfig(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getInterstitialConfig(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getRegion(Context context) {
        return prefs(context).getInt("region", 0);
    }

    public static void savePackageState(Context context, String pkg, int state) {
        prefs(context).edit().putInt("package_state_" + pkg, state).apply();
    }
}
