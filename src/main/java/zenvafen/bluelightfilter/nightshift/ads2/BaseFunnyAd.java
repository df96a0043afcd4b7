/*
 * Lazily creates one ad object of type a_2 per showing and attaches it to a caller's FrameLayout.
 * The subclass supplies the primary and backup request lists, and this class supplies the timeout.
 * Both listener callbacks call b(activity) on the object, null the field and then call onAdClosed,
 * so the next showAd builds a fresh one. removeAd does the same early and reports whether an
 * object was held. Subclasses share the funnyAd field and pass loaded views into it.
 */
package zenvafen.bluelightfilter.nightshift.ads2;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.obrobex.baseadlib.ads.AdRequestList;

import java.util.List;

public abstract class BaseFunnyAd {

    protected com.obrobex.funnyad.a_2 funnyAd;
    /**
     * Timeout passed to the ad object through c(): 30 * 1000 = 30000.
     */
    protected int timeoutMillis = 30 * 1000;
    protected Context context;

    protected abstract void onAdClosed();

    public abstract AdRequestList createPrimaryAd();

    public abstract AdRequestList createBackupAd();

    public void showAd(final Activity activity, final FrameLayout frameLayout) {
        // Only one ad object exists at a time. A second call while one is held, or a call with a
        // null activity, does nothing.
        if (funnyAd == null && activity != null) {
            funnyAd = new com.obrobex.funnyad.a_2(activity, new com.obrobex.funnyad.a_2.a_3() {
                @Override
                public AdRequestList a() {
                    return createPrimaryAd();
                }

                @Override
                public AdRequestList b() {
                    return createBackupAd();
                }

                @Override
                public int c() {
                    return timeoutMillis;
                }

                @Override
                public List<com.obrobex.funnyad.effects.d> d() {
                    return null;
                }
            });

            funnyAd.a(new com.obrobex.funnyad.a_2.c() {
                @Override
                public void a() {
                    // The null check stops b(activity) from running twice if the other callback or
                    // removeAd got there first. onAdClosed still fires in either case.
                    if (funnyAd != null) {
                        funnyAd.b(activity);
                        funnyAd = null;
                    }
                    onAdClosed();
                }

                @Override
                public void b() {
                    if (funnyAd != null) {
                        funnyAd.b(activity);
                        funnyAd = null;
                    }
                    onAdClosed();
                }
            });

            funnyAd.a(frameLayout);
        }
    }

    /**
     * 清除广告布局, 释放广告资源
     *
     * @return 是否释放成功过
     */
    public boolean removeAd(Activity activity) {
        // Stays true only when an object was held, so every call after the first, or after a close
        // callback, returns false.
        boolean result = true;

        if (funnyAd != null) {
            funnyAd.b(activity);
            funnyAd = null;
        } else {
            result = false;
        }

        return result;
    }
}
