/*
 * Runs a load step on an io thread and, if it returns true, queues text downloads on the main
 * thread for prayers whose server text version differs from the local one, then refreshes billing
 * and notifies DatabaseUpdater listeners. The context is held weakly, so each step checks it again
 * and stops with a log if it is gone.
 */
package app.data;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import billing.PayManager;

import app.audiodownload.DownloadService;

import app.reader.AccessControl;

import app.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.brarevel.library.database.Prayer;

public class ContextBoundLoader {
	private WeakReference<Context> context;

	public ContextBoundLoader(Context context) {
		this.context = new WeakReference<>(context);
	}

	private Boolean loadInBackground() {
		return load(this.context.get());
	}

	private Boolean refreshIfLoaded(Boolean successLoad) {
		if (successLoad) {
			refreshPrayers(context.get());
		}
		return successLoad;
	}

	// Checks the context in the background, then refreshes prayer texts on the main thread
	public Observable<Boolean> loadAsync() {
		return Observable.fromCallable(this::loadInBackground)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(this::refreshIfLoaded);
	}

	/**
	 * This base version only reports whether the context is still reachable; it runs on the io
	 * thread, and its result decides whether refreshPrayers runs.
	 */
	protected Boolean load(Context context) {
		if (context == null) {
			Logger.error("Cant load in background. Context is null");
			return false;
		}
		return true;
	}

	private void refreshPrayers(Context context) {
		if (context == null) {
			Logger.error("Cant update ui. Context is null");
			return;
		}
		List<Prayer> prayers = DaoHelper.loadAll(Prayer.class);
		for (int i = 0; i < prayers.size(); ++i) {
			Prayer p = prayers.get(i);

			// With -2 every prayer that has text and a changed version is queued; otherwise only
			// prayers whose library is in that rubric or in rubric 1.
			long rubricId = AccessControl.getRubricId();
			if (rubricId != -2) {
				if ((p.getLibrary() != null &&
						(p.getLibrary().getRubricId().equals(rubricId) || p.getLibrary().getRubricId().equals(1L))) &&
						p.getTextSize() > 0 && !p.getServerTextVersion().equals(p.getLocalTextVersion())) {
					DownloadService.getInstance().downloadPrayerText(context, p);
				}
			} else {
				if (p.getTextSize() > 0 && !p.getServerTextVersion().equals(p.getLocalTextVersion())) {
					DownloadService.getInstance().downloadPrayerText(context, p);
				}
			}
		}
		// Runs even when nothing was queued.
		PayManager.getInstance().updateBillingInfo();
		PayManager.getInstance().checkDefaultAccess(false);
		DatabaseUpdater.getInstance().notifyListeners();
	}
}
