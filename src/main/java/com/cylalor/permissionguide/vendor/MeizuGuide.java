/*
 * Builds guides from the "Meizu" asset config and always reports itself supported. Protect and
 * overlay each try only intent 1. When it resolves, it gets FLAG_ACTIVITY_NEW_TASK and this app's
 * package in a "packageName" extra. Auto-start guides are never offered.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.model.GuideAction;

public class MeizuGuide extends VendorGuide implements VendorGuideProvider {

    public MeizuGuide(Context context) {
        super(context, "Meizu");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideAction getAutoGuide(Context context) {
        return null;
    }

    @Override
    public GuideAction getProtectGuide(Context context) {
        GuideAction guide = new GuideAction(1, brand);
        Intent intent = protectIntents.get(1);
        if (canResolve(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(0);
            // The settings screen receives this app's package under the "packageName" extra.
            intent.putExtra("packageName", context.getPackageName());
            guide.intent = intent;
            guide.type = 1;
        } else {
            return null;
        }
        return guide;
    }

    @Override
    public GuideAction getOverlayGuide(Context context) {
        GuideAction guide = new GuideAction(0, brand);
        Intent intent = overlayIntents.get(1);
        if (canResolve(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(0);
            intent.putExtra("packageName", context.getPackageName());
            // Only the overlay guide sets a Meizu-specific layout; the protect guide keeps
            // GuideAction's default.
            guide.layoutRes = R.layout.pg_dialog_pm_meizu_guide;
            guide.intent = intent;
            guide.type = 1;
        } else {
            return null;
        }
        return guide;
    }
}
