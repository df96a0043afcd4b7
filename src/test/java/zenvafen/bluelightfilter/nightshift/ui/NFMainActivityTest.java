/*
 * Runs NFMainActivity against a real FilterService. Clicks and seek bar changes in the activity
 * queue service starts, and followService replays them on one service controller, as the system
 * would. The overlay is found among the views the shadow WindowManager holds. Native graphics mode
 * lets drawnColor render the FilterView into a bitmap, so colour channels can be compared before
 * and after a change. setUp grants overlay drawing before the activity is built.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.myview.DialogChooseColor;
import zenvafen.bluelightfilter.nightshift.myview.FilterView;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.service.FilterService;
import zenvafen.bluelightfilter.nightshift.utils.AlarmScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NFMainActivityTest {

    private Application app;
    private NFMainActivity activity;
    /**
     * Kept across followService calls, so every command in a test reaches the same FilterService
     * instance.
     */
    private ServiceController<FilterService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so it sees overlay permission from the start.
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(NFMainActivity.class).setup().get();
        // Drains whatever the activity sent while being set up, so tests begin with an empty
        // service queue.
        followService();
    }

    @Test
    public void switchAddsAndRemovesTheOverlay() {
        switchOn();
        assertNotNull(overlay());

        // A second click on the same switch turns the filter off and must remove the overlay.
        activity.findViewById(R.id.sw_filter).performClick();
        followService();
        assertNull(overlay());
    }

    @Test
    public void intensityAndDimChangeTheOverlayColours() {
        switchOn();
        // Read before any change, as the baseline for the alpha comparison.
        int before = drawnColor(overlay());
        ((SeekBar) activity.findViewById(R.id.sb_intensity)).setProgress(80);
        followService();
        int stronger = drawnColor(overlay());
        // A stronger intensity must raise the overlay's alpha.
        assertTrue(Color.alpha(stronger) > Color.alpha(before));

        ((SeekBar) activity.findViewById(R.id.sb_dim)).setProgress(50);
        followService();
        int dimmed = drawnColor(overlay());
        // Dimming must lower the red channel compared with the stronger colour.
        assertTrue(Color.red(dimmed) < Color.red(stronger));
    }

    @Test
    public void colourChoiceRecoloursTheOverlayAndCustomOpensTheDialog() {
        switchOn();
        ViewGroup colors = (ViewGroup) activity.findViewById(R.id.ly_colors);
        // The third colour choice must draw with more green than red.
        colors.getChildAt(2).performClick();
        followService();
        int lime = drawnColor(overlay());
        assertTrue(Color.green(lime) > Color.red(lime));

        // The last child of the colour row opens the dialog tagged "choose_color".
        colors.getChildAt(colors.getChildCount() - 1).performClick();
        followService();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("choose_color") instanceof DialogChooseColor);
    }

    @Test
    public void colourDialogKeepsAStoredOpacityAboveFortyFivePercentAndBackRemovesIt() {
        // Stored as 80 before the dialog opens.
        PrefsHelper.putInt(app, "filter_capacity_alpha", 80);
        ViewGroup colors = (ViewGroup) activity.findViewById(R.id.ly_colors);
        colors.getChildAt(colors.getChildCount() - 1).performClick();
        followService();
        DialogChooseColor dialog = (DialogChooseColor) activity.getSupportFragmentManager().findFragmentByTag("choose_color");
        // 204 equals 80 percent of 255, and opening the dialog must leave the stored 80 unchanged.
        assertEquals(204, ((SeekBar) dialog.getView().findViewById(R.id.sb_alpha)).getProgress());
        assertEquals(80, PrefsHelper.getInt(app, "filter_capacity_alpha", 0));

        // Back on the dialog itself must remove the fragment, not just hide it.
        dialog.getDialog().onBackPressed();
        followService();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("choose_color"));
    }

    @Test
    public void scheduleSetsBothAlarmsAndTheStartReminderTurnsTheFilterOn() {
        // Turning the schedule on must set one alarm at 22 and one at 7 local time; the set
        // ignores their order.
        activity.findViewById(R.id.sw_schedule).performClick();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        Set<Integer> hours = new HashSet<>();
        ShadowAlarmManager.ScheduledAlarm start = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.triggerAtTime);
            hours.add(calendar.get(Calendar.HOUR_OF_DAY));
            // The start alarm is the one whose PendingIntent holds type TYPE_START; if none does,
            // start stays null and fireAlarm below cannot use it.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == AlarmScheduler.TYPE_START) {
                start = alarm;
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(22, 7)), hours);

        // Firing the alarm sends its PendingIntent; followService then runs the resulting
        // FilterService command.
        alarms.fireAlarm(start);
        followService();
        assertNotNull(overlay());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.sw_filter)).isChecked());
    }

    @Test
    public void pauseHidesTheOverlayAndResumeBringsItBack() {
        switchOn();
        activity.findViewById(R.id.tv_pause).performClick();
        followService();
        assertNull(overlay());

        // The same button toggles, so a second click resumes and the overlay must return.
        activity.findViewById(R.id.tv_pause).performClick();
        followService();
        assertNotNull(overlay());
    }

    @Test
    public void settingsButtonOpensSettingsInPlaceOfTheMainScreen() {
        activity.findViewById(R.id.tv_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemSettingActivity.class.getName(), next.getComponent().getClassName());
        // Settings replaces the main screen, so the main activity must finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void customColourKeepsItsWordOnOneLineAtPhoneWidth() {
        ViewGroup colours = activity.findViewById(R.id.ly_colors);
        TextView custom = (TextView) colours.getChildAt(colours.getChildCount() - 1);
        assertEquals(activity.getString(R.string.custom), custom.getText().toString());
        // The custom entry must lay out as a single line at this width.
        assertEquals(1, custom.getLineCount());
    }

    private void switchOn() {
        activity.findViewById(R.id.sw_filter).performClick();
        followService();
    }

    /**
     * Delivers pending broadcasts and runs the commands sent to FilterService on one service
     * instance, as the system would.
     */
    private void followService() {
        // The first idle delivers pending broadcasts, whose receivers may queue more service
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Starts for other services are taken off the queue and skipped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (FilterService.class.getName().equals(intent.getComponent().getClassName())) {
                // The first FilterService start creates the controller; later starts reuse it.
                if (service == null) {
                    service = Robolectric.buildService(FilterService.class, intent).create();
                }
                // withIntent hands this intent to the next onStartCommand.
                service.withIntent(intent).startCommand(0, 0);
            }
            // A command may post work or start more services, so the looper is idled again and the
            // loop picks up anything new.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private FilterView overlay() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(android.view.WindowManager.class));
        for (View view : windowManager.getViews()) {
            if (view instanceof FilterView) {
                return (FilterView) view;
            }
        }
        // Null when no FilterView has been added, which is how the tests check that the overlay is
        // gone.
        return null;
    }

    private int drawnColor(View view) {
        // A 1×1 ARGB bitmap: the view draws from the top-left, so pixel (0, 0) is the colour it
        // paints there.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }
}
