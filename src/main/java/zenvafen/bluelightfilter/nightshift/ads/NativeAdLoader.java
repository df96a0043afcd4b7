/*
 * Singleton BaseAdLoader whose requests come from the banner config through the home list builder,
 * rendered with native_ad_layout.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.content.Context;

import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;

import zenvafen.bluelightfilter.nightshift.R;

public class NativeAdLoader extends BaseAdLoader {
    private static NativeAdLoader instance;

    public static synchronized NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

   public int getLayoutId() {
        return R.layout.native_ad_layout;
    }

    @Override
    protected AdRequestList createAd(Context context, NativeAdListener listener) {
        AdRequestList adList = new AdRequestList(listener);
        // The layout id is passed to addBannerAdsAt as the layout used to render each ad.
        adList = AdConfig.addBannerAdsAt(adList,context, getLayoutId());
        return adList;
    }
}
