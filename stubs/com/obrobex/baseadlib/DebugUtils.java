/* Stand-in for the com.obrobex ad SDK, which no registry serves: whether the app is debuggable. */
package com.obrobex.baseadlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtils {
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
