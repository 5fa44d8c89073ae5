/*
 * Keeps stats in memory instead of on disk. flushBuffer moves accumulated text from contentBuffer
 * into pending, and markSending moves an entry from pending to sent. read returns entries from
 * sent, delete drops them after upload, and recover moves them back to pending. Each Hashtable
 * call is synchronized on its own, but the remove-then-put pairs are not atomic together.
 */
package app.stats;

import com.adfly.sdk.core.stat.StatsHelper;

import java.util.Hashtable;

public class StatsMemoryStore implements StatsHelper.Store {
    public StringBuffer contentBuffer = new StringBuffer();
    public Hashtable<String, String> pending = new Hashtable<>();
    public Hashtable<String, String> sent = new Hashtable<>();

    @Override
    public String read(String filename) {
        return sent.get(filename);
    }

    public boolean flushBuffer() {
        // An empty buffer creates no entry and returns false.
        if (contentBuffer.length() <= 0) {
            return false;
        }

        String contents = contentBuffer.toString();
        contentBuffer.delete(0, contentBuffer.length());

        // Twelve characters flushed at millisecond 5000 give the key "5000:12". A second flush
        // with the same length in the same millisecond replaces that entry.
        String key = System.currentTimeMillis() + ":" + contents.length();
        pending.put(key, contents);

        return true;
    }

    /**
     * Deletes an entry that markSending moved to sent, once it has been uploaded.
     */
    @Override
    public boolean delete(String filename) {
        return sent.remove(filename) != null;
    }

    @Override
    public boolean recover(String filename) {
        // Only an entry currently in sent can be recovered; anything else returns false and leaves
        // both tables unchanged.
        String content = sent.remove(filename);
        if (content == null) {
            return false;
        }
        pending.put(filename, content);
        return true;
    }

    @Override
    public boolean markSending(String filename) {
        String content = pending.remove(filename);
        if (content == null) {
            return false;
        }
        sent.put(filename, content);
        return true;
    }
}
