/*
 * Downloads one prayer's audio in two steps and XORs its bytes on the way to disk. fetchAudioLink
 * asks the server for the audio URL on a background thread. It then posts downloadFile back to the
 * thread that built that thread's Handler. downloadFile queues a request whose listener forwards
 * progress, failure and completion to the single DownloadCallback. The same instance serves as the
 * request's data encryptor.
 */
package app.audiodownload;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.downloadmanager.DefaultRetryPolicy;
import app.downloadmanager.DownloadQueue;
import app.downloadmanager.DownloadRequest;
import app.downloadmanager.DownloadStatusListener;
import app.rest.RestClient;

import ru.brarevel.library.database.Prayer;

public class AudioDownloader implements DownloadRequest.DataEncryptor {
	public interface DownloadCallback {
		void onDownloadProgress(Prayer prayer, long downloaded, long total, int percent);
		void onDownloadFailed(Prayer prayer, int errorCode, String description);
		void onDownloadComplete(Prayer prayer, long size);
	}
	
	/**
	 * Last byte count from onProgress; it is reported as the final size on completion, so it stays
	 * 0 if no progress arrived.
	 */
	private long downloadedBytes;
	private DownloadRequest downloadTask;
	private DownloadQueue downloader;
	private Prayer prayer;
	private DownloadCallback callback;
	private LinkFetchThread linkThread;


	public AudioDownloader(DownloadQueue downloader, Prayer prayer) {
		this.downloader = downloader;
		this.prayer = prayer;
	}

	private void downloadFile(String url, final String path) {
        // Cancels any request this instance queued earlier, so at most one of its downloads is
        // active.
        cancel();
		if(path == null) {
			if(callback != null) {
				callback.onDownloadFailed(prayer, -1, "No storage for the audio file");
			}
			return;
		}

		// Каждый последующий скачиваемый файл отменяет предыдущий.
		Uri downloadFileUri = Uri.parse(url);
		Uri filePathUri = Uri.parse(path);

		File audioFile = new File(path);
		// Creates the destination folders before the queue writes the file; this throws if the
		// path has no parent.
		audioFile.getParentFile().mkdirs();

		downloadTask =
				new DownloadRequest(downloadFileUri)
						.setRetryPolicy(new DefaultRetryPolicy())
						.setDestinationURI(filePathUri)
						.setStatusListener(new DownloadStatusListener() {
					@Override
					public void onProgress(DownloadRequest downloadRequest, long bytesDownloaded, long totalBytes, int percent) {
						downloadedBytes = bytesDownloaded;
						if(callback != null) {
							callback.onDownloadProgress(prayer, bytesDownloaded, totalBytes, percent);
						}
					}

					@Override
					public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
						Log.e("AudioDownloader", "File " + path + " download failed. Code: " + errorCode + "Message: " + errorMessage);
						if(callback != null) {
							callback.onDownloadFailed(prayer, errorCode, errorMessage);
						}
					}

					@Override
					public void onDownloadComplete(DownloadRequest downloadRequest) {
						Log.d("AudioDownloader", "File " + path + " downloaded. Now file will encrypted");
						if(callback != null) {
							callback.onDownloadComplete(prayer, downloadedBytes);
						}
					}
				});

		// Passing this makes the request run each buffer through xorWithKey.
		downloadTask.setDataEncryptor(this);
		downloader.add(downloadTask);
	}
	
	// XOR данных с ключом; индекс ключа отсчитывается заново для каждого блока по 1024 байта.
	@Override
	public byte[] xorWithKey(byte[] data, int bufferSize, long position) {
		byte[] out = new byte[data.length];
		try {
            byte[] key = "ofyDKYpRE8gtfRR1uaWdjwlA6u0EgITj8PDnENk07bAbKIwPWOEqJowqerKZ5nCdbkaWn0FD1kM3REkVkFAAJiKrOwc08otDfhOrXvSz3A2XWHMKavIitDBXhGkmbRgCvywuz9qzrB0IuvOr46roq2eRKxflck7s30GGLNX6aCJt7gjzXqcLLLwezB8wY3Oa7H8k5EFlTBOqZMquoTTggpk5peE9pee0MDFHQb9CHF2SGQE3SaVpJYok6GDeM3al".getBytes("UTF-8");
            int keySize = key.length;

            int offset = 0;
			while(offset < bufferSize) {
				int portion = Math.min(1024, bufferSize - offset);
				for(int i = 0; i < portion; i++) {
					int j = (int)((i + position) % keySize);
					out[offset + i] = (byte)(data[offset + i] ^ key[j]);
				}
				offset += portion;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("AudioDownloader", e.getMessage());
		}
		return out;
	}
	
	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Replaces any pending link lookup, clearing the field first so the old thread is no longer
	 * referenced.
	 */
	public void fetchAudioLink(Prayer prayer, String path) {
		if(linkThread != null) {
			LinkFetchThread thread = linkThread;
			linkThread = null;
			thread.interrupt();
		}
		linkThread = new LinkFetchThread(prayer, path);
		linkThread.start();
	}

	public void cancel() {
		if(downloadTask != null) {
            downloadTask.cancel();
        }
	}
	
	private class LinkFetchThread extends Thread {
		private Prayer prayer;
		private String path;
		private Handler handler;

		public LinkFetchThread(Prayer prayer, String path) {
			this.prayer = prayer;
			this.path = path;
			// Handler() binds to the calling thread's Looper, so this thread must be built on a
			// thread that has one; downloadFile and failure callbacks then run there.
			this.handler = new Handler();
		}
		
		@Override
		public void run() {
			RestClient restClient = new RestClient();
			try {
				final String link = restClient.getPrayerUrl(prayer);
				// The interrupt is only seen once getPrayerUrl returns, so a replaced lookup still
				// finishes its request but queues no download.
				if(isInterrupted()) { return; }
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloadFile(link, path);
					}
				});
			} catch (IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(callback != null) {
							callback.onDownloadFailed(prayer, -1, "Error get audio link from server");
						}
					}
				});
			}
		}
	}
}
