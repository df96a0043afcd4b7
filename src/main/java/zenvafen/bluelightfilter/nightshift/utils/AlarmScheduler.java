/*
 * Schedules the daily start and end reminders as broadcasts to ReminderReceiver: scheduleReminders
 * reads both times from preferences and hands each one to scheduleAlarm. Each reminder is keyed by
 * its type number, which is the PendingIntent request code and, plus 110, the JobScheduler job id.
 * cancelAlarm and cancelJob rebuild exactly those keys to remove what scheduleAlarm set. On API 23
 * and above, an exact alarm allowed while idle is paired with a CheckJobService job due near the
 * same moment; older versions get a plain wake-up alarm.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.receiver.ReminderReceiver;
import zenvafen.bluelightfilter.nightshift.service.CheckJobService;

public class AlarmScheduler {

    /**
     * Type values double as the "type" extra, the PendingIntent request code and the offset added
     * to 110 for job ids, so they must stay distinct.
     */
    public static int TYPE_START = 0;
    public static int TYPE_END = 1;

    /**
     * Must match the literal type + 110 used in scheduleAlarm and cancelJob, or jobs scheduled
     * there could not be found through these ids.
     */
    public static int JOB_ID_START = 110 + TYPE_START;
    public static int JOB_ID_END = 110 + TYPE_END;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleAlarm(Context context, int type, int hour, int minute) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction("zenvafen.bluelightfilter.nightshift.reminder.cycle");
        intent.putExtra("type", type);

        // The action, component, extra and request code here must stay identical to cancelAlarm,
        // otherwise cancel would not match this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type,
                intent, 0);

        long currentRealtime = SystemClock.elapsedRealtime();
        long currentSysTime = System.currentTimeMillis();

        // Builds today's hour:minute with seconds and millis zeroed, moving it to tomorrow if
        // already past; e.g. now 23:30 with hour 22 gives tomorrow 22:00, a delay of 22.5 hours.
        // An exactly equal time keeps today with zero delay.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long executeTime = calendar.getTimeInMillis();
        if (currentSysTime > executeTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            executeTime = calendar.getTimeInMillis();
        }
        long delay = (executeTime - currentSysTime);

        long nextExecuteRealtime = currentRealtime + delay;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clears any earlier alarm for this type so rescheduling never leaves two pending.
        alarmManager.cancel(pendingIntent);

        // Strictly above LOLLIPOP_MR1, i.e. API 23 and up, where setExactAndAllowWhileIdle exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            AlarmScheduler.cancelJob(context, type);
            try {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, executeTime, pendingIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ComponentName componentName = new ComponentName(context, CheckJobService.class);
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The job may run no sooner than the alarm's delay and is forced within one minute
            // after it; the any-network requirement means it waits for some connection until that
            // deadline.
            JobInfo jobInfo = new JobInfo.Builder(type + 110, componentName)
                    .setMinimumLatency(delay)
                    .setOverrideDeadline(60 * 1000 + delay)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            js.schedule(jobInfo);
        } else {
            try {
                alarmManager.set(AlarmManager.RTC_WAKEUP, executeTime, pendingIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Tells listeners of this action that the schedule changed; it is sent whether or not the
        // alarm call threw.
        context.sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.UPDATE_TIMER"));
    }

    public static void cancelReminder(Context context, int type) {
        AlarmScheduler.cancelAlarm(context, type);
        AlarmScheduler.cancelJob(context, type);
    }

    public static void cancelJob(Context context, int type) {
        // JobScheduler exists only from API 21, so earlier versions have no job to cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            js.cancel(type + 110);
        }
    }

    public static void cancelAlarm(Context context, int type) {
        try {
            Intent intent = new Intent(context, ReminderReceiver.class);
            intent.setAction("zenvafen.bluelightfilter.nightshift.reminder.cycle");
            intent.putExtra("type", type);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type,
                    intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when the schedule is disabled; otherwise defaults are 22:00 for the start and
     * 07:00 for the end, and each type is cleared of both alarm and job before being scheduled
     * again.
     */
    public static void scheduleReminders(Context context) {
        boolean enable = PrefsHelper.getBoolean(context, "alarm_enable", false);
        if (enable) {
            int hour1 = PrefsHelper.getInt(context, "alarm_start_h", 22);
            int minute1 = PrefsHelper.getInt(context, "alarm_start_m", 0);
            cancelReminder(context, TYPE_START);
            scheduleAlarm(context, TYPE_START, hour1, minute1);

            int hour2 = PrefsHelper.getInt(context, "alarm_end_h", 7);
            int minute2 = PrefsHelper.getInt(context, "alarm_end_m", 0);
            cancelReminder(context, TYPE_END);
            scheduleAlarm(context, TYPE_END, hour2, minute2);
        }
    }
}
