/*
 * Sets up process-wide services at startup. It records a start timestamp in the shared AppState,
 * starts a background thread that passes Crashlytics kits to a setup call outside debug builds,
 * and configures the permission guide with the launcher icon and app name. It then installs
 * CrashHandler as the default uncaught-exception handler.
 */
package zenvafen.bluelightfilter.nightshift;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.cylalor.permissionguide.PermissionGuide;
import com.cylalor.permissionguide.model.GuideConfig;
import com.obrobex.baseadlib.DebugUtils;

import zenvafen.bluelightfilter.nightshift.permission.PermissionGuideHelper;
import zenvafen.bluelightfilter.nightshift.prefs.AppState;
import zenvafen.bluelightfilter.nightshift.utils.CrashHandler;

public class App extends Application {
    public static boolean initialized = false;

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the timestamp exists before anything else in startup runs.
        AppState.getInstance().lastCheckTime = System.currentTimeMillis();
        super.onCreate();
        // The setup runs off the main thread, and any exception is printed so that it cannot stop
        // app startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // DebugUtils decides which builds count as debug; in those builds the setup
                    // call is skipped.
                    boolean enable = !DebugUtils.isDebug(App.this);
                    if (enable) {
                        a.a.a.a.c.a(getApplicationContext(), new Crashlytics(), new CrashlyticsNdk());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        GuideConfig config = new GuideConfig();
        config.iconResId = R.mipmap.ic_launcher;
        config.appName = getString(R.string.app_name);
        PermissionGuide.getInstance().init(this, config);
        // The guide is reported as shown only when PermissionGuideHelper lists the current locale.
        if (PermissionGuideHelper.isLocaleListed(this)) {
            PermissionGuide.getInstance().reportGuideShown(this);
        }
        //init app crash log&report
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

}
