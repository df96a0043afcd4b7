/*
 * Sends app events to analytics. logEvent and logAdEvent both end in logGaEvent, which records a
 * custom Answers event and then calls b.a with the label and the joined content and action.
 * logError passes only the throwable on to a_2.a.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.util.Log;

public class AnalyticsLogger {
    private static boolean enabled = true;
    private static AnalyticsLogger instance = null;

    public static void logEvent(Context context, String content, String action, String subAction) {
        // The value argument is always null from this path. Logcat gets the same three parts
        // joined with dashes.
        logGaEvent(context, content, action, subAction, null);
        Log.e("-GA-", content + "-" + action + "-" + subAction);
    }

    public static void logAdEvent(Context context, String ad_type, String content, String action, String subAction) {
        // Two native-card names are shortened before joining; any other type passes through
        // unchanged. Example: "Fan Native Card", "show", "ok" produces the action "Fan_show_ok".
        if (ad_type.equalsIgnoreCase("Fan Native Card")) {
            ad_type = "Fan";
        } else if (ad_type.equalsIgnoreCase("Admob Native Card")) {
            ad_type = "Admob";
        }
        logEvent(context, "广告统计", ad_type + "_" + content + "_" + action, subAction);
    }

    public static void logGaEvent(Context context, String label, String content, String action, Long value) {
        try {
            // A failure here is only printed, so the b.a call below still runs. The label
            // attribute is prefixed with the version code from AppUtils.
            com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent(label).putCustomAttribute("action", content).putCustomAttribute("label", AppUtils.getVersionCode(context) + "-" + content + "-" + action));
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.obrobex.firebase_analytics.b.a(context, label, content + "-" + action);
    }

    public static void logError(Context context, String exception, Throwable throwable, boolean fatal) {
        com.crashlytics.android.a_2.a(throwable);
    }
}
