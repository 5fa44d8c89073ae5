/*
 * Covers the AppUtils helpers: a private file store and a key-value string store that round-trip
 * values, parsing of a JSON object into a map, and decoding of Base64 gzip text. Every lookup is
 * checked both before a value exists and after it does.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void filesAndKeptStrings() {
        Application app = RuntimeEnvironment.getApplication();
        // Reading a file that was never written returns null, not an empty string.
        assertNull(AppUtils.readFile(app, "cfg", true));
        AppUtils.writeFile(app, "cfg", "{\"a\":1}", true);
        assertEquals("{\"a\":1}", AppUtils.readFile(app, "cfg", true));
        // The third argument is the fallback returned while the key is unset.
        assertEquals("d", AppUtils.getDecryptedString(app, "k", "d"));
        AppUtils.putEncryptedString(app, "k", "v");
        assertEquals("v", AppUtils.getDecryptedString(app, "k", "d"));
    }

    @Test
    public void jsonToMapAndDecompress() throws Exception {
        // Numbers and strings both come back as map values in key order, shown by the map's
        // toString.
        assertEquals("{a=1, b=x}", AppUtils.parseJsonToMap("{\"a\":1,\"b\":\"x\"}").toString());
        // Text that is not a JSON object gives null instead of throwing.
        assertNull(AppUtils.parseJsonToMap("not json"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("settings".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("settings", AppUtils.decompress(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)));
        // Input that is not Base64 gzip data also gives null.
        assertNull(AppUtils.decompress("plain"));
    }
}
