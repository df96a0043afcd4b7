/*
 * Guide provider that always reports support and offers an auto-start guide and an overlay guide
 * but no protect guide. Each guide takes the entry at index 1 of the superclass's intent list. It
 * returns an action only if canResolve accepts that intent, and null otherwise.
 */
package com.cylalor.permissionguide.vendor;

import android.content.Context;
import android.content.Intent;

import com.cylalor.permissionguide.model.GuideAction;

public class ZteGuideProvider extends VendorGuide implements VendorGuideProvider {
    public ZteGuideProvider(Context context) {
        super(context, "ZTE");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideAction getAutoGuide(Context context) {
        // The auto guide uses guide id 2 and the overlay guide uses id 0; both set type 1.
        GuideAction action = new GuideAction(2, brand);
        Intent targetIntent = autoIntents.get(1);
        if(canResolve(context, targetIntent)) {
            action.type = 1;
            action.intent = targetIntent;
            // addFlags changes the Intent object held in autoIntents itself, so the flag stays on
            // that list entry for later calls.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            action = null;
        }
        return action;
    }

    @Override
    public GuideAction getProtectGuide(Context context) {
        return null;
    }

    @Override
    public GuideAction getOverlayGuide(Context context) {
        GuideAction action = new GuideAction(0, brand);
        // Same pattern as getAutoGuide, drawing on overlayIntents instead.
        Intent targetIntent = overlayIntents.get(1);
        if(canResolve(context, targetIntent)) {
            action.type = 1;
            action.intent = targetIntent;
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            action = null;
        }
        return action;
    }
}
