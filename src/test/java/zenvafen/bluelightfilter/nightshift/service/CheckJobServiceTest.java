/*
 * Starts CheckJobService's job for the start reminder and follows it through. With alarm_enable
 * set, the job broadcasts a ReminderReceiver intent of TYPE_START, and the receiver in turn starts
 * a service with command 3. JobParameters has no public constructor, so job() builds one by
 * reflection.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.receiver.ReminderReceiver;
import zenvafen.bluelightfilter.nightshift.utils.AlarmScheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckJobServiceTest {

    @Test
    public void startJobForwardsTheStartReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(app, "alarm_enable", true);
        // create() runs onCreate, then onStartJob is called directly with parameters whose only
        // set value is the job id.
        Robolectric.buildService(CheckJobService.class).create().get().onStartJob(job(AlarmScheduler.JOB_ID_START));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The reminder is taken as the first recorded broadcast, so any broadcast sent earlier in
        // the test would shift it.
        Intent reminder = sent.get(0);
        assertEquals(ReminderReceiver.class.getName(), reminder.getComponent().getClassName());
        assertEquals(AlarmScheduler.TYPE_START, reminder.getIntExtra("type", -1));
        // ReminderReceiver takes it and turns the filter on.
        assertEquals(3, shadowOf(app).getNextStartedService().getIntExtra("command", 0));
    }

    /** The platform's JobParameters for one job id (API 35's hidden constructor). */
    private static JobParameters job(int id) throws Exception {
        // The constructor is found by its exact parameter types; if they differ, getConstructor
        // throws NoSuchMethodException and the test errors out. Every argument but the id is null,
        // zero or false.
        return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                String[].class, Network.class)
                .newInstance(null, null, id, null, null, null, 0, false, false, false, null, null, null);
    }
}
