/*
 * Contract for each vendor class: three lookups that return a ready GuideAction or null, and
 * isSupported for whether the vendor's rules fit this device.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;

import com.cylalor.permissionguide.model.GuideAction;

public interface VendorGuideProvider {
    GuideAction getAutoGuide(Context context);
    GuideAction getProtectGuide(Context context);
    GuideAction getOverlayGuide(Context context);
    boolean isSupported(Context context);
}
