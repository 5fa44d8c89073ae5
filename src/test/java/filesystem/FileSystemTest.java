/*
 * Exercises FileSystem.SYSTEM through okio sinks and sources in a temporary folder. sink creates
 * missing parent folders, and appendingSink writes after the existing content. The test also
 * covers rename, size, and deleteContents emptying a folder. delete is quiet on a missing file,
 * while deleteContents throws IOException on a path that is not there.
 */
package filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private final FileSystem fs = FileSystem.SYSTEM;

    @Test
    public void writeAppendRenameSizeAndDelete() throws IOException {
        File dir = temp.newFolder("cache");
        File f = new File(dir, "sub/a.txt"); // parent folder made on demand
        try (BufferedSink sink = Okio.buffer(fs.sink(f))) {
            sink.writeUtf8("hello");
        }
        try (BufferedSink sink = Okio.buffer(fs.appendingSink(f))) {
            sink.writeUtf8(" world");
        }
        File g = new File(dir, "b.txt");
        fs.rename(f, g);
        assertFalse(fs.exists(f));
        // The size is 5 bytes of "hello" plus 6 bytes of " world", which makes 11.
        assertEquals(11, fs.size(g));
        try (BufferedSource source = Okio.buffer(fs.source(g))) {
            assertEquals("hello world", source.readUtf8());
        }

        // This empties dir, including the sub folder made for a.txt, but keeps dir itself.
        fs.deleteContents(dir);
        assertArrayEquals(new String[0], dir.list());
        fs.delete(g); // already gone: no error
        try {
            // deleteContents(dir) has already removed g, so this call on it must throw
            // IOException.
            fs.deleteContents(g);
            fail();
        } catch (IOException expected) {
        }
    }
}
