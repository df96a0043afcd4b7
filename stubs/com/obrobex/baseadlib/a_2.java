/*
 * Stand-in for the com.obrobex ad SDK's privacy-policy screen, which no registry serves: a dialog
 * with the title and the contact address.
 */
package com.obrobex.baseadlib;

import android.app.Activity;
import android.app.AlertDialog;

public class a_2 {
    public static void a(Activity activity, String title, int color, String email) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(email)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
    }
}
