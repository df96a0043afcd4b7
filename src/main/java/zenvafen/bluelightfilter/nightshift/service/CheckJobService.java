/*
 * Runs as a scheduled job that turns its job id into a reminder type and broadcasts the reminder
 * cycle action to ReminderReceiver, which performs the actual on/off switch.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import zenvafen.bluelightfilter.nightshift.receiver.ReminderReceiver;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CheckJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("--on start job--", "--on start job--");
        Intent intent = new Intent(this, ReminderReceiver.class);
        intent.setAction("zenvafen.bluelightfilter.nightshift.reminder.cycle");
        int id = params.getJobId();
        // job ids are offset by 110 from the reminder type
        int type = id - 110;
        // No "from" extra is added, so ReminderReceiver reads it as 0.
        intent.putExtra("type", type);
        sendBroadcast(intent);
        // Returns false because the broadcast has already been sent and no work continues, so the
        // job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule a stopped job.
        return false;
    }
}
