/*
 * Runs FilterService through its start commands under Robolectric, checking the overlay it adds to
 * the window manager, its foreground notification and the intents it starts. Setup grants overlay
 * permission and creates one service controller that every command in a test goes to. When the
 * code under test starts FilterService itself, runNextCommand takes that intent off the
 * started-service queue and replays it on the same controller, so the service's state carries
 * across steps. The notification is inflated from its RemoteViews so its views can be clicked as a
 * user would.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.myview.FilterView;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.settings.GuideSettings;
import zenvafen.bluelightfilter.nightshift.ui.NFMainActivity;
import zenvafen.bluelightfilter.nightshift.ui.SystemSettingActivity;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {

    private Application app;
    private ServiceController<FilterService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted by default; the permission test takes it away first.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(FilterService.class).create();
    }

    @Test
    public void notificationSwitchTurnsTheFilterOffAndOnAndItsBodyOpensTheMainScreen() {
        // always_show_notif is stored before the first command, so the service sees it from the
        // start.
        PrefsHelper.putBoolean(app, "always_show_notif", true);
        command(3);
        assertNotNull(overlay());

        tapNotification(R.id.ly_switch);
        // The switch's click starts FilterService with command 2, which removes the overlay and
        // records the filter as off.
        assertEquals(2, runNextCommand());
        assertNull(overlay());
        assertFalse(AppUtils.isFilterOn(app));

        tapNotification(R.id.ly_switch);
        assertEquals(3, runNextCommand());
        assertNotNull(overlay());
        assertTrue(AppUtils.isFilterOn(app));

        // The notification body opens NFMainActivity with fromTag set to fromNotif.
        tapNotification(R.id.content);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(NFMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(NFMainActivity.fromNotif, main.getIntExtra(NFMainActivity.fromTag, 0));
    }

    @Test
    public void alwaysShowNotificationRowSendsSevenThenSixAndTheIdleServiceStops() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        tapAlwaysShowRow(settings);
        assertEquals(7, runNextCommand());
        // After command 7 the service holds a foreground notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        tapAlwaysShowRow(settings);
        assertEquals(6, runNextCommand());
        // The row's refresh broadcast (command 11) ends the service when the filter is off too.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutOverlayPermissionNoFilterIsDrawnAndThePermissionScreenOpens() {
        ShadowSettings.setCanDrawOverlays(false);
        command(3);
        // Without permission, command 3 draws nothing and starts the overlay-permission page for
        // this package instead.
        assertNull(overlay());
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        assertEquals("package:" + app.getPackageName(), permission.getDataString());

        // Back from the permission screen with it granted, the main screen's resume (command 23)
        // draws the filter.
        ShadowSettings.setCanDrawOverlays(true);
        // The resume reaches the service as a broadcast on this action, not as a start command;
        // the looper is drained to deliver it.
        Intent resume = new Intent("zenvafen.bluelightfilter.nightshift.service.color");
        resume.putExtra("command", 23);
        app.sendBroadcast(resume);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlay());
    }

    private void command(int command) {
        // Sends one command straight to the shared controller and drains the looper so work it
        // posts has finished before the caller checks.
        Intent intent = new Intent(app, FilterService.class);
        intent.putExtra("command", command);
        service.withIntent(intent).startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the app's next start of FilterService on this service, as the system would, passing over
     * the notification's binding of NotificationKillerService.
     */
    private int runNextCommand() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Started services are taken in order until one targets FilterService, so the binding
        // intent is passed over; a FilterService start must be queued, or intent turns null and
        // the loop throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!FilterService.class.getName().equals(intent.getComponent().getClassName()));
        service.withIntent(intent).startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return intent.getIntExtra("command", 0);
    }

    private void tapNotification(int viewId) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // apply inflates the RemoteViews into real views with their click intents attached, so
        // performClick sends them as a tap would.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        view.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapAlwaysShowRow(SystemSettingActivity settings) {
        ListView list = settings.findViewById(R.id.setting_list);
        // Rows are matched by their GuideSettings id rather than by position, so the order of the
        // settings list does not matter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof GuideSettings && ((GuideSettings) row).getId() == R.string.always_show_notif) {
                // A null view is passed, so the list's item-click handling must not need the row
                // view.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no always-show-notification row");
    }

    private FilterView overlay() {
        // Overlay views are added to the window manager, not to any activity, so they are read
        // from its shadow; the first FilterView is returned, or null when no filter is drawn.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : windowManager.getViews()) {
            if (view instanceof FilterView) {
                return (FilterView) view;
            }
        }
        return null;
    }
}
