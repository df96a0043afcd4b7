/*
 * Callbacks that FullScreenAd forwards from its interstitial: shown, clicked and closed.
 */
package zenvafen.bluelightfilter.nightshift.ads;

public interface FullScreenAdListener {
    void onAdShown();
    void onAdClicked();
    void onAdClosed();
}
