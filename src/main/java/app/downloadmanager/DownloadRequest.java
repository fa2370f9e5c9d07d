package app.downloadmanager;

import android.net.Uri;

/**
 * One file to fetch into the path of its destination Uri; run it with DownloadQueue.add.
 */
public class DownloadRequest {
    /**
     * Turns each buffer read into the bytes written: the first bufferSize bytes of the result are
     * written. position is the file offset of data[0].
     */
    public interface DataEncryptor {
        byte[] xorWithKey(byte[] data, int bufferSize, long position);
    }

    final Uri uri;
    Uri destination;
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListener listener;
    DataEncryptor encryptor;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest setDataEncryptor(DataEncryptor encryptor) {
        this.encryptor = encryptor;
        return this;
    }

    /** Stops the download; the listener hears no more and no file is left. */
    public void cancel() {
        cancelled = true;
    }
}
