/*
 * Runs the app's ad loaders under Robolectric, where no ad ever arrives, and checks that each
 * screen carries on. The main screen's banner container stays empty and hidden, the welcome screen
 * moves on to the main screen, the colour dialog's apply still closes it and clears the
 * first-launch flag, and native and funny ads add nothing. Listener callbacks go into a shared
 * events list that every test expects to stay empty.
 */
package zenvafen.bluelightfilter.nightshift.ads;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.ads2.AdCallback;
import zenvafen.bluelightfilter.nightshift.ads2.FunnyAd;
import zenvafen.bluelightfilter.nightshift.prefs.AppState;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.ui.NFMainActivity;
import zenvafen.bluelightfilter.nightshift.ui.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad stand-in never delivers an ad: each loader's request ends in onAdLoadFailed on the main
 * looper, and the screens go on without an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener in these tests appends here; any entry means an ad was reported shown,
     * clicked, closed or ready when none should be.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds and sets up the main screen, then drains the looper so the ad requests made during
     * setup have already ended before the test looks.
     */
    private NFMainActivity mainScreen() {
        NFMainActivity activity = Robolectric.buildActivity(NFMainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerIsRequestedOnTheMainScreenAndStaysEmpty() {
        NFMainActivity activity = mainScreen();
        assertNotNull(activity.bannerContainer);
        assertEquals(0, activity.bannerContainer.getChildCount());
        assertEquals(View.GONE, activity.bannerContainer.getVisibility());
    }

    @Test
    public void splashRequestsTheFullScreenAdAndGoesOnWithoutShowingOne() {
        // Sets the new-user flag and NFMainActivity.pendingExit to known values before the welcome
        // screen reads them.
        PrefsHelper.consumeNewUserFlag(app);
        NFMainActivity.pendingExit = false;
        FullScreenAd.getInstance().setListener(app, new FullScreenAdListener() {
            public void onAdShown() { events.add("shown"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdClosed() { events.add("closed"); }
        });
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Five seconds of looper time let the welcome screen's delayed work run, including
        // starting the next activity checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(NFMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FullScreenAd.getInstance().isReady(app));
        assertFalse(FullScreenAd.getInstance().showAd(app));
        // -1 is the default passed in, so getting it back means no ad_show_count was ever stored.
        assertEquals(-1, PrefsHelper.getInt(app, "ad_show_count", -1));
        assertTrue(events.isEmpty());
    }

    @Test
    public void applyInTheColourDialogSpendsTheFirstLaunchInterstitialAndCloses() {
        NFMainActivity activity = mainScreen();
        // firstLaunch is forced true so the apply click takes the first-launch interstitial path;
        // the test then expects it cleared.
        AppState.getInstance().firstLaunch = true;
        ApplyInterstitialAdLoader.getInstance().loadAd(activity, new InterstitialAdLoader.AdClosedListener() {
            public void onAdClosed() { events.add("closed"); }
        });
        ViewGroup colors = (ViewGroup) activity.findViewById(R.id.ly_colors);
        // Tapping the last colour swatch opens the choose_color dialog; the looper is drained so
        // that fragment exists before its apply button is looked up.
        colors.getChildAt(colors.getChildCount() - 1).performClick();
        idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.findFragmentByTag("choose_color").getView().findViewById(R.id.btn_apply).performClick();
        idle();

        assertNull(fragments.findFragmentByTag("choose_color"));
        assertFalse(AppState.getInstance().firstLaunch);
        // The interstitial never loaded, so showAd returns false, and the close listener is never
        // called: the dialog closed without waiting for an ad.
        assertFalse(ApplyInterstitialAdLoader.getInstance().showAd(activity));
        assertTrue(events.isEmpty());
    }

    @Test
    public void nativeAndFunnyAdsLoadNothingAndLeaveTheirContainersEmpty() {
        NFMainActivity activity = mainScreen();
        NativeAdLoader nativeAds = NativeAdLoader.getInstance();
        nativeAds.setListener(new BaseAdLoader.AdReadyListener() {
            public void onAdReady() { events.add("native ready"); }
        });
        nativeAds.loadAd(activity);
        // FunnyAd draws into a container the test supplies, which is checked empty once the looper
        // has run.
        FrameLayout funnyContainer = new FrameLayout(activity);
        FunnyAd funnyAd = new FunnyAd(activity, new AdCallback() {
            public void onCallback() { events.add("funny closed"); }
        });
        funnyAd.showAd(activity, funnyContainer);
        idle();

        FrameLayout nativeContainer = new FrameLayout(activity);
        assertFalse(nativeAds.showIfReady(activity, nativeContainer));
        assertEquals(0, nativeContainer.getChildCount() + funnyContainer.getChildCount());
        assertTrue(events.isEmpty());
        // removeAd returns true, showing the funny ad was still held after its request failed.
        assertTrue("the funny ad was held until removed", funnyAd.removeAd(activity));
        // The native loader is a shared instance, so it is destroyed to let go of this activity.
        nativeAds.destroy(activity);
    }
}
