/*
 * A bound service whose onBind hands out a KillerBinder. Its getService returns the running
 * instance, so a binder holder can call this service's methods, such as its foreground controls,
 * directly. It keeps no state and only logs on bind and destroy.
 */
package zenvafen.bluelightfilter.nightshift.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class NotificationKillerService extends Service {
    public NotificationKillerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationKiller", "NotificationKiller: onBind()");
        return new KillerBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NotificationKiller", "NotificationKiller: onDestroy()");
    }

    public class KillerBinder extends Binder {
        public NotificationKillerService getService() {
            return NotificationKillerService.this;
        }
    }
}
