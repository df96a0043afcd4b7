/*
 * Checks how RemoteConfig reads its JSON from the "config" string in the remote_config shared
 * preferences. One test stores a full object and compares every getter's result; the other checks
 * that no stored value, an empty object and unparsable JSON all give the same defaults. readAll
 * joins every getter into one string, so each case is a single comparison.
 */
package zenvafen.bluelightfilter.nightshift.prefs;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void storeConfig(String config) {
        // commit writes at once, so the getters see the new value straight away.
        context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString("config", config).commit();
    }

    /** The getters' values in one line, in a fixed order. */
    private String readAll() {
        return RemoteConfig.getPermissionSupportList(context) + " " + RemoteConfig.getFullScreenAdRules(context)
                + " ints " + RemoteConfig.getCSwitch(context) + "," + RemoteConfig.getCheckAdInterval(context)
                + "," + RemoteConfig.getAdExpiredTime(context) + "," + RemoteConfig.getInterstitialUpdateInterval(context)
                + "," + RemoteConfig.getInterstitialCount(context) + "," + RemoteConfig.getInterstitialTimeoutInterval(context)
                + " flags " + RemoteConfig.isCrashLogEnabled(context) + "," + RemoteConfig.isRemoveRepeatAdEnabled(context)
                + "," + RemoteConfig.isAutoPause(context) + "," + RemoteConfig.isMobvistaEnabled(context)
                + "," + RemoteConfig.isMoonFullAdEnabled(context) + "," + RemoteConfig.isNotificationAdEnabled(context)
                + "," + RemoteConfig.isShowRate(context) + "," + RemoteConfig.isHideNotification(context);
    }

    @Test
    public void storedConfigIsRead() {
        // The interstitial update interval and count sit inside a nested "interstitialad" object
        // while the timeout is top-level; flags are stored as 0 or 1 and read as false or true.
        storeConfig("{\"permission_support_list\":[\"de\"],\"FS_AD_R_N\":[\"a-h\"],"
                + "\"cswitch\":-1,\"check_ad_interval\":5,\"ad_expired_time\":6,"
                + "\"interstitialad\":{\"interstitialad_update_interval\":7,\"interstitialad_count\":8},"
                + "\"interstitialad_timeout_interval\":9,"
                + "\"crashlogtoggle\":0,\"enable_remove_repeat_ad\":1,\"auto_pause\":1,\"enable_mobvista\":0,"
                + "\"moon_fullad\":0,\"notification_ad\":1,\"show_rate\":1,\"hide_notification\":0}");

        // List getters return JSON array text, for example ["de"], which is compared as it stands.
        assertEquals("[\"de\"] [\"a-h\"] ints -1,5,6,7,8,9 flags false,true,true,false,false,true,true,false", readAll());
    }

    @Test
    public void missingConfigMissingKeysOrBadJsonGiveEachGettersDefault() {
        String defaults = "[\"en\",\"zh-CN\",\"zh-TW\",\"ru\"] [\"a-h\",\"f-h\",\"a-l\",\"f-l\",\"a-r\"]"
                + " ints 0,55,55,0,10000000,3300000 flags true,false,false,true,true,false,false,true";
        assertEquals("no config", defaults, readAll());
        storeConfig("{}");
        assertEquals("no keys", defaults, readAll());
        // A truncated object: parsing fails, and every getter still returns its default instead of
        // throwing.
        storeConfig("{\"cswitch\":");
        assertEquals("bad JSON", defaults, readAll());
    }
}
