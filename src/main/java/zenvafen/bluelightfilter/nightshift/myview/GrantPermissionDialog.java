/*
 * Wraps a themed alert dialog, built once in the constructor, that shows the grant-permission tip
 * as HTML-formatted text with an OK button. showDialog displays it only when it is not already
 * showing.
 */
package zenvafen.bluelightfilter.nightshift.myview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import zenvafen.bluelightfilter.nightshift.R;

public class GrantPermissionDialog {

	private AlertDialog dialog;

	public GrantPermissionDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_grant_permission, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_title);
		textView.setText(Html.fromHtml(context.getString(R.string.tip_grant_permission)));

		ThemedAlertDialog.ThemedAlertBuilder builder = new ThemedAlertDialog.ThemedAlertBuilder(context);
		builder.setView(view);
		// The empty handler still produces an OK button, and the alert dialog dismisses itself on
		// the click.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog = builder.create();
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			// A failure in show is printed rather than thrown.
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
