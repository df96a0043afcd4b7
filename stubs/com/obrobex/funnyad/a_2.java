/*
 * Stand-in for the com.obrobex funny-ad SDK, which no registry serves: requests the primary list
 * into a container. With no ad network the request fails, so nothing is shown and neither close
 * callback is made.
 */
package com.obrobex.funnyad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.obrobex.baseadlib.ads.AdRequestList;
import com.obrobex.baseadlib.ads.loader.NativeLoader;

import java.util.List;

public class a_2 {
    private final Activity activity;
    private final a_3 config;
    private c closeListener;
    private FrameLayout container;
    private NativeLoader loader;

    public a_2(Activity activity, a_3 config) {
        this.activity = activity;
        this.config = config;
    }

    public void a(c closeListener) {
        this.closeListener = closeListener;
    }

    public void a(FrameLayout container) {
        this.container = container;
        loader = new NativeLoader(activity, config.a());
    }

    /**
     * Puts a loaded ad view into the container.
     */
    public void a(View view) {
        if (container != null) {
            container.removeAllViews();
            container.addView(view);
        }
    }

    /**
     * Releases the ad and empties the container.
     */
    public void b(Activity activity) {
        if (loader != null) {
            loader.destroy(activity);
            loader = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    public interface a_3 {
        AdRequestList a();

        AdRequestList b();

        int c();

        List<com.obrobex.funnyad.effects.d> d();
    }

    public interface c {
        void a();

        void b();
    }
}
