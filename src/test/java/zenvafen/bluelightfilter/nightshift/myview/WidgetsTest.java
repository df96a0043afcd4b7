/*
 * Shows the app's small dialogs and the checkable image view on a real
 * DrawPermissionGuideActivity. Each dialog test opens a dialog with showDialog, then a shared
 * helper takes ShadowDialog's latest dialog, compares one text view with a string resource,
 * presses the positive button and confirms the dialog is gone. The view test flips the checked
 * state and scans the drawable state for state_checked.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.ui.DrawPermissionGuideActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GrantPermissionDialog, TipIssueDialog and CheckableImageView, as a screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Rebuilt before every test, so the latest dialog ShadowDialog reports is the one the test
     * just opened.
     */
    private Activity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(DrawPermissionGuideActivity.class).setup().get();
    }

    /** Checks the shown dialog's text, then presses its button and checks that it closed. */
    private void assertShowsTextAndOkCloses(int textId, int stringId) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(stringId), ((TextView) dialog.findViewById(textId)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissal may be posted, so the looper is drained before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantPermissionDialogShowsItsTipAndOkCloses() {
        new GrantPermissionDialog(screen).showDialog();
        assertShowsTextAndOkCloses(R.id.tv_title, R.string.tip_grant_permission);
    }

    @Test
    public void tipIssueDialogShowsItsTipAndGotItCloses() {
        new TipIssueDialog(screen).showDialog();
        // This dialog puts its text in the platform message view rather than in a view of the
        // app's own layout.
        assertShowsTextAndOkCloses(android.R.id.message, R.string.tip_issue_on_o);
    }

    @Test
    public void checkableImageViewAddsCheckedToItsDrawableState() {
        CheckableImageView view = new CheckableImageView(screen);
        view.setChecked(true);
        assertTrue(view.isChecked());
        assertTrue(hasCheckedState(view.getDrawableState()));
        view.setChecked(false);
        assertFalse(hasCheckedState(view.getDrawableState()));
    }

    /**
     * Returns true as soon as state_checked appears anywhere in the array, whatever its position;
     * false for an empty array.
     */
    private static boolean hasCheckedState(int[] states) {
        for (int state : states) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }
}
