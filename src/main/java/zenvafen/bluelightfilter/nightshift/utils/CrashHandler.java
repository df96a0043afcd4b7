/*
 * Counts uncaught exceptions in the "Global" preferences, reports each one with the count and a
 * random per-install id, then hands it to the handler that was default when this one was built.
 * Because that handler is captured in the constructor, an instance must be created before being
 * set as the default, or it would delegate to itself. Some crash signatures switch off preference
 * flags so later runs can avoid those paths.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // An id is created only when none is stored; it is a random long saved as a decimal
        // string, which may be negative.
        if (getUuid(context).equals("")) {
            Random random = new Random();
            long uuid = random.nextLong();
            saveUuid(context, uuid + "");
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    public static String getUuid(Context context) {
        return getPrefs(context).getString("anr_uuid", "");
    }

    public static void saveUuid(Context context, String uuid) {
        getPrefs(context).edit().putString("anr_uuid", uuid).apply();
    }

    public int getErrorCount(Context context) {
        return getPrefs(context).getInt("anr_tracker", 0);
    }

    public void setErrorCount(Context context, int errorCount) {
        getPrefs(context).edit().putInt("anr_tracker", errorCount).apply();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        int errorCount = getErrorCount(context);
        int max = 1000;
        // The stored count stops at 1000, while the reported text uses the count read before the
        // update plus one.
        setErrorCount(context, errorCount < max ? errorCount + 1 : max);

        AnalyticsLogger.logError(context, "ErrorCount: " + (errorCount + 1) + "\n\n" + getUuid(context), ex, true);
        // Any frame whose class name contains either library package prefix turns the
        // "enable_fabric" flag off.
        for (StackTraceElement ste : ex.getStackTrace()) {
            String traceStr = ste.getClassName() + "";
            if ((traceStr).contains("com.crashlytics.android") || (traceStr).contains("io.fabric.sdk.android")) {
                PrefsHelper.putBoolean(context, "enable_fabric", false);
            }
        }

        // Concatenating "" turns a null message into the text "null", so the contains check cannot
        // throw.
        String msg = ex.getMessage() + "";
        if (msg.contains("com.android.server.job.controllers.JobStatus.getUid()")) {
            PrefsHelper.putBoolean(context, "enable_job", false);
        }

        // Delegating last lets the previous handler apply its normal crash handling once the
        // counters and flags are saved.
        defaultHandler.uncaughtException(thread, ex);
    }

}
