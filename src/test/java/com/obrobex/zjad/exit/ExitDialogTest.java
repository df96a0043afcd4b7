/*
 * Shows the exit dialog on the support fragment manager of a real screen and checks that tapping
 * either the exit row or the promote row dismisses it.
 */
package com.obrobex.zjad.exit;

import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.obrobex.zjad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenvafen.bluelightfilter.nightshift.ui.DrawPermissionGuideActivity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void exitAndPromoteRowsCloseTheDialog() {
        FragmentManager fragments = Robolectric.buildActivity(DrawPermissionGuideActivity.class).setup().get()
                .getSupportFragmentManager();
        // Each row gets a fresh dialog under the same tag, so the lookup after the click only
        // concerns the dialog just shown.
        for (int row : new int[]{R.id.btn_exit, R.id.promote_layout}) {
            ExitDialog dialog = new ExitDialog();
            dialog.show(fragments, "exit");
            // show() only queues a transaction; running it now creates the dialog, so getDialog
            // and getView are not null on the next lines.
            fragments.executePendingTransactions();
            assertTrue(dialog.getDialog().isShowing());

            dialog.getView().findViewById(row).performClick();
            // Dismissal is posted to the main looper, so the looper is drained before the fragment
            // is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(fragments.findFragmentByTag("exit"));
        }
    }
}
