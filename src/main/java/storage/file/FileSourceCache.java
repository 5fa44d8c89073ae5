package storage.file;

import okio.Buffer;
import okio.ByteString;
import okio.Source;
import okio.Timeout;
import codec.StringDecoder;
import okhttp3.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Multithreaded cache of a {@link Source}.
 *
 * <p>Call {@link #newSource()} to create any number of sources for reading from the cache. The file is
 * closed once every source has been closed.
 *
 * <p><strong>File Format:</strong><pre>   {@code
 *
 *   [32 bytes] File header
 *   [n bytes ] Data read from upstream
 *   [n bytes ] Metadata
 * }</pre>
 */
final class FileSourceCache {
    private static final int STATE_UPSTREAM = 1;
    private static final int STATE_CACHED = 2;

    /**
     * The first 32 bytes of the file contain:
     * <ul>
     * <li>a prefix: {@link #PREFIX_CLEAN} once committed, {@link #PREFIX_DIRTY} before
     * <li>8 byte metadata position
     * <li>8 byte metadata length
     * </ul>
     */
    private static final long HEADER_SIZE = 32L;

    // Header prefix of a committed cache file.
    static final ByteString PREFIX_CLEAN = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));

    // Header prefix of a cache file that is still being written.
    static final ByteString PREFIX_DIRTY = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));

    // File that holds the cache. Null once every source has been closed.
    RandomAccessFile file;

    /**
     * The upstream source. Null when the cache is complete.
     */
    Source upstream;

    /**
     * True once the upstream has been fully read and the cache is immutable.
     */
    boolean complete;

    // Receives each chunk read from upstream.
    final Buffer upstreamBuffer = new Buffer();
    // The most recently read upstream bytes, at most bufferMaxSize of them.
    final Buffer recentBuffer = new Buffer();
    long upstreamPos;
    Thread upstreamReader;
    final long bufferMaxSize;


    private final ByteString metadata;
    // Number of live sources open on this cache.
    int sourceCount;

    private FileSourceCache(RandomAccessFile file, Source upstream, long upstreamPos,
                            ByteString metadata, long bufferMaxSize) {
        this.file = file;
        this.upstream = upstream;
        this.complete = upstream == null;
        this.upstreamPos = upstreamPos;
        this.metadata = metadata;
        this.bufferMaxSize = bufferMaxSize;
    }

    /** Returns a new cache. */
    public static FileSourceCache create(File file, Source source,
                                         ByteString metadata, long bufferMaxSize) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, StringDecoder.decode(new byte[]{}, ""));
        FileSourceCache cache = new FileSourceCache(randomAccessFile, source, 0L, metadata, bufferMaxSize);

        // Start from an empty file whose header marks it as not yet committed.
        randomAccessFile.setLength(0);
        cache.writeHeader(PREFIX_DIRTY, -1L, -1L);
        return cache;
    }

    /** Returns an existing cache. */
    public static FileSourceCache open(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, StringDecoder.decode(new byte[]{}, ""));
        FileChannelCopier fileChannelCopier = new FileChannelCopier(randomAccessFile.getChannel());

        Buffer header = new Buffer();
        fileChannelCopier.readTo(0L, header, HEADER_SIZE);

        if (!header.readByteString(PREFIX_CLEAN.size()).equals(PREFIX_CLEAN)) {
            randomAccessFile.close();
            throw new IOException(StringDecoder.decode(new byte[]{}, ""));
        }

        long metadataPos = header.readLong();
        long metadataLength = header.readLong();
        Buffer metadataBytes = new Buffer();
        fileChannelCopier.readTo(metadataPos + HEADER_SIZE, metadataBytes, metadataLength);
        ByteString metadata = metadataBytes.readByteString();

        return new FileSourceCache(randomAccessFile, null, metadataPos, metadata, 0);
    }

    private void writeHeader(
            ByteString prefix, long metadataPos, long metadataLength) throws IOException {
        Buffer header = new Buffer();
        header.write(prefix);
        header.writeLong(metadataPos);
        header.writeLong(metadataLength);

        if (header.size() != HEADER_SIZE) {
            throw new IllegalArgumentException();
        }
        new FileChannelCopier(file.getChannel()).writeFrom(0L, header, HEADER_SIZE);
    }

    private void writeMetadata(long metadataPos) throws IOException {
        Buffer buffer = new Buffer();
        buffer.write(metadata);
        new FileChannelCopier(file.getChannel()).writeFrom(HEADER_SIZE + metadataPos, buffer, metadata.size());
    }


    /**
     * Writes {@code metadata} after the cached data, marks the header as committed and closes the
     * upstream.
     */
    void commit(long metadataPos) throws IOException {
        writeMetadata(metadataPos);
        file.getChannel().force(false);

        // The header points to the new metadata. Update that and we're done!
        writeHeader(PREFIX_CLEAN, metadataPos, metadata.size());
        file.getChannel().force(false);

        // Swap the fields state under lock so that other source will read the new values.
        synchronized (this) {
            complete = true;
        }

        Util.closeQuietly(upstream);
        upstream = null;
    }

    boolean isClosed() {
        return file == null;
    }

    public ByteString getMetadata() {
        return metadata;
    }

    /**
     * Returns an independent source of this cache's bytes, or null if the cache file has already
     * been closed.
     */
    public Source newSource() {
        synchronized (this) {
            if (file == null) return null;
            sourceCount++;
        }
        return new CacheSource();
    }


    /*
     Reads are served from the recent buffer when the position is still in it, and from the file when it
     is further behind. A source that has caught up with upstream becomes the single upstream reader;
     other sources at that position wait until it is done.
    */
    class CacheSource implements Source {
        private final Timeout timeout = new Timeout();

        /** Reads and writes the cache file. Null once this source is closed. */
        private FileChannelCopier fileReader;
        /** This source's position in the cached data. */
        private long readPos;

        private CacheSource() {
            fileReader = new FileChannelCopier(file.getChannel());
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            if (fileReader == null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));

            int obtained;
            long upstreamPos;
            long recentBufferPos;

            synchronized (FileSourceCache.this) {
                // Gain read rights below after synchronizing on the cache.

                for (; ; ) {
                    upstreamPos = FileSourceCache.this.upstreamPos;

                    if (readPos == upstreamPos) {
                        if (complete) {
                            return -1L;
                        } else if (FileSourceCache.this.upstreamReader != null) {
                            timeout.waitUntilNotified(FileSourceCache.this); // Another reader is reading.
                        } else {
                            FileSourceCache.this.upstreamReader = Thread.currentThread();
                            obtained = STATE_UPSTREAM;
                            break;
                        }
                    } else {
                        recentBufferPos = upstreamPos - recentBuffer.size();
                        if (readPos < recentBufferPos) {
                            obtained = STATE_CACHED;
                            break;
                        } else {
                            long bytesToRead = Math.min(byteCount, upstreamPos - readPos);
                            recentBuffer.copyTo(sink, readPos - recentBufferPos, bytesToRead);
                            readPos += bytesToRead;
                            return bytesToRead;
                        }
                    }
                }
            }

            if (obtained == STATE_CACHED) {
                long bytesToRead = Math.min(byteCount, upstreamPos - readPos);
                fileReader.readTo(readPos + HEADER_SIZE, sink, bytesToRead);
                readPos += bytesToRead;
                return bytesToRead;
            }

            long bytesRead;
            try {
                long upstreamBytesRead = upstream.read(upstreamBuffer, bufferMaxSize);
                if (upstreamBytesRead == -1L) {
                    // Upstream is exhausted.
                    commit(upstreamPos);
                    return -1L;
                }
                bytesRead = Math.min(upstreamBytesRead, byteCount);
                upstreamBuffer.copyTo(sink, 0L, bytesRead);
                readPos += bytesRead;
                fileReader.writeFrom(upstreamPos + HEADER_SIZE, upstreamBuffer.clone(), upstreamBytesRead);

                synchronized (FileSourceCache.this) {
                    recentBuffer.write(upstreamBuffer, upstreamBytesRead);

                    if (recentBuffer.size() > bufferMaxSize) {
                        recentBuffer.skip(recentBuffer.size() - bufferMaxSize);
                    }

                    FileSourceCache.this.upstreamPos += upstreamBytesRead;
                }

            } finally {
                synchronized (FileSourceCache.this) {
                    FileSourceCache.this.upstreamReader = null;
                    FileSourceCache.this.notifyAll();
                }
            }

            return bytesRead;
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }

        @Override
        public void close() throws IOException {
            if (fileReader == null) return;

            fileReader = null;

            RandomAccessFile toClose = null;
            synchronized (FileSourceCache.this) {
                sourceCount--;
                if (sourceCount == 0) {
                    toClose = file;
                    file = null;
                }
            }

            if (toClose != null) {
                Util.closeQuietly(toClose);
            }
        }
    }
}
