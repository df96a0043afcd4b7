/*
 * Drives HelperService under Robolectric and checks what it sends out. It should send a start
 * reminder to ReminderReceiver at the stored start time and drop a start that has moved into the
 * past. It should restart itself through its helper broadcast unless "is_stop" is stored, and
 * start FilterService when the filter is on but not running. Each test writes prefs through
 * PrefsHelper, builds a fresh service, sends a broadcast, then reads the shadow application's
 * recorded broadcasts or started services. The service does its checks on its own threads, so
 * results are polled through await, which idles the main looper each round.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import zenvafen.bluelightfilter.nightshift.prefs.AppState;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.receiver.ReminderReceiver;
import zenvafen.bluelightfilter.nightshift.utils.AlarmScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelperServiceTest {

    /**
     * The Robolectric application, shared by PrefsHelper writes and by the shadow queues that
     * record broadcasts and service starts.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service's checks read AppState's shared enabled flag, so each test sets it true
        // before any service is built.
        AppState.getInstance().enabled = true;
    }

    @Test
    public void timeTickAtTheStartTimeSendsTheStartReminder() throws Exception {
        // Keeps the stored minute and the tick in the same minute.
        while (new Date().getSeconds() > 50) {
            Thread.sleep(500);
        }
        Date now = new Date();
        // The start is stored as the current hour and minute, which the earlier wait keeps in step
        // with the tick.
        PrefsHelper.putInt(app, "alarm_start_h", now.getHours());
        PrefsHelper.putInt(app, "alarm_start_m", now.getMinutes());
        // The end is nine hours later, wrapped at 24: a start hour of 20 gives (20 + 9) % 24 = 5.
        PrefsHelper.putInt(app, "alarm_end_h", (now.getHours() + 9) % 24);
        // The service is created and started before the tick is sent, so it is running when the
        // broadcast arrives.
        Robolectric.buildService(HelperService.class).create().startCommand(0, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(await(new Check() {
            public boolean done() {
                // Returns on the first broadcast addressed to ReminderReceiver, so that first one
                // must carry TYPE_START; a different type fails this poll.
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if (sent.getComponent() != null
                            && ReminderReceiver.class.getName().equals(sent.getComponent().getClassName())) {
                        return sent.getIntExtra("type", -1) == AlarmScheduler.TYPE_START;
                    }
                }
                return false;
            }
        }));
    }

    /** Instruments HelperService so that its System.currentTimeMillis follows Robolectric's clock. */
    @Test
    @Config(instrumentedPackages = "zenvafen.bluelightfilter.nightshift.service.HelperService")
    public void movingTheStartTimeBeforeNowDropsThePendingStart() {
        Calendar noon = Calendar.getInstance();
        // clear() zeroes every field first, so the set below leaves seconds and milliseconds at
        // zero and the clock sits exactly on 12:00.
        noon.clear();
        noon.set(2024, Calendar.JANUARY, 10, 12, 0);
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
        Robolectric.buildService(HelperService.class).create().startCommand(0, 0);
        // A 13:00 start lies one hour ahead of noon, so the update below leaves a start pending.
        PrefsHelper.putInt(app, "alarm_start_h", 13);
        app.sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.UPDATE_TIMER"));
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the start to 11:00 puts it before noon, so the pending start has to be dropped.
        PrefsHelper.putInt(app, "alarm_start_h", 11);
        app.sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.UPDATE_TIMER"));
        // Idling two hours carries the clock past the former 13:00 start, so any start still
        // queued would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));

        // No broadcast at all may carry TYPE_START; intents without a "type" extra read as -1.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals(AlarmScheduler.TYPE_START, sent.getIntExtra("type", -1));
        }
    }

    @Test
    public void helperReceiverRestartsTheServiceWhenItDiesUnlessStopped() {
        ServiceController<HelperService> helper = Robolectric.buildService(HelperService.class).create();
        // Empties the queue so the check below sees only the start caused by destroy.
        clearStartedServices();
        helper.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService also removes the intent, so the queue is empty again before the
        // second half.
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With "is_stop" stored, the same helper broadcast must leave the queue empty.
        PrefsHelper.putBoolean(app, "is_stop", true);
        app.sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.HELPER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void reviveStartsTheFilterOnlyWhenItIsOnAndNotRunning() throws Exception {
        // "filter_on" has not been stored yet, so no revive is expected.
        assertFalse(revives());

        PrefsHelper.putBoolean(app, "filter_on", true);
        // Lists FilterService among ActivityManager's running services, so the filter counts as
        // running and must not be started again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FilterService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertFalse(revives());

        // An empty running list means FilterService is not running; only now, with "filter_on"
        // true, is a start with command 3 expected.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        assertTrue(revives());
    }

    /** A fresh HelperService's first broadcast runs its periodic check; true if FilterService got command 3. */
    private boolean revives() throws Exception {
        Robolectric.buildService(HelperService.class).create().startCommand(0, 0);
        // Drops any starts made by the service itself, so the poll sees only what the check sends.
        clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        return await(new Check() {
            public boolean done() {
                // peek leaves the intent in the queue, so every poll inspects the same head entry.
                Intent intent = shadowOf(app).peekNextStartedService();
                return intent != null && FilterService.class.getName().equals(intent.getComponent().getClassName())
                        && intent.getIntExtra("command", 0) == 3;
            }
        });
    }

    private void clearStartedServices() {
        // Each call removes one intent; the loop ends at the first null, leaving the queue empty.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    private interface Check {
        boolean done();
    }

    /** The service checks on its own threads: waits up to three seconds for them. */
    private boolean await(Check check) throws InterruptedException {
        // 150 rounds of 20 ms sleep give about 3 s. Each round first idles the main looper, so
        // work the threads posted there runs before the check.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) {
                return true;
            }
            Thread.sleep(20);
        }
        // False after the last round lets the caller assert either outcome.
        return false;
    }
}
