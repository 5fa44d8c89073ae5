package app.transfer;

/**
 * Holds statistics for a transfer.
 */
public class TransferStats {
    private final String label;
    private int status;
    private int priority = 0;
    private int level = 0;
    private long startTime = 0;
    private long bytesRead = 0;
    private long endTime = 0;
    private long bytesWritten = 0;
    private int retryCount = 0;

    /** Creates transfer statistics tracker. */
    public TransferStats(String label, int priority, int level, long startTime, long bytesRead, long endTime, long bytesWritten, int retryCount) {
        this.label = label;
        this.priority = priority;
        this.level = level;
        this.startTime = startTime;
        this.bytesRead = bytesRead;
        this.endTime = endTime;
        this.bytesWritten = bytesWritten;
        this.retryCount = retryCount;
    }

    /** Gets the label for this transfer. */
    public String getLabel() {
        return label;
    }

    /** Gets the start time of the transfer. */
    public long getStartTime() {
        return startTime;
    }

    /** Sets the start time of the transfer. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Adds to the total bytes read counter. */
    public void addBytesRead(long bytes) {
        bytesRead += bytes;
    }

    /** Gets the end time of the transfer. */
    public long getEndTime() {
        return endTime;
    }

    /** Sets the end time of the transfer. */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Adds to the total bytes written counter. */
    public void addBytesWritten(long bytes) {
        bytesWritten += bytes;
    }

    /** Gets the retry count. */
    public int getRetryCount() {
        return retryCount;
    }

    /** Adds to the retry count. */
    public void addRetryCount(int count) {
        retryCount += count;
    }

    /** Sets the transfer status. */
    public void setStatus(int status) {
        this.status = status;
    }
}
