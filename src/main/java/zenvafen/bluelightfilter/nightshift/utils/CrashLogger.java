/*
 * Sends a crash-log message through a_2.a only when two remote-config values allow it. Each value
 * is read from RemoteConfig once and then cached in the singleton.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;

import zenvafen.bluelightfilter.nightshift.prefs.RemoteConfig;

public class CrashLogger {
    public static CrashLogger instance;
    /**
     * -2 and -1 mark "not yet read". If RemoteConfig itself returns -2, getCSwitch reads it again
     * on every call.
     */
    private int cachedCSwitch = -2;
    private int cachedSetting = -1;
    private int cachedCrashLogEnabled = -1;

    public static CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    public void logCrashEvent(Context context, String message) {
        try {
            // A null context, a null message or an empty message is dropped silently. Any
            // exception from the checks or the send is printed, never thrown.
            if (context != null && message != null && !message.equals("")) {
                if (isCrashLogEnabled(context)) {
                    if (isCSwitchOn(context)) {
                        com.crashlytics.android.a_2.a(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCSwitch(Context context) {
        if (cachedCSwitch == -2) {
            cachedCSwitch = RemoteConfig.getCSwitch(context);
        }
        return cachedCSwitch;
    }

    public boolean isCrashLogEnabled(Context context) {
        boolean enabled = true;
        if (cachedCrashLogEnabled == -1) {
            // Cached as 1 or 0, so after the first call later changes in RemoteConfig are not seen
            // for the life of this instance.
            cachedCrashLogEnabled = RemoteConfig.isCrashLogEnabled(context) ? 1 : 0;
        }
        if (cachedCrashLogEnabled != 1) {
            enabled = false;
        }
        return enabled;
    }

    public boolean isCSwitchOn(Context context) {
        // Any non-negative value counts as on, so 0 allows sending and -1 does not.
        return getCSwitch(context) >= 0;
    }
}
