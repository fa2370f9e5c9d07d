package app.downloadmanager;

/**
 * Told on the main looper how a DownloadRequest goes. A total of -1 means the size is unknown, and
 * then the percent is -1 too.
 */
public interface DownloadStatusListener {
    void onProgress(DownloadRequest request, long downloaded, long total, int percent);

    /** The HTTP code of a non-2xx reply, or -1 for a network or file error. */
    void onDownloadFailed(DownloadRequest request, int code, String message);

    void onDownloadComplete(DownloadRequest request);
}
