package zenvafen.bluelightfilter.nightshift.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards received broadcasts to the registered listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * While this is null, received broadcasts are dropped.
     */
    private BroadcastListener broadcastListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (broadcastListener != null) {
            broadcastListener.onBroadcast();
        }
    }

    /**
     * Callback invoked when a broadcast is received.
     */
    public interface BroadcastListener {
        public void onBroadcast();
    }

}
