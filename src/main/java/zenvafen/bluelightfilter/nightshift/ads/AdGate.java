/*
 * Lazily created singleton whose two checks return true for every context, so nothing gated on
 * them is ever blocked.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.content.Context;

public class AdGate {
    private static AdGate instance;
    private int maxShowCount = 1;
    private int showCount = 0;
    private int clickCount = 0;
    private int lastShownId = -1;

    public static synchronized AdGate getInstance() {
        if (instance == null) {
            instance = new AdGate();
        }
        return instance;
    }

    public boolean canShowAds(Context context) {
        return true;
    }

    public boolean canShowFullScreen(Context context) {
        return true;
    }


}
