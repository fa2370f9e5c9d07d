package app.downloadmanager;

/**
 * How long a DownloadQueue waits on a connection, and whether it tries again after a network error.
 */
public interface RetryPolicy {
    /** Connect and read timeout of the next attempt, in milliseconds. */
    int getCurrentTimeout();

    /** Counts one more attempt; false when none is left. */
    boolean retry();
}
