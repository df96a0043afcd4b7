/*
 * Fallback provider that offers nothing. It reports itself unsupported and returns null for every
 * guide kind, so PermissionGuide is left with its own fallbacks such as the battery guide.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;

import com.cylalor.permissionguide.model.GuideAction;

public class DefaultGuide extends VendorGuide implements VendorGuideProvider {

    public DefaultGuide(Context context) {
        // An empty brand makes the VendorGuide constructor skip loadConfig, so all three intent
        // maps stay empty.
        super(context, "");
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public GuideAction getAutoGuide(Context context) {
        return null;
    }

    @Override
    public GuideAction getProtectGuide(Context context) {
        return null;
    }

    @Override
    public GuideAction getOverlayGuide(Context context) {
        return null;
    }
}
