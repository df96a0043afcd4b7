/* Stand-in for the Crashlytics Answers SDK (com.crashlytics.sdk.android), which no registry serves: writes events to android.util.Log. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    /**
     * Only logs the event; the Answers kit sends custom events to its analytics service.
     */
    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }
}
