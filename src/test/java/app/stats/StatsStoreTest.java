/*
 * Tests two stats stores that move records through pending, sending and sent stages.
 * StatsDiskStore turns its store files into numbered upload_N.txt slots in one shared directory,
 * and StatsMemoryStore flushes a text buffer into an in-memory pending map keyed by string. Both
 * follow the same order of calls. Records are first moved to an upload slot or flushed, then
 * markSending must come before read returns content. After that, delete drops the entry and
 * recover returns it to the unsent stage.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StatsStoreTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test public void diskStoreMovesStoresToUploadSlotsAndSendsThem() throws Exception {
    String dir = folder.getRoot().getPath();
    // The two stores share one directory and the name "ad" and differ only in the boolean. A
    // single moveStoredFilesToUpload call on the first store empties both store files into two
    // slots.
    StatsDiskStore store = new StatsDiskStore(true, "ad", dir);
    StatsDiskStore adStore = new StatsDiskStore(false, "ad", dir);
    // appendLine adds a newline between records, so the slot made from this file reads "a\nb".
    assertTrue(StatsDiskStore.appendLine(new File(store.storeFilePath), "a"));
    assertTrue(StatsDiskStore.appendLine(new File(store.storeFilePath), "b"));
    assertTrue(StatsDiskStore.appendLine(new File(adStore.storeFilePath), "c"));

    assertTrue(store.moveStoredFilesToUpload());
    assertEquals(new HashSet<>(Arrays.asList("upload_0.txt", "upload_1.txt")),
        new HashSet<>(Arrays.asList(folder.getRoot().list())));
    assertTrue(store.markSending("upload_0.txt"));
    assertTrue(store.markSending("upload_1.txt"));
    assertEquals(new HashSet<>(Arrays.asList("a\nb", "c")),
        new HashSet<>(Arrays.asList(store.read("upload_0.txt"), store.read("upload_1.txt"))));
    assertTrue(store.delete("upload_0.txt"));
    assertTrue(store.recover("upload_1.txt"));
    // After recover, read returns null for the name while the file itself stays on disk, unsent
    // again.
    assertNull(store.read("upload_1.txt"));
    assertTrue(new File(dir, "upload_1.txt").exists());
    // The earlier move already emptied both store files, so a second move has nothing to do and
    // returns false.
    assertFalse(store.moveStoredFilesToUpload());

    // records recovered after a new file took their name go to the next slot; both are kept
    StatsDiskStore.appendLine(new File(store.storeFilePath), "d");
    store.moveStoredFilesToUpload();
    assertTrue(store.markSending("upload_1.txt"));
    // The content of the slot marked as sending is kept here so the final check can show it
    // survived being recovered into a later slot.
    String sending = store.read("upload_1.txt");
    StatsDiskStore.appendLine(new File(store.storeFilePath), "e");
    store.moveStoredFilesToUpload();
    assertTrue(store.recover("upload_1.txt"));
    Set<String> kept = new HashSet<>();
    // Three slots, 0 to 2, hold the three record sets: "d", "e" and the recovered content.
    for (int i = 0; i < 3; i++) {
      kept.add(new String(Files.readAllBytes(new File(dir, "upload_" + i + ".txt").toPath())));
    }
    assertEquals(new HashSet<>(Arrays.asList("d", "e", sending)), kept);
  }

  @Test public void fullUploadSlotsDropTheOldestAndShiftDown() throws Exception {
    String dir = folder.getRoot().getPath();
    // Slots 0 to 19 are filled, each holding its own index. nextUploadFile then drops r0, shifts
    // every slot down by one so upload_0 holds r1, and returns the freed upload_19 name without
    // creating the file.
    for (int i = 0; i < 20; i++) {
      StatsDiskStore.appendLine(new File(dir, "upload_" + i + ".txt"), "r" + i);
    }
    File next = StatsDiskStore.nextUploadFile(dir);
    assertEquals("upload_19.txt", next.getName());
    assertFalse(next.exists());
    StatsDiskStore store = new StatsDiskStore(true, "ad", dir);
    store.markSending("upload_0.txt");
    assertEquals("r1", store.read("upload_0.txt"));
  }

  @Test public void memoryStoreSendsDeletesAndRecoversFlushedEntries() {
    StatsMemoryStore store = new StatsMemoryStore();
    // An empty buffer flushes nothing and returns false.
    assertFalse(store.flushBuffer());
    store.contentBuffer.append("abc");
    assertTrue(store.flushBuffer());
    String key = store.pending.keys().nextElement();
    // The pending key ends with a colon and the flushed length, which is 3 for "abc".
    assertTrue(key.endsWith(":3"));

    assertTrue(store.markSending(key));
    assertEquals("abc", store.read(key));
    assertTrue(store.recover(key));
    // The entry is no longer in the sent stage after the first recover, so a second recover
    // returns false.
    assertFalse(store.recover(key));
    assertTrue(store.markSending(key));
    assertTrue(store.delete(key));
    assertNull(store.read(key));
    // After delete, the entry is in neither map.
    assertTrue(store.pending.isEmpty() && store.sent.isEmpty());
  }
}
