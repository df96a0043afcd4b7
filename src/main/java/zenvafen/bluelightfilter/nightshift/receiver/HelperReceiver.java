/*
 * Answers any broadcast it receives by calling ServiceRunningChecker.startHelperService with the
 * receiving context, ignoring the intent's action and extras.
 */
package zenvafen.bluelightfilter.nightshift.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zenvafen.bluelightfilter.nightshift.service.ServiceRunningChecker;

public class HelperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceRunningChecker.startHelperService(context);
    }
}
