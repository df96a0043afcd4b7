/*
 * Entry point for feedback that only passes the activity on to FeedbackDialog.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.app.Activity;

public class FeedbackUtils {

    /**
     * Shows the feedback dialog, whose send button mails the text.
     */
    public static void sendFeedback(Activity activity) {
        FeedbackDialog.showFeedbackDialog(activity);
    }
}
