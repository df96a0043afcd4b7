/*
 * Carries out one scheduled on/off reminder. When the schedule is enabled, a start reminder sends
 * command 3 to FilterService and an end reminder sends command 2, and the "filter_on" preference
 * records the outcome. Afterwards it clears "last_on_off_type" and re-arms the same reminder type
 * through AlarmScheduler at the stored hour and minute, so each firing sets up the next one.
 * CheckJobService is one sender of this action.
 */
package zenvafen.bluelightfilter.nightshift.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.service.FilterService;
import zenvafen.bluelightfilter.nightshift.service.ServiceRunningChecker;
import zenvafen.bluelightfilter.nightshift.utils.AlarmScheduler;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("reminder", "receive reminder");
        // Any other action is ignored, so the preference writes and re-scheduling below run only
        // for the cycle action while "alarm_enable" is true.
        if (intent.getAction().equals("zenvafen.bluelightfilter.nightshift.reminder.cycle")) {
            if (PrefsHelper.getBoolean(context, "alarm_enable", false)) {
                // A missing "type" extra reads as 0. The "from" value only labels analytics
                // events.
                int type = intent.getIntExtra("type", 0);
                int from = intent.getIntExtra("from", 0);
				Log.e("reminder", "reminder type:" + type);
                // "filter_on" counts as on when it has never been written.
                boolean hasOpen = PrefsHelper.getBoolean(context, "filter_on", true);
                if (type == AlarmScheduler.TYPE_START) {
                    AnalyticsLogger.logEvent(context, "ReminderReceiver", "定时-请求打开蓝光", "");
                    boolean isRunning = ServiceRunningChecker.isServiceRunning(context, "zenvafen.bluelightfilter.nightshift.service.FilterService");
                    AnalyticsLogger.logEvent(context, "ReminderReceiver", "打开蓝光-hasOpen-isRunning", hasOpen + " " + isRunning);
                    // This reduces to "not recorded as on, or service not running". For example,
                    // hasOpen=true with isRunning=true skips the start command, while
                    // hasOpen=false always sends it.
                    if ((hasOpen && !isRunning) || !hasOpen) {
                        AnalyticsLogger.logEvent(context, "ReminderReceiver_on_type", "打开蓝光:" + from, "");
                        startFilterService(context);
                    }
                    // This is written even when the start was skipped or startService failed,
                    // because startFilterService swallows its errors.
                    PrefsHelper.putBoolean(context, "filter_on", true);
                }
                if (type == AlarmScheduler.TYPE_END) {
                    // An end reminder acts only when the preference says the filter is on.
                    // Otherwise nothing is sent and the preference is left as it is.
                    if (hasOpen) {
                        try {
                            AnalyticsLogger.logEvent(context, "ReminderReceiver_off_type", "关闭蓝光:" + from, "");
                            Intent stopIntent = new Intent(context, FilterService.class);
                            stopIntent.putExtra("command", 2);
                            context.startService(stopIntent);
                            PrefsHelper.putBoolean(context, "filter_on", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This is reset after every handled reminder. HelperService's screen-on check
                // re-sends reminders only when this value is not 1.
                PrefsHelper.putInt(context, "last_on_off_type", 0);
                // If type matches neither constant, h and m stay 0 and the reminder is re-armed
                // for 0:00.
                int h = 0, m = 0;
                if (type == AlarmScheduler.TYPE_START) {
                    h = PrefsHelper.getInt(context, "alarm_start_h", 22);
                    m = PrefsHelper.getInt(context, "alarm_start_m", 0);
                }
                if (type == AlarmScheduler.TYPE_END) {
                    h = PrefsHelper.getInt(context, "alarm_end_h", 7);
                    m = PrefsHelper.getInt(context, "alarm_end_m", 0);
                }
                // The pending reminder of this type is cancelled and a new one is set for the
                // stored time. The defaults are 22:00 for start and 7:00 for end.
                AlarmScheduler.cancelReminder(context, type);
                AlarmScheduler.scheduleAlarm(context, type, h, m);
            }
        }
    }

    /**
     * Sends command 3 to FilterService. Any Throwable from startService, such as a refused
     * background start, is printed and dropped.
     */
    private void startFilterService(Context context) {
        try {
            Intent intent = new Intent(context, FilterService.class);
            intent.putExtra("command", 3);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
