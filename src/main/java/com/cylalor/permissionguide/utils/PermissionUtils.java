/*
 * Static helpers for the permission guide. They select a vendor guide from the device
 * manufacturer, read hidden system properties through reflection, look up the launcher package
 * once and cache it in a static field, and test whether intents can be resolved. They also build a
 * battery optimization guide action, check overlay permission by API level and detect large
 * screens. getBatteryGuide relies on isIntentResolvable; the other methods are independent of each
 * other.
 */
package com.cylalor.permissionguide.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.vendor.DefaultGuide;
import com.cylalor.permissionguide.vendor.HuaweiGuide;
import com.cylalor.permissionguide.vendor.LenovoGuide;
import com.cylalor.permissionguide.vendor.MeizuGuide;
import com.cylalor.permissionguide.vendor.OppoGuide;
import com.cylalor.permissionguide.vendor.SamsungGuide;
import com.cylalor.permissionguide.vendor.SonyGuide;
import com.cylalor.permissionguide.vendor.VendorGuideProvider;
import com.cylalor.permissionguide.vendor.XiaomiGuide;
import com.cylalor.permissionguide.vendor.ZteGuideProvider;
import com.cylalor.permissionguide.model.GuideAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 权限工具类
 */
public class PermissionUtils {

    /**
     * Empty means the launcher package has not been found yet, so a failed lookup is retried on
     * the next call.
     */
    static String homePackageName = "";

    public static String getSystemProperty(String propName) {
        // "1.0" is returned only when the reflective lookup or call throws; otherwise the hidden
        // method's result is passed through. c is passed as the receiver, which the static get
        // ignores.
        String line = "1.0";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getDeclaredMethod("get", String.class);
            line = (String) method.invoke(c, propName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * 不同厂商的引导
     */
    public static VendorGuideProvider getVendorGuide(Context context) {

        String manufacturer = Build.MANUFACTURER;
        // BRAND replaces MANUFACTURER only when MANUFACTURER is literally "unknown".
        if ("unknown".equals(manufacturer)) {
            manufacturer = Build.BRAND;
        }
        if (manufacturer == null) manufacturer = "";

        VendorGuideProvider vendorGuideProvider = null;
        // For example, "Xiaomi" lowercases to "xiaomi" and selects XiaomiGuide. An unlisted
        // vendor, or a provider whose isSupported returns false, falls back to DefaultGuide, so
        // the result is never null.
        switch (manufacturer.toLowerCase()) {
            case "xiaomi":
                vendorGuideProvider = new XiaomiGuide(context);
                break;
            case "oppo":
                vendorGuideProvider = new OppoGuide(context);
                break;
            case "huawei":
                vendorGuideProvider = new HuaweiGuide(context);
                break;
            case "meizu":
                vendorGuideProvider = new MeizuGuide(context);
                break;
            case "zte":
                vendorGuideProvider = new ZteGuideProvider(context);
                break;
            case "samsung":
                vendorGuideProvider = new SamsungGuide(context);
                break;
            case "sony":
                vendorGuideProvider = new SonyGuide(context);
                break;
            case "lenovo":
                vendorGuideProvider = new LenovoGuide(context);
                break;
            default:
                break;
        }
        if (vendorGuideProvider != null && vendorGuideProvider.isSupported(context)) return vendorGuideProvider;
        else return new DefaultGuide(context);
    }

    public static String getHomePackageName(Context context) {
        try {
            if (homePackageName == null || homePackageName.equals("")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // If no activity resolves, res is null and the NullPointerException is caught,
                // which leaves the cache empty. Concatenating with "" turns a null package name
                // into the string "null".
                homePackageName = "" + res.activityInfo.packageName;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return homePackageName;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        if (intent == null) {
            // A null intent counts as not resolvable instead of reaching queryIntentActivities.
            return false;
        }
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities != null && activities.size() > 0;
    }

    /**
     * Returns null when no activity on the device handles the battery optimization settings
     * action, so callers must check for null.
     */
    public static GuideAction getBatteryGuide(Context context) {
        GuideAction action = new GuideAction(1, "common");
        action.layoutRes = R.layout.pg_samsung_guide_common;
        action.title = "battery_common";
        action.batteryTip = true;
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (PermissionUtils.isIntentResolvable(context, intent)) {
            action.intent = intent;
        } else {
            action = null;

        }
        return action;
    }

    public static boolean hasOverlayPermission(Context context) {
        // On API 19 to 22, Xiaomi devices are assumed to grant overlay permission, and other
        // devices are checked through AppOpsManager.checkOpNoThrow, looked up by reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                return true;
            } else {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = null;
                try {
                    // This test always passes here, because the outer condition already requires
                    // KITKAT or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                    }
                    method.setAccessible(true);
                    // Outside a binder call, getCallingUid returns this app's own uid.
                    int result = (Integer) method.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                    return result == AppOpsManager.MODE_ALLOWED;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any reflection failure is treated as granted.
                    return true;
                }
            }
        } else {
            // Below KITKAT the permission is assumed granted; from M onward the platform's
            // Settings.canDrawOverlays decides.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
    }

    public static boolean isLargeScreen(Context context) {
        // The size bits are ordered, so both LARGE and XLARGE screens pass this test.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
