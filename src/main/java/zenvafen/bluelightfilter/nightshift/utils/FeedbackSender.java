/*
 * Builds a mailto intent to the fixed support address, with the app name and the feedback string
 * as the subject and the given text as the body, and starts it from any context.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zenvafen.bluelightfilter.nightshift.R;

public class FeedbackSender {
    private static final String SUPPORT_EMAIL = "support@mail.example";

    /**
     * Opens a new e-mail to the support address holding the text, in Gmail when it is installed.
     * Launch failures are printed and swallowed.
     */
    public static void send(Context context, String content) {
        try {
            // ACTION_SENDTO with a mailto uri limits the handlers to mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.feedback));
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // When that app is missing, the intent stays open to any mail app.
            if (InstalledAppChecker.getInstance().hasGmailInstalled(context)) {
                intent.setPackage("com.google.android.gm");
            }
            // NEW_TASK lets a context that is not an activity start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
