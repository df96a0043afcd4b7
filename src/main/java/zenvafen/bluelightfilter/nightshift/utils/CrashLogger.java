package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;

import zenvafen.bluelightfilter.nightshift.prefs.RemoteConfig;

public class CrashLogger {
    public static CrashLogger instance;
    private int cachedValue = -2;
    private int cachedSetting = -1;
    private int cachedFlag = -1;

    public static CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    public void logCrashEvent(Context context, String message) {
        try {
            if (context != null && message != null && !message.equals("")) {
                if (isFlagEnabled(context)) {
                    if (isValueValid(context)) {
                        com.crashlytics.android.a_2.a(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStoredValue(Context context) {
        if (cachedValue == -2) {
            cachedValue = RemoteConfig.getCSwitch(context);
        }
        return cachedValue;
    }

    public boolean isFlagEnabled(Context context) {
        boolean z = true;
        if (cachedFlag == -1) {
            cachedFlag = RemoteConfig.isCrashLogEnabled(context) ? 1 : 0;
        }
        if (cachedFlag != 1) {
            z = false;
        }
        return z;
    }

    public boolean isValueValid(Context context) {
        return getStoredValue(context) >= 0;
    }
}
