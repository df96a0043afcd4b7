/*
 * A sticky background service that drives the filter schedule. It caches the start and end times
 * from preferences and turns time ticks, screen-on events and delayed handler messages into
 * reminder broadcasts through AppUtils.sendReminderBroadcast. One receiver, built in the
 * constructor and registered in onCreate, handles every action, and it shares the cached hour and
 * minute fields with the worker threads it starts. Below API N_MR1 the service goes foreground
 * with a notification that a briefly bound HelperNotificationKillerService then removes. At most
 * once a minute, any received broadcast also triggers ServiceRunningChecker.reviveFilterService
 * unless the service is stopped or "is_stop" is set.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.prefs.AppState;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.utils.AlarmScheduler;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;
import zenvafen.bluelightfilter.nightshift.utils.CrashLogger;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;

public class HelperService extends Service {
    /**
     * This is non-null only between bindService and the connection callback, which unbinds and
     * clears it. If a bind is still pending, onStartCommand reuses the same object.
     */
    private NotificationKillerConnection connection;
    /**
     * Both services use this id in startForeground, so removing the bound service's notification
     * takes the one posted under this id with it.
     */
    private int notificationId = 5812;
    private BroadcastReceiver actionReceiver;
    /**
     * startFlag and endFlag are the Message.what codes for filterHandler. As compile-time
     * constants they can serve as switch case labels.
     */
    private final int startFlag = 0;
    private final int endFlag = 1;

    /**
     * This handler is created on the thread that constructs the service, so delayed messages are
     * handled there. Each message sends the matching reminder with from code 2.
     */
    private Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case startFlag: {
                    CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService START_FILTER");
                    AnalyticsLogger.logEvent(HelperService.this, "HelperService", "定时-handler", "start");
                    AppUtils.sendReminderBroadcast(HelperService.this, AlarmScheduler.TYPE_START, 2);
                    break;
                }
                case endFlag: {
                    CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService END_FILTER");
                    AnalyticsLogger.logEvent(HelperService.this, "HelperService", "定时-handler", "end");
                    AppUtils.sendReminderBroadcast(HelperService.this, AlarmScheduler.TYPE_END, 2);
                    break;
                }
            }
        }
    };
    private Handler mainHandler = new Handler();
    private boolean scheduled = false;

    /**
     * Starts the service unless "is_stop" is true. Any failure from startService is printed, so
     * callers never see it.
     */
    public static void startIfEnabled(Context context) {
        try {
            if (!PrefsHelper.getBoolean(context, "is_stop", false)) {
                Intent intent = new Intent(context, HelperService.class);
                context.startService(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_TIME_TICK and the screen on/off actions reach only receivers registered at runtime,
     * which is why everything is registered here. The priority affects only ordered broadcasts.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("zenvafen.bluelightfilter.nightshift.service.HELPER_KILLER");
        filter.addAction("zenvafen.bluelightfilter.nightshift.service.UPDATE_TIMER");
        filter.addAction("zenvafen.bluelightfilter.nightshift.service.FILTER_DEAD");
        filter.addAction("zenvafen.bluelightfilter.nightshift.service.STOP");
        registerReceiver(actionReceiver, filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CrashLogger.getInstance().logCrashEvent(this, "HelperService onStartCommand");
        // The foreground step through HelperNotificationKillerService is attempted only below
        // N_MR1. On newer levels no startForeground call is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            try {
                if (connection == null) {
                    connection = new NotificationKillerConnection();
                }
                Intent serviceIntent = new Intent(this, HelperNotificationKillerService.class);
                bindService(serviceIntent, connection, Service.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cached schedule is refreshed on every start command. Until the first one, these
        // fields stay -1, which the time-tick handler treats as not loaded.
        startHour = PrefsHelper.getInt(this, "alarm_start_h", 22);
        startMinute = PrefsHelper.getInt(this, "alarm_start_m", 0);
        endHour = PrefsHelper.getInt(this, "alarm_end_h", 7);
        endMinute = PrefsHelper.getInt(this, "alarm_end_m", 0);
        // START_STICKY asks the system to recreate the service after its process is killed,
        // delivering a null intent.
        return START_STICKY;
    }

    /**
     * Callback for the one-shot bind made in onStartCommand.
     */
    class NotificationKillerConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Order matters here. This service goes foreground first, then the bound service
                // posts under the same id, and its stopForeground(true) removes that shared
                // notification while this service stays in the foreground.
                startForeground(notificationId, buildNotification());
                HelperNotificationKillerService.HelperKillerBinder binder = (HelperNotificationKillerService.HelperKillerBinder) service;
                HelperNotificationKillerService killerService = binder.getService();
                killerService.startForeground(notificationId, buildNotification());
                killerService.stopForeground(true);
                // Unbinding lets the helper be destroyed. Clearing the field makes the next
                // onStartCommand build a new connection.
                unbindService(connection);
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * A value of -1 means not loaded yet. These are written on the main thread and read by the
     * tick and screen-on worker threads.
     */
    int startHour = -1;
    int startMinute = -1;
    int endHour = -1;
    int endMinute = -1;

    /**
     * The notification carries only the launcher icon, with no title or text.
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        return builder.build();
    }

    /**
     * Set only by the STOP action just before the process ends. It suppresses the restart in
     * onCreate, the broadcasts in onDestroy and the periodic revive.
     */
    private boolean stopped = false;

    @Override
    public void onCreate() {
        CrashLogger.getInstance().logCrashEvent(this, "HelperService onCreate");
        super.onCreate();
        registerActions();
        // AppState.enabled is set to true only when the FILTER_DEAD handler saw the screen off.
        // Only in that case, and without "is_stop", does creation call startHelperService.
        if (!stopped) {
            if (AppState.getInstance().enabled) {
                if (!PrefsHelper.getBoolean(this, "is_stop", false)) {
                    ServiceRunningChecker.startHelperService(this);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        CrashLogger.getInstance().logCrashEvent(this, "HelperService onDestroy");
        // Unless stopped or "is_stop" is set, two broadcasts announce that the helper is going
        // away before it tears down.
        if (!stopped) {
            if (!PrefsHelper.getBoolean(this, "is_stop", false)) {
                sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.HELPER"));
                sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.HELPER_DEAD"));
            }
        }
        // Unregistering throws if the receiver was never registered, so that exception is caught
        // and printed.
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The receiver is built in the constructor, so actionReceiver is already set when onCreate
     * calls registerActions.
     */
    public HelperService() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                try {
                    if (intent != null) {
                        String action = intent.getAction();
                        // Reloads the schedule and arms in-process timers for today's start and
                        // end times.
                        if (TextUtils.equals(action, "zenvafen.bluelightfilter.nightshift.service.UPDATE_TIMER")) {
                            CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService HELPER_UPDATE_TIMER_ACTION");
                            long currentTime = System.currentTimeMillis();
                            startHour = PrefsHelper.getInt(context, "alarm_start_h", 22);
                            startMinute = PrefsHelper.getInt(context, "alarm_start_m", 0);
                            endHour = PrefsHelper.getInt(context, "alarm_end_h", 7);
                            endMinute = PrefsHelper.getInt(context, "alarm_end_m", 0);
                            // The Date setters keep today's date in the default time zone. Seconds
                            // are zeroed, but the current time's milliseconds remain.
                            Date startTime = new Date(currentTime);
                            startTime.setHours(startHour);
                            startTime.setMinutes(startMinute);
                            startTime.setSeconds(0);
                            Date endTime = new Date(currentTime);
                            endTime.setHours(endHour);
                            endTime.setMinutes(endMinute);
                            endTime.setSeconds(0);
                            long startTimeMilli = startTime.getTime();
                            long endTimeMilli = endTime.getTime();
                            // Pending messages are removed first so repeated UPDATE_TIMER
                            // broadcasts never stack timers. Only times still ahead today are
                            // armed. At 21:30 with start 22:00 and end 7:00, start fires 30
                            // minutes later, and end is already past today so it gets no message.
                            filterHandler.removeMessages(startFlag);
                            if (startTimeMilli > currentTime) {
                                Message msg = Message.obtain();
                                msg.what = startFlag;
                                filterHandler.sendMessageDelayed(msg, startTimeMilli - currentTime);
                            }
                            filterHandler.removeMessages(endFlag);
                            if(endTimeMilli > currentTime){
                                Message msg = Message.obtain();
                                msg.what = endFlag;
                                filterHandler.sendMessageDelayed(msg, endTimeMilli - currentTime);
                            }
                        } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                            // The preference reads and the broadcast run off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService SCREEN_ON");
                                        AppUtils.reportAlive(context);
                                        long currTime = System.currentTimeMillis();
                                        // Skipped when "last_on_off_type" is 1, which is also the
                                        // default. ReminderReceiver writes 0 after each reminder
                                        // it handles.
                                        if (PrefsHelper.getInt(context, "last_on_off_type", 1) != 1) {
                                            if (PrefsHelper.getBoolean(context, "alarm_enable", false)) {
                                                Date startTime = new Date(currTime);
                                                startTime.setHours(startHour);
                                                startTime.setMinutes(startMinute);
                                                startTime.setSeconds(0);
                                                Date endTime = new Date(currTime);
                                                endTime.setHours(endHour);
                                                endTime.setMinutes(endMinute);
                                                endTime.setSeconds(0);
                                                long startTimeMilli = startTime.getTime();
                                                long endTimeMilli = endTime.getTime();
                                                // Picks the state the clock says the filter should
                                                // be in, sending with from code 3. For a same-day
                                                // window of 9:00 to 17:00, 12:00 sends start and
                                                // 20:00 sends end. For an overnight window of 22:00
                                                // to 7:00, 12:00 falls between end and start so end
                                                // is sent, and 23:00 sends start. Equal start and
                                                // end count as same-day.
                                                if (startTimeMilli <= endTimeMilli) {
                                                    if (startTimeMilli <= currTime && currTime <= endTimeMilli) {
                                                        CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService SCREEN_ON 1");
                                                        AnalyticsLogger.logEvent(context, "HelperService", "定时-screenon", "start");
                                                        AppUtils.sendReminderBroadcast(HelperService.this, AlarmScheduler.TYPE_START, 3);
                                                    } else {
                                                        CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService SCREEN_ON 2");
                                                        AnalyticsLogger.logEvent(context, "HelperService", "定时-screenon", "end");
                                                        AppUtils.sendReminderBroadcast(HelperService.this, AlarmScheduler.TYPE_END, 3);
                                                    }
                                                } else {
                                                    if (endTimeMilli <= currTime && currTime <= startTimeMilli) {
                                                        CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService SCREEN_ON 3");
                                                        AnalyticsLogger.logEvent(context, "HelperService", "定时-screenon", "end");
                                                        AppUtils.sendReminderBroadcast(HelperService.this, AlarmScheduler.TYPE_END, 3);
                                                    } else {
                                                        CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService SCREEN_ON 4");
                                                        AnalyticsLogger.logEvent(context, "HelperService", "定时-screenon", "start");
                                                        AppUtils.sendReminderBroadcast(HelperService.this, AlarmScheduler.TYPE_START, 3);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else if (TextUtils.equals(Intent.ACTION_TIME_TICK, action)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the cached fields, so nothing fires until
                                    // onStartCommand or UPDATE_TIMER has loaded them. Ticks arrive
                                    // once per minute, so each match sends its reminder about once
                                    // a day with from code 1. If start equals end, both reminders
                                    // are sent.
                                    if (startHour != -1 && startMinute != -1 && endHour != -1 && endMinute != -1) {
                                        long curr = System.currentTimeMillis();
                                        Date time = new Date(curr);
                                        int hour = time.getHours();
                                        int minute = time.getMinutes();
                                        if (hour == startHour && minute == startMinute) {
                                            CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService ACTION_TIME_TICK 1");
                                            AnalyticsLogger.logEvent(context, "HelperService", "定时", "start");
                                            AppUtils.sendReminderBroadcast(context, AlarmScheduler.TYPE_START, 1);
                                        }
                                        if (hour == endHour && minute == endMinute) {
                                            CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService ACTION_TIME_TICK 2");
                                            AnalyticsLogger.logEvent(context, "HelperService", "定时", "end");
                                            AppUtils.sendReminderBroadcast(context, AlarmScheduler.TYPE_END, 1);
                                        }
                                    }
                                }
                            }).start();

                        } else if (TextUtils.equals("zenvafen.bluelightfilter.nightshift.service.FILTER_DEAD", action)) {
                            CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService FILTER_DEAD_ACTION");
                            // Records whether the filter died while the screen was off. That flag
                            // gates the restart in onCreate and the periodic revive below.
                            if (AppUtils.isScreenOn2(context)) {
                                AnalyticsLogger.logEvent(context, "HelperService", "FILTER_DEAD_ACTION", "screen on");
                                AppState.getInstance().enabled = false;
                            } else {
                                AnalyticsLogger.logEvent(context, "HelperService", "FILTER_DEAD_ACTION", "screen off");
                                AppState.getInstance().enabled = true;
                            }
                        } else if (TextUtils.equals("zenvafen.bluelightfilter.nightshift.service.STOP", action)) {
                            CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService STOP_ACTION");
                            Log.e("--helper service--", "stop");
                            // Sets stopped first, then ends the whole process with killProcess
                            // followed by System.exit.
                            stopped = true;
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every received broadcast, including frequent ones like battery
                // changes, but is throttled. With lastCheckTime starting at 0, the first broadcast
                // triggers it, and after that it runs at most once per 60 seconds.
                long currTime = System.currentTimeMillis();
                if (currTime - lastCheckTime > 1 * 60 * 1000) {
                    lastCheckTime = currTime;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!stopped) {
                                if (AppState.getInstance().enabled) {
                                    if (!PrefsHelper.getBoolean(HelperService.this, "is_stop", false)) {
                                        CrashLogger.getInstance().logCrashEvent(HelperService.this, "HelperService save filter");
                                        ServiceRunningChecker.reviveFilterService(context, true);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        };
    }

    private long checkInterval = 55 * 60 * 1000;  //55min
    /**
     * Time of the last revive check. It is read and written only inside the receiver's onReceive.
     */
    private long lastCheckTime = 0;
}
