/*
 * Sends the user to the system screen where the overlay permission is granted, aimed at this app's
 * entry.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class OverlayPermissionHelper {

    /**
     * Opens this app's page of the overlay permission settings as its own task. Launch failures
     * are printed and swallowed.
     */
    public static void openPermissionSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The package: uri picks this app's entry instead of the full list of apps.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // setFlags replaces any flags already set. NEW_TASK lets a context that is not an
            // activity, such as a service, start the screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
