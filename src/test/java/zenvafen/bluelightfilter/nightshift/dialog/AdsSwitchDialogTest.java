/*
 * Drives the hidden ad-choice dialog of the settings screen. Ten taps on the list's footer open
 * it, picking a source for the banner row narrows the banner request list that AdConfig builds,
 * and the fourth row opens the overlay-permission settings page for this package. AdConfig keeps
 * the choices in static fields, so they are reset after each test.
 */
package zenvafen.bluelightfilter.nightshift.dialog;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.zjad.ZjAdSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.ads.AdConfig;
import zenvafen.bluelightfilter.nightshift.ui.SystemSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsSwitchDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The choices live in AdConfig's static fields, which outlast a test. */
    @After
    public void resetChoices() {
        // Clearing the flags and setting bannerConfig to an empty JSON array undoes whatever
        // source the test picked.
        Arrays.fill(AdConfig.bannerFlags, false);
        AdConfig.bannerConfig = "[]";
    }

    /**
     * Builds the row view from the adapter so performItemClick gets a real view; the position is
     * passed as both position and id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private int bannerListSize() {
        // Counts the banner requests AdConfig adds to a fresh list built with null.
        return AdConfig.addBannerAds(app, new AdRequestList(null), R.layout.layout_banner_native).size();
    }

    @Test
    public void tenFooterTapsOpenTheDialogWhoseChoicesChangeTheBannerList() {
        SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ListView settings = activity.findViewById(R.id.setting_list);
        ListAdapter rows = settings.getAdapter();
        View footer = rows.getView(rows.getCount() - 1, null, settings);
        // Nine taps must open nothing; the tenth is checked on its own, which pins the count at
        // exactly ten.
        for (int i = 0; i < 9; i++) {
            footer.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        footer.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // With no choice made, the banner list holds four requests.
        assertEquals(4, bannerListSize());
        ListView adRows = dialog.findViewById(R.id.setting_list);
        click(adRows, 0);
        // Tapping the banner row opens a second dialog listing bannerNames, which is now the
        // latest dialog.
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        click(sources, Arrays.asList(AdConfig.bannerNames).indexOf("Self"));
        AdRequestList banners = AdConfig.addBannerAds(app, new AdRequestList(null), R.layout.layout_banner_native);
        // Choosing "Self" leaves a single request, from ZjAdSource.NATIVE.
        assertEquals(1, banners.size());
        assertEquals(ZjAdSource.NATIVE, banners.get(0).getSource());

        // Row 3 starts ACTION_MANAGE_OVERLAY_PERMISSION with a package: URI for this app.
        click(adRows, 3);
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    }
}
