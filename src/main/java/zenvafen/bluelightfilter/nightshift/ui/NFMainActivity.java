/*
 * Builds the main screen from stored preferences in initData and then keeps each control, the
 * preferences and FilterService in step. A change is first written through PrefsHelper and then
 * sent on: either as a start intent to FilterService carrying a "command" extra, or through
 * sendCommand as a broadcast on the service.color action. The screen hears the service's replies
 * only between onResume and onPause, and it uses them to update the filter switch and the pause
 * label. The view fields stay null until initViews fills them, and initData and the receiver both
 * rely on them.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

import zenvafen.bluelightfilter.nightshift.BaseActivity;
import zenvafen.bluelightfilter.nightshift.FilterConfig;
import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.myview.CheckableImageView;
import zenvafen.bluelightfilter.nightshift.myview.DialogChooseColor;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.service.FilterService;
import zenvafen.bluelightfilter.nightshift.utils.AlarmScheduler;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;
import zenvafen.bluelightfilter.nightshift.utils.UsageReporter;

/**
 * Main screen: the filter switch, intensity and dim, the colour choices, the schedule and the
 * pause. Each control stores its preference and tells FilterService through its start commands or
 * the "service.color" broadcast; the service answers on "setting".
 */
public class NFMainActivity extends BaseActivity {

    // Both set by WelcomeActivity on the first run; HelpActivity logs its first-run events on isNewUser.
    public static boolean pendingExit = false;
    public static boolean isNewUser = false;

    /**
     * Values for the "from" extra that say what opened this screen; EXTRA_FROM names the same key
     * as fromTag.
     */
    public static final String fromTag = "from";
    public static final String EXTRA_FROM = fromTag;
    public static final int fromSplash = 1;
    public static final int fromNotif = 2;
    public static final int fromSystemSetting = 3;
    public static final int FROM_HELP = 4;

    /**
     * Last argument to UsageReporter.reportUsage for every filter switch change made on this
     * screen.
     */
    private static final int POS_INDEX = 2;

    private SwitchCompat filterSwitch;
    private SeekBar intensityBar;
    private SeekBar dimBar;
    private LinearLayout colorLayout;
    /**
     * One view per filter colour, sized from FilterConfig.filterColors. The last entry is the
     * custom choice.
     */
    private CheckableImageView[] colorViews = new CheckableImageView[FilterConfig.filterColors.length];
    private SwitchCompat scheduleSwitch;
    private TextView startTimeView, endTimeView;
    private TextView pauseButton;

    /**
     * Command 3 checks the switch, 2 unchecks it, and 8 shows the seconds left from "data". An
     * intent with no command reads as 0 and is ignored.
     */
    private BroadcastReceiver settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("command", 0)) {
                case 3:
                    // setChecked does not fire the switch's click listener, so mirroring the
                    // service here never sends a command back to it.
                    filterSwitch.setChecked(true);
                    break;
                case 2:
                    filterSwitch.setChecked(false);
                    break;
                case 8:
                    showPauseLeft(intent.getIntExtra("data", 0));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        filterSwitch = (SwitchCompat) findViewById(R.id.sw_filter);
        intensityBar = (SeekBar) findViewById(R.id.sb_intensity);
        dimBar = (SeekBar) findViewById(R.id.sb_dim);
        colorLayout = (LinearLayout) findViewById(R.id.ly_colors);
        scheduleSwitch = (SwitchCompat) findViewById(R.id.sw_schedule);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        pauseButton = (TextView) findViewById(R.id.tv_pause);
    }

    @Override
    public void initData() {
        // A click listener rather than a change listener: only user taps reach switchFilter, while
        // setChecked from onResume and the receiver does not.
        filterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFilter(filterSwitch.isChecked());
            }
        });

        // Progress runs from 0 to 80, and the max is set before the stored value is restored.
        intensityBar.setMax(80);
        intensityBar.setProgress(PrefsHelper.getInt(this, "filter_capacity", PrefsHelper.defaultIntensity));
        // The listener is attached after the stored value is restored, so opening the screen
        // neither rewrites the preference nor sends a command. From then on every progress change
        // is stored and broadcast, whatever fromUser says.
        intensityBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefsHelper.putInt(NFMainActivity.this, "filter_capacity", progress);
                // Command 4 carries the intensity under "data". A drag sends one broadcast per
                // progress change it produces.
                sendCommand(4, "data", progress);
            }
        });
        // Dim runs from 0 to 75 and defaults to 0. It shares command 4 with intensity and differs
        // only in putting its value under "dim_data".
        dimBar.setMax(75);
        dimBar.setProgress(PrefsHelper.getInt(this, "dim", 0));
        dimBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefsHelper.putInt(NFMainActivity.this, "dim", progress);
                sendCommand(4, "dim_data", progress);
            }
        });

        // Index of the checked colour, default 1. The same index picks from both filterColors and
        // colorViews.
        int colorPos = PrefsHelper.getInt(this, "current_color_pos", 1);
        for (int i = 0; i < colorViews.length; i++) {
            // A final copy of i, because the click listener needs the index this view was made
            // with.
            final int position = i;
            colorViews[i] = new CheckableImageView(this);
            colorViews[i].setButtonDrawable(R.drawable.color_choice_check);
            colorViews[i].setBackgroundColor(FilterConfig.filterColors[i]);
            // With a stored index in range exactly one view starts checked; an index out of range
            // leaves none checked.
            colorViews[i].setChecked(i == colorPos);
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseColor(position);
                }
            });
            // Width 0 with weight 1 shares the row evenly among the colour views.
            colorLayout.addView(colorViews[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The custom choice takes the width its word needs, so the word stays on one line.
        colorViews[colorViews.length - 1].setText(R.string.custom);
        // The new params carry no weight, so the preset views share only the width left over after
        // the custom one.
        colorViews[colorViews.length - 1].setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        scheduleSwitch.setChecked(PrefsHelper.getBoolean(this, "alarm_enable", false));
        scheduleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before scheduling, and bindTime reads this same key to decide
                // whether a new time reschedules.
                PrefsHelper.putBoolean(NFMainActivity.this, "alarm_enable", scheduleSwitch.isChecked());
                if (scheduleSwitch.isChecked()) {
                    AlarmScheduler.scheduleReminders(NFMainActivity.this);
                } else {
                    // Turning the schedule off cancels both the start and the end reminder.
                    AlarmScheduler.cancelReminder(NFMainActivity.this, AlarmScheduler.TYPE_START);
                    AlarmScheduler.cancelReminder(NFMainActivity.this, AlarmScheduler.TYPE_END);
                }
            }
        });
        // Until the user picks times, start defaults to 22:00 and end to 07:00, since both default
        // minutes are 0.
        bindTime(startTimeView, "alarm_start_h", "alarm_start_m", 22);
        bindTime(endTimeView, "alarm_end_h", "alarm_end_m", 7);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        // Starts with the plain label; the service's command 8 replies later replace it with the
        // seconds left.
        showPauseLeft(0);

        findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NFMainActivity.this, SystemSettingActivity.class));
                // Settings starts a new main screen when it closes.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so replies arrive only while the screen is
        // in front. A change made while away is picked up by the isFilterOn read on the next line.
        registerReceiver(settingReceiver, new IntentFilter("zenvafen.bluelightfilter.nightshift.setting"));
        filterSwitch.setChecked(AppUtils.isFilterOn(this));
        // Redraws the overlay when the user comes back from the overlay-permission screen.
        sendCommand(23, null, 0);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(settingReceiver);
        super.onPause();
    }

    /**
     * On records last_on_off_type 1 and starts the filter through AppUtils. Off sends command 2
     * straight to FilterService. Either way the change is then reported with POS_INDEX, as 1 for
     * on and 0 for off.
     */
    private void switchFilter(boolean on) {
        if (on) {
            PrefsHelper.putInt(this, "last_on_off_type", 1);
            AppUtils.startFilterService(this);
        } else {
            Intent intent = new Intent(this, FilterService.class);
            intent.putExtra("command", 2);
            startService(intent);
        }
        UsageReporter.reportUsage(this, on ? 1 : 0, System.currentTimeMillis(), POS_INDEX);
    }

    /**
     * The last position is the custom colour: DialogChooseColor stores it and its type.
     */
    private void chooseColor(int position) {
        // Checks the chosen view and unchecks all the others, so exactly one stays checked.
        for (int i = 0; i < colorViews.length; i++) {
            colorViews[i].setChecked(i == position);
        }
        PrefsHelper.putInt(this, "current_color_pos", position);
        // A preset writes its colour at once; for example, position 0 stores filterColors[0]. The
        // custom position leaves current_color as it is.
        if (position != FilterConfig.filterColors.length - 1) {
            PrefsHelper.putInt(this, "current_color", FilterConfig.filterColors[position]);
        }
        // Command 5 goes out before the dialog opens, so choosing custom first applies whatever
        // colour is already stored.
        sendCommand(5, null, 0);
        if (position == FilterConfig.filterColors.length - 1) {
            new DialogChooseColor().show(getSupportFragmentManager(), "choose_color");
        }
    }

    /**
     * Shows the stored time and, on click, opens a 24-hour picker. The picker is seeded from the
     * preferences read at click time, not at bind time, so it opens on the latest saved value.
     */
    private void bindTime(final TextView timeView, final String hourKey, final String minuteKey, final int defaultHour) {
        showTime(timeView, PrefsHelper.getInt(this, hourKey, defaultHour), PrefsHelper.getInt(this, minuteKey, 0));
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(NFMainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        PrefsHelper.putInt(NFMainActivity.this, hourKey, hourOfDay);
                        PrefsHelper.putInt(NFMainActivity.this, minuteKey, minute);
                        showTime(timeView, hourOfDay, minute);
                        // A new time reschedules only while the schedule is enabled; otherwise it
                        // is just stored for later.
                        if (PrefsHelper.getBoolean(NFMainActivity.this, "alarm_enable", false)) {
                            AlarmScheduler.scheduleReminders(NFMainActivity.this);
                        }
                    }
                }, PrefsHelper.getInt(NFMainActivity.this, hourKey, defaultHour),
                        PrefsHelper.getInt(NFMainActivity.this, minuteKey, 0), true).show();
            }
        });
    }

    private void showTime(TextView timeView, int hour, int minute) {
        // Locale.ENGLISH keeps the digits as 0-9 whatever the app language; for example, hour 7
        // and minute 5 give "07:05".
        timeView.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
    }

    /**
     * Pauses the filter for the service's minute, or resumes it when pressed during the pause.
     */
    private void pause() {
        // Does nothing while the filter is off, so no pause can start or end then.
        if (!AppUtils.isFilterOn(this)) {
            return;
        }
        // filter_pause set means a pause is running, so this press sends command 10.
        if (PrefsHelper.getBoolean(this, "filter_pause", false)) {
            sendCommand(10, null, 0);
        } else {
            // Starting a pause sends command 8 to FilterService, sets filter_pause and then
            // broadcasts command 9. The flag is written here, so an immediate second press already
            // takes the other branch.
            Intent intent = new Intent(this, FilterService.class);
            intent.putExtra("command", 8);
            startService(intent);
            PrefsHelper.putBoolean(this, "filter_pause", true);
            sendCommand(9, null, 0);
        }
    }

    /**
     * Zero or less shows the plain label, for example 0 once the pause ends. A count such as 45
     * fills pause_left with 45.
     */
    private void showPauseLeft(int seconds) {
        if (seconds > 0) {
            pauseButton.setText(getString(R.string.pause_left, seconds));
        } else {
            pauseButton.setText(R.string.pause);
        }
    }

    /**
     * With a null key the broadcast carries only the command and value is ignored; for example,
     * sendCommand(5, null, 0) sends command 5 with no extra.
     */
    private void sendCommand(int command, String key, int value) {
        Intent intent = new Intent("zenvafen.bluelightfilter.nightshift.service.color");
        intent.putExtra("command", command);
        if (key != null) {
            intent.putExtra(key, value);
        }
        sendBroadcast(intent);
    }

    /**
     * Empty touch callbacks, so each seek bar listener only has to supply onProgressChanged.
     */
    private abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
