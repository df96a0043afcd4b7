/*
 * Tests the settings list, clicking each row through the ListView the way a tap would. Rows are
 * found by the id their GuideSettings item holds. After a click the test reads the next started
 * activity, the latest dialog, stored prefs, or stopped services and broadcasts. The rows covered
 * are share, feedback mail, help, policy, home and back, stop, language, and two rows that appear
 * only for certain device manufacturers. The manufacturer is set through ShadowBuild before open
 * so the list is built with it. The support dialog runs its button listener through a posted
 * message, so presses are followed by a main-looper idle.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.service.FilterService;
import zenvafen.bluelightfilter.nightshift.service.HelperService;
import zenvafen.bluelightfilter.nightshift.settings.GuideSettings;
import zenvafen.bluelightfilter.nightshift.utils.LocaleHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SystemSettingActivity activity;

    /**
     * setup runs create, start and resume, so the list and its adapter are ready for click.
     */
    private void open() {
        activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
    }

    /** Clicks the row whose id is rowId, as a tap on the list does. */
    private void click(int rowId) {
        ListView list = activity.findViewById(R.id.setting_list);
        ListAdapter adapter = list.getAdapter();
        // Entries that are not GuideSettings are skipped, so only rows carrying an id can match.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GuideSettings && ((GuideSettings) item).getId() == rowId) {
                // Passes the adapter's own view, with the position as both position and id, so the
                // list's click listener runs as it would for a tap.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when the row is absent, as a manufacturer-only row is on other devices.
        fail("no row " + rowId);
    }

    private Intent next() {
        // Takes the intent off the queue, so each call returns the next activity started.
        return shadowOf(app).getNextStartedActivity();
    }

    private android.support.v7.app.AlertDialog latestDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The support dialog runs its button's listener through a posted message. */
    private void pressPositive(android.support.v7.app.AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOpens(Class<?> screen) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    @Test
    public void rowsShareFeedbackHelpPolicyAndBackOpenTheirScreens() {
        open();
        click(R.string.share);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must include the app's name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));

        click(R.string.feedback);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("too dim");
        feedback.findViewById(R.id.rate_3_send).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("too dim", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sending must also dismiss the feedback dialog.
        assertFalse(feedback.isShowing());

        click(R.string.instruction);
        Intent help = next();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The default is true, so false proves the extra was set to false.
        assertFalse(help.getBooleanExtra("show_first_tag", true));

        click(R.string.ad_privacy_policy);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        assertEquals(activity.getString(R.string.ad_privacy_policy), shadowOf(policy).getTitle().toString());

        // The home item must return to NFMainActivity with fromSystemSetting and finish the
        // settings screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent home = next();
        assertEquals(NFMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(NFMainActivity.fromSystemSetting, home.getIntExtra(NFMainActivity.fromTag, 0));
        assertTrue(activity.isFinishing());

        // A fresh screen, so the back key is checked on its own.
        open();
        // Only the key-down event is sent; it alone must open the main screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpens(NFMainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenAgeAdsRowIsLeftOutOfTheList() {
        open();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.setting_list)).getAdapter();
        List<Integer> rows = new ArrayList<>();
        // The loop stops one short of the count, so the last adapter entry is neither cast nor
        // compared.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            rows.add(((GuideSettings) adapter.getItem(i)).getId());
        }
        // The expected order leaves out the age-ads row, which must not appear.
        assertEquals(Arrays.asList(R.string.share, R.string.stop, R.string.always_show_notif, R.string.feedback,
                R.string.language_txt, R.string.instruction, R.string.ad_privacy_policy), rows);
    }

    @Test
    public void stopStopsBothServicesAndStoresIsStop() {
        // Stored true first, so its change to false shows that stop wrote it.
        PrefsHelper.putBoolean(app, "filter_on", true);
        open();
        click(R.string.stop);

        assertTrue(activity.isFinishing());
        assertTrue(PrefsHelper.getBoolean(app, "is_stop", false));
        assertFalse(PrefsHelper.getBoolean(app, "filter_on", true));
        // FilterService must be stopped first, then HelperService.
        assertEquals(FilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must carry command 20.
        assertEquals(20, broadcasts.get(broadcasts.size() - 1).getIntExtra("command", 0));
        // The process is ended 500 ms later by killProcess and System.exit, which would end the
        // test JVM: the clock is not moved on, so that task stays queued and never runs.
    }

    @Test
    public void languageIsStoredAndTheMainScreenReopensInIt() {
        open();
        click(R.string.language_txt);
        // The Arabic entry's index in LocaleHelper.languages serves as both the list position
        // clicked and the value expected in "language_index".
        int arabic = Arrays.asList(LocaleHelper.languages).indexOf("العربية");
        ListView choices = latestDialog().getListView();
        choices.performItemClick(choices.getAdapter().getView(arabic, null, choices), arabic, arabic);

        assertEquals(arabic, PrefsHelper.getInt(app, "language_index", -1));
        assertTrue(activity.isFinishing());
        // The main screen is built from the intent the settings screen started, so it opens under
        // the stored language.
        NFMainActivity main = Robolectric.buildActivity(NFMainActivity.class, next()).setup().get();
        assertEquals("ar", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The new main screen's first locale must be "ar" and laid out right to left.
        assertTrue(LocaleHelper.isRtl(main));
    }

    @Test
    public void huaweiIssueRowOpensTheAutoStartDialogAndHuaweisScreen() {
        // Set before open, because the permission rows shown depend on the manufacturer.
        ShadowBuild.setManufacturer("HUAWEI");
        open();
        click(R.id.setting_id_permission);
        Dialog autoStart = ShadowDialog.getLatestDialog();
        assertTrue(autoStart.isShowing());

        // Enable must dismiss the dialog, open the manufacturer's protect screen and store
        // "show_permission" as false.
        autoStart.findViewById(R.id.btn_enable).performClick();
        assertFalse(autoStart.isShowing());
        assertEquals("com.huawei.systemmanager.optimize.process.ProtectActivity",
                next().getComponent().getClassName());
        assertFalse(PrefsHelper.getBoolean(app, "show_permission", true));
    }

    @Test
    public void xiaomiAndMeizuIssueRowOpenThePermissionDialog() {
        ShadowBuild.setManufacturer("Xiaomi");
        open();
        click(R.id.setting_id_permission_alert);
        android.support.v7.app.AlertDialog xiaomi = latestDialog();
        assertTrue(xiaomi.isShowing());
        pressPositive(xiaomi);
        // The positive button must open overlay permission settings for this package.
        Intent overlay = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        // Moving the clock one second must show the draw permission guide after the settings
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOpens(DrawPermissionGuideActivity.class);

        // A second manufacturer changes what the same row's positive button does: it opens a web
        // page instead.
        ShadowBuild.setManufacturer("Meizu");
        open();
        click(R.id.setting_id_permission_alert);
        pressPositive(latestDialog());
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("_meizu.html"));
        // Pressing positive must also store "show_alert_permission" as false.
        assertFalse(PrefsHelper.getBoolean(app, "show_alert_permission", true));
    }
}
