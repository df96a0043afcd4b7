/*
 * Keeps a full-screen tinted overlay view above other apps and a foreground notification whose
 * switch turns that overlay on or off. Start commands and broadcasts both carry an integer
 * "command" extra. Each command updates shared preferences such as filter_on, always_show_notif,
 * filter_pause and is_stop, then calls showFilter/hideFilter and
 * showNotification/hideNotification. showFilter sizes the overlay from display metrics and colors
 * it from getFilterColor and getDimColor, re-adding the view so repeated calls replace it. A
 * Timer-driven PauseTask counts a pause down and reports the remaining seconds to the settings
 * screen before restarting the filter. onDestroy unregisters the receivers and, if the filter was
 * still wanted, broadcasts so another component can bring it back.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.util.Timer;
import java.util.TimerTask;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.myview.FilterView;
import zenvafen.bluelightfilter.nightshift.prefs.AppState;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.prefs.RemoteConfig;
import zenvafen.bluelightfilter.nightshift.ui.NFMainActivity;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;
import zenvafen.bluelightfilter.nightshift.utils.CrashLogger;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;
import zenvafen.bluelightfilter.nightshift.utils.LocaleHelper;
import zenvafen.bluelightfilter.nightshift.utils.OverlayUtils;

public class FilterService extends Service {
    private FilterView filterView;
    /**
     * Captured at construction and used as the foreground notification id inside
     * NotificationKillerConnection, separate from the 6231 id that showNotification posts under.
     */
    private final int processId;
    private final int maxPauseSeconds = 60;
    /**
     * Seconds left in the current pause. PauseTask decrements it every second and ends the pause
     * when it reaches -1. Only stopPauseTimer, command 20 and the constructor reset it to
     * maxPauseSeconds.
     */
    private int pauseCountdown;
    /**
     * At most one Timer is kept. A cancelled java.util.Timer cannot be rescheduled, so
     * startPauseTimer always builds a fresh one.
     */
    private Timer pauseTimer;
    /**
     * Created lazily by showNotification in hide-notification mode and set back to null once
     * onServiceConnected has finished with it.
     */
    private NotificationKillerConnection killerConnection;
    public static boolean isRunning = false;
    public static boolean isActive = false;
    /**
     * Set by recordNotifClick according to whether a last-shown timestamp other than -1 is stored.
     */
    private boolean hasMobvistaUnread;
    private final int noneType;
    /**
     * defaultType (1) is the default for current_color_type. It is also compared with
     * current_color_pos in getFilterColor and written to last_on_off_type.
     */
    private final int defaultType;
    /**
     * True once the service is stopped deliberately, through stopFilterService or the STOP
     * broadcast. onDestroy then skips the restart broadcasts.
     */
    private boolean isStopped;
    /**
     * Window type and overlay permission as they stood when showFilter last ran. Command 23
     * compares them with current OverlayUtils values and rebuilds the overlay only if either
     * differs.
     */
    private int overlayWindowType;
    private boolean canDrawOverlays;
    /**
     * Built in the constructor but registered only in onCreate; onDestroy unregisters it together
     * with the other two receivers.
     */
    private BroadcastReceiver commandReceiver;
    private BroadcastReceiver ringerReceiver;
    private BroadcastReceiver helperReceiver;

    public FilterService() {
        this.processId = Process.myPid();
        this.pauseCountdown = this.maxPauseSeconds;
        this.hasMobvistaUnread = true;
        this.noneType = 0;
        this.defaultType = 1;
        this.isStopped = false;
        this.overlayWindowType = WindowManager.LayoutParams.TYPE_TOAST;
        this.canDrawOverlays = true;
        // Handles the STOP action and screen events directly. Any other action it receives
        // (service.color or USER_PRESENT) is dispatched on the "command" extra. A missing extra
        // reads as 0 and falls into the default branch, which does nothing.
        this.commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent != null) {
                    final String action = intent.getAction();
                    // Ends the whole process at once instead of going through stopSelf and the
                    // normal service teardown.
                    if (TextUtils.equals(action, "zenvafen.bluelightfilter.nightshift.service.STOP")) {
                        CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService STOP_ACTION");
                        Log.e("--filter service--", "stop");
                        FilterService.this.isStopped = true;
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                    else if (TextUtils.equals(action, "android.intent.action.SCREEN_ON")) {
                        CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService ACTION_SCREEN_ON");
                        if (AppUtils.isFilterOn(context)) {}
                    }
                    else if (TextUtils.equals(action, "android.intent.action.SCREEN_OFF")) {
                        CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService ACTION_SCREEN_OFF");
                    }
                    else {
                        switch (intent.getIntExtra("command", 0)) {
                            default: {
                                break;
                            }
                            // Values come from the "data" and "dim_data" extras when present.
                            // Otherwise they stay -1, which tells getFilterColor and getDimColor
                            // to read the stored preference. So a broadcast carrying only "data"
                            // changes the tint and reapplies the stored dim.
                            case 4: {
                                CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService COMMAND_ADJUST_CAPACITY");
                                if (FilterService.this.filterView != null) {
                                    int intensity = -1;
                                    if (intent.hasExtra("data")) {
                                        intensity = intent.getIntExtra("data", 0);
                                    }
                                    int dim = -1;
                                    if (intent.hasExtra("dim_data")) {
                                        dim = intent.getIntExtra("dim_data", 0);
                                    }
                                    FilterService.this.filterView.setFilterColor(FilterService.this.getFilterColor(intensity));
                                    FilterService.this.filterView.setDimColor(FilterService.this.getDimColor(dim));
                                }
                                break;
                            }
                            // Recomputes both colors purely from preferences, so the new stored
                            // color choice shows without re-adding the view.
                            case 5: {
                                CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService COMMAND_ADJUST_COLOR");
                                if (FilterService.this.filterView != null) {
                                    FilterService.this.filterView.setFilterColor(FilterService.this.getFilterColor(-1));
                                    FilterService.this.filterView.setDimColor(FilterService.this.getDimColor(-1));
                                }
                                break;
                            }
                            // Starts the countdown from wherever pauseCountdown stands, since
                            // startPauseTimer does not reset it. This branch does not remove the
                            // overlay itself.
                            case 9: {
                                CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService COMMAND_PAUSE_BROAD");
                                FilterService.this.startPauseTimer();
                                break;
                            }
                            // Ends a pause early. stopPauseTimer resets the countdown and restarts
                            // the filter if it is on. The command-8 broadcast with data 0 tells
                            // settings listeners that no time is left.
                            case 10: {
                                CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService COMMAND_PAUSE_RESUME_BROAD");
                                FilterService.this.stopPauseTimer();
                                final Intent intent2 = new Intent("zenvafen.bluelightfilter.nightshift.setting");
                                intent2.putExtra("command", 8);
                                intent2.putExtra("data", 0);
                                FilterService.this.sendBroadcast(intent2);
                                break;
                            }
                            // Rebuilds only when the filter is on and the window type or overlay
                            // permission has changed since showFilter last ran. hideFilter before
                            // showFilter keeps a single view attached.
                            case 23: {
                                if (AppUtils.isFilterOn(FilterService.this) && (FilterService.this.overlayWindowType != OverlayUtils.getOverlayWindowType(FilterService.this) || FilterService.this.canDrawOverlays != OverlayUtils.canDrawOverlays(FilterService.this))) {
                                    FilterService.this.hideFilter();
                                    FilterService.this.showFilter();
                                }
                                break;
                            }
                            // If neither the filter is on nor the notification is pinned, the
                            // service has nothing to show and stops itself. Otherwise the saved
                            // language is reapplied so the rebuilt notification text uses it, and
                            // the notification is cancelled and posted again.
                            case 11: {
                                CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService COMMAND_REFRESH_NOTIFICATION");
                                if (!PrefsHelper.getBoolean(FilterService.this.getThisContext(), "filter_on", false) && !PrefsHelper.getBoolean(FilterService.this.getThisContext(), "always_show_notif", false)) {
                                    FilterService.this.stopFilterService();
                                }
                                else if (PrefsHelper.getBoolean(FilterService.this.getThisContext(), "filter_on", false) || PrefsHelper.getBoolean(FilterService.this.getThisContext(), "always_show_notif", false)) {
                                    LocaleHelper.applyLanguage(FilterService.this, PrefsHelper.getInt(FilterService.this, "language_index", -1));
                                    FilterService.this.hideNotification();
                                    FilterService.this.showNotification();
                                }
                                break;
                            }
                            // Same refresh as command 11, but it never stops the service when both
                            // preferences are off.
                            case 16: {
                                CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService COMMAND_REFRESH_WITHOUT_UNREAD");
                                if (PrefsHelper.getBoolean(FilterService.this.getThisContext(), "filter_on", false) || PrefsHelper.getBoolean(FilterService.this.getThisContext(), "always_show_notif", false)) {
                                    LocaleHelper.applyLanguage(FilterService.this, PrefsHelper.getInt(FilterService.this, "language_index", -1));
                                    FilterService.this.hideNotification();
                                    FilterService.this.showNotification();
                                }
                                break;
                            }
                            // Drops the pause without restarting the filter through startService
                            // and without broadcasting to the settings side, unlike command 10.
                            case 20: {
                                CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService COMMAND_CANCLE_PAUSE");
                                if (FilterService.this.pauseTimer != null) {
                                    FilterService.this.pauseTimer.cancel();
                                    FilterService.this.pauseTimer = null;
                                }
                                FilterService.this.pauseCountdown = FilterService.this.maxPauseSeconds;
                                PrefsHelper.putBoolean(FilterService.this.getThisContext(), "filter_pause", false);
                                break;
                            }
                        }
                    }
                }
            }
        };
        // Reposts the foreground notification whenever the ringer mode changes.
        this.ringerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
                    CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService RINGER_MODE_CHANGED_ACTION");
                    FilterService.this.showNotification();
                }
            }
        };
        // Fires on any of the helper filter's actions and starts HelperService through
        // startIfEnabled only when ServiceRunningChecker reports it is not already running.
        this.helperReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (!ServiceRunningChecker.isServiceRunning(context, "zenvafen.bluelightfilter.nightshift.service.HelperService")) {
                    CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService helperRreceiver");
                    AnalyticsLogger.logEvent(FilterService.this, "\u62c9\u8d77Helperservice", "", "");
                    HelperService.startIfEnabled(context);
                }
            }
        };
    }

    /**
     * Marks the stop as intended and clears filter_on before stopSelf. onDestroy then sees both
     * and sends no restart broadcasts.
     */
    private void stopFilterService() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService stopService");
        this.isStopped = true;
        PrefsHelper.putBoolean(this, "filter_on", false);
        this.stopSelf();
    }

    /**
     * Subscribes to frequent system events at the highest priority. BATTERY_CHANGED is a sticky
     * broadcast, so the receiver is also handed the current battery intent right after
     * registration, which runs the helper check once at startup.
     */
    private void registerHelperReceiver() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService regHelperReceiver");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("zenvafen.bluelightfilter.nightshift.service.HELPER_DEAD");
        // A registration failure is printed and the service keeps running without this watcher.
        try {
            this.registerReceiver(this.helperReceiver, intentFilter);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs PauseTask immediately and then every 1000 ms. Any earlier timer is cancelled first so
     * two countdowns never tick at once.
     */
    private void startPauseTimer() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService startPauseTimer");
        if (this.pauseTimer == null) {
            this.pauseTimer = new Timer();
        }
        else {
            this.pauseTimer.cancel();
            this.pauseTimer = new Timer();
        }
        this.pauseTimer.schedule(new PauseTask(), 0L, 1000L);
    }

    /**
     * Ends a pause: cancels the timer, restores the full countdown and clears filter_pause. If the
     * filter should be on, it sends command 3 to this service so onStartCommand shows the overlay
     * again. It is also called from PauseTask on the timer's own thread.
     */
    private void stopPauseTimer() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService stopPauseTimer");
        if (this.pauseTimer != null) {
            this.pauseTimer.cancel();
            this.pauseTimer = null;
        }
        this.pauseCountdown = this.maxPauseSeconds;
        PrefsHelper.putBoolean(this.getThisContext(), "filter_pause", false);
        if (AppUtils.isFilterOn(this)) {
            // Starting a service can throw on newer Android versions when the app is in the
            // background. The failure is only printed, and the pause state is already cleared by
            // then.
            try {
                final Intent intent = new Intent(this, FilterService.class);
                intent.putExtra("command", 3);
                this.startService(intent);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Builds the ARGB tint. An intensity of -1 means the stored value is used. The custom case
     * (color position 4 with type 2) reads filter_capacity_alpha and clamps to 0..90. Every other
     * case reads filter_capacity and clamps to 0..80.
     */
    private int getFilterColor(int intensity) {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService getMyColor");
        final int color = PrefsHelper.getInt(this.getThisContext(), "current_color", -24576);
        final int colorPos = PrefsHelper.getInt(this.getThisContext(), "current_color_pos", 1);
        final int colorType = PrefsHelper.getInt(this.getThisContext(), "current_color_type", this.defaultType);
        if (colorPos == 4 && colorType == 2) {
            if (intensity == -1) {
                intensity = PrefsHelper.getInt(this.getThisContext(), "filter_capacity_alpha", PrefsHelper.defaultFilterAlpha);
            }
            if (intensity > 90) {
                intensity = 90;
            }
            else if (intensity < 0) {
                intensity = 0;
            }
        }
        else {
            if (intensity == -1) {
                intensity = PrefsHelper.getInt(this.getThisContext(), "filter_capacity", PrefsHelper.defaultIntensity);
            }
            if (intensity > 80) {
                intensity = 80;
            }
            else if (intensity < 0) {
                intensity = 0;
            }
        }
        // Position 1 delegates the whole color to AppUtils.calculateFilterColor with the clamped
        // intensity and 6. The stored current_color is ignored on this path.
        if (colorPos == this.defaultType) {
            return AppUtils.calculateFilterColor(intensity, 6);
        }
        // Keeps the stored color's RGB and maps the percentage to alpha. For example, intensity 40
        // gives 40*255/100 = 102, and the cap of 80 gives 204.
        return Color.argb((int)(intensity * 255.0f / 100.0f), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns black with an alpha derived from the dim percentage. A value of -1 reads the "dim"
     * preference (default 0). The result is clamped to 0..75, so the darkest overlay has alpha
     * 75*255/100 = 191, and dim 50 gives 127.
     */
    private int getDimColor(int dim) {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService getDim");
        if (dim == -1) {
            dim = PrefsHelper.getInt(this.getThisContext(), "dim", 0);
        }
        if (dim > 75) {
            dim = 75;
        }
        else if (dim < 0) {
            dim = 0;
        }
        return Color.argb((int)(dim * 255.0f / 100.0f), 0, 0, 0);
    }

    @Override
    public void onCreate() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService onCreate");
        try {
            // The locale is applied before anything builds notification text. A failure here
            // leaves the default language in place and creation continues.
            LocaleHelper.applyLanguage(this, PrefsHelper.getInt(this, "language_index", -1));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("zenvafen.bluelightfilter.nightshift.service.color");
            intentFilter.addAction("zenvafen.bluelightfilter.nightshift.service.STOP");
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            intentFilter.addAction("android.intent.action.USER_PRESENT");
            // The private color/STOP actions and the screen actions share one receiver. The ringer
            // change is kept separate in ringerReceiver.
            this.registerReceiver(this.commandReceiver, intentFilter);
            this.registerReceiver(this.ringerReceiver, new IntentFilter("android.media.RINGER_MODE_CHANGED"));
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        // Registered outside the try above, so a failure there does not prevent the helper
        // watcher.
        this.registerHelperReceiver();
        Log.e("service", "onCreate");
        super.onCreate();
        // onDestroy writes normal_dead true and onCreate reads then clears it. A false value means
        // the previous instance ended without onDestroy, and that is logged as "killed". The
        // default true keeps the first run from being reported.
        final boolean normalDead = PrefsHelper.getBoolean(this, "normal_dead", true);
        PrefsHelper.putBoolean(this, "normal_dead", false);
        if (!normalDead) {
            AnalyticsLogger.logEvent(this, "killed", Build.MODEL, Build.VERSION.RELEASE + "-" + AppUtils.getVersionCode(this));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService onStartCommand");
        Log.e("service", "onStartCommand");
        // A START_STICKY service restarted by the system after being killed receives a null
        // intent. Here that stops the service instead of restoring the overlay.
        if (intent == null) {
            Log.e("service", "onStartCommand--null");
            this.stopFilterService();
        }
        else {
            final int command = intent.getIntExtra("command", 0);
            Log.e("service", "command:" + command);
            switch (command) {
                // Notification toggle, decided by filter_on. Turning on writes filter_on and shows
                // the overlay only when AppUtils.requestOverlayPermission returns false. The
                // analytics event is logged in both cases.
                case 1: {
                    CrashLogger.getInstance().logCrashEvent(this, "FilterService COMMAND_NOTIFICATION");
                    this.recordNotifClick();
                    PrefsHelper.putInt(this.getThisContext(), "last_on_off_type", this.defaultType);
                    if (!PrefsHelper.getBoolean(this.getThisContext(), "filter_on", false)) {
                        if (!AppUtils.requestOverlayPermission(this)) {
                            PrefsHelper.putBoolean(this.getThisContext(), "filter_on", true);
                            this.showFilter();
                            this.changeSettingSwitch(true);
                            this.showWelcome(false);
                        }
                        AnalyticsLogger.logEvent(this, "zenvafen.bluelightfilter.nightshift.service.FilterService", "\u70b9\u51fb\u901a\u77e5\u680f\u84dd\u5173\u5f00\u5173", "\u5f00");
                        break;
                    }
                    // Turning off with a pinned notification keeps the service alive with the
                    // overlay hidden. Otherwise the settings side is told the countdown is 0, any
                    // pause is ended, and the service stops.
                    PrefsHelper.putBoolean(this.getThisContext(), "filter_on", false);
                    if (PrefsHelper.getBoolean(this.getThisContext(), "always_show_notif", false)) {
                        this.hideFilter();
                        this.showNotification();
                    }
                    else {
                        final Intent intent2 = new Intent("zenvafen.bluelightfilter.nightshift.setting");
                        intent2.putExtra("command", 8);
                        intent2.putExtra("data", 0);
                        this.sendBroadcast(intent2);
                        this.stopPauseTimer();
                        this.stopFilterService();
                    }
                    this.changeSettingSwitch(false);
                    AnalyticsLogger.logEvent(this, "zenvafen.bluelightfilter.nightshift.service.FilterService", "\u70b9\u51fb\u901a\u77e5\u680f\u84dd\u5173\u5f00\u5173", "\u5173");
                    break;
                }
                // Same off path as the toggle above, minus the pause reset and the broadcast.
                case 2: {
                    CrashLogger.getInstance().logCrashEvent(this, "FilterService COMMAND_STOP");
                    if (PrefsHelper.getBoolean(this.getThisContext(), "always_show_notif", false)) {
                        this.hideFilter();
                        this.showNotification();
                    }
                    else {
                        this.hideFilter();
                        this.stopFilterService();
                    }
                    this.changeSettingSwitch(false);
                    break;
                }
                case 3: {
                    CrashLogger.getInstance().logCrashEvent(this, "FilterService COMMAND_START");
                    // Clearing is_stop lets onDestroy send its restart broadcasts again.
                    // changeSettingSwitch stores filter_on true before showFilter builds the
                    // notification, so its switch shows the on state.
                    PrefsHelper.putBoolean(this, "is_stop", false);
                    this.changeSettingSwitch(true);
                    this.showFilter();
                    AppState.getInstance().enabled = true;
                    break;
                }
                case 6: {
                    CrashLogger.getInstance().logCrashEvent(this, "FilterService COMMAND_HIDE_NOTIFICATION");
                    this.hideNotification();
                    break;
                }
                case 7: {
                    CrashLogger.getInstance().logCrashEvent(this, "FilterService COMMAND_SHOW_NOTIFICATION");
                    this.showNotification();
                    break;
                }
                // Removes the overlay without changing filter_on. A configuration change or
                // command 23 will therefore show it again.
                case 8: {
                    CrashLogger.getInstance().logCrashEvent(this, "FilterService COMMAND_PAUSE");
                    this.hideFilter();
                    break;
                }
            }
        }
        // Asks the system to recreate the service after it is killed; the resulting null intent is
        // handled at the top of this method.
        return START_STICKY;
    }

    /**
     * Sends command 18 to settings listeners when b is true and 19 otherwise. Inside this service
     * it is only called with false.
     */
    private void showWelcome(final boolean b) {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService showWelcome");
        final Intent intent = new Intent("zenvafen.bluelightfilter.nightshift.setting");
        if (b) {
            intent.putExtra("command", 18);
        }
        else {
            intent.putExtra("command", 19);
        }
        this.sendBroadcast(intent);
    }

    /**
     * Persists filter_on and tells settings listeners the new state: command 3 for on, 2 for off.
     */
    private void changeSettingSwitch(final boolean on) {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService changeSettingSwitch");
        PrefsHelper.putBoolean(this.getThisContext(), "filter_on", on);
        final Intent intent = new Intent("zenvafen.bluelightfilter.nightshift.setting");
        if (on) {
            intent.putExtra("command", 3);
        }
        else {
            intent.putExtra("command", 2);
        }
        this.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; the service is driven only by start commands and broadcasts.
        return null;
    }

    /**
     * A rotation or size change makes the stored overlay dimensions stale, so the overlay is
     * rebuilt when filter_on is set.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        Log.e("-onChanged-", "-onConfigurationChanged-");
        if (PrefsHelper.getBoolean(this, "filter_on", false)) {
            this.hideFilter();
            this.showFilter();
        }
    }

    /**
     * Does nothing unless AppUtils.requestOverlayPermission returns false. Any failure while
     * building or adding the window is printed and logged as an analytics event.
     */
    private void showFilter() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService showFilter");
        try {
            if (!AppUtils.requestOverlayPermission(this)) {
                // Recorded so command 23 can later detect a change in overlay type or permission.
                this.overlayWindowType = OverlayUtils.getOverlayWindowType(this);
                this.canDrawOverlays = OverlayUtils.canDrawOverlays(this);
                final WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
                final int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
                final int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
                final int statusBarHeight = AppUtils.getStatusBarHeight(this);
                final int navigationBarHeight = AppUtils.getNavigationBarHeight(this);
                // The flag bits are passed to WindowManager as they stand. Width and height set
                // here are overridden below for each orientation.
                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, this.overlayWindowType, 1848, PixelFormat.TRANSLUCENT);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // Pads beyond the reported screen height by twice the status and navigation
                    // bar heights. For example, 2*63 + 2000 + 2*126 = 2378 pixels.
                    layoutParams.height = statusBarHeight * 2 + heightPixels + navigationBarHeight * 2;
                    // On devices flagged by OverlayUtils.isProblemDevice without overlay
                    // permission, the oversized height is replaced with MATCH_PARENT.
                    if (OverlayUtils.isProblemDevice() && !OverlayUtils.canDrawOverlays(this)) {
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    }
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                }
                else {
                    // In landscape the same padding is applied to the width as well as the height.
                    layoutParams.width = statusBarHeight * 2 + widthPixels + navigationBarHeight * 2;
                    layoutParams.height = statusBarHeight * 2 + heightPixels + navigationBarHeight * 2;
                    if (OverlayUtils.isProblemDevice() && !OverlayUtils.canDrawOverlays(this)) {
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    }
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                }
                // The view is created once and reused. Only its colors and its attachment change
                // between calls.
                if (this.filterView == null) {
                    this.filterView = new FilterView(this);
                }
                this.filterView.setFilterColor(this.getFilterColor(-1));
                this.filterView.setDimColor(this.getDimColor(-1));
                try {
                    // WindowManager throws when removing a view that is not attached. That case is
                    // expected on the first show and is ignored, so repeat calls replace the view
                    // instead of stacking a second one.
                    windowManager.removeView(this.filterView);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                windowManager.addView(this.filterView, layoutParams);
                // Reposts the notification so its switch reflects that the filter is now shown.
                this.showNotification();
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            AnalyticsLogger.logEvent(this, "zenvafen.bluelightfilter.nightshift.service.FilterService", "\u84dd\u5149\u5f00\u542f\u5931\u8d25", "");
        }
    }

    private void hideFilter() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService hideFilter");
        // The view object is kept after removal so showFilter can reattach it. A removal error is
        // printed and sent to analytics.
        if (this.filterView != null) {
            try {
                ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).removeView(this.filterView);
            }
            catch (Exception ex) {
                AnalyticsLogger.logEvent(this, "zenvafen.bluelightfilter.nightshift.service.FilterService", "\u84dd\u5149\u5173\u95ed\u5931\u8d25", "");
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService onDestroy");
        Log.e("service", "onDestroy");
        // Written first so that the next onCreate sees this shutdown as an orderly one.
        PrefsHelper.putBoolean(this, "normal_dead", true);
        this.hideFilter();
        if (this.pauseTimer != null) {
            this.pauseTimer.cancel();
            // Clears the stored pause so the settings side does not see a pause left over from a
            // dead instance.
            PrefsHelper.putBoolean(this.getThisContext(), "filter_pause", false);
        }
        try {
            if (this.commandReceiver != null) {
                this.unregisterReceiver(this.commandReceiver);
            }
            if (this.ringerReceiver != null) {
                this.unregisterReceiver(this.ringerReceiver);
            }
            if (this.helperReceiver != null) {
                this.unregisterReceiver(this.helperReceiver);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Writing 0 rather than -1 sends the next notification tap into the dated branch of
        // recordNotifClick. Since 0 is never the same day as now, the flag is set again there.
        PrefsHelper.putLong(this, "last_show_mobvista_unread", 0L);
        // Restart broadcasts go out only when the overlay or pinned notification is still wanted,
        // the stop was not deliberate, and is_stop is not set.
        if ((PrefsHelper.getBoolean(this.getThisContext(), "filter_on", false) || PrefsHelper.getBoolean(this.getThisContext(), "always_show_notif", false)) && !this.isStopped && !PrefsHelper.getBoolean(this, "is_stop", false)) {
            this.sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.HELPER"));
            this.sendBroadcast(new Intent("zenvafen.bluelightfilter.nightshift.service.FILTER_DEAD"));
        }
        super.onDestroy();
    }

    /**
     * With no timestamp stored (-1), taps are counted from -1+1 = 0. The flag and timestamp are
     * set on the third tap, when the count reaches 2. Once a timestamp exists, the flag is set
     * again at most on the first tap of each new day.
     */
    private void recordNotifClick() {
        this.hasMobvistaUnread = (PrefsHelper.getLong(this, "last_show_mobvista_unread", -1L) != -1L);
        if (!this.hasMobvistaUnread) {
            final int clickCount = PrefsHelper.getInt(this, "notif_click_count", -1) + 1;
            PrefsHelper.putInt(this, "notif_click_count", clickCount);
            if (clickCount == 2) {
                PrefsHelper.putBoolean(this, "show_notif_mobvista_unread", true);
                PrefsHelper.putLong(this, "last_show_mobvista_unread", System.currentTimeMillis());
            }
        }
        else if (!AppUtils.isSameDay(System.currentTimeMillis(), PrefsHelper.getLong(this, "last_show_mobvista_unread", 0L))) {
            PrefsHelper.putBoolean(this, "show_notif_mobvista_unread", true);
            PrefsHelper.putLong(this, "last_show_mobvista_unread", System.currentTimeMillis());
        }
    }

    /**
     * Creates the low-importance "normal" channel once on Android O and later; earlier versions
     * have no channels. A failure is printed and leaves the notification to post without it.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null && notificationManager.getNotificationChannel("normal") == null) {
                    final NotificationChannel notificationChannel = new NotificationChannel("normal", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Two modes chosen by RemoteConfig.isHideNotification. Normally the service posts its own
     * foreground notification under 6231. Otherwise it binds to NotificationKillerService and lets
     * the connection change the foreground state.
     */
    private void showNotification() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService showNotification");
        if (!RemoteConfig.isHideNotification(this)) {
            final Notification notification = this.createNotification(AppUtils.isKeyguardLocked(this));
            if (notification != null) {
                // Guarded because startForeground rejects a null notification.
                // createLockedNotification returns null when show_notification is off or building
                // fails.
                this.startForeground(6231, notification);
            }
        }
        else {
            if (this.killerConnection == null) {
                this.killerConnection = new NotificationKillerConnection();
            }
            try {
                // Unbinding first means a repeated call makes a fresh binding, so
                // onServiceConnected runs again. Unbinding a connection that is not bound throws,
                // which is printed and ignored.
                this.unbindService(this.killerConnection);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                this.bindService(new Intent(this, NotificationKillerService.class), this.killerConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    private Notification createNotification(final boolean keyguardLocked) {
        return this.createLockedNotification();
    }

    /**
     * Builds the custom ongoing notification, or returns null when show_notification is false or
     * building throws. The switch's subtitle, its alpha (55 when off, 100 when on) and its command
     * follow filter_on.
     */
    private Notification createLockedNotification() {
        this.createNotificationChannel();
        CrashLogger.getInstance().logCrashEvent(this, "FilterService getLockedNotification");
        final boolean notificationEnabled = PrefsHelper.getBoolean(this.getThisContext(), "show_notification", true);
        try {
            if (notificationEnabled) {
                PrefsHelper.getBoolean(this, "show_notif_mobvista_unread", false);
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "normal").setContentIntent(PendingIntent.getActivity(this, 10, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
                builder.setSmallIcon(R.drawable.nf_ic_notification);
                final RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.nf_notification);
                final Intent intent = new Intent(this, FilterService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                remoteViews.setTextViewText(R.id.title, this.getString(R.string.app_name));
                if (!PrefsHelper.getBoolean(this.getThisContext(), "filter_on", false)) {
                    remoteViews.setTextViewText(R.id.subTitle, this.getString(R.string.tap_to_turn_on));
                    remoteViews.setInt(R.id.filter_switch, "setAlpha", 55);
                    // While off, tapping the switch starts this service with command 3. While on,
                    // the tap sends command 2.
                    intent.putExtra("command", 3);
                }
                else {
                    remoteViews.setTextViewText(R.id.subTitle, this.getString(R.string.tap_to_turn_off));
                    remoteViews.setInt(R.id.filter_switch, "setAlpha", 100);
                    intent.putExtra("command", 2);
                }
                // The pending intents use different request codes: 2 for the switch, 0 for the
                // activity and 10 for the content intent. FLAG_UPDATE_CURRENT puts the latest
                // command extra into the existing PendingIntent on every rebuild.
                remoteViews.setOnClickPendingIntent(R.id.ly_switch, PendingIntent.getService(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                final Intent intent2 = new Intent(this, NFMainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra(NFMainActivity.fromTag, NFMainActivity.fromNotif);
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.icon, activity);
                remoteViews.setOnClickPendingIntent(R.id.content, activity);
                // Ongoing and not auto-cancelled, so neither a tap nor a swipe removes it.
                builder.setOngoing(true);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setAutoCancel(false);
                builder.setContent(remoteViews);
                return builder.build();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return null;
    }

    private void hideNotification() {
        CrashLogger.getInstance().logCrashEvent(this, "FilterService hideNotification");
        ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6231);
    }

    private Context getThisContext() {
        // Returns the service itself; it is used wherever preferences need a Context.
        return this;
    }

    /**
     * On connect, this service goes foreground under processId with a notification of the same id.
     * Unless always_show_notif is set, the foreground notification is then removed. On Android N
     * and below, the bound service posts the same id and calls stopForeground(true). On later
     * versions, this service calls stopForeground(true) itself.
     */
    class NotificationKillerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService onServiceConnected");
            try {
                FilterService.this.startForeground(FilterService.this.processId, FilterService.this.createNotification(AppUtils.isKeyguardLocked(FilterService.this)));
                if (!PrefsHelper.getBoolean(FilterService.this, "always_show_notif", false)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        final Service service = ((NotificationKillerService.KillerBinder)iBinder).getService();
                        service.startForeground(FilterService.this.processId, FilterService.this.createNotification(AppUtils.isKeyguardLocked(FilterService.this)));
                        service.stopForeground(true);
                    }
                    else {
                        FilterService.this.stopForeground(true);
                    }
                }
                // Unbinds and clears the field so the next showNotification in hide mode builds a
                // new connection.
                FilterService.this.unbindService(FilterService.this.killerConnection);
                FilterService.this.killerConnection = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    // Counts the pause down once a second and resumes the filter when it runs out.
    class PauseTask extends TimerTask {
        /**
         * Starting at 60, ticks broadcast 59 down to 0. The 61st tick reaches -1, and the pause
         * ends there.
         */
        @Override
        public void run() {
            CrashLogger.getInstance().logCrashEvent(FilterService.this, "FilterService PauseTask");
            FilterService.this.pauseCountdown--;
            if (FilterService.this.pauseCountdown == -1) {
                // Cancelling the timer from its own task is allowed and stops further runs.
                // stopPauseTimer then restores the countdown and restarts the filter if it is on.
                FilterService.this.stopPauseTimer();
            }
            else {
                Log.e("--timertask--", FilterService.this.pauseCountdown + "--");
                // Reports the remaining seconds to settings listeners as command 8. The same
                // command with data 0 is what the early-resume paths send.
                final Intent intent = new Intent("zenvafen.bluelightfilter.nightshift.setting");
                intent.putExtra("command", 8);
                intent.putExtra("data", FilterService.this.pauseCountdown);
                FilterService.this.sendBroadcast(intent);
            }
        }
    }

}
