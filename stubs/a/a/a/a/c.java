/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android, named a.a.a.a here), which no registry
 * serves: its start call, which only writes the kits it was given to android.util.Log.
 */
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {
    /**
     * Only logs each kit's class name; Fabric's own start call also initializes the kits.
     */
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
    }
}
