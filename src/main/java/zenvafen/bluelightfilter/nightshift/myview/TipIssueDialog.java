/*
 * Shows a themed alert with the tip_issue_on_o message and a got_it button; its null listener just
 * dismisses the dialog. show is skipped when the dialog is already visible, and any Throwable is
 * printed.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import zenvafen.bluelightfilter.nightshift.R;

public class TipIssueDialog {
	private AlertDialog dialog;

	public TipIssueDialog(Context context) {
		ThemedAlertDialog.ThemedAlertBuilder builder = new ThemedAlertDialog.ThemedAlertBuilder(context);
		builder.setMessage(R.string.tip_issue_on_o);
		builder.setPositiveButton(R.string.got_it, null);
		dialog = builder.create();
	}

	public void showDialog() {
		try {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
