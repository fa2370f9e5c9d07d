/*
 * Each added request runs on one worker of a fixed-size pool. A worker opens a connection with the
 * policy's timeout, streams the body into the .part file (optionally transforming each buffer),
 * and then renames the file into place. An IOException deletes the partial file and repeats the
 * whole attempt while the request's retry policy allows it. A non-2xx reply fails at once.
 * Listener calls are posted to the main looper; progress and failure are skipped once the request
 * is cancelled, but completion is not.
 */
package app.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DownloadRequests on a pool of threads and tells their listeners on the main looper. A file
 * is written to "<destination>.part" and renamed to the destination only when it is complete, so a
 * failed or cancelled download leaves no file (and keeps an older one).
 */
public class DownloadQueue {
    private final ExecutorService executor;
    /**
     * Bound to the main looper so every listener callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public void add(final DownloadRequest request) {
        executor.execute(() -> download(request));
    }

    private void download(final DownloadRequest request) {
        File file = new File(request.destination.getPath());
        File part = new File(file.getPath() + ".part");
        // Checked before each attempt, so a cancel during retries stops further attempts.
        while (!request.cancelled) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                connection.setConnectTimeout(request.retryPolicy.getCurrentTimeout());
                connection.setReadTimeout(request.retryPolicy.getCurrentTimeout());
                int code = connection.getResponseCode();
                // Any code outside 200-299, for example 404 or 304, ends the request without a
                // retry.
                if (code / 100 != 2) {
                    fail(request, code, connection.getResponseMessage());
                    return;
                }
                // This is -1 when the server sends no length.
                long total = connection.getContentLength();
                long written = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while (!request.cancelled && (n = in.read(buffer)) != -1) {
                        // The written count is the file offset of buffer[0], letting the transform
                        // depend on position; only the first n bytes of what it returns are
                        // written.
                        out.write(request.encryptor == null ? buffer : request.encryptor.xorWithKey(buffer, n, written), 0, n);
                        written += n;
                        // Copied into a final local for the lambda, because written keeps
                        // changing.
                        final long downloaded = written;
                        handler.post(() -> {
                            if (!request.cancelled && request.listener != null) {
                                // For example, 4096 of 16384 bytes gives 25. The long
                                // multiplication avoids int overflow, and the percent is -1 when
                                // the total is unknown.
                                request.listener.onProgress(request, downloaded, total, total > 0 ? (int) (100 * downloaded / total) : -1);
                            }
                        });
                    }
                }
                // A mid-stream cancel skips the rename; the loop then exits, and the partial file
                // is deleted below.
                if (request.cancelled) {
                    break;
                }
                // A failed rename is turned into an IOException so it takes the same cleanup and
                // retry path.
                if (!part.renameTo(file)) {
                    throw new IOException("Can't write " + file);
                }
                handler.post(() -> {
                    if (request.listener != null) {
                        request.listener.onDownloadComplete(request);
                    }
                });
                return;
            } catch (IOException e) {
                // Partial data is discarded so the next attempt starts from byte zero.
                part.delete();
                if (!request.retryPolicy.retry()) {
                    fail(request, -1, e.toString());
                    return;
                }
            } finally {
                if (connection != null) {
                    // This runs on every path, including the returns inside the try.
                    connection.disconnect();
                }
            }
        }
        // Reached only when the request was cancelled.
        part.delete();
    }

    private void fail(final DownloadRequest request, final int code, final String message) {
        handler.post(() -> {
            if (!request.cancelled && request.listener != null) {
                request.listener.onDownloadFailed(request, code, message);
            }
        });
    }
}
