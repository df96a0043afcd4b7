/*
 * Supplies a builder that creates AlertDialogs in the v7_alert_dialog_theme style, which the
 * dialogs in this package use.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import zenvafen.bluelightfilter.nightshift.R;

public class ThemedAlertDialog extends AlertDialog{

	public static class ThemedAlertBuilder extends AlertDialog.Builder {
		public ThemedAlertBuilder(Context context) {
			super(context, R.style.v7_alert_dialog_theme);
		}
	}

	protected ThemedAlertDialog() {
		super(null);
	}
}
