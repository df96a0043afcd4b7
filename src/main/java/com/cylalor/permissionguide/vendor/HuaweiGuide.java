/*
 * Builds guides by trying the numbered intents from the "HuaWei" section of the asset config in a
 * fixed order. The first one that resolves is returned, with its number stored as guide.type, and
 * null is returned if none resolve. The EMUI major version read in the constructor gates one
 * auto-start intent. The Mate 7 device code changes the layout and title. Auto-start and protect
 * intents get FLAG_ACTIVITY_NEW_TASK before they are returned.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.model.GuideAction;
import com.cylalor.permissionguide.utils.PermissionUtils;

public class HuaweiGuide extends VendorGuide implements VendorGuideProvider {

    public HuaweiGuide(Context context) {
        super(context, "HuaWei");
        // Runs after the super constructor has loaded the intent maps. The field is static, so
        // each new instance overwrites the value for all of them.
        emuiVersion = getEmuiVersion();
    }

    static int emuiVersion = 0;
    /**
     * Reads the EMUI system property and returns its whole-number part, or 0 when it cannot be
     * read. For example, "EmotionUI_4.1" gives "4.1", which gives 4.
     */
    public static int getEmuiVersion() {
        String emuiVersionSp = PermissionUtils.getSystemProperty("ro.build.version.emui");
        String version = emuiVersionSp;
        int versionInt = 0;
        int index = emuiVersionSp.indexOf("EmotionUI_");
        // This check also requires at least one character after the prefix, so a bare "EmotionUI_"
        // or a value without the prefix returns 0.
        if (index >= 0 && index + "EmotionUI_".length() < emuiVersionSp.length()) {
            version = emuiVersionSp.substring(index + "EmotionUI_".length());
            try {
                // The float cast drops the fraction. A value such as "5.0.1" is not a valid float,
                // so it throws here and the method returns 0.
                versionInt = (int) Float.parseFloat(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionInt;
    }

    @Override
    public boolean isSupported(Context context) {
        // Supported when the home app package is one of the two listed Huawei packages. The home
        // package name must not be null, since equals is called on it.
        String launcher = PermissionUtils.getHomePackageName(context);
        return launcher.equals("com.huawei.android.launcher")  || launcher.equals("com.huawei.android.internal.app");
    }

    @Override
    public GuideAction getAutoGuide(Context context) {
        // Across the vendor classes, the first GuideAction argument is 2 for auto guides, 1 for
        // protect guides and 0 for overlay guides.
        GuideAction guide = new GuideAction(2, brand);
        Intent intent = autoIntents.get(1);
        if (canResolve(context, intent)) {
            guide.type = 1;
            guide.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return guide;
        } else {
            intent = autoIntents.get(2);
            // Intent 2 is only tried on EMUI 5 or later. For example, an emuiVersion of 4 goes
            // straight on to intent 3.
            if (emuiVersion >= 5 && canResolve(context, intent)) {
                guide.type = 2;
                guide.intent = intent;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return guide;
            } else {
                intent = autoIntents.get(3);
                if (canResolve(context, intent)) {
                    guide.type = 3;
                    guide.intent = intent;
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return guide;
                } else {
                    intent = autoIntents.get(4);
                    if (canResolve(context, intent)) {
                        // On a Mate 7, intent 4 uses the shared common layout and the
                        // "huawei_mate7" title. PermissionGuide may pick that title for its
                        // download.
                        if (isMate7Device()) {
                            guide.layoutRes = R.layout.pg_samsung_guide_common;
                            guide.title = "huawei_mate7";
                        }
                        guide.type = 4;
                        guide.intent = intent;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        return guide;
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    @Override
    public GuideAction getProtectGuide(Context context) {
        GuideAction guide = new GuideAction(1, brand);
        Intent intent = protectIntents.get(1);
        if (canResolve(context, intent)) {
            guide.layoutRes = R.layout.pg_dialog_pm_huawei_protect_app_guide;
            guide.type = 1;
            guide.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return guide;
        } else {
            intent = protectIntents.get(2);
            if (canResolve(context, intent)) {
                guide.type = 2;
                guide.intent = intent;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return guide;
            } else {
                return null;
            }
        }
    }

    @Override
    public GuideAction getOverlayGuide(Context context) {
        // Overlay guides are only offered below API 23; on Marshmallow and later this returns
        // null. No FLAG_ACTIVITY_NEW_TASK is added on this path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            GuideAction guide = new GuideAction(0, brand);
            Intent intent = overlayIntents.get(1);
            if (canResolve(context, intent)) {
                if (isMate7Device()) {
                    guide.layoutRes = R.layout.pg_dialog_pm_huawei_guide;
                }
                guide.type = 1;
                guide.intent = intent;
                return guide;
            }
        }
        return null;
    }

    private static boolean isMate7Device() {
        // Matches the Mate 7 by its Build.DEVICE code "hwmt7".
        return "hwmt7".equals(android.os.Build.DEVICE);
    }
}
