/*
 * Sends reminder broadcasts through AppUtils and checks what ReminderReceiver does with them,
 * using Robolectric's started-service queue and alarm-manager shadow. With alarm_enable set, a
 * start reminder starts FilterService with command 3, turns the filter on and sets the next start
 * alarm at 22:00; an end reminder sends command 2, turns it off and sets the next end alarm at
 * 7:00. With alarm_enable unset, nothing is started or scheduled.
 */
package zenvafen.bluelightfilter.nightshift.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.service.FilterService;
import zenvafen.bluelightfilter.nightshift.utils.AlarmScheduler;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void startTurnsTheFilterOnAndEndTurnsItOffEachSettingTheNextAlarm() {
        PrefsHelper.putBoolean(app, "alarm_enable", true);
        // filter_on starts false so that the start reminder's change to it can be seen.
        PrefsHelper.putBoolean(app, "filter_on", false);

        remind(AlarmScheduler.TYPE_START);
        assertEquals(3, nextFilterCommand());
        assertTrue(AppUtils.isFilterOn(app));
        assertNextAlarm(AlarmScheduler.TYPE_START, 22);

        remind(AlarmScheduler.TYPE_END);
        assertEquals(2, nextFilterCommand());
        assertFalse(AppUtils.isFilterOn(app));
        assertNextAlarm(AlarmScheduler.TYPE_END, 7);
    }

    @Test
    public void withTheScheduleOffAReminderDoesNothing() {
        // alarm_enable is never set here, so the receiver must neither start a service nor
        // schedule an alarm.
        remind(AlarmScheduler.TYPE_START);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** The broadcast the alarms, the job and HelperService send. */
    private void remind(int type) {
        AppUtils.sendReminderBroadcast(app, type, 0);
        // The broadcast is delivered on the main looper; idling runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int nextFilterCommand() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FilterService.class.getName(), intent.getComponent().getClassName());
        // Returns 0 when the intent has no command extra, which fails the callers' checks.
        return intent.getIntExtra("command", 0);
    }

    private void assertNextAlarm(int type, int hour) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each scheduled alarm's PendingIntent is unwrapped to its saved intent; the type
            // extra, -1 when absent, picks the alarm for this reminder.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == type) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
                assertEquals(0, at.get(Calendar.MINUTE));
                // The trigger must fall within the next 24 hours, so at 23:00 an alarm for 22:00
                // has to be set for the next day.
                long ahead = alarm.triggerAtTime - System.currentTimeMillis();
                assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);
                return;
            }
        }
        throw new AssertionError("no alarm for type " + type);
    }
}
