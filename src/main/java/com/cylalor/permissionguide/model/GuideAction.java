/*
 * Plain holder for one guide: guide id and package, type, the layout and intent the guide screen
 * uses, a title, and whether a battery tip is shown.
 */
package com.cylalor.permissionguide.model;

import android.content.Intent;

public class GuideAction {

    public GuideAction(int guideId, String packageName) {
        this.guideId = guideId;
        this.packageName = packageName;
    }
    public int guideId;
    public int type;
    public int layoutRes = -1;
    public boolean batteryTip = false;
    public String packageName;
    public String title;
    public Intent intent;
}
