/*
 * Logs two analytics events per filter toggle. The first holds the 24-hour hour of the given time;
 * the second joins the source's position name with USAGE_ON when usage is 1, and USAGE_OFF for any
 * other value.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UsageReporter {

    public static void reportUsage(Context context, int usage, long time, int from) {
        SimpleDateFormat format = new SimpleDateFormat("HH", Locale.ENGLISH);
        String date = format.format(new Date(time));
        AnalyticsLogger.logEvent(context, "用户开关时间", date, "");
        String location = getPositionName(from);
        AnalyticsLogger.logEvent(context, "用户开关位置", location + "-" + (usage == 1 ? "USAGE_ON" : "USAGE_OFF"), "");
    }

    /**
     * Maps 0–3 to position names; any other value yields an empty string. With from 1 and usage 1,
     * the event reads "POS_NOTIF-USAGE_ON", and an unknown source gives "-USAGE_OFF".
     */
    private static String getPositionName(int pos) {
        String str = "";
        switch (pos) {
            case 0:
                str = "POS_SPLASH";
                break;

            case 1:
                str = "POS_NOTIF";
                break;

            case 2:
                str = "POS_INDEX";
                break;

            case 3:
                str = "POS_NAV";
                break;
        }

        return str;
    }


}
