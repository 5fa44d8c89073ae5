/*
 * Checks static helpers that report app and device facts under Robolectric, along with preference
 * and JSON accessors that fall back to a caller's default. AppSwitches.setHidePackageName changes
 * global state. The first test therefore sets it back to false before returning, so later tests
 * see the real package name.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.store.PrefsUtil;
import com.appsflyer.AppSwitches;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Test
    public void appFactsAndThePackageNameSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric the application reports com.android.game as its package name.
        assertEquals("com.android.game", AppInfo.getPackageName(app));
        assertFalse(AppInfo.isDebug(app));
        AppSwitches.setHidePackageName(true);
        assertEquals("", AppInfo.getPackageName(app)); // the replacement name is hidden
        AppSwitches.setHidePackageName(false);
    }

    @Test
    public void deviceFactsAsFarAsHiddenStringsLetThem() {
        Application app = RuntimeEnvironment.getApplication();
        // the connectivity service name is hidden: no manager
        assertFalse(DeviceInfo.isNetworkAvailable(app));
        assertEquals(-1, DeviceInfo.getNetworkType(app));
        assertEquals("", DeviceInfo.getNetworkName(app));
        assertTrue(DeviceInfo.isRooted()); // every tag list contains ""
        // the digest name is hidden: the "hash" is the hex of the bytes themselves
        assertEquals("616263", DeviceInfo.hashString("abc"));
        assertEquals("", DeviceInfo.getIdSuffix()); // the android id's setting name is hidden
        // isHexString accepts only strings of hex digits with an even length. "ag" fails on the g,
        // and "abc" fails only because its length is odd.
        assertTrue(DeviceInfo.isHexString("af"));
        assertFalse(DeviceInfo.isHexString("ag"));
        assertFalse(DeviceInfo.isHexString("abc"));
        // Repeated calls within one run return the same identifier.
        assertEquals(DeviceInfo.getUtdid(), DeviceInfo.getUtdid());
    }

    @Test
    public void prefsAndJsonHelpers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.putInt(app, "n", 7);
        // putInt and getInt share the application's preferences, so the stored 7 wins over the
        // default 0.
        assertEquals(7, PrefsUtil.getInt(app, "n", 0));
        assertEquals("d", PrefsUtil.getString(app, "absent", "d"));
        JSONObject json = new JSONObject("{\"i\":3,\"s\":\"x\"}");
        // putJsonLong writes into the JSONObject itself, and JsonUtil.getLong reads it back from
        // the same object.
        PrefsUtil.putJsonLong(json, "l", 5L);
        assertEquals(5L, JsonUtil.getLong(json, "l", 0L));
        assertEquals(3, JsonUtil.getInt(json, "i", 0));
        assertEquals(9, JsonUtil.getInt(json, "s", 9)); // not a number: the default
        assertEquals("d", JsonUtil.getString(json, "absent", "d"));
    }
}
