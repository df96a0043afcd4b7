/*
 * Builds guides from the "Oppo" asset config. It counts as supported only when the ROM version
 * property starts with "V3". Auto-start tries intents 1 then 2. Protect picks its intent by API
 * level and skips the R9tm model. Overlay is offered only below API 23. Each returned intent gets
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.utils.PermissionUtils;

public class OppoGuide extends VendorGuide implements VendorGuideProvider {

    public OppoGuide(Context context) {
        super(context, "Oppo");
    }

    @Override
    public boolean isSupported(Context context) {
        String verString = PermissionUtils.getSystemProperty("ro.build.version.opporom");
        // For example, "V3.0.0" is supported and "V2.1" is not. The property value must not be
        // null, since startsWith is called on it.
        if (verString.startsWith("V3")) {
            return true;
        } else {
            return false;
        }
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
        //Ignore Oppo R9tm
        if (Build.MODEL.equalsIgnoreCase("OPPO R9tm")) {
            return null;
        }

        GuideAction guide = new GuideAction(1, brand);

        Intent intent;

        // On API 23 and above, protect intent 1 targets this app through a "package:" URI. Older
        // versions use intent 2 with no data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = protectIntents.get(1);

            if (intent != null) {
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // guide.type is set before the resolve check. An intent that does not resolve
                // still returns null, so the value is never seen.
                guide.type = 1;
            }
        } else {
            intent = protectIntents.get(2);

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                guide.type = 2;
            }
        }

        // A missing intent makes canResolve return false, so a null intent also returns null here.
        if (canResolve(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            guide.intent = intent;
        } else {
            return null;
        }
        return guide;
    }

    @Override
    public GuideAction getOverlayGuide(Context context) {
        GuideAction guide = new GuideAction(0, brand);
        // On API 23 and later the method skips the lookup and returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = overlayIntents.get(1);
            if (canResolve(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                guide.intent = intent;
                guide.type = 1;
                return guide;
            }
        }
        return null;
    }
}
