/*
 * Robolectric tests that pin down the app's utilities by their outputs: calendar-day comparison, a
 * night window that wraps past midnight, the fullscreen flag, filter colours, the AES hex cipher,
 * MD5, usage log lines, brand lookup and IabException. Times come from at(), built in the default
 * time zone, so each expectation is about local clock times.
 */
package zenvafen.bluelightfilter.nightshift.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.WindowManager;

import com.obrobex.baseadlib.util.Md5Hasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import zenvafen.bluelightfilter.nightshift.device.DeviceBrands;
import zenvafen.bluelightfilter.nightshift.iab.IabException;
import zenvafen.bluelightfilter.nightshift.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Robolectric gives each test a new application with empty preferences and logs, so
     * alarm_enable stored in one test is not seen by the others.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * clear() zeroes seconds and milliseconds first, so at(10, 23, 30) is exactly 23:30:00.000 on
     * day 10; otherwise they would keep the current moment's values.
     */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.JANUARY, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void isSameDayComparesLocalDaysNotDistance() {
        // 00:30 and 23:30 are 23 hours apart but on one day, while 23:30 and 00:30 next day are
        // one hour apart but on two, so a check on the gap alone fails both.
        assertTrue(AppUtils.isSameDay(at(10, 0, 30), at(10, 23, 30)));
        assertFalse(AppUtils.isSameDay(at(10, 23, 30), at(11, 0, 30)));
        assertFalse(AppUtils.isSameDay(at(10, 12, 0), at(11, 12, 0)));
    }

    /** Instruments AppUtils so that its System.currentTimeMillis follows Robolectric's clock. */
    @Test
    @Config(instrumentedPackages = "zenvafen.bluelightfilter.nightshift.utils.AppUtils")
    public void alarmWindowSpansMidnight() {
        // Before alarm_enable is stored, the check answers true at any time.
        assertTrue("schedule off", AppUtils.isInAlarmWindow(app));
        PrefsHelper.putBoolean(app, "alarm_enable", true);
        // The default window is 22:00 to 07:00.
        SystemClock.setCurrentTimeMillis(at(10, 23, 0));
        assertTrue(AppUtils.isInAlarmWindow(app));
        SystemClock.setCurrentTimeMillis(at(11, 6, 30));
        assertTrue(AppUtils.isInAlarmWindow(app));
        SystemClock.setCurrentTimeMillis(at(11, 12, 0));
        assertFalse(AppUtils.isInAlarmWindow(app));
    }

    @Test
    public void setFullscreenSetsAndClearsTheFullscreenFlag() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppUtils.setFullscreen(activity, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        AppUtils.setFullscreen(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void filterColorRisesToEightyThenShadesToTheEndColour() {
        // 40 with 6 gives alpha 90, red 135 and green 67, half the red rounded down; 95 and 200
        // both give alpha 180, red 30, green 15, so larger inputs stop changing the colour.
        assertEquals(Color.argb(90, 135, 67, 0), AppUtils.calculateFilterColor(40, 6));
        assertEquals(Color.argb(180, 30, 15, 0), AppUtils.calculateFilterColor(95, 6));
        assertEquals(Color.argb(180, 30, 15, 0), AppUtils.calculateFilterColor(200, 6));
    }

    @Test
    public void aesHexCipherEncryptsTheZeroPaddedHexOfTheData() throws Exception {
        String key = "0123456789abcdef";
        byte[] encrypted = AesHexCipher.encrypt(key, "hi");
        // NoPadding keeps the padding bytes, and the key's bytes act as both key and IV, so the
        // plaintext shows exactly what encrypt fed to the cipher.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(key.getBytes("UTF-8")));
        // "hi" becomes the hex text "6869", then twelve zero characters fill one 16-byte AES
        // block.
        assertEquals("6869\0\0\0\0\0\0\0\0\0\0\0\0", new String(cipher.doFinal(encrypted), "UTF-8"));
        // A five-byte key is not a valid AES key length; encrypt returns null instead of throwing.
        assertNull("a key that is not 16 bytes", AesHexCipher.encrypt("short", "hi"));
    }

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Hasher().md5("abc"));
    }

    @Test
    public void usageIsLoggedWithItsHourAndPosition() {
        // Both calls log under tag -GA-: 1 gives USAGE_ON and 0 USAGE_OFF, the hour has two digits
        // (07), and position 2 yields POS_INDEX while 9 yields an empty field.
        UsageReporter.reportUsage(app, 1, at(10, 23, 5), 2);
        UsageReporter.reportUsage(app, 0, at(10, 7, 0), 9);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("-GA-")) {
            events.add(item.msg);
        }
        assertEquals("[用户开关时间-23-, 用户开关位置-POS_INDEX-USAGE_ON-, 用户开关时间-07-, 用户开关位置--USAGE_OFF-]",
                events.toString());
    }

    @Test
    public void onlyListedBrandsMatchAndIabExceptionKeepsItsResult() {
        // Only a whole-string match counts; a name merely starting with a listed brand is
        // rejected.
        assertTrue(DeviceBrands.isBrandListed("Xiaomi"));
        assertFalse(DeviceBrands.isBrandListed("Xiaomi Inc"));

        IabException exception = new IabException(3, "Billing unavailable");
        assertEquals("Billing unavailable", exception.getMessage());
        assertEquals("Billing unavailable", exception.getResult().getMessage());
    }
}
