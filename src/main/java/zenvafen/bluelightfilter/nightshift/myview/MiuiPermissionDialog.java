/*
 * Builds a themed alert dialog once, with HTML-formatted text about the MIUI permission. OK
 * records show_alert_permission as false and opens the permission settings through
 * OverlayPermissionHelper. showDialog shows the dialog only when it is not already visible and
 * prints any exception.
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
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.utils.OverlayPermissionHelper;

public class MiuiPermissionDialog {
	private AlertDialog dialog;

	/**
	 * context is final because the OK handler uses it after the constructor returns.
	 */
	public MiuiPermissionDialog(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_miui_permission, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_title);
		textView.setText(Html.fromHtml(context.getString(R.string.miui_permission_title)));

		ThemedAlertDialog.ThemedAlertBuilder builder = new ThemedAlertDialog.ThemedAlertBuilder(context);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The preference is written before the settings screen opens, so it is stored even
				// if opening the settings fails.
				PrefsHelper.putBoolean(context, "show_alert_permission", false);
				OverlayPermissionHelper.openPermissionSettings(context);
			}
		});
		dialog = builder.create();
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
