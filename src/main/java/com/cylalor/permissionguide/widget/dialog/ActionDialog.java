/*
 * Abstract AlertDialog whose subclasses get onAction when a guide item row is clicked.
 */
package com.cylalor.permissionguide.widget.dialog;

import android.support.v7.app.AlertDialog;
import android.view.View;

public abstract class ActionDialog extends AlertDialog {
    protected ActionDialog() {
        super(null);
    }


    public abstract void onAction(View v);
}
