/*
 * Stand-in for the com.obrobex ad SDK's remote config, which no registry serves: the config JSON
 * text is the one stored under "config" in the SharedPreferences file "remote_config".
 */
package com.obrobex.baseadlib.b;

import android.content.Context;

public class a_2 {
    public static String m(Context context) {
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getString("config", "");
    }
}
