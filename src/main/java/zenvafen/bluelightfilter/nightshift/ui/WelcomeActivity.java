/*
 * Splash screen that, on create, either plays a shooting-star animation before moving on or moves
 * on at once. When ads may show and the ad gate allows full screen, it lays out the splash, may
 * start loading a full-screen ad, and after one second sends message 0 to a SplashHandler; message
 * 0 runs the two-star animation, which sends message 1 about two seconds after the second star
 * starts, and message 1 navigates. Navigation opens HelpActivity for a pending first run,
 * otherwise NFMainActivity tagged as coming from the splash, and finishes this screen. The
 * navigated flag keeps navigation to a single time, and onDestroy drops queued handler messages.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.ads.AdGate;
import zenvafen.bluelightfilter.nightshift.ads.AdConfig;
import zenvafen.bluelightfilter.nightshift.ads.FullScreenAd;
import zenvafen.bluelightfilter.nightshift.prefs.AppState;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;
import zenvafen.bluelightfilter.nightshift.prefs.RemoteConfig;
import zenvafen.bluelightfilter.nightshift.utils.AppUtils;
import zenvafen.bluelightfilter.nightshift.utils.CrashLogger;
import zenvafen.bluelightfilter.nightshift.utils.AnalyticsLogger;
import zenvafen.bluelightfilter.nightshift.utils.LocaleHelper;

public class WelcomeActivity extends AppCompatActivity {

    private ImageView leftStarView;
    private ImageView rightStarView;

    /**
     * Set true before each navigation; messages 1 and 2 check it, so only the first path that
     * navigates acts.
     */
    private boolean navigated = false;
    /**
     * Created in onCreate and set to null in onDestroy, which is why each sender checks it for
     * null first.
     */
    private SplashHandler splashHandler = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        CrashLogger.getInstance().logCrashEvent(this, "WelcomeActivity oncreate");
        // Runs before super.onCreate and setContentView; -1 is passed when no language index was
        // saved.
        LocaleHelper.setLocale(this, PrefsHelper.getInt(this, "language_index", -1));
        super.onCreate(savedInstanceState);
        splashHandler = new SplashHandler(this);
        AppUtils.setFullscreen(this, false);
        if (AdConfig.shouldShowAds(this)) {
            // The last active time is recorded only when ads may be shown.
            AdConfig.saveLastActiveTime(this, System.currentTimeMillis());
            CrashLogger.getInstance().logCrashEvent(this, "请求卡片广告");
            if (RemoteConfig.isMoonFullAdEnabled(this)) {
                AnalyticsLogger.logEvent(this, "开屏页", "请求广告", "");
                CrashLogger.getInstance().logCrashEvent(this, "请求全屏广告");
            }
        }
        // On a first run, the ad timing prefs are seeded with the current time and a count of 10,
        // and pendingExit is set, which later skips the ad preload and routes navigation to the
        // help screen.
        if (PrefsHelper.consumeNewUserFlag(this)) {
            PrefsHelper.putLong(this, "last_ad_time", System.currentTimeMillis());
            PrefsHelper.putInt(this, "ad_show_count", 10);
            PrefsHelper.putLong(this, "first_use_time", System.currentTimeMillis());
            NFMainActivity.pendingExit = true;
            NFMainActivity.isNewUser = true;
        }
        if (AdConfig.shouldShowAds(this)&&AdGate.getInstance().canShowFullScreen(this)) {
            AnalyticsLogger.logEvent(this, "开屏页", "显示动画", "");
            AppState.getInstance().shown = true;
            // requestWindowFeature has to come before setContentView; Exception and Error are both
            // caught so a failure here still lets the splash load.
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // From API 16 both the status bar and the navigation bar are hidden; below that
                // only the navigation bar.
                this.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            setContentView(getLayoutResId());
            bindViews();
            onLayoutReady();
            // No ad preload on a first run; otherwise a load starts only when ads are allowed and
            // none is ready yet.
            if (!NFMainActivity.pendingExit) {
                if (AdGate.getInstance().canShowAds(this)) {
                    if (!FullScreenAd.getInstance().isReady(this)) {
                        Log.e("Welcome", "check no ad - load");
                        FullScreenAd.getInstance().init(this);
                    }
                }
            }
            if (splashHandler != null) {
                // After 1000 ms, message 0 starts the star animation.
                splashHandler.sendEmptyMessageDelayed(0, 1000);
            }
        } else {
            AnalyticsLogger.logEvent(this, "开屏页", "不显示动画", "");
            // Marked before navigating so no later handler message can navigate a second time.
            navigated = true;
            goToNextScreen();
        }
    }

    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashHandler != null) {
            // Only this handler's queue is cleared; the 200 ms runnable in startStarAnimation runs
            // on its own Handler and checks splashHandler for null before sending message 1.
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
    }

    /**
     * Must run after setContentView, since the star views come from the inflated splash layout.
     */
    public void bindViews() {
        leftStarView = (ImageView) findViewById(R.id.iv_shooting_star_left);
        rightStarView = (ImageView) findViewById(R.id.iv_shooting_star_right);
    }

    /**
     * Empty step called right after bindViews.
     */
    public void onLayoutReady() {

    }

    private void startStarAnimation() {

        Log.i("Welcome'", "startAnim: --start--");
        CrashLogger.getInstance().logCrashEvent(this, "Splash 开始动画");
        // Stars travel the screen width plus 100 dp to the left and that distance divided by 1.26
        // downward; e.g. width 1080 and dpToPx returning 300 give 1380 across and (int)(1380 /
        // 1.26) = 1095 down.
        int endDistance = getResources().getDisplayMetrics().widthPixels;
        CrashLogger.getInstance().logCrashEvent(this, "Splash 开始左侧流星动画");
        endDistance += AppUtils.dpToPx(this, 100.0F);
        final int finalEndDistance = endDistance;
        final int endHeight = (int) (endDistance / 1.26);
        leftStarView.setVisibility(View.VISIBLE);
        leftStarView.setAlpha(0f);
        // The left star fades in over 250 ms and moves over 700 ms.
        leftStarView.animate().alpha(1).setDuration(250).start();
        leftStarView.animate().translationX(-endDistance).translationY(endHeight).setDuration(700).start();
        // The right star starts 200 ms after the left one and moves over 800 ms; message 1 follows
        // 2000 ms after that start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    CrashLogger.getInstance().logCrashEvent(WelcomeActivity.this, "Splash 开始右侧流星动画");
                    rightStarView.setVisibility(View.VISIBLE);
                    rightStarView.setAlpha(0f);
                    rightStarView.animate().alpha(1).setDuration(250).start();
                    rightStarView.animate().translationX(-finalEndDistance).translationY(endHeight).setDuration(800).start();
                    if (splashHandler != null) {
                        splashHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Each branch starts one activity and then finishes the splash.
     */
    private synchronized void goToNextScreen() {
            // The help flag is read with a default of true, so a first run with no saved value
            // goes to HelpActivity.
            if (NFMainActivity.pendingExit && PrefsHelper.getBoolean(this, "HAD_SHOWN_HELP_ACTIVITY", true)) {//首次使用时跳转到引导页面
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("show_first_tag", false);
                intent.putExtra("swip_close", true);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, NFMainActivity.class);
                // Tells NFMainActivity it was opened from the splash screen.
                intent.putExtra(NFMainActivity.fromTag, NFMainActivity.fromSplash);
                startActivity(intent);
                finish();
            }
    }

    /**
     * Runs the splash steps on the main thread: 0 starts the animation, 1 and 2 navigate; messages
     * are ignored once the weakly held activity has been collected.
     */
    public class SplashHandler extends Handler {

        private WeakReference<Activity> activityRef;

        public SplashHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        try {
                            CrashLogger.getInstance().logCrashEvent(WelcomeActivity.this, "Splash handler startAnim");
                            // Animation failures are caught so they don't crash the splash;
                            // message 1 is then never sent and no navigation follows.
                            startStarAnimation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Every branch here navigates; the only difference is that a ready
                        // full-screen ad also sets the shared shown flag.
                        if (!navigated) {
                            if (!NFMainActivity.pendingExit) {
                                if (AdGate.getInstance().canShowAds(WelcomeActivity.this)) {
                                    if (FullScreenAd.getInstance().isReady(WelcomeActivity.this)) {
                                        AppState.getInstance().shown = true;
                                        navigated = true;
                                        goToNextScreen();
                                    } else {
                                        navigated = true;
                                        goToNextScreen();
                                    }
                                } else {
                                    navigated = true;
                                    goToNextScreen();
                                }
                            } else {
                                navigated = true;
                                goToNextScreen();
                            }
                        }
                        break;
                    case 2:
                        // navigated is set before the checks, so this message can act only once
                        // and blocks message 1 afterward.
                        if (!navigated) {
                            navigated = true;
                            if (!NFMainActivity.pendingExit) {
                                if (AdGate.getInstance().canShowAds(WelcomeActivity.this)) {
                                    if (FullScreenAd.getInstance().isReady(WelcomeActivity.this)) {
                                        Log.e("splash ads", "check has ad - show");
                                        // The ad is shown when ready and allowed, and navigation
                                        // follows at once whether or not an ad was shown.
                                        FullScreenAd.getInstance().showAd(WelcomeActivity.this);
                                        goToNextScreen();
                                    } else {
                                        goToNextScreen();
                                    }
                                } else {
                                    goToNextScreen();
                                }
                            } else {
                                goToNextScreen();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
