package storage.file;

import okio.Buffer;

import java.io.IOException;
import java.nio.channels.FileChannel;

final class FileChannelCopier {
    private final FileChannel channel;

    FileChannelCopier(FileChannel channel) {
        this.channel = channel;
    }

    /**
     * Writes {@code byteCount} bytes from {@code buffer} to this channel starting at {@code position}.
     */
    public void writeFrom(long position, Buffer buffer, long byteCount) throws IOException {
        if (byteCount < 0 || byteCount > buffer.size()) {
            throw new IndexOutOfBoundsException();
        }

        long n;
        while (byteCount > 0) {
            n = channel.transferFrom(buffer, position, byteCount);
            position += n;
            byteCount -= n;
        }
    }

    /**
     * Reads {@code byteCount} bytes from this channel starting at {@code position} into {@code buffer}.
     */
    public void readTo(long position, Buffer buffer, long byteCount) throws IOException {
        if (byteCount < 0) {
            throw new IndexOutOfBoundsException();
        }
        long n;
        while (byteCount > 0) {
            n = channel.transferTo(position, byteCount, buffer);
            position += n;
            byteCount -= n;
        }
    }
}
