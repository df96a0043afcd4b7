/* Stand-in for the com.rateus analytics SDK, which no registry serves: writes events to android.util.Log. */
package com.rateus.lib.analytics;

import android.content.Context;
import android.util.Log;

public class EventLogger {
    private static EventLogger instance;

    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void logEvent(Context context, String category, String action, String label, Long value) {
        Log.d("EventLogger", category + "-" + action + "-" + label + (value != null ? "-" + value : ""));
    }
}
