/*
 * A bound-only service. HelperService reaches its instance through HelperKillerBinder.getService,
 * puts it into the foreground under the same notification id, then takes it out again with its
 * notification removed. It only logs on bind and destroy.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class HelperNotificationKillerService extends Service {
    public HelperNotificationKillerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationKiller", "NotificationKiller: onBind()");
        return new HelperKillerBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NotificationKiller", "NotificationKiller: onDestroy()");
    }

    public class HelperKillerBinder extends Binder {
        public HelperNotificationKillerService getService() {
            return HelperNotificationKillerService.this;
        }
    }
}
