/*
 * Stand-in for the Crashlytics SDK (com.crashlytics.sdk.android), which no registry serves: log
 * lines and non-fatal reports go to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class a_2 {
    public static void a(String message) {
        Log.i("Crashlytics", message);
    }

    public static void a(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal", throwable);
    }
}
