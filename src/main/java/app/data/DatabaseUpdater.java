/*
 * Turns the server's rubric, library and prayer tree, or the bundled data.json asset of the same
 * shape, into database rows, reusing stored rows so that state this code never sets is kept. Once
 * the rows are saved, a billing inventory query is posted to the main thread, and its callback
 * rewrites library paid flags from store purchases. A lazily created singleton holds that
 * main-thread handler and the listener list walked by notifyListeners; fillNecessary separately
 * replaces the necessary-group tables.
 */
package app.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import billing.PayManager;

import org.solovyev.android.checkout.Inventory;

import app.reader.AccessControl;

import app.util.Logger;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.NecessaryGroup;
import ru.brarevel.library.database.NecessaryLibrary;
import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.database.Rubric;
import ru.calrerel.allinone.R;
import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.alldata.LibraryApiResponse;
import ru.calrerel.library.rest.model.alldata.PrayerApiResponse;
import ru.calrerel.library.rest.model.alldata.RubricApiResponse;
import ru.calrerel.library.rest.model.necessary.NecessaryGroupResponse;
import ru.calrerel.library.rest.model.necessary.NecessaryLibraryResponse;

public class DatabaseUpdater {
	private final static String TAG = "UpdateDatabaseService";

	private Handler handler;
	/**
	 * notifyListeners calls these in insertion order; an ArrayList allows the same listener to be
	 * added twice.
	 */
	private List<UpdateListener> listeners;
	private static DatabaseUpdater instance;

	/**
	 * Billing queries are posted to the main thread, whichever thread makes the first call.
	 */
	public static DatabaseUpdater getInstance() {
		if (instance == null) {
			instance = new DatabaseUpdater();
			instance.handler = new Handler(Looper.getMainLooper());
			instance.listeners = new ArrayList<>();
		}
		return instance;
	}

	public void addListener(UpdateListener listener) {
		listeners.add(listener);
	}

	public boolean fillFromResponse(Context context, ResponseData<RubricApiResponse> response, boolean fromLocal) {
		Logger.debug("fill " + response.data);
		// A null code also fails this check, so nothing is written.
		if (!Integer.valueOf(200).equals(response.code)) {
			Log.e(TAG, "Impossible update database, because server code " + response.code + " with message: " + response.status);
			return false;
		}
		List<Prayer> prayers = new ArrayList<>();
		List<Library> collections = new ArrayList<>();
		List<Rubric> rubrics = new ArrayList<>();
		List<String> productIds = new ArrayList<>();
		HashMap<String, Library> buyLibraries = new HashMap<>();

		try {
			for (RubricApiResponse rubricApi : response.data) {
				// Loading the stored row first keeps every field not overwritten below; libraries
				// and prayers follow the same pattern.
				Rubric rubric = DaoHelper.load(Rubric.class, rubricApi.id);

				if (rubric == null) {
					rubric = new Rubric();
				}

				rubric.setId(rubricApi.id);
				rubric.setCoverVersion(rubricApi.coverVersion);
				// A new rubric has no stored title, so it is highlighted unless the data came from
				// the bundled file.
				rubric.setIsHighlighted(!rubricApi.title.equals(rubric.getTitle()));
				// A missing buyAll counts as false, and any positive value as true.
				if (rubricApi.buyAll != null) {
					rubric.setBuyAll(rubricApi.buyAll > 0);
				} else rubric.setBuyAll(false);

				// If any of the three colors fails to parse, all three fall back to 0 rather than
				// leaving a mix.
				try {
					rubric.setBackgroundColor(Color.parseColor("#" + rubricApi.colorBackground));
					rubric.setTextColor(Color.parseColor("#" + rubricApi.colorText));
					rubric.setSubTextColor(Color.parseColor("#" + rubricApi.colorSubText));
				} catch (IllegalArgumentException ex) {
					rubric.setBackgroundColor(0);
					rubric.setTextColor(0);
					rubric.setSubTextColor(0);
				}
				if (fromLocal) rubric.setIsHighlighted(false);

				rubric.setOrderNumber(rubricApi.orderNumber);
				rubric.setTitle(rubricApi.title);
				// Rubric 1 is not stored as a rubric, and its libraries are not stored either;
				// only its prayers are saved, flagged as dynamic content.
				if (!rubricApi.id.equals(1L)) rubrics.add(rubric);

				for (final LibraryApiResponse libraryApi : rubricApi.libraryApiList) {
					Library collection = DaoHelper.load(Library.class, libraryApi.id);

					// Continuous playback is seeded from the server only for a new library, so a
					// stored choice survives later updates.
					if (collection == null) {
						collection = new Library();
						collection.setIsContinuousPlayback(libraryApi.isDefaultNonStopPlay > 0);
					}

					collection.setId(libraryApi.id);
					collection.setIsTextReady(libraryApi.isTextReady > 0);
					collection.setProductId(libraryApi.productId);
					collection.setOrderNumber(libraryApi.orderNumber);
					collection.setRubricId(rubric.getId());
					collection.setCoverVersion(libraryApi.coverVersion);
					collection.setPriceStr(context.getString(R.string.ruble_format, libraryApi.price));
					if (collection.getIsFavorite() == null) collection.setIsFavorite(false);

					// All three fields are compared before highlighting; for example, a changed
					// signature alone still highlights the library.
					boolean hasChanges = false;
					hasChanges |= !libraryApi.title.equals(collection.getTitle());
					hasChanges |= !libraryApi.description.equals(collection.getDescription());
					hasChanges |= !libraryApi.signature.equals(collection.getSignature());
					collection.setIsHighlighted(hasChanges);
					if (fromLocal) collection.setIsHighlighted(false);
					collection.setTitle(libraryApi.title);
					collection.setDescription(libraryApi.description);
					collection.setSignature(libraryApi.signature);
					if (!rubricApi.id.equals(1L)) collections.add(collection);
					boolean isCollectionFree = true;

					for (PrayerApiResponse prayerApi : libraryApi.prayerApiList) {
						// Group entries are skipped and do not affect whether the collection
						// counts as free.
						if (prayerApi.isGroup > 0) {
							continue;
						}
						Prayer prayer = DaoHelper.load(Prayer.class, prayerApi.id);
						if (prayer == null) {
							prayer = new Prayer();
							prayer.setIsDownloaded(false);
							prayer.setDownloadType(0);
							prayer.setAudioPosition(0d);
							prayer.setLocalAudioVersion(0);
							// Bundled text is treated as current, so the version check in
							// ContextBoundLoader finds nothing to fetch; from the server the local
							// version starts at 0, so any other server version triggers a
							// download.
							if (fromLocal) prayer.setLocalTextVersion(prayerApi.textVersion);
							else prayer.setLocalTextVersion(0);
							prayer.setAudioDownloadedSize(0L);
						}

						if (rubricApi.id.equals(1L)) {
							prayer.setIsDynamicContent(true);
						} else {
							prayer.setIsDynamicContent(false);
						}

						prayer.setId(prayerApi.id);
						prayer.setAudioDuration(prayerApi.audioDuration);
						prayer.setAudioSize(prayerApi.audioSize);
						prayer.setTextSize(prayerApi.textSize);
						prayer.setIsFree(prayerApi.isFree > 0);
						prayer.setOrderNumber(prayerApi.orderNumber);
						prayer.setServerAudioVersion(prayerApi.audioVersion);
						prayer.setServerTextVersion(prayerApi.textVersion);
						prayer.setIsHighlighted(!prayerApi.title.equals(prayer.getTitle()));
						prayer.setTitle(prayerApi.title);
						prayer.setLibrary(collection);
						if (fromLocal) prayer.setIsHighlighted(false);
						// Stays true only if every non-group prayer is free; a library with no
						// such prayers counts as free.
						isCollectionFree &= prayer.getIsFree();

						prayers.add(prayer);
					}
					// A fully free collection is marked paid; any other starts unpaid here and may
					// be switched by BillingCallback.
					collection.setIsPaid(isCollectionFree);
					if (!isCollectionFree && !collection.getProductId().isEmpty())
						if (AccessControl.isAllowed()) {
							productIds.add(collection.getProductId());
							buyLibraries.put(collection.getProductId(), collection);
						} else {
							if (rubricApi.id.equals(Integer.valueOf(AccessControl.getRubricId()).longValue())) {
								productIds.add(collection.getProductId());
								buyLibraries.put(collection.getProductId(), collection);
							}
						}
				}
			}
		} catch (Exception ex) {
			// Any failure while building the lists returns before the writes below, so a partly
			// processed response changes nothing.
			Log.e(TAG, "Raise exception, database can't update this data");
			ex.printStackTrace();
			return false;
		}
		// The three writes are separate calls, rubrics before libraries before prayers.
		DaoHelper.insertOrReplaceAll(Rubric.class, rubrics);
		DaoHelper.insertOrReplaceAll(Library.class, collections);
		DaoHelper.insertOrReplaceAll(Prayer.class, prayers);

		// Billing is queried only after the writes, so it reads the libraries just saved.
		handler.post(() -> queryBilling());

		return true;
	}

	public boolean fillFromLocalData(Context context) {
		try {
			String data = readAssetJson(context);
			Type type = new TypeToken<ResponseData<RubricApiResponse>>() {
			}.getType();
			// The bundled file is parsed into the same reply type and applied with fromLocal set,
			// which suppresses every highlight.
			ResponseData<RubricApiResponse> response = new GsonBuilder().create().fromJson(data, type);
			return fillFromResponse(context, response, true);
		} catch (Exception e) {
			// Any exception returns false, including one thrown by fillFromResponse outside its
			// own try block, such as when parsing yields null.
			Log.e(TAG, "Fatal error, can't fill database from local data. Details " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	private String readAssetJson(Context context) throws IOException {
		InputStream inputStream = context.getAssets().open("data.json");
		String json = readStream(inputStream);
		inputStream.close();
		return json;
	}

	private String readStream(InputStream inputStream) throws IOException {
		// Decodes with the platform default charset and ends every line with a newline, so the
		// original line endings are not kept.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line).append("\n");
		}

		reader.close();
		return builder.toString();
	}

	/**
	 * Receives the store inventory for the libraries loaded in queryBilling and writes their paid
	 * flags back.
	 */
	private class BillingCallback implements Inventory.Callback {
		private List<Library> libraries;

		public BillingCallback(List<Library> libraries) {
			this.libraries = libraries;
		}

		@Override
		public void onLoaded(Inventory.Products r) {
			Log.d(TAG, "Start update billing of libraries");
			Inventory.Product purchases = r.get("inapp");
			for (int i = 0; i < libraries.size(); ++i) {
				Library library = libraries.get(i);
				String product = library.getProductId();
				// Only libraries with a non-blank product id known to the store change; the rest
				// keep their stored flag.
				if (product != null && !product.trim().isEmpty() && purchases.getSku(product) != null) {
					if (purchases.isPurchased(product)) {
						library.setIsPaid(true);
					} else {
						library.setIsPaid(false);
					}
				}
			}
			// Every loaded library is written back, changed or not.
			DaoHelper.insertOrReplaceAll(Library.class, libraries);
			Log.d(TAG, "Update billing successful");
		}
	}

	private List<Library> loadLibraries() {
		return DaoHelper.loadAll(Library.class);
	}

	private void queryBilling() {
		// Делаем запрос на информацию о покупках
		// Собираем все libraries и в колбэке проверяем какие куплены
		List<Library> libraries = loadLibraries();
		List<String> libraryProductIds = new ArrayList<>();
		// Null or blank product ids stay out of the SKU request, but those libraries remain in the
		// list handed to the callback.
		for (int i = 0; i < libraries.size(); ++i) {
			String product = libraries.get(i).getProductId();
			if (product != null && !product.trim().isEmpty()) {
				libraryProductIds.add(libraries.get(i).getProductId());
			}
		}
		// Requests all purchases plus SKU details for the collected ids; the result arrives later
		// in BillingCallback.onLoaded.
		PayManager.getInstance().getBillingManagerInstance().makeInventory().load(
				Inventory.Request.create().loadAllPurchases().loadSkus("inapp", libraryProductIds),
				new BillingCallback(libraries));
	}

	public void removeListener(UpdateListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners() {
		// Walks by index and skips null entries; ContextBoundLoader calls this after its refresh
		// pass.
		for (int i = 0; i < listeners.size(); ++i) {
			UpdateListener callback = listeners.get(i);
			if (callback != null) callback.onDataUpdated();
		}
	}

	/**
	 * Full replace in one transaction: both tables are emptied, then rebuilt from the response. A
	 * reply without data leaves them as they are.
	 */
	public void fillNecessary(ResponseData<NecessaryGroupResponse> body) {
		if (body.data == null) return;
		List<NecessaryGroup> necessaryGroups = new ArrayList<>();
		List<NecessaryLibrary> necessaryLibraries = new ArrayList<>();

		// Each NecessaryLibrary keeps only a library id and a link to its new group object; all
		// rows are built before the transaction, so an exception here leaves the tables untouched.
		for (NecessaryGroupResponse groupResponse : body.data) {
			NecessaryGroup group = new NecessaryGroup();
			group.setId(groupResponse.id);
			group.setTitle(groupResponse.title);
			group.setOrderNumber(groupResponse.orderNumber);
			necessaryGroups.add(group);

			for (NecessaryLibraryResponse collection : groupResponse.collections) {
				NecessaryLibrary necessaryLibrary = new NecessaryLibrary();
				necessaryLibrary.setLibrary_id(collection.id);
				necessaryLibrary.setNecessaryGroup(group);
				necessaryLibrary.setOrderNumber(collection.orderNumber);
				necessaryLibraries.add(necessaryLibrary);
			}
		}

		DatabaseHolder.getSession().runInTx(() -> {
			DaoHelper.deleteAll(NecessaryGroup.class);
			DaoHelper.deleteAll(NecessaryLibrary.class);
			DaoHelper.insertAll(NecessaryGroup.class, necessaryGroups);
			DaoHelper.insertAll(NecessaryLibrary.class, necessaryLibraries);
		});
	}

	public interface UpdateListener {
		void onDataUpdated();
	}
}
