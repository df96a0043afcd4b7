/*
 * Decides whether the app may draw over other apps, and which window type an overlay should use.
 * Below API 26, getOverlayWindowType relies on canDrawOverlays and then adjusts the choice using
 * isProblemDevice and the "use_system_overlay" preference.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

public class OverlayUtils {

    public static boolean canDrawOverlays(Context context) {
        context = context.getApplicationContext();
        // Three API bands: 19 to 22 query AppOpsManager through reflection, 23 and above use
        // Settings.canDrawOverlays, and anything below 19 is treated as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Looked up by reflection with the signature int op, int uid, String package.
                    method = AppOpsManager.class.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                } else {
                    method = null;
                }
                method.setAccessible(true);
                // Checks op code 24 for the calling uid. Only MODE_ALLOWED counts as permitted, so
                // any other mode returns false.
                if (((Integer) method.invoke(manager, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue() == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
                return false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return true;
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
                return true;
            } catch (ClassCastException e3) {
                e3.printStackTrace();
                return true;
            } catch (IllegalAccessException e4) {
                e4.printStackTrace();
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    public static int getOverlayWindowType(Context context) {
        // From API 26 this type is returned unconditionally, without checking permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Traces: permission and preference false gives TYPE_SYSTEM_OVERLAY; permission and
        // preference true gives TYPE_TOAST; no permission on a device isProblemDevice accepts
        // gives TYPE_SYSTEM_OVERLAY; no permission on any other device gives TYPE_TOAST.
        int windowType = canDrawOverlays(context) ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        if (windowType != WindowManager.LayoutParams.TYPE_TOAST || !isProblemDevice()) {
            if (PrefsHelper.getBoolean(context, "use_system_overlay", false)) {
                return WindowManager.LayoutParams.TYPE_TOAST;
            }
            return windowType;
        }
        // Affected devices without overlay permission fall back to the system overlay type
        return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    }

    public static boolean isProblemDevice() {
        String DEVICE = Build.DEVICE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // True only when Build.DEVICE, upper-cased, equals one of the two listed codes and the SDK
        // is below 23. A null DEVICE returns false.
        if (DEVICE == null || !(DEVICE.toUpperCase().equals("HWALE-H") || DEVICE.toUpperCase().equals("HWALE-Q")) || sdkVersion >= Build.VERSION_CODES.M) {
            return false;
        }
        return true;
    }
}
