/*
 * Builds guides from the "Lenovo" asset config. Auto-start tries intents 1 then 2, and protect
 * tries only intent 1. The first intent that resolves gets FLAG_ACTIVITY_NEW_TASK and its number
 * as guide.type; if none resolve, null is returned. Overlay guides are never offered.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.utils.PermissionUtils;

public class LenovoGuide extends VendorGuide implements VendorGuideProvider {

    public LenovoGuide(Context context) {
        super(context, "Lenovo");
    }

    @Override
    public boolean isSupported(Context context) {
        // Supported when the home package is the Lenovo launcher or the Lenovo security package.
        String launcher = PermissionUtils.getHomePackageName(context);
        return launcher.equals("com.lenovo.launcher")
                || launcher.equals("com.lenovo.security");
    }

    @Override
    public GuideAction getAutoGuide(Context context) {
        GuideAction guide = new GuideAction(2, brand);
        Intent intent = autoIntents.get(1);
        if (canResolve(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            guide.intent = intent;
            guide.type = 1;
        } else {
            // Reached only when intent 1 is missing or does not resolve.
            intent = autoIntents.get(2);
            if (canResolve(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                guide.intent = intent;
                guide.type = 2;
            } else {
                return null;
            }
        }
        return guide;
    }

    @Override
    public GuideAction getProtectGuide(Context context) {
        // Protect has a single candidate, so a missing or unresolvable intent 1 returns null.
        GuideAction guide = new GuideAction(1, brand);
        Intent intent = protectIntents.get(1);
        if (canResolve(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            guide.intent = intent;
            guide.type = 1;
        } else {
            return null;
        }
        return guide;
    }

    @Override
    public GuideAction getOverlayGuide(Context context) {
        return null;
    }
}
