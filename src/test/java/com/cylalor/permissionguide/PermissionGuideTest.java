/*
 * Robolectric tests that drive the permission guide from device setup to the system screen it
 * finally opens. Each test fakes a device by setting the manufacturer and registering other apps'
 * settings screens in the shadow package manager, then calls initGuide. initGuide clears the
 * singleton and starts it again with a fixed app name, icon and optional download path. The tests
 * then check which guides were chosen, open them through the app's Settings row, a dialog or the
 * guide activity, and check the next started intent. resetGuide runs inside initGuide and again
 * after each test, so a guide resolved for one device never carries over to the next.
 */
package com.cylalor.permissionguide;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.permissionguide.activity.PermissionGuideActivity;
import com.cylalor.permissionguide.model.GuideConfig;
import com.cylalor.permissionguide.server.GuideServer;
import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.widget.dialog.BatteryGuideDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import zenvafen.bluelightfilter.nightshift.settings.GuideSettings;
import zenvafen.bluelightfilter.nightshift.ui.SystemSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {
    /**
     * Checked against the text the guide screens show, which proves the configured appName reaches
     * them.
     */
    private static final String APP_NAME = "Test filter";
    /**
     * Class name of the auto-start screen registered in the first test and expected as the auto
     * guide's target.
     */
    private static final String AUTO_START = "com.miui.permcenter.autostart.AutoStartManagementActivity";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Another app's screen that answers action. */
    private void addScreen(String pack, String cls, String action) {
        ComponentName name = new ComponentName(pack, cls);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(name);
        // The intent filter lets the guide find the screen by its action as well as by its
        // component.
        pm.addIntentFilterForActivity(name, new IntentFilter(action));
    }

    /** The guide resolves once a process, so each test starts it again on its own device. */
    private PermissionGuide initGuide(String configPath) throws Exception {
        // Clears the singleton first, so init resolves against the device this test has just set
        // up.
        resetGuide();
        GuideConfig config = new GuideConfig();
        config.appName = APP_NAME;
        config.iconResId = R.mipmap.ic_launcher;
        // Null means no download source; the download test passes a local server URL instead.
        config.configPath = configPath;
        PermissionGuide.getInstance().init(app, config);
        return PermissionGuide.getInstance();
    }

    /** The one setup button that a guide screen shows and the activity binds. */
    private static View setupButton(View view) {
        // Recursive search that returns the one view with id btn_setup in the tree, or null if
        // there is none. If two branches each hold one, or the root and a child both match, the
        // assertion fails the test.
        View found = view.getId() == R.id.btn_setup ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inChild = setupButton(((ViewGroup) view).getChildAt(i));
            assertTrue("a second setup button", found == null || inChild == null);
            found = inChild != null ? inChild : found;
        }
        return found;
    }

    /** GuidePageHolder decodes each step image off the main thread and posts it. */
    private static void assertStepImagesShown(ViewPager pager) throws InterruptedException {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.viewpager_item_image);
            // Polls up to 100 times, 50 ms apart, which is about 5 seconds. Each round runs the
            // main looper so a posted decode result is applied.
            for (int wait = 0; image.getDrawable() == null && wait < 100; wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(image.getDrawable());
        }
    }

    @After
    public void resetGuide() throws Exception {
        // The field is reached by reflection and set to null, so the next getInstance starts from
        // nothing.
        Field instance = PermissionGuide.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void xiaomiGuidesOpenFromTheSettingsIssueRow() throws Exception {
        // The manufacturer, the granted overlay permission and the two registered screens together
        // decide which guides the singleton resolves.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSettings.setCanDrawOverlays(true);
        addScreen("com.miui.securitycenter", AUTO_START, Intent.ACTION_MAIN);
        addScreen("com.android.settings", "com.android.settings.OverlaySettings", Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        PermissionGuide guide = initGuide(null);
        // The auto guide targets the registered auto-start screen, and the overlay guide uses the
        // manufacturer's own dialog layout.
        assertEquals(AUTO_START, guide.autoGuide.intent.getComponent().getClassName());
        assertEquals(R.layout.pg_dialog_pm_xiaomi_guide, guide.overlayGuide.layoutRes);

        SystemSettingActivity settings = Robolectric.setupActivity(SystemSettingActivity.class);
        ListView list = settings.findViewById(R.id.setting_list);
        ListAdapter rows = list.getAdapter();
        int row = 0;
        // Walks the Settings rows until it reaches the permission alert row; getItem throws if the
        // row is passed without a match.
        while (((GuideSettings) rows.getItem(row)).getId() != R.id.setting_id_permission_alert) {
            row++;
        }
        // The click must show a dialog, read back through ShadowDialog's latest one.
        list.performItemClick(rows.getView(row, null, list), row, rows.getItemId(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The overlay entry starts PermissionGuideActivity. Robolectric records starts instead of
        // launching them, so the test builds the activity from the recorded intent.
        dialog.findViewById(R.id.layout_display_over).performClick();
        Intent guideScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guideScreen.getComponent().getClassName());
        PermissionGuideActivity activity = Robolectric.buildActivity(PermissionGuideActivity.class, guideScreen).setup().get();
        assertEquals(APP_NAME, ((TextView) activity.findViewById(R.id.tv_appname)).getText().toString());
        // The guide's setup button must lead on to the system overlay permission screen.
        setupButton(activity.getWindow().getDecorView()).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        // The auto-start entry opens the registered screen directly, with no guide activity in
        // between.
        dialog.findViewById(R.id.layout_auto_start).performClick();
        assertEquals(AUTO_START, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Native graphics decode the real step images, as a device does. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void downloadedStepsPageThroughToSetup() throws Exception {
        ShadowBuild.setManufacturer("Sony");
        // Only the battery settings screen is registered, so that is the only system screen the
        // guide can open here.
        addScreen("com.android.settings", "com.android.settings.BatterySettings", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // The folder holding info.json in the test resources is served as the guide data.
        File folder = new File(getClass().getResource("/guide/info.json").toURI()).getParentFile();
        HttpServer server = GuideServer.start(folder, 0);
        PermissionGuide guide;
        try {
            // The port the server actually bound is read back from getAddress to build the URL.
            guide = initGuide("http://127.0.0.1:" + server.getAddress().getPort() + "/download/guidedata");
            // The latch opens on success and on error alike, so a failed download shows up in the
            // file check below rather than as a timeout.
            final CountDownLatch done = new CountDownLatch(1);
            guide.download(app, new GuideDownloader.DownloadListener() {
                @Override
                public void onSuccess() {
                    done.countDown();
                }

                @Override
                public void onError(String msg) {
                    done.countDown();
                }
            });
            // Waits at most 20 seconds; false means the listener never answered and the test
            // fails.
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally, so the server never outlives a failed init or wait.
            server.stop(0);
        }
        // step4.png being a file in cachePath shows the download was stored where the guide reads
        // its steps.
        assertTrue(new File(guide.cachePath, "step4.png").isFile());
        // Native graphics sets up its JNI class references on first use; a decode here, on the
        // test's thread, keeps the pager's two loader threads from racing to do it.
        assertNotNull(BitmapFactory.decodeFile(new File(guide.cachePath, "step1.png").getPath()));

        // Points the manual guide at the protect guide, so the activity shows the protect guide's
        // downloaded steps.
        guide.manualGuide = guide.protectGuide;
        PermissionGuideActivity activity = Robolectric.setupActivity(PermissionGuideActivity.class);
        ViewPager pager = activity.findViewById(R.id.pg_guide_view_pager);
        // Four pages, indexed 0 to 3.
        assertEquals(4, pager.getAdapter().getCount());
        View next = activity.findViewById(R.id.layout_vp_next);
        View setup = setupButton(activity.getWindow().getDecorView());
        // Setup starts hidden while the first page is showing.
        assertEquals(View.GONE, setup.getVisibility());
        assertStepImagesShown(pager);
        // Three clicks on next move from page 0 to 3. Each click idles the looper so the page
        // change settles, then checks the images of the pages attached at that point.
        for (int i = 0; i < 3; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertStepImagesShown(pager);
        }
        assertEquals(3, pager.getCurrentItem());
        // On the last page next is gone and setup is visible in its place.
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, setup.getVisibility());
        setup.performClick();
        // Setup on this guide opens the battery optimisation settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void batteryTipsShowWithoutSteps() throws Exception {
        // No manufacturer is set here, and only the battery settings screen is registered.
        addScreen("com.android.settings", "com.android.settings.BatterySettings", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        PermissionGuide guide = initGuide(null);
        // batteryTip must be on for the tips below to show without any step images.
        assertTrue(guide.protectGuide.batteryTip);
        Activity host = Robolectric.setupActivity(Activity.class);

        // This call must show a dialog whose second battery tip includes the app name.
        guide.showGuide(host, false, true, false, false);
        TextView dialogTip = ShadowDialog.getLatestDialog().findViewById(R.id.pg_battery_opt_tip_2);
        assertTrue(dialogTip.getText().toString().contains(APP_NAME));
        // A BatteryGuideDialog shown with a null second argument must still be showing after its
        // setup button is clicked.
        new BatteryGuideDialog().show(host, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_setup).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the last flag set to true, the dialog instead offers a protect-app entry, whose
        // click starts the guide activity.
        guide.showGuide(host, false, true, false, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_protect_app).performClick();
        Intent guideScreen = shadowOf(app).getNextStartedActivity();
        PermissionGuideActivity activity = Robolectric.buildActivity(PermissionGuideActivity.class, guideScreen).setup().get();
        // The activity opened from that entry shows the common battery layout, and its tip
        // includes the app name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pg_battery_common_layout).getVisibility());
        TextView tip = activity.findViewById(R.id.pg_battery_opt_tip_2);
        assertTrue(tip.getText().toString().contains(APP_NAME));
    }
}
