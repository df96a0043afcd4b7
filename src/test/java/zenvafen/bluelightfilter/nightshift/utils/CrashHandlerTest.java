/*
 * Checks CrashHandler. Each crash must raise the "anr_tracker" count by one, up to a ceiling, and
 * be handed on to the previous default handler. A crash from the crash-reporting SDK must store
 * "enable_fabric" false, and one that names the job status getUid call must store "enable_job"
 * false. Before each test a recording default handler is installed and the CrashHandler is built
 * after it, so handed-on throwables land in handedOn instead of ending the test. tearDown restores
 * the earlier handler.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Throwables in the order they were handed on; a repeat appears twice.
     */
    private final List<Throwable> handedOn = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previous;
    private CrashHandler handler;

    @Before
    public void setUp() {
        // App.onCreate installs a CrashHandler over the default handler; this one replaces a recorder.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        // Built after the recorder is in place, so the recorder is the handler it hands on to.
        handler = new CrashHandler(app);
    }

    @After
    public void tearDown() {
        // Restores the handler in place before setUp, so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    private int storedCount() {
        // -1 as the default marks the key as never written.
        return CrashHandler.getPrefs(app).getInt("anr_tracker", -1);
    }

    @Test
    public void eachCrashCountsOneUpToMaxAndIsHandedOn() {
        Throwable first = new RuntimeException();
        Throwable second = new RuntimeException("second");
        handler.uncaughtException(Thread.currentThread(), first);
        assertEquals(1, storedCount());
        handler.uncaughtException(Thread.currentThread(), second);
        assertEquals(2, storedCount());

        // commit writes at once, so the handler reads 1000 on the next crash.
        CrashHandler.getPrefs(app).edit().putInt("anr_tracker", 1000).commit();
        handler.uncaughtException(Thread.currentThread(), second);
        // At 1000 the next crash leaves the count at 1000: it is not raised.
        assertEquals(1000, storedCount());
        // Every crash is handed on, including the one at the ceiling.
        assertEquals(Arrays.asList(first, second, second), handedOn);
    }

    @Test
    public void crashInCrashlyticsOrJobStatusTurnsThatPartOff() {
        Throwable sdkCrash = new RuntimeException("sdk");
        // A single fake frame in a class from the crash-reporting SDK's package.
        sdkCrash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.crashlytics.android.core.CrashlyticsCore", "log", "CrashlyticsCore.java", 1)});
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        assertFalse(PrefsHelper.getBoolean(app, "enable_fabric", true));
        // Only the SDK's flag changes; "enable_job" keeps its default.
        assertTrue(PrefsHelper.getBoolean(app, "enable_job", true));

        handler.uncaughtException(Thread.currentThread(), new NullPointerException(
                "Attempt to invoke com.android.server.job.controllers.JobStatus.getUid() on a null object"));
        assertFalse(PrefsHelper.getBoolean(app, "enable_job", true));
        // Both crashes are still handed on after their flags are stored.
        assertEquals(2, handedOn.size());
    }
}
