/*
 * Sends custom analytics events to Crashlytics Answers through a lazily created, synchronized
 * singleton of this class.
 */
package com.cylalor.permissionguide.utils;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Only category, action and label reach the event, and the label attribute becomes "PGuide-" +
     * action + "-" + label. Any Exception thrown while logging is printed and swallowed, so it
     * does not reach the caller.
     */
    public void trackEvent(Context context, String category, String action, String label, Long value) {
        try {
            Answers.getInstance().logCustom(new CustomEvent(category).putCustomAttribute("action", action).putCustomAttribute("label", "PGuide-" + action + "-" + label));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
