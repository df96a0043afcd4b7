/*
 * Launches WelcomeActivity twice in one test. The first run must lead to HelpActivity and a later
 * run to NFMainActivity tagged fromSplash, so the first launch must leave stored state that marks
 * the help as seen. launch idles five seconds of looper time so the splash's delayed start runs
 * before the next started activity is read.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Intent launch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Moving the clock five seconds lets the splash's posted navigation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensHelpThenLaterRunsOpenMainScreenFromSplash() {
        // pendingExit is static and outlives activities, so it is reset before each launch.
        NFMainActivity.pendingExit = false;
        Intent first = launch();
        assertEquals(HelpActivity.class.getName(), first.getComponent().getClassName());

        NFMainActivity.pendingExit = false;
        Intent later = launch();
        assertEquals(NFMainActivity.class.getName(), later.getComponent().getClassName());
        assertEquals(NFMainActivity.fromSplash, later.getIntExtra(NFMainActivity.fromTag, 0));
    }
}
