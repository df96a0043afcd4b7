/*
 * Declares the single no-argument hook that FunnyAd calls when its ad closes.
 */
package zenvafen.bluelightfilter.nightshift.ads2;

public abstract class AdCallback {
    public abstract void onCallback();
}
