/*
 * Shared base for activities. It applies a saved language choice, lays out the page, and keeps at
 * most one banner ad loader while the page is visible. attachBaseContext and onCreate both read
 * the language_index preference. onCreate then records the page name and locale codes, sets the
 * layout from getLayoutId, and calls initViews and then initData. Each onResume creates a banner
 * loader when ads are allowed and the layout has a ly_banner_ad container, and each onPause
 * destroys it, so a loader only lives between resume and pause.
 */
package zenvafen.bluelightfilter.nightshift;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.listener.BannerAdListener;
import com.obrobex.baseadlib.ads.loader.BannerLoader;

import zenvafen.bluelightfilter.nightshift.ads.AdConfig;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;
import zenvafen.bluelightfilter.nightshift.utils.InfoHolder;
import zenvafen.bluelightfilter.nightshift.utils.LocaleHelper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Looked up again in every loadBannerAd call; the ad listener writes into it when a banner
     * arrives.
     */
    public LinearLayout bannerContainer;
    protected BannerLoader bannerLoader;

    //page name
    protected String pageName;
    //show ads
    protected boolean showBannerAds = true;
    public boolean adsEnabled = true;

    //language code
    protected String languageCode = "";
    protected String countryCode = "";
    /**
     * Subclasses supply the layout and two setup hooks; onCreate calls them in this order after
     * setContentView.
     */
    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set language
        int languageIndex = PrefsHelper.getInt(this, "language_index", -1);
        // -1 is the default when no language has been saved and is passed to LocaleHelper
        // unchanged.
        LocaleHelper.setLocale(this, languageIndex);

        try {
            InfoHolder.getInstance().lastActivityName = getClass().getSimpleName();
            pageName = getClass().getSimpleName();

            // Codes are stored in lower case. A failure here is printed and leaves the fields
            // empty, and onCreate continues.
            languageCode = getResources().getConfiguration().locale.getLanguage().toLowerCase();
            countryCode = getResources().getConfiguration().locale.getCountry().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The content view must be set before initViews so that subclasses can find their views.
        setContentView(getLayoutId());

        initViews();
        initData();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //set language
        int languageIndex = PrefsHelper.getInt(newBase, "language_index", -1);
        // The wrapped context makes resources resolve in the chosen language from the very first
        // inflation, before onCreate runs.
        super.attachBaseContext(LocaleHelper.createLocaleContext(newBase, languageIndex));
    }

    @Override
    protected void onResume() {
        // Only languageCode is refreshed on resume; countryCode keeps its value from onCreate.
        languageCode = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // onPause destroys and drops the loader, so each resume builds a new one here before
        // resume() is called on it.
        loadBannerAd();
        if (bannerLoader != null) {
            bannerLoader.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The loader is paused, destroyed and dropped, so the next onResume builds a new one
        // instead of resuming this one.
        if (bannerLoader != null) {
            bannerLoader.pause();
            bannerLoader.destroy(this);
            bannerLoader = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases any loader still held when the activity is destroyed.
        super.onDestroy();
        if (bannerLoader != null) {
            bannerLoader.destroy(this);
            bannerLoader = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Logs a page event named after the concrete class. Errors as well as exceptions are
            // caught, so a failure in analytics cannot break onStart.
            AnalyticsLogger.logEvent(this, "page", this.getClass().getSimpleName(), "");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public void loadBannerAd() {
        // A subclass can set showBannerAds to false, or the remove_ads preference can be set, to
        // skip banners entirely.
        if (!showBannerAds||!AdConfig.shouldShowAds(this)) {
            return;
        }
        bannerContainer = (LinearLayout) findViewById(R.id.ly_banner_ad);
        // No request is made when the layout has no banner container, or when a loader already
        // exists, so a page never holds two loaders.
        if (bannerContainer == null || bannerLoader != null) {
            return;
        }

        AdRequestList adList = new AdRequestList(new BannerAdListener() {
            @Override
            public void onAdLoad(Context context, View view) {
                // The container is shown and cleared before the new view is added, so only the
                // latest banner is visible.
                if (view != null && bannerContainer != null) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                }
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adException) {
            }

            @Override
            public void onAdClick(Context context) {
            }
        });
        // The same layout_banner_native id is given to AdConfig for both layout arguments of the
        // banner list.
        bannerLoader = new BannerLoader(this, AdConfig.addBannerAds(BaseActivity.this, adList, R.layout.layout_banner_native));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int ori = newConfig.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
        }

        int hidden = newConfig.hardKeyboardHidden;
        if (hidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            //键盘显示
        } else if (hidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            //键盘隐藏
        }
        super.onConfigurationChanged(newConfig);
    }
}
