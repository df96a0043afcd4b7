/*
 * Shows a three-step battery-optimization guide as an AlertDialog over a custom view, with a
 * mirrored layout for right-to-left languages. show inflates the view and fills each step TextView
 * from a string resource, passing bold colored HTML tags (and the app name for step 2) as format
 * arguments. It then wires a close button that dismisses the dialog and a setup button that
 * launches the guide's intent. Button presses and the display itself are reported to
 * AnalyticsTracker under the "PGuide" category. Any exception while building or showing the dialog
 * is printed and swallowed, so callers get no signal of failure.
 */
package com.cylalor.permissionguide.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalor.permissionguide.PermissionGuide;
import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.utils.AnalyticsTracker;

public class BatteryGuideDialog {
  public boolean enabled = false;

  /**
   * Builds and shows a new dialog on each call. The close handler skips tracking when guide is
   * null and still dismisses.
   */
  public void show(final Context context, final GuideAction guide) {
    try {
      // Prefixing "" turns the locale language into a String for the equals checks below. Java's
      // Locale reports Hebrew as the old code iw, which is why iw is tested.
      String language = "" + context.getResources().getConfiguration().locale.getLanguage();

      // right-to-left languages use a mirrored layout
      View contentView;
      if (language.equals("ar") || language.equals("iw") || language.equals("fa")
          || language.equals("ur")) {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.pg_dialog_pm_battery_common_rtl, null);
      } else {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.pg_dialog_pm_battery_common, null);
      }
      // The dialog is created before the listeners so they can capture it as a final local.
      final Dialog dialog = new AlertDialog.Builder(context).setView(contentView).create();


      TextView battery_opt_tip_1 = contentView.findViewById(R.id.pg_battery_opt_tip_1);
      TextView battery_opt_tip_2 = contentView.findViewById(R.id.pg_battery_opt_tip_2);
      TextView battery_opt_tip_3 = contentView.findViewById(R.id.pg_battery_opt_tip_3);

      // The two extra arguments wrap the highlighted phrase with dark bold HTML, so the string
      // resource needs matching placeholders.
      String tip_1 = context.getResources()
          .getString(R.string.pg_battery_common_guide_step_1,
              "<font color = \"#151515\"><b>", "</b></font>");
      // Step 2 takes a third argument, the appName from the PermissionGuide singleton's settings.
      String tip_2 = context.getResources()
          .getString(R.string.pg_battery_common_guide_step_2,
              "<font color = \"#151515\"><b>", "</b></font>",
              PermissionGuide.getInstance().settings.appName);
      String tip_3 = context.getResources()
          .getString(R.string.pg_battery_common_guide_step_3,
              "<font color = \"#151515\"><b>", "</b></font>");
      // Html.fromHtml with a mode flag exists only from API 24 (N); older releases use the
      // single-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        battery_opt_tip_1.setText(Html.fromHtml(tip_1, Html.FROM_HTML_MODE_LEGACY));
        battery_opt_tip_2.setText(Html.fromHtml(tip_2, Html.FROM_HTML_MODE_LEGACY));
        battery_opt_tip_3.setText(Html.fromHtml(tip_3, Html.FROM_HTML_MODE_LEGACY));

      } else {
        battery_opt_tip_1.setText(Html.fromHtml(tip_1));
        battery_opt_tip_2.setText(Html.fromHtml(tip_2));
        battery_opt_tip_3.setText(Html.fromHtml(tip_3));
      }

      ImageButton btnClose = contentView.findViewById(R.id.btn_close);
      btnClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The event label joins packageName, guideId and type with underscores; for example,
          // package a.b with id 5 and type 2 gives a.b_5_2.
          if (guide != null) {
            AnalyticsTracker.getInstance()
                .trackEvent(context, "PGuide",
                    guide.packageName + "_" + guide.guideId + "_" + guide.type,
                    "close", null);
          }
          if (dialog != null) {
            dialog.dismiss();
          }
        }
      });
      Button btnSetup = contentView.findViewById(R.id.btn_setup);
      // Setup never dismisses the dialog. A failed launch is caught and, with a guide, tracked
      // twice: once as setup-failed and once with the exception class name.
      btnSetup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // setup-success is tracked only if startActivity returns. When no activity resolves
            // the intent, it throws and the catch path runs instead.
            context.startActivity(guide.intent);
            if (guide != null) {
              AnalyticsTracker.getInstance()
                  .trackEvent(context, "PGuide",
                      guide.packageName + "_" + guide.guideId + "_" + guide.type,
                      "setup-success", null);
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (guide != null) {
              AnalyticsTracker.getInstance()
                  .trackEvent(context, "PGuide",
                      guide.packageName + "_" + guide.guideId + "_" + guide.type,
                      "setup-failed", null);
              AnalyticsTracker.getInstance()
                  .trackEvent(context, "PGuide",
                      guide.packageName + "_" + guide.guideId + "_" + guide.type,
                      "exception-" + e.getClass().getName(), null);
            }
          }
        }
      });
      // The show event is tracked after dialog.show returns; if show throws, the outer catch skips
      // the tracking.
      dialog.show();
      AnalyticsTracker.getInstance().trackEvent(context, "PGuide", "show dialog", "not common",
          null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
