/*
 * Checks what DeviceUtils reports in the Robolectric environment: network facts, the model text
 * built from Build.MODEL, and the signature hash.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void analyticsDeviceFacts() {
        Application app = RuntimeEnvironment.getApplication();
        // The test environment is expected to report no usable network, so the type is -1 and the
        // name is empty.
        assertFalse(DeviceUtils.isNetworkAvailable(app));
        assertEquals(-1, DeviceUtils.getNetworkType(app));
        assertEquals("", DeviceUtils.getNetworkName(app));
        // the space pattern is hidden: "" matches between every letter
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pix 9");
        assertEquals("P i x   9", DeviceUtils.getModel());
        assertEquals("", DeviceUtils.getAppSignatureHash()); // no signature here, and the certificate type is hidden
    }
}
