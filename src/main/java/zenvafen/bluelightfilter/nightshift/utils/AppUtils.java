/*
 * Groups helpers used around the night filter: the persisted on flag and service start, the
 * overlay permission check and request, and the ARGB overlay color derived from an intensity and a
 * palette index. It also holds local-time helpers (same-day test, whether now lies inside the
 * scheduled start–end window) plus screen, keyguard and window utilities. A once-per-day alive
 * event is kept from repeating by storing its last time in preferences.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.receiver.ReminderReceiver;
import zenvafen.bluelightfilter.nightshift.service.FilterService;
import zenvafen.bluelightfilter.nightshift.service.ServiceRunningChecker;

public class AppUtils {

    /**
     * The flag lives in preferences under "filter_on" and reads false until first set.
     */
    public static boolean isFilterOn(Context context) {
        return PrefsHelper.getBoolean(context, "filter_on", false);
    }

    public static void setFilterOn(Context context, boolean filter_on) {
        PrefsHelper.putBoolean(context, "filter_on", filter_on);
    }

    /**
     * 分享三方应用程序
     */
    public static void shareText(Context context, String subject, String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup throws.
        int versionCode = -1;
        try {
            String pkName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(
                    pkName, 0).versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * The ±1 day check rejects far-apart times early; the local day indices then decide. For
     * example, 23:00 and 01:00 the next local day are 2 hours apart but have different indices, so
     * the result is false.
     */
    public static boolean isSameDay(long time1, long time2) {
        long delta = time1 - time2;
        if (delta < DateUtils.DAY_IN_MILLIS && delta > -DateUtils.DAY_IN_MILLIS)
            return getDayIndex(time1) == getDayIndex(time2);
        return false;
    }

    /**
     * 计算给定时间在本地时区中的天数序号
     */
    private static long getDayIndex(long time) {
        // The offset at that instant is added before dividing, so the index counts local days. In
        // UTC+8, for instance, 16:00 UTC lands at 00:00 of the next index.
        TimeZone tz = TimeZone.getDefault();
        return (time + tz.getOffset(time)) / DateUtils.DAY_IN_MILLIS;
    }

    public static int dpToPx(Context context, float dpi) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to nearest; e.g. 10 dp at density
        // 2.75 is 27.5, which becomes 28.
        return (int) (dpi * scale + 0.5f);
    }

    public static void startFilterService(Context context) {
        // Skips the start only when the service is running and the flag is on. Otherwise it sends
        // command 3.
        if (!ServiceRunningChecker.isServiceRunning(context, "zenvafen.bluelightfilter.nightshift.service.FilterService") || !AppUtils.isFilterOn(context)) {
            Intent intent = new Intent(context, FilterService.class);
            intent.putExtra("command", 3);
            context.startService(intent);
        }
    }

    public static boolean canDrawOverlays(Context context) {
        boolean canDraw = true;
        try {
            // Reflection keeps this callable where Settings.canDrawOverlays is absent (it appeared
            // in API 23). Any failure, including a null return, leaves the result at true.
            Method m = Settings.class.getMethod("canDrawOverlays", Context.class);
            Boolean ret = (Boolean) m.invoke(null, context);
            canDraw = ret.booleanValue();
        } catch (Exception ex) {

        }

        return canDraw;
    }

    /**
     * 按强度在 0-80 和 80-95 两段内线性插值，计算滤镜颜色
     */
    public static int calculateFilterColor(int value, int filterColor) {
        // The default branch leaves alphaMax at this initial 180 and reuses the palette-0 channel
        // values.
        float alphaMax = 180.0F;

        float redStart;
        float redMid;
        float redEnd;

        float greenStart;
        float greenMid;
        float greenEnd;

        float blueStart;
        float blueMid;

        switch (filterColor) {
            case 0: {
                alphaMax = 180.0F;

                redStart = 200.0F;
                redMid = 10.0F;
                redEnd = 0.0F;

                greenStart = 180.0F;
                greenMid = 10.0F;
                greenEnd = 0.0F;

                blueStart = 60.0F;
                blueMid = 0.0F;
            }
            break;
            case 1: {
                alphaMax = 180.0F;

                redStart = 180.0F;
                redMid = 90.0F;
                redEnd = 30.0F;

                greenStart = 180.0F;
                greenMid = 90.0F;
                greenEnd = 30.0F;

                blueStart = 0.0F;
                blueMid = 0.0F;
            }
            break;
            case 2: {
                alphaMax = 180.0F;

                redStart = 180.0F;
                redMid = 90.0F;
                redEnd = 30.0F;

                greenStart = 120.0F;
                greenMid = 60.0F;
                greenEnd = 20.0F;

                blueStart = 60.0F;
                blueMid = 0.0F;
            }
            break;
            case 3: {
                alphaMax = 180.0F;

                redStart = 120.0F;
                redMid = 60.0F;
                redEnd = 30.0F;

                greenStart = 0.0F;
                greenMid = 0.0F;
                greenEnd = 0.0F;

                blueStart = 0.0F;
                blueMid = 0.0F;
            }
            break;
            case 4: {
                alphaMax = 200.0F;

                redStart = 50.0F;
                redMid = 0.0F;
                redEnd = 0.0F;

                greenStart = 50.0F;
                greenMid = 0.0F;
                greenEnd = 0.0F;

                blueStart = 0.0F;
                blueMid = 0.0F;
            }
            break;
            case 5: {
                alphaMax = 180.0F;

                redStart = 0.0F;
                redMid = 0.0F;
                redEnd = 0.0F;

                greenStart = 120.0F;
                greenMid = 60.0F;
                greenEnd = 30.0F;

                blueStart = 0.0F;
                blueMid = 0.0F;
            }
            break;
            case 6: {
                alphaMax = 180.0F;

                redStart = 180.0F;
                redMid = 90.0F;
                redEnd = 30.0F;

                greenStart = 90.0F;
                greenMid = 45.0F;
                greenEnd = 15.0F;

                blueStart = 0.0F;
                blueMid = 0.0F;
            }
            break;
            case 7: {
                alphaMax = 180.0F;

                redStart = 12.0F;
                redMid = 12.0F;
                redEnd = 30.0F;

                greenStart = 12.0F;
                greenMid = 12.0F;
                greenEnd = 15.0F;

                blueStart = 12.0F;
                blueMid = 12.0F;
            }
            break;
            case 8: {
                alphaMax = 180.0F;

                redStart = 19.0F;
                redMid = 19.0F;
                redEnd = 30.0F;

                greenStart = 143.0F;
                greenMid = 70.0F;
                greenEnd = 15.0F;

                blueStart = 18.0F;
                blueMid = 9.0F;
            }
            break;
            default: {
                redStart = 200.0F;
                redMid = 10.0F;
                redEnd = 0.0F;

                greenStart = 180.0F;
                greenMid = 10.0F;
                greenEnd = 0.0F;

                blueStart = 60.0F;
                blueMid = 0.0F;
            }
            break;
        }

        // Intensity is clamped to 0..95; a value of exactly 80 takes the lower branch with
        // progress 1, so both branches meet at the Mid values.
        value = Math.max(value, 0);
        value = Math.min(value, 95);

        int alpha;
        int r;
        int g;
        int b;
        // Above 80, alpha stays at alphaMax while channels move from Mid to End and blue falls to
        // 0. For palette 1 at 95: progress 1 gives argb(180, 30, 30, 0).
        if (value > 80) {
            double progress = (value - 80) / 15.0;
            alpha = (int) (0.0F * progress + alphaMax);
            r = (int) ((redEnd - redMid) * progress + redMid);
            g = (int) (greenMid + progress * (greenEnd - greenMid));
            b = (int) ((0.0F - blueMid) * progress + blueMid);
        } else {
            // Up to 80, alpha rises from 0 to alphaMax while channels move from Start to Mid. For
            // palette 0 at 40: progress 0.5 gives alpha 90, r 105, g 95 and b 30.
            double progress = value / 80.0;
            alpha = (int) ((alphaMax - 0.0F) * progress + 0.0F);
            r = (int) (progress * (redMid - redStart) + redStart);
            g = (int) (progress * (greenMid - greenStart) + greenStart);
            b = (int) ((blueMid - blueStart) * progress + blueStart);
        }

        return Color.argb(alpha, r, g, b);
    }

    /**
     * Fullscreen is toggled through the window attributes, and the no-limits layout flag through
     * add/clear; any exception is only printed.
     */
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        try {
            if (!fullscreen) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same action and receiver as the scheduled reminder, but delivers it at once and
     * adds a "from" extra.
     */
    public static void sendReminderBroadcast(Context context, int type, int from) {
        Intent i = new Intent(context, ReminderReceiver.class);
        i.setAction("zenvafen.bluelightfilter.nightshift.reminder.cycle");
        i.putExtra("type", type);
        i.putExtra("from", from);
        context.sendBroadcast(i);
    }

    /**
     * Returns false if the power service call throws.
     */
    public static boolean isScreenOn2(Context context) {
        boolean screenOn = false;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = powerManager.isScreenOn();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return screenOn;
    }

    /**
     * Returns true only when the settings screen was launched. The result is false when permission
     * is already granted, for the one manufacturer the code excludes, or when launching throws.
     * Before opening the screen, a broadcast with command 2 is sent. NEW_TASK lets a non-Activity
     * context start the screen.
     */
    public static boolean requestOverlayPermission(Context context) {
        if (!TextUtils.equals(Build.MANUFACTURER.toUpperCase(), "MEIZU") && !AppUtils.canDrawOverlays(context)) {
            try {
                Intent request = new Intent("zenvafen.bluelightfilter.nightshift.setting");
                request.putExtra("command", 2);
                context.sendBroadcast(request);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns -1 when the platform defines no such dimension.
        if (resId > 0)
            return context.getResources().getDimensionPixelSize(resId);
        else
            return -1;
    }

    /**
     * Returns 0 when the platform has no config_showNavigationBar resource, or it is false.
     */
    public static int getNavigationBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resId != 0 && context.getResources().getBoolean(resId)) {
            int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(id);
        } else {
            return 0;
        }
    }

    /**
     * Reports at most once per local day: a stored time of 0 on first run counts as another day,
     * so the first call always reports. The event carries the yyyy-MM-dd date, and now is stored
     * afterwards.
     */
    public static void reportAlive(Context context) {
        try {
            long now = System.currentTimeMillis();
            long lastTime = PrefsHelper.getLong(context, "last_alive_time", 0L);
            if (!AppUtils.isSameDay(now, lastTime)) {
                Log.e("--report alive--", "--report alive--");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                AnalyticsLogger.logEvent(context, "alive", format.format(now), "");

                PrefsHelper.putLong(context, "last_alive_time", now);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only while the keyguard restricts input; false otherwise or on failure.
     */
    public static boolean isKeyguardLocked(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * With the schedule disabled, the result is true. If anything throws, the result is false.
     */
    public static boolean isInAlarmWindow(Context context) {
        boolean result = true;

        try {
            boolean enable = PrefsHelper.getBoolean(context, "alarm_enable", false);
            if (enable) {
                CrashLogger.getInstance().logCrashEvent(context,
                        "BootReceiver checkAlarm");
                int hour1 = PrefsHelper.getInt(context, "alarm_start_h", 22);
                int minute1 = PrefsHelper.getInt(context, "alarm_start_m", 0);

                int hour2 = PrefsHelper.getInt(context, "alarm_end_h", 7);
                int minute2 = PrefsHelper.getInt(context, "alarm_end_m", 0);

                long now = System.currentTimeMillis();
                // Start and end use today's date with hour and minute replaced and seconds zeroed;
                // milliseconds are kept from now.
                Date date1 = new Date(now);
                date1.setHours(hour1);
                date1.setMinutes(minute1);
                date1.setSeconds(0);

                Date date2 = new Date(now);
                date2.setHours(hour2);
                date2.setMinutes(minute2);
                date2.setSeconds(0);

                long time1 = date1.getTime();
                long time2 = date2.getTime();

                Log.e("----times--", time1 + "--" + time2 + "--" + now);
                // If start is not after end, now is inside only between them, inclusive. Otherwise
                // the window wraps midnight: with 22:00–07:00, now is outside only from 07:00
                // through 22:00, so 23:30 gives true and 12:00 gives false.
                if (time1 <= time2) {
                    if (time1 > now || now > time2) {
                        result = false;
                    }
                } else {
                    if (time2 <= now && now <= time1) {
                        result = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }

}
