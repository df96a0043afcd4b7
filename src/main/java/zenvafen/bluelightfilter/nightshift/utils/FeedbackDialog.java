/*
 * Shows a feedback dialog with a text field and send and cancel actions. Send hands the typed text
 * to FeedbackSender, stores state 10 in RateStore, closes the dialog and logs the event. Cancel
 * only closes the dialog and logs. Any failure while building or showing the dialog is printed and
 * no dialog appears.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.myview.ThemedAlertDialog.ThemedAlertBuilder;

public class FeedbackDialog {
    public static void showFeedbackDialog(final Context context) {
        try {
            // Logged before the dialog is built, so it is counted even if creation fails later.
            AnalyticsLogger.logEvent(context, "AppRate", "Show", "");
            final AlertDialog dialog = new ThemedAlertBuilder(context).create();
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);
            final EditText feedbackEditText = (EditText) dialogView.findViewById(R.id.edit_text);
            final TextView sendTextView = (TextView) dialogView.findViewById(R.id.rate_3_send);
            final TextView cancelTextView = (TextView) dialogView.findViewById(R.id.rate_3_cancle);
            sendTextView.setText(context.getString(R.string.send_review).toUpperCase());
            cancelTextView.setText(context.getString(R.string.cancel).toUpperCase());
            sendTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is passed on exactly as typed, even when empty; no check is made
                    // here.
                    FeedbackSender.send(context, feedbackEditText.getText().toString());
                    // Writes state 10 through a new RateStore for this context, before the dialog
                    // closes.
                    new RateStore(context).setState(10);
                    dialog.dismiss();
                    AnalyticsLogger.logEvent(context, "反馈对话框", "FeedBack-send", "");
                }
            });
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    AnalyticsLogger.logEvent(context, "反馈对话框", "FeedBack-cancle", "");
                }
            });
            // The content view is attached after create but before show, so it is present when the
            // dialog first appears.
            dialog.setView(dialogView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
