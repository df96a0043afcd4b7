/*
 * Provides static typed get and put helpers over the preferences that MultiprocessPreferences
 * returns, fetched again on every call. Every write goes through edit().apply().
 * consumeNewUserFlag builds a one-shot check on top of the string helpers.
 */
package zenvafen.bluelightfilter.nightshift.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import zenvafen.bluelightfilter.nightshift.utils.MultiprocessPreferences;

public class PrefsHelper {
    public static int defaultIntensity = 30;
    public static int defaultFilterAlpha = 30;

    public static SharedPreferences getPrefs(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static synchronized void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }


    /**
     * Returns true the first time, because a missing key reads as "yes", which is then replaced by
     * "no". Later calls see "no" and return false, as does any stored value other than "yes".
     */
    public static boolean consumeNewUserFlag(Context context) {
        String userFlag = getString(context, "is_new_user", "yes");
        boolean result = TextUtils.equals(userFlag, "yes");

        if (result) {
            putString(context, "is_new_user", "no");
        }

        return result;
    }
}
