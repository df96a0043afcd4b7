/*
 * Builds only a protect guide from intent 1 of the "Sony" asset config, with the shared common
 * layout and the "battery_sony" title. It reports itself always supported and offers no auto-start
 * or overlay guides.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.model.GuideAction;

public class SonyGuide extends VendorGuide implements VendorGuideProvider {

    public SonyGuide(Context context) {
        super(context, "Sony");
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
            guide.layoutRes = R.layout.pg_samsung_guide_common;
            guide.title = "battery_sony";
            guide.type = 1;
            guide.intent = intent;
            // The flag is added after the intent is stored, but it is the same object, so the
            // guide's intent carries it too.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
