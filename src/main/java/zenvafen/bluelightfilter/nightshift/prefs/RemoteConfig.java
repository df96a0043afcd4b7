/*
 * Reads single settings from the string returned by the inherited m(context), parsing it as a JSON
 * object on every call. Each getter falls back to its own hard-coded default when the string is
 * empty, the key is missing, or parsing or type conversion throws. Exceptions raised while parsing
 * are printed, not rethrown. Flags are stored as integers, where 1 means on and any other integer
 * means off. Two interstitial values are read from a nested "interstitialad" object.
 */
package zenvafen.bluelightfilter.nightshift.prefs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrobex.baseadlib.b.a_2;

import org.json.JSONObject;

public class RemoteConfig extends a_2 {

    public static String getPermissionSupportList(Context context) {
        // The default list stays when reading or parsing fails or the key is missing. An empty
        // value under the key gives "[]".
        String defaultValue = "[\"en\",\"zh-CN\",\"zh-TW\",\"ru\"]";
        try {
            String value = m(context);
            JSONObject json = new JSONObject(value);
            // optString also returns a non-string value, such as a JSON array, as its text form.
            defaultValue = json.optString("permission_support_list", defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(defaultValue) ? "[]" : defaultValue;
    }

    /**
     * Returns 0 if the string is empty, the key is missing or the value is not an integer. getInt
     * also converts a numeric string such as "2" to 2.
     */
    public static int getCSwitch(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("cswitch")) {
                    return json.getInt("cswitch");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Defaults to true, so crash logging stays on unless the key holds an integer other than 1.
     */
    public static boolean isCrashLogEnabled(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("crashlogtoggle")) {
                    return json.getInt("crashlogtoggle") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Defaults to false; only the value 1 turns it on.
     */
    public static boolean isRemoveRepeatAdEnabled(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("enable_remove_repeat_ad")) {
                    return json.getInt("enable_remove_repeat_ad") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The default is 55, the same as getAdExpiredTime, and the stored integer is returned without
     * conversion.
     */
    public static int getCheckAdInterval(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("check_ad_interval")) {
                    return json.getInt("check_ad_interval");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 55;
    }

    public static int getAdExpiredTime(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("ad_expired_time")) {
                    return json.getInt("ad_expired_time");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 55;
    }

    /**
     * Off unless the key holds 1.
     */
    public static boolean isAutoPause(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("auto_pause")) {
                    return json.getInt("auto_pause") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Defaults to true; it is off only when the key holds an integer other than 1.
     */
    public static boolean isMobvistaEnabled(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("enable_mobvista")) {
                    return json.getInt("enable_mobvista") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Defaults to true; it is off only when the key holds an integer other than 1.
     */
    public static boolean isMoonFullAdEnabled(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("moon_fullad")) {
                    return json.getInt("moon_fullad") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean isNotificationAdEnabled(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("notification_ad")) {
                    return json.getInt("notification_ad") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getFullScreenAdRules(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("FS_AD_R_N")) {
                    // getJSONArray throws if the key holds something other than an array, and that
                    // case falls through to the default.
                    return json.getJSONArray("FS_AD_R_N").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The default rule list is returned as JSON array text, the same form as a configured
        // value.
        return "[\"a-h\",\"f-h\",\"a-l\",\"f-l\",\"a-r\"]";
    }

    public static boolean isShowRate(Context context) {
        String value = m(context);
        // Prints the whole source string at error level on every call, before any parsing.
        Log.e("--ext data--", value);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("show_rate")) {
                    return json.getInt("show_rate") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Defaults to true.
     */
    public static boolean isHideNotification(Context context) {
        String value = m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("hide_notification")) {
                    return json.getInt("hide_notification") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reads interstitialad.interstitialad_update_interval from the nested object. A missing object
     * or key throws inside the try and leaves the result at 0. For example,
     * {"interstitialad":{"interstitialad_update_interval":5}} gives 5.
     */
    public static int getInterstitialUpdateInterval(Context context) {
        String value = a_2.m(context);
        int interval = 0;
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                JSONObject jsonObject = json.getJSONObject("interstitialad");
                interval = jsonObject.getInt("interstitialad_update_interval");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return interval;
    }

    public static int getInterstitialCount(Context context) {
        String value = a_2.m(context);
        // Default used when the nested value cannot be read.
        int count = 10000000;
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                JSONObject jsonObject = json.getJSONObject("interstitialad");
                count = jsonObject.getInt("interstitialad_count");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Unlike the two getters above, this key is read from the top level and as a long. The default
     * is 55 * 60 * 1000 = 3300000.
     */
    public static long getInterstitialTimeoutInterval(Context context) {
        String value = a_2.m(context);
        if (!value.equals("")) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("interstitialad_timeout_interval")) {
                    return json.getLong("interstitialad_timeout_interval");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 55 * 60 * 1000;
    }
}
