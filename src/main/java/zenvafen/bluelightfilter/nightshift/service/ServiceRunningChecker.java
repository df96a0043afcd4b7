/*
 * Checks whether a service is running by matching its class name against the system's list of
 * running services. The two starters build on that check, so a service that is already in the list
 * is never started again through them. Every failure is caught and printed. The check then answers
 * false and the starters do nothing, so callers never see an exception from here.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import zenvafen.bluelightfilter.nightshift.utils.AppUtils;

public class ServiceRunningChecker {

    /**
     * className is the service's full class name. Any failure to read the running services counts
     * as not running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service, so no match is lost to a size
            // limit.
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo info : services) {
                    // TextUtils.equals also copes with a null on either side; a null against a
                    // real name counts as no match.
                    if (TextUtils.equals(info.service.getClassName(), className)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startHelperService(Context context) {
        if (!isServiceRunning(context, HelperService.class.getName())) {
            // The start always goes through startIfEnabled, and it is skipped entirely while
            // HelperService is already running.
            HelperService.startIfEnabled(context);
        }
    }

    /**
     * Revives the filter: when filter_on is stored but FilterService is not running, starts it with
     * command 3. The flag is not read; HelperService passes true after its own checks.
     */
    public static void reviveFilterService(Context context, boolean enabled) {
        try {
            // Both conditions must hold. If the stored flag is off, nothing starts even when the
            // service is down.
            if (AppUtils.isFilterOn(context) && !isServiceRunning(context, FilterService.class.getName())) {
                Intent intent = new Intent(context, FilterService.class);
                intent.putExtra("command", 3);
                context.startService(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
