/*
 * Checks that FileSourceCache.create, given a fresh temporary file, some buffered bytes, a key and
 * a size, throws IllegalArgumentException instead of returning. Any normal return reaches fail()
 * and fails the test.
 */
package storage.file;

import static org.junit.Assert.fail;

import java.io.File;

import okio.Buffer;
import okio.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSourceCacheTest {
    /**
     * TemporaryFolder gives each test its own folder and deletes it afterwards, so newFile never
     * finds a leftover file.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void createStopsAtHiddenFileMode() throws Exception {
        File file = temp.newFile();
        try {
            FileSourceCache.create(file, new Buffer().writeUtf8("abc"), ByteString.encodeUtf8("m"), 1024);
            fail();
        } catch (IllegalArgumentException expected) { // RandomAccessFile mode "" (a hidden string)
        }
    }
}
