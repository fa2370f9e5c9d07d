/*
 * Tracks audio and text downloads for prayers in one lazily created instance, sharing one
 * DownloadQueue. downloadPrayer records the prayer and adds its audio size to its library's total.
 * It then starts an AudioDownloader whose AudioDownloadListener updates the lists, persists
 * results and fans events out to the registered listeners. A library counts as downloading while
 * any of its prayers is in downloadingPrayers. Its entries are dropped only when its last prayer
 * finishes. downloadPrayerText queues a text request directly and reports to the text listeners.
 */
package app.audiodownload;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.data.LibraryRepository;
import app.downloadmanager.DefaultRetryPolicy;
import app.downloadmanager.DownloadQueue;
import app.downloadmanager.DownloadRequest;
import app.downloadmanager.DownloadStatusListener;
import app.rest.RestClient;
import app.util.FileManager;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;

public class DownloadService {
	private static DownloadService instance;
	
	private DownloadQueue downloadQueue = new DownloadQueue(2);

	/**
	 * Prayers from downloadPrayer that have not yet failed or completed; duplicates are refused by
	 * downloadPrayer.
	 */
	private List<Prayer> downloadingPrayers = new ArrayList<>();
	private List<Library> downloadingLibraries = new ArrayList<>();
	/**
	 * Per library: the summed audio sizes of queued prayers and the latest byte count per prayer,
	 * used to compute library-wide progress.
	 */
	private HashMap<Library, DownloadProgress> libraryProgress = new HashMap<>();

	private List<PrayerDownloadListener> prayerListeners = new ArrayList<>();
	private List<LibraryDownloadListener> libraryListeners = new ArrayList<>();
	private List<PrayerTextListener> textListeners = new ArrayList<>();
	
	/**
	 * Call only after the finished prayer has left downloadingPrayers. Otherwise it still matches
	 * its own library and the library is never reported idle.
	 */
	private boolean removeLibraryIfIdle(Prayer prayer) {
		boolean idle = true;
		for(int i = 0; i < downloadingPrayers.size(); i++) {
			Prayer downloadingPrayer = downloadingPrayers.get(i);
			if(downloadingPrayer.getLibrary().equals(prayer.getLibrary())) {
				idle = false;
				break;
			}
		}
		if(idle) {
			downloadingLibraries.remove(prayer.getLibrary());
			libraryProgress.remove(prayer.getLibrary());
		}
		return idle;
	}
	
	public void addLibraryListener(LibraryDownloadListener listener) {
		libraryListeners.add(listener);
	}
	
	public void addPrayerListener(PrayerDownloadListener listener) {
		prayerListeners.add(listener);
	}

	public void addTextListener(PrayerTextListener listener) {
		textListeners.add(listener);
	}

	public void downloadPrayer(Prayer prayer, String fileSource, int downloadType) {
		// Если молитва уже есть в очереди на загрузку, то просто проигнорировать
		prayer.refresh();
		if(downloadingPrayers.indexOf(prayer) > -1) {
			Log.d("DownloadService", "Prayer " + prayer.getTitle() + " already downloading");
			return;
		}
		// A downloaded prayer whose local and server audio versions match is skipped; a version
		// change allows a redownload.
		if(Boolean.TRUE.equals(prayer.getIsDownloaded()) && Objects.equals(prayer.getServerAudioVersion(), prayer.getLocalAudioVersion())) {
			Log.d("DownloadService", "Prayer " + prayer.getTitle() + " already downloaded");
			return;
		}

		prayer.setDownloadType(downloadType);
		prayer.update();
		downloadingPrayers.add(prayer);

		// Если эта библиотека ещё не скачивается
		if(libraryProgress.get(prayer.getLibrary()) == null) {
			libraryProgress.put(prayer.getLibrary(), new DownloadProgress());
			downloadingLibraries.add(prayer.getLibrary());
		}
		// Totals add up: two prayers of 4,000,000 and 8,000,000 bytes in one library give
		// totalSize 12,000,000.
		libraryProgress.get(prayer.getLibrary()).totalSize += prayer.getAudioSize();

		// Fired for every queued prayer, even when its library was already downloading.
		for(int i = 0; i < libraryListeners.size(); i++) {
			LibraryDownloadListener listener = libraryListeners.get(i);
			if(listener != null) {
				listener.onLibraryStarted(prayer.getLibrary());
			}
		}
		// Each prayer gets its own downloader and listener, so AudioDownloader's cancel step never
		// touches another prayer's request.
		AudioDownloader downloader = new AudioDownloader(downloadQueue, prayer);
		downloader.setCallback(new AudioDownloadListener());
		for(int i = 0; i < prayerListeners.size(); i++) {
			PrayerDownloadListener listener = prayerListeners.get(i);
			if(listener != null) {
				listener.onPrayerStarted(prayer);
			}
		}
		downloader.fetchAudioLink(prayer, fileSource);
	}

	public void downloadPrayerText(Context context, Prayer prayer) {
		String fileSource = FileManager.getPrayerTextFile(context, prayer);
		File textFile = new File(fileSource);
		textFile.getParentFile().mkdirs();

		Uri filePathUri = Uri.parse(fileSource);
		Uri downloadFileUri =
				Uri.parse(String.format(Locale.getDefault(), RestClient.getServerUrl() + "api/v2/prayer.php?id=%d", prayer.getId()));

		DownloadRequest textDownloadTask =
				new DownloadRequest(downloadFileUri)
						.setRetryPolicy(new DefaultRetryPolicy())
						.setDestinationURI(filePathUri)
						.setStatusListener(new DownloadStatusListener() {
					@Override
					public void onProgress(DownloadRequest downloadRequest, long bytesDownloaded, long totalBytes, int percent) { }

					@Override
					public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
						Log.e("DownloadService", "Updating prayer text for " + prayer.getId() + " failed");
						// Every listener gets onTextFailed and then onTextFinished, the same
						// pairing that completion uses with onTextUpdated.
						for(int i = 0; i < textListeners.size(); i++) {
							PrayerTextListener listener = textListeners.get(i);
							if(listener != null) {
								listener.onTextFailed(prayer, errorCode, errorMessage);
								listener.onTextFinished(prayer);
							}
						}
					}

					@Override
					public void onDownloadComplete(DownloadRequest downloadRequest) {
						Log.d("DownloadService", "Updating prayer text for " + prayer.getId() + " successful");
						// Reloads before editing so the stored server text version is copied to
						// the local one and saved with the highlight flag.
						prayer.refresh();
						prayer.setIsHighlighted(true);
						prayer.setLocalTextVersion(prayer.getServerTextVersion());
						prayer.update();
						for (int i = 0; i < textListeners.size(); i++) {
							PrayerTextListener listener = textListeners.get(i);
							if (listener != null) {
								listener.onTextUpdated(prayer);
								listener.onTextFinished(prayer);
							}
						}
					}
				});

		for(int i = 0; i < textListeners.size(); i++) {
			PrayerTextListener listener = textListeners.get(i);
			if(listener != null) {
				listener.onTextStarted(prayer);
			}
		}
		downloadQueue.add(textDownloadTask);
	}
	
	public boolean isLibraryDownloading(Library library) {
		for(int i = 0; i < downloadingLibraries.size(); i++) {
			if(downloadingLibraries.get(i).equals(library)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isPrayerDownloading(Prayer prayer) {
		boolean found = false;
		for(int i = 0; i < downloadingPrayers.size(); i++) {
			if(downloadingPrayers.get(i).equals(prayer)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public void removeLibraryListener(LibraryDownloadListener listener) {
		libraryListeners.remove(listener);
	}
	
	public void removePrayerListener(PrayerDownloadListener listener) {
		prayerListeners.remove(listener);
	}

	public void removeTextListener(PrayerTextListener listener) {
		textListeners.remove(listener);
	}
	
	/**
	 * Created on first call without locking, so every caller relies on one shared instance.
	 */
	public static DownloadService getInstance() {
		if(instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}
	
	public interface PrayerDownloadListener {
		void onPrayerStarted(Prayer prayer);
		void onPrayerProgress(Prayer prayer, long downloadedBytes, long totalBytes, int percentage);
		void onPrayerFailed(Prayer prayer, int errorCode, String errorMessage);
		void onPrayerDownloaded(Prayer prayer);
		void onPrayerFinished(Prayer prayer);
	}
	
	public interface LibraryDownloadListener {
		void onLibraryStarted(Library library);
		void onLibraryProgress(Library library, long totalBytes, long downloadedBytes, int percentage);
		void onLibraryFailed(Library library, int errorCode, String errorMessage);
		void onLibraryDownloaded(Library library);
		void onLibraryChanged(Library library);
	}

	public interface PrayerTextListener {
		void onTextStarted(Prayer prayer);
		void onTextFailed(Prayer prayer, int errorCode, String errorMessage);
		void onTextUpdated(Prayer prayer);
		void onTextFinished(Prayer prayer);
	}
	
	private class DownloadProgress {
		long totalSize;
		HashMap<Prayer, Long> progressByPrayer = new HashMap<>();
	}
	
	private class AudioDownloadListener implements AudioDownloader.DownloadCallback {
		/**
		 * One listener per prayer, so the 100 ms throttle below limits each prayer's progress
		 * events separately.
		 */
		private long lastProgressTime;
		@Override
		public void onDownloadFailed(Prayer prayer, int errorCode, String description) {
			downloadingPrayers.remove(prayer);
			for(int i = 0; i < prayerListeners.size(); i++) {
				PrayerDownloadListener listener = prayerListeners.get(i);
				if(listener != null) {
					listener.onPrayerFailed(prayer, errorCode, description);
					listener.onPrayerFinished(prayer);
				}
			}
			
			// Убираем размер файла и его прогресс из общего, если он не был скачан
			libraryProgress.get(prayer.getLibrary()).totalSize -= prayer.getAudioSize();
			libraryProgress.get(prayer.getLibrary()).progressByPrayer.remove(prayer);
			boolean libraryRemoved = removeLibraryIfIdle(prayer);
			// Library listeners hear of the failure only if no other prayer of that library is
			// still downloading.
			if(libraryRemoved) {
				for(int i = 0; i < libraryListeners.size(); i++) {
					LibraryDownloadListener listener = libraryListeners.get(i);
					if(listener != null) {
						listener.onLibraryFailed(prayer.getLibrary(), errorCode, description);
						listener.onLibraryChanged(prayer.getLibrary());
					}
				}
			}
		}

		@Override
		public void onDownloadProgress(Prayer prayer, long downloaded, long total, int percent) {
			long currentTime = System.currentTimeMillis();
			// Updates within 100 ms of the last one accepted are dropped, including the last ones
			// before completion.
			if(currentTime - lastProgressTime < 100) {
				return;
			} else {
				lastProgressTime = currentTime;
			}
			
			for(int i = 0; i < prayerListeners.size(); i++) {
				PrayerDownloadListener listener = prayerListeners.get(i);
				if(listener != null) {
					listener.onPrayerProgress(prayer, downloaded, total, percent);
				}
			}
			
			DownloadProgress progress = libraryProgress.get(prayer.getLibrary());
			if(progress != null) {
				progress.progressByPrayer.put(prayer, downloaded);

				for (int i = 0; i < libraryListeners.size(); i++) {
					LibraryDownloadListener listener = libraryListeners.get(i);
					if (listener != null) {
						long totalProgress = 0L;
						for (Long prayerProgress : progress.progressByPrayer.values()) {
							totalProgress += prayerProgress;
						}
						// Sums each prayer's latest byte count: 3,000,000 of 12,000,000 gives 25.
						// A zero total gives 0 instead of dividing by zero.
						int totalPercent = progress.totalSize > 0 ? (int) ((100 * totalProgress) / progress.totalSize) : 0;
						listener.onLibraryProgress(prayer.getLibrary(), progress.totalSize, totalProgress, totalPercent);
					}
				}
			}
		}

		@Override
		public void onDownloadComplete(Prayer prayer, long size) {
			downloadingPrayers.remove(prayer);
			// The repository copy is updated and passed to listeners, while the original object is
			// still used for the list removal and library lookup.
			Prayer newPrayer = LibraryRepository.getInstance().findPrayer(prayer.getId());
			newPrayer.setIsDownloaded(true);
			newPrayer.setAudioDownloadedSize(size);
			newPrayer.setLocalAudioVersion(newPrayer.getServerAudioVersion());
			newPrayer.update();
			for(int i = 0; i < prayerListeners.size(); i++) {
				PrayerDownloadListener listener = prayerListeners.get(i);
				if(listener != null) {
					listener.onPrayerDownloaded(newPrayer);
					listener.onPrayerFinished(newPrayer);
				}
			}
			// A completed prayer's bytes stay in progressByPrayer, so library progress keeps
			// counting them until the whole library goes idle.
			if(removeLibraryIfIdle(prayer)) {
				for(int i = 0; i < libraryListeners.size(); i++) {
					LibraryDownloadListener listener = libraryListeners.get(i);
					if(listener != null) {
						listener.onLibraryDownloaded(prayer.getLibrary());
						listener.onLibraryChanged(prayer.getLibrary());
					}
				}
			}
		}
	}
}
