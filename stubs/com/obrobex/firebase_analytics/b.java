/* Stand-in for the com.obrobex Firebase Analytics wrapper, which no registry serves: writes the event to the log. */
package com.obrobex.firebase_analytics;

import android.content.Context;
import android.util.Log;

public class b {
    public static void a(Context context, String event, String value) {
        Log.d("FirebaseAnalytics", event + ": " + value);
    }
}
