/*
 * Builds vendor permission guides against the Robolectric application and checks how they read
 * their intent tables: keys that do not parse as numbers are dropped, and a guide whose intents
 * resolve to no activity gives null.
 */
package com.cylalor.permissionguide.vendor;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VendorGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keysThatAreNotNumbersAreDropped() {
        // Samsung's protect section also holds the "S4" model list.
        SamsungGuide samsung = new SamsungGuide(app);
        // Only keys 1 to 5 remain, so the non-numeric key is skipped without losing the rest of
        // the section.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), samsung.protectIntents.keySet());
    }

    @Test
    public void guidesWhoseIntentsDoNotResolveAreNull() {
        XiaomiGuide xiaomi = new XiaomiGuide(app);
        assertEquals(3, xiaomi.overlayIntents.size());
        // Three overlay intents are parsed, yet none resolves to an activity under Robolectric, so
        // both guide getters return null.
        assertNull(xiaomi.getAutoGuide(app));
        assertNull(xiaomi.getOverlayGuide(app));
    }
}
