/*
 * Builds guides from the "XiaoMi" asset config and always reports itself supported. Auto-start and
 * protect each try only intent 1. Overlay tries intents 1 to 3 in order, and each tries to pass
 * this app's package to the settings screen. The first intent that resolves gets
 * FLAG_ACTIVITY_NEW_TASK and its number as guide.type; if none resolve, null is returned.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.model.GuideAction;

public class XiaomiGuide extends VendorGuide implements VendorGuideProvider {

    public XiaomiGuide(Context context) {
        super(context, "XiaoMi");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideAction getAutoGuide(Context context) {
        GuideAction guide = new GuideAction(2, brand);
        Intent intent = autoIntents.get(1);
        if (canResolve(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            guide.type = 1;
            guide.intent = intent;
        } else {
            return null;
        }
        return guide;
    }

    @Override
    public GuideAction getProtectGuide(Context context) {
        GuideAction guide = new GuideAction(1, brand);
        Intent intent = protectIntents.get(1);
        if (canResolve(context, intent)) {
            // The package is passed under both "packageName" and "package_name", with the app's
            // label as "package_label".
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
            guide.type = 1;
            guide.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
            intent.addFlags(0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Overlay intent 1 receives the package as an "extra_pkgname" extra and sets no data
            // URI.
            intent.putExtra("extra_pkgname", context.getPackageName());
            guide.intent = intent;
            guide.type = 1;

        } else {
            intent = overlayIntents.get(2);
            if (canResolve(context, intent)) {
                // Overlay intent 2 receives the package as a "package:" data URI and uses the
                // Xiaomi-specific layout.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                guide.layoutRes = R.layout.pg_dialog_pm_xiaomi_guide;
                guide.intent = intent;
                guide.type = 2;
            } else {
                intent = overlayIntents.get(3);

                if (canResolve(context, intent)) {
                    // Overlay intent 3 receives the package both as a data URI and as the
                    // "extra_pkgname" extra, with the default layout.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    intent.putExtra("extra_pkgname", context.getPackageName());
                    guide.intent = intent;
                    guide.type = 3;
                } else {
                    return null;
                }
            }
        }
        return guide;
    }
}
