/*
 * Thin wrappers over the permission guide library. One asks it for the default home app's package,
 * and the other asks whether it has a guide for this device.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;

import com.cylalor.permissionguide.PermissionGuide;
import com.cylalor.permissionguide.utils.PermissionUtils;

public class LauncherUtils {

    /**
     * The package of the default home app, "" when it cannot be resolved.
     */
    public static String getLauncherPackage(Context context) {
        // The package is returned as PermissionUtils gives it, with nothing added here.
        return PermissionUtils.getHomePackageName(context);
    }

    /**
     * True when the permission guide has a guide for this device. The guide then takes the place
     * of the auto-start prompt, as it does for the permission rows in Settings.
     */
    public static boolean shouldSkipPermissionPrompt(Context context) {
        // All three flags are passed as true to the shared PermissionGuide instance.
        return PermissionGuide.getInstance().hasGuide(context, true, true, true);
    }
}
