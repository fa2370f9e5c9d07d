/*
 * Coordinates the app's purchase paths for library books and whole-content access. These are Play
 * in-app purchases and subscriptions through the Checkout library, and web payments by bank card
 * or sbp that run through server orders and activities launched for a result. The single shared
 * instance must be attached to an activity before any flow that uses paymentFlow, the launchers or
 * the dialogs runs. Completed payments become Pay rows through DaoHelper, while the unlocked and
 * subscribed flags track whole-content access; both kinds of change reach registered
 * PayChangeListeners through notifyListeners. Web payment results come back through the two result
 * callbacks, which either check the payment with the server or post bus events that lead to
 * onAuthEvent and a login.
 */
package billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Cache;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseVerifier;

import app.dialogs.AuthDialog;
import app.dialogs.PayChoiceDialog;
import app.dialogs.PaymentDialog;

import app.data.DaoHelper;
import app.data.LibraryRepository;

import app.util.Logger;

import app.reader.AccessControl;

import app.rest.ApiException;
import app.rest.RestClient;

import app.util.BusEvent;

import auth.AuthCredentials;
import auth.AuthManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Pay;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.MediatekaApplication;
import ru.calrerel.library.PayDiffActivity;
import ru.calrerel.library.WebViewActivity;
import ru.calrerel.library.rest.model.MakeOrderData;
import ru.calrerel.library.rest.model.Payment;
import ru.calrerel.library.rest.model.PaymentData;
import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.YandexSubscribeRedirectInfo;
import ru.calrerel.library.wrappers.AppPreferences;

public class PayManager {

	/**
	 * Lazily created by getInstance and shared by every caller, so the flags, the listeners and
	 * the attached activity are global state.
	 */
	private static PayManager instance;
	/**
	 * The no-argument Handler binds to the looper of the thread that first builds the instance;
	 * billing callbacks post listener notifications and dialogs through it.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Notified in insertion order by notifyListeners; adding the same listener twice makes it fire
	 * twice, because ArrayList keeps duplicates.
	 */
	private List<PayChangeListener> listeners = new ArrayList<>();

	/**
	 * Whole-content access from Play. It is set by an all_books purchase, or by a subscription
	 * when AccessControl.isFullAccess() holds; syncPurchases clears it before re-reading the
	 * inventory.
	 */
	private boolean unlocked;
	/**
	 * Set by checkDefaultAccess and cleared by clearSubscription.
	 */
	private boolean subscribed;

	/**
	 * Activity-bound Checkout created in attach; every method that uses it assumes attach has
	 * already run.
	 */
	private ActivityCheckout paymentFlow;

	/**
	 * Null until attach and after detach; the web-payment callbacks check it because their
	 * responses can arrive after detach.
	 */
	private AppCompatActivity activity;
	private String googlePlayKey;
	private ProgressDialog progressDialog;
	/**
	 * Maps each period to the Play product id that the constructor reads from string resources.
	 */
	private HashMap<SubscriptionPeriod, String> subscriptionIds;

	/**
	 * Application-wide Checkout started in the constructor; it serves inventory queries that need
	 * no activity and is handed to ProductLoader.
	 */
	private Checkout billingManager;
	private Billing billingFactory;
	private ActivityResultLauncher<Intent> libraryOrderLauncher;
	private ActivityResultLauncher<Intent> subscriptionLauncher;

	/**
	 * Subscription lengths in days, read through getDays; for example stThreeMonth yields 90.
	 */
	public enum SubscriptionPeriod {
		stMonth(30), // 1 month
		stThreeMonth(90), // 3 months
		stYear(365); // 1 year
		private final int days;

		SubscriptionPeriod(int days) {
			this.days = days;
		}

		public int getDays() {
			return days;
		}
	}

	/* Public static methods */
	public static PayManager getInstance() {
        // The first call builds the instance, and the constructor reads resources and starts the
        // application Checkout.
        if (instance == null) {
            instance = new PayManager();
		}

		return instance;
	}

	/**
	 * Receives the Library that changed, or null when the change concerns no single library, such
	 * as a sync, an unlock or an access check.
	 */
	public interface PayChangeListener {
		void onChanged(Object data);
	}

	/**
	 * Handles the result of the subscription web page that onRedirectReceived launches through
	 * subscriptionLauncher.
	 */
	public static class BankCardResultCallback implements ActivityResultCallback<ActivityResult> {

		@Override
		public void onActivityResult(ActivityResult result) {
			// A logged-in user only needs access re-evaluated: checkDefaultAccess(true) sets
			// subscribed and notifies listeners.
			if (AuthManager.isLoggedIn()) {
				PayManager.getInstance().checkDefaultAccess(true);
				return;
			}

			Intent data = result.getData();
			// Cancelled results, and results without data, are ignored.
			if (result.getResultCode() == Activity.RESULT_OK && data != null) {
				String email = data.getExtras().getString("EMAIL");
                boolean newUser = data.getExtras().getBoolean("NEW_USER");
				// Without an e-mail there is no one to sign in, so nothing is posted.
				if (email == null) {
					return;
				}
				// Events 59 and 58 go out first, then one event that onAuthEvent handles: 53 logs
				// the new user in with the credentials, and 60 opens the sign-in dialog for a
				// known e-mail.
				EventBus.getDefault().post(new BusEvent(59, null));
				EventBus.getDefault().post(new BusEvent(58, null));
				if (newUser) {
					// The password is null here; logIn passes credentials.password on to
					// RestClient unchanged.
					EventBus.getDefault().post(new BusEvent(53, new AuthCredentials(email, null)));
				} else {
					EventBus.getDefault().post(new BusEvent(60, email));
				}
			}
		}
	}

	/**
	 * Handles the result of the order page launched by createOrder: an anonymous payer is routed
	 * to sign-in, and a logged-in payer has the payment checked with the server.
	 */
	public static class YandexCheckResultCallback implements ActivityResultCallback<ActivityResult> {

		@Override
		public void onActivityResult(ActivityResult result) {
			RestClient restClient;
			// The main activity is the context for the progress dialog; when there is no such
			// activity the result is dropped.
			Context mainActivity = AppActivity.getInstance();
			if (mainActivity == null) {
				return;
			}

			Intent data = result.getData();
			if (result.getResultCode() == Activity.RESULT_OK && data != null) {
				String email = data.getExtras().getString("EMAIL");
				// Bundle.getLong returns 0 for a missing extra, so a result without LIBRARY checks
				// library id 0.
				Long libraryId = data.getExtras().getLong("LIBRARY");
				boolean newUser = data.getExtras().getBoolean("NEW_USER");
				// This is the same bus sequence as BankCardResultCallback; the server check runs
				// only for a logged-in user.
				if (!AuthManager.isLoggedIn()) {
					EventBus.getDefault().post(new BusEvent(59, null));
					EventBus.getDefault().post(new BusEvent(58, null));
					if (newUser) {
						EventBus.getDefault().post(new BusEvent(53, new AuthCredentials(email, null)));
					} else {
						EventBus.getDefault().post(new BusEvent(60, email));
					}
					return;
				}

				// Indeterminate progress shown while the check runs; both the response branch and
				// the failure branch dismiss it.
				ProgressDialog checkingDialog = ProgressDialog.show(mainActivity,
						"",
						mainActivity.getString(R.string.pay_checking),
						true);

				restClient = RestClient.getInstance();
				restClient.checkBookPayment(email, libraryId,
						new Callback<ResponseData<PaymentData>>() {

							@Override
							public void onResponse(Call<ResponseData<PaymentData>> call, Response<ResponseData<PaymentData>> response) {
								boolean paid = false;
								checkingDialog.dismiss();
								// Only a response with exactly one data entry is read; each of its
								// payments becomes a local Pay row when the response status is
								// "ok".
								if (response.body().data != null && response.body().data.size() == 1) {
									List<Payment> payments = response.body().data.get(0).payments;
									for (int i = 0; payments != null && i < payments.size(); i++) {
										Payment p = payments.get(i);
										if (response.body().status.equals("ok")) {
											Pay pay = new Pay();
											pay.setLibraryId(p.libraryId);
											pay.setIsGooglePurchase(false);
											DaoHelper.insertOrReplace(Pay.class, pay);
											// The Library is loaded so listeners receive the
											// entity; a payment for a library not stored locally
											// still gets a Pay row but sends no notification.
											Library library = (Library) DaoHelper.load(Library.class, p.libraryId);
											if (library != null) {
											    PayManager.getInstance().notifyListeners(library);
											}
											paid = true;
										}
									}
								}

								// Example: a status other than "ok", or zero or two data entries,
								// leaves paid false and shows the payment error toast.
								if (!paid) {
									Toast.makeText(MediatekaApplication.getInstance().getApplicationContext(),
													R.string.pay_error,
													Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Call<ResponseData<PaymentData>> call, Throwable t) {
								checkingDialog.dismiss();
								Toast.makeText(MediatekaApplication.getInstance().getApplicationContext(),
												R.string.pay_error,
												Toast.LENGTH_SHORT)
										.show();
								t.printStackTrace();
							}

						});
			}
		}

	}

	/* Constructor */
	public PayManager() {
		// Public key that BillingSettings returns for purchase verification.
		googlePlayKey = MediatekaApplication.getInstance().getString(R.string.google_play_service_key);

        // googlePlayKey is assigned first because BillingSettings.getPublicKey returns that field.
        this.billingFactory = new Billing(MediatekaApplication.getInstance(), new BillingSettings());
        
        this.subscriptionIds = new HashMap<>();
        this.subscriptionIds.put(SubscriptionPeriod.stMonth, MediatekaApplication.getInstance().getString(R.string.inapp_subscribe_month));
        this.subscriptionIds.put(SubscriptionPeriod.stThreeMonth, MediatekaApplication.getInstance().getString(R.string.inapp_subscribe_three_month));
        this.subscriptionIds.put(SubscriptionPeriod.stYear, MediatekaApplication.getInstance().getString(R.string.inapp_subscribe_year));

		// The application Checkout starts here, so inventory queries work before any activity is
		// attached.
		this.billingManager = Checkout.forApplication(this.billingFactory);
        this.billingManager.start();
    }

	/**
	 * Does nothing when no dialog is showing; clearing the field lets showRestoreProgress create a
	 * fresh dialog.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Ignores its argument and returns true, so checkDefaultAccess always sets subscribed.
	 */
	public boolean canAutoRestore(boolean autoRestore) {
		return true;
	}

	public boolean isPurchasable(Library library) {
		return true;
	}

    private boolean isAvailable() {
        return true;
    }

	/**
	 * The attached activity must forward its results here so the Checkout purchase flow can finish
	 * and reach InAppPurchaseCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		paymentFlow.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Call this early in the activity lifecycle, because registerForActivityResult must run before
	 * the activity reaches STARTED. Calling attach again replaces paymentFlow and registers new
	 * launchers.
	 */
	public void attach(AppCompatActivity activity) {
		this.paymentFlow = Checkout.forActivity(activity, this.billingFactory);
		this.activity = activity;
		this.paymentFlow.start();
		// The subscription page result goes to BankCardResultCallback, and the per-book order
		// result goes to the payment-check callback.
		subscriptionLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BankCardResultCallback());
		libraryOrderLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new YandexCheckResultCallback());
	}

	public void detach() {
		// Only the Checkout is stopped and the activity reference dropped; the launchers stay
		// registered with that activity.
		this.paymentFlow.stop();
		this.activity = null;
	}

	public void showPurchaseDialog(Library library) {
		// Clears any purchase flow left under this request code before a new payment path starts.
		paymentFlow.destroyPurchaseFlow(51966);
		library.refresh();
		PayChoiceDialog dialog = new PayChoiceDialog();
		Bundle arguments = new Bundle();
		// The dialog receives only the id, under "arg_library_id"; its three buttons route back
		// into this class through the listeners below.
		arguments.putLong("arg_library_id", library.getId());
		dialog.setArguments(arguments);
		dialog.setCardClickListener(v -> {
			onBankCardClicked(dialog, library, v);
		});
		dialog.setSbpClickListener(v -> {
			onSbpClicked(dialog, library, v);
		});
		dialog.setGooglePlayClickListener(v -> {
			onBuyClicked(library, v);
		});

		// Without an attached activity the dialog is built but never shown.
		if (activity != null) {
			dialog.show(activity.getSupportFragmentManager(), null);
		}
	}


	private void onBuyClicked(Library library, View v) {
		buy(library);
	}

	private void onBankCardClicked(PayChoiceDialog dialog, Library library, View v) {
		dialog.dismiss();
		// A null e-mail makes startPayment use the logged-in account, or ask for an e-mail.
		startBankCardFlow(library, null, false);
	}

	private void onSbpClicked(PayChoiceDialog dialog, Library library, View v) {
		dialog.dismiss();
		startSbpFlow(library, null, false);
	}

	/**
	 * Make a purchase in app purchases from library
	 */
	public void buy(Library library) {
		// An empty product id marks the library paid locally, saves it and notifies listeners
		// without any billing request.
		if ((Boolean.TRUE.equals(library.getProductId().isEmpty()))) {
			library.setIsPaid(true);
			library.update();
			notifyListeners(library);
			return;
		}

		if (library.getProductId().isEmpty()) {
			Logger.error("Product id must be not empty");
			return;
		}

		// The flow is recreated for each purchase so that InAppPurchaseCallback carries this
		// library; the purchase request is sent only once the Checkout reports ready.
		paymentFlow.destroyPurchaseFlow(51966);
		paymentFlow.createPurchaseFlow(new InAppPurchaseCallback("inapp", library));
		paymentFlow.whenReady(new Checkout.EmptyListener() {

			@Override
			public void onReady(BillingRequests session) {
				super.onReady(session);
				session.purchase("inapp", library.getProductId(), null,
						paymentFlow.getPurchaseFlow());
			}
		});
	}

	public void startBankCardPayment(String userEmail, Long libraryId, String deviceId, boolean isNewUser) {
		createOrder(userEmail, libraryId, deviceId, isNewUser, "bank_card");
	}

	public void createOrder(String userEmail, Long libraryId, String deviceId, boolean isNewUser, String paymentMethod) {
		RestClient.getInstance().makeOrder(userEmail, libraryId, deviceId, "android://back", paymentMethod,
				new Callback<MakeOrderData>() {
					@Override
					public void onResponse(Call<MakeOrderData> call, Response<MakeOrderData> response) {
						// The network callback can arrive after detach; with no activity the
						// response is dropped without feedback.
						if (activity != null) {
							// Any status other than "ok" shows the rejection toast.
							if (response.body().status.equals("ok")) {
								Intent intent = new Intent(activity, PayDiffActivity.class);

								intent.putExtra("book_id", libraryId);
								intent.putExtra("email", userEmail);
								intent.putExtra("redirect_url", response.body().redirectUrl);
								intent.putExtra("new_user", isNewUser);

								libraryOrderLauncher.launch(intent);
							} else {
								Toast.makeText(activity, "Платеж отклонен", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Call<MakeOrderData> call, Throwable t) {
						if (activity != null) {
							// A transport failure shows the same rejection toast as a declined
							// order.
							Toast.makeText(activity, "Платеж отклонен", Toast.LENGTH_SHORT).show();
						}
						t.printStackTrace();
					}
				});
	}

	public void startSbpPayment(String userEmail, Long libraryId, String deviceId, boolean isNewUser) {
		createOrder(userEmail, libraryId, deviceId, isNewUser, "sbp");
	}

	public void startBankCardFlow(Library library, String userEmail, boolean isNewUser) {
		startPayment(library, userEmail, isNewUser, "bank_card");
	}

	/**
	 * Picks who pays. An explicit e-mail wins and keeps the caller's isNewUser; otherwise a
	 * logged-in account pays as an existing user; otherwise an e-mail is requested through
	 * PaymentDialog. A paymentMethod of "sbp" selects sbp, and any other value selects bank card.
	 */
	public void startPayment(Library library, String userEmail, boolean isNewUser, String paymentMethod) {
		// A book without a product id cannot start a web payment; the error is only logged.
		if (library.getProductId().isEmpty()) {
			Logger.error("Product id must be not empty");
			return;
		}

		if (userEmail != null) {
			if (paymentMethod.equals("sbp")) {
				startSbpPayment(userEmail, library.getId(), AuthManager.getEmail(), isNewUser);
			} else {
				startBankCardPayment(userEmail, library.getId(), AuthManager.getEmail(), isNewUser);
			}
		} else {
			if (AuthManager.isLoggedIn()) {
				if (paymentMethod.equals("sbp")) {
					startSbpPayment(AuthManager.getAccessToken(), library.getId(), AuthManager.getEmail(), false);
				} else {
					startBankCardPayment(AuthManager.getAccessToken(), library.getId(), AuthManager.getEmail(), false);
				}
			} else {
				// Anonymous users with no attached activity get no dialog and no payment.
				if (activity != null) {
					PaymentDialog dialog = new PaymentDialog();
					dialog.setOnEmailListener(email -> requestPaymentOptions(paymentMethod, library, email));
					dialog.show(activity.getSupportFragmentManager(), null);
				}
			}
		}
	}

	/**
	 * Looks the e-mail up on the server and handles the result on the main thread: onUserFound for
	 * a list, onUserLookupFailed for an error.
	 */
	private void requestPaymentOptions(String paymentMethod, Library library, String email) {
		RestClient.getInstance().getUserInfo(email)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(list -> {
					onUserFound(paymentMethod, email, library, list);
				}, throwable -> {
					onUserLookupFailed(paymentMethod, email, library, throwable);
				});
	}

	private void onUserFound(String paymentMethod, String email, Library library, List list) {
		// Example: one matching record starts the payment with isNewUser false, while an empty
		// list shows "Invalid data".
		if (list.size() != 0) {
			if (paymentMethod.equals("sbp")) {
				startSbpPayment(email, library.getId(), AuthManager.getEmail(), false);
			} else {
				startBankCardPayment(email, library.getId(), AuthManager.getEmail(), false);
			}
		} else {
			Toast.makeText(activity.getApplicationContext(), "Invalid data", Toast.LENGTH_LONG).show();
		}
	}

	private void onUserLookupFailed(String paymentMethod, String email, Library library, Throwable throwable) {
		// Throwables other than ApiException end the flow silently.
		if (throwable instanceof ApiException) {
			// Error code 106 continues the payment as a new user
			if (((ApiException) throwable).getCode() == 106) {
				if (paymentMethod.equals("sbp")) {
					startSbpPayment(email, library.getId(), AuthManager.getEmail(), true);
				} else {
					startBankCardPayment(email, library.getId(), AuthManager.getEmail(), true);
				}
			} else {
				Toast.makeText(activity.getApplicationContext(), "Unexpected error", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Replaces any open progress dialog so only one is shown; it needs an attached activity.
	 */
	private void showRestoreProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.pay_restore_message), true);
	}

	public void startSbpFlow(Library library, String userEmail, boolean isNewUser) {
		startPayment(library, userEmail, isNewUser, "sbp");
	}

	/**
	 * Purchase a full app
	 */
	public void buyAllBooks() {
		// Buys the "all_books" product; the callback has no library, so success sets unlocked
		// instead of writing a Pay row.
		paymentFlow.destroyPurchaseFlow(51966);
		paymentFlow.createPurchaseFlow(new InAppPurchaseCallback("inapp", null));
		paymentFlow.whenReady(new Checkout.EmptyListener() {

			@Override
			public void onReady(BillingRequests session) {
				super.onReady(session);
				session.purchase("inapp", "all_books", null,
						paymentFlow.getPurchaseFlow());
			}
		});
	}

	/**
	 * Remove listener for pay change events
	 */
	public void removeListener(PayChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Re-reads all Play purchases and rebuilds access: unlocked is cleared and listeners are told,
	 * then the flag is set again from the inventory. Returns at once without an attached activity.
	 * With isNeedMessage, a progress dialog is shown and replaced by a confirmation when the sync
	 * is done.
	 */
	public void syncPurchases(boolean isNeedMessage) {
		if (activity == null) {
			return;
		}

		if (isNeedMessage) {
			showRestoreProgress();
		}

		unlocked = false;
		notifyListeners(null);
		// The chain runs whenReady, then the UI thread, then the inventory load, then
		// processPurchases, whose last step posts to mainHandler.
		billingManager.whenReady(new Checkout.EmptyListener() {

			@Override
			public void onReady(BillingRequests session) {
				super.onReady(session);
				activity.runOnUiThread(new Runnable() {

					private void processPurchases(boolean isNeedMessage, Inventory.Products queryResult) {
						Inventory.Product subscribePurchases = queryResult.get("subs");
						// Subscriptions count only when AccessControl.isFullAccess() holds;
						// otherwise only all_books and per-book purchases matter.
						if (AccessControl.isFullAccess()) {
							if (subscribePurchases.getPurchases().size() > 0) {
								Log.d("PayManager", "Found subscription. Unlock all content");
								unlocked = true;
							}
						}

						Inventory.Product result = queryResult.get("inapp");

						if (result.isPurchased("all_books")) {
							unlocked = true;
						}

						// Each purchased sku is matched against the library PRODUCT_ID column;
						// every matching library gets a Pay row flagged as a Play purchase, so two
						// libraries sharing a sku both become paid.
						for (int i = 0; i < result.getPurchases().size(); ++i) {
							List<Library> libraries = DaoHelper.queryRaw(Library.class,
									" WHERE T.PRODUCT_ID = ?", String.valueOf(((Purchase) result.getPurchases().get(i)).sku));
							for (int j = 0; j < libraries.size(); ++j) {
								Library l = libraries.get(j);
								Pay pay = new Pay(l.getId());
								pay.setIsGooglePurchase(true);
								DaoHelper.insertOrReplace(Pay.class, pay);
							}
						}
						// Listener notification, the confirmation dialog and progress dismissal
						// run after the database writes above.
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								notifyListeners(null);
								if (isNeedMessage) {
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									builder.setMessage(R.string.pay_restored_message);
									builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.show();
								}
								dismissProgress();
							}
						});
					}

					@Override
					public void run() {
						billingManager.makeInventory().load(
								Inventory.Request.create().loadAllPurchases(),
								queryResult -> {
									processPurchases(isNeedMessage, queryResult);
								});
					}
				});
			}
		});
	}

	/**
	 * Start processing for restore in app purchases
	 */
	public void restorePurchases() {
		syncPurchases(true);
	}

	/**
	 * Sign-in after a web payment (bus events 53, 55 and 60): a new user logs in with the generated
	 * password, a known e-mail opens AuthDialog, and "forgot password" asks the server for the
	 * password. A login or registration stores the e-mail and syncs the web payments.
	 */
	public void onAuthEvent(BusEvent event) {
		// Other event codes are ignored; code 60 also needs an attached activity.
		if (event.code == 53) {
			logIn((AuthCredentials) event.data, null);
		} else if (event.code == 60 && activity != null) {
			AuthDialog dialog = AuthDialog.newInstance((String) event.data);
			// Both subjects are subscribed; whichever one the dialog emits runs login or
			// registration, and success dismisses the dialog.
			dialog.loginSubject.subscribe(credentials -> logIn(credentials, dialog));
			dialog.registerSubject.subscribe(credentials -> register(credentials, dialog));
			dialog.show(activity.getSupportFragmentManager(), null);
		} else if (event.code == 55) {
			RestClient.getInstance().restorePassword((String) event.data)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(response -> showMessage(MediatekaApplication.getInstance().getString(R.string.log_in_dialog_forget_password_success)),
							throwable -> showMessage(MediatekaApplication.getInstance().getString(R.string.log_in_dialog_forget_password_fail)));
		}
	}

	/**
	 * dialog is null when this runs for event 53; errors are shown as a toast with the throwable
	 * message.
	 */
	private void logIn(AuthCredentials credentials, AuthDialog dialog) {
		RestClient.getInstance().logIn(credentials.email, credentials.password)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(info -> onLoggedIn(credentials.email, dialog), throwable -> showMessage(throwable.getMessage()));
	}

	private void register(AuthCredentials credentials, AuthDialog dialog) {
		// The third argument is AuthManager.getEmail(), the same value the payment calls pass as
		// deviceId.
		RestClient.getInstance().register(credentials.email, credentials.password, AuthManager.getEmail())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(info -> onLoggedIn(credentials.email, dialog), throwable -> showMessage(throwable.getMessage()));
	}

	/**
	 * Stores the e-mail in normalized form, then pulls the web payments for the account that is
	 * now logged in.
	 */
	private void onLoggedIn(String email, AuthDialog dialog) {
		AppPreferences.setUserEmail(RestClient.normalizeEmail(email));
		if (dialog != null) {
			dialog.dismiss();
		}
		syncYandexPayments();
	}

	private void showMessage(String message) {
		Toast.makeText(MediatekaApplication.getInstance(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Does nothing when no user is logged in. The access token fetches the account's web payments,
	 * and each one is written as a non-Play Pay row; unlike the book check callback, this path
	 * notifies no listeners.
	 */
	public void syncYandexPayments() {
		if (AuthManager.isLoggedIn()) {
			String token = AuthManager.getAccessToken();
			RestClient.getInstance().checkPaymentByEmail(token,
					new Callback<ResponseData<PaymentData>>() {

						@Override
						public void onResponse(Call<ResponseData<PaymentData>> call,
									  Response<ResponseData<PaymentData>> response) {
							List<PaymentData> paymentData = response.body().data;
							if (paymentData == null) {
								return;
							}
							// Follows the same rule as the book check: rows are written only for
							// exactly one data entry and a status of "ok".
							if (paymentData.size() == 1) {
								List<Payment> payments = paymentData.get(0).payments;
								for (int i = 0; payments != null && i < payments.size(); i++) {
									Payment p = payments.get(i);
									if (response.body().status.equals("ok")) {
										Pay pay = new Pay();
										pay.setLibraryId(p.libraryId);
										pay.setIsGooglePurchase(false);
										DaoHelper.insertOrReplace(Pay.class, pay);
									}
								}
							}
						}

						@Override
						public void onFailure(Call<ResponseData<PaymentData>> call, Throwable t) {
							Log.d("PayManager", "Fail to retrieve yandex payments");
						}
					});
		}

	}

	/**
	 * Check if this library has a stored payment
	 */
	public boolean isPaid(Library library) {
		// Any stored Pay row for this library id counts, whether it came from Play or from a web
		// payment.
		return DaoHelper.load(Pay.class, library.getId()) != null;
	}

	/**
	 * Deny access
	 */
	public void clearSubscription() {
		subscribed = false;
	}

	private boolean hasAccess() {
		return unlocked || subscribed;
	}

	/**
	 * The flag is cleared first and then set again, because canAutoRestore returns true; listeners
	 * receive a null change.
	 */
	public void checkDefaultAccess(boolean autoRestore) {
		subscribed = false;
		if (canAutoRestore(autoRestore)) {
			subscribed = true;
			notifyListeners(null);
		}
	}

	/**
	 * Listeners run on the caller's thread, which may be the main handler or a billing or network
	 * callback.
	 */
	public void notifyListeners(Library library) {
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onChanged(library);
		}
	}

	/**
	 * getSubscriptionId runs first, so a period with no mapping throws before any billing work
	 * starts. Unlike buy, the flow is created inside onReady, after cancelAll drops pending
	 * Checkout requests.
	 */
	public void subscribe(SubscriptionPeriod period) {
		String subscriptionId = this.getSubscriptionId(period);
		paymentFlow.destroyPurchaseFlow(51966);
		paymentFlow.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(BillingRequests session) {
				super.onReady(session);
				session.cancelAll();
				paymentFlow.createPurchaseFlow(new InAppPurchaseCallback("subs", null));
				session.purchase("subs", subscriptionId, null,
						paymentFlow.getPurchaseFlow());
			}
		});
	}

	public void checkoutBankCard(String email, int days, boolean isNewUser) {
		startCheckout(email, days, isNewUser, "bank_card");
	}

	/**
	 * Asks the server for a subscription page for the given number of days, then opens it in
	 * WebViewActivity; the result goes to BankCardResultCallback. Does nothing without an attached
	 * activity.
	 */
	public void startCheckout(String email, int days, boolean isNewUser, String paymentMethod) {
		if (activity == null) {
			return;
		}
		RestClient.getInstance().getYandexSubscribeUrl(email, days, paymentMethod)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(response -> {
					onRedirectReceived(email, isNewUser, response);
				}, throwable -> {
					showRedirectError(throwable);
				});
	}

	private void onRedirectReceived(String email,
									boolean isNewUser,
									Response response) {

		YandexSubscribeRedirectInfo redirectInfo = (YandexSubscribeRedirectInfo) response.body();
		// The activity is checked again because it may have detached while the request ran.
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("USER_EMAIL", email);
		intent.putExtra("REDIRECT_URL", redirectInfo.redirectUrl);
		intent.putExtra("NEW_USER", isNewUser);
		subscriptionLauncher.launch(intent);
	}

	public void checkoutSbp(String email, int days, boolean isNewUser) {
		startCheckout(email, days, isNewUser, "sbp");
	}

	private void showRedirectError(Throwable throwable) {
		// The trace is printed in every case; the toast appears only while an activity is
		// attached.
		throwable.printStackTrace();
		if (activity != null) {
			Toast.makeText(activity,
					"Невозможно перейти на страницу оплаты",
					Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Update billing manager about purchases info
	 */
	public void updateBillingInfo() {
		// Queries all purchases plus either the three subscription skus, under full access, or the
		// all_books item; BillingInfoListener processes the result.
		billingManager.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(BillingRequests session) {
				super.onReady(session);
				Log.d("PayManager", "Start update billing info");
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						Inventory.Request q = Inventory.Request.create().loadAllPurchases();
						if (AccessControl.isFullAccess()) {
							q = q
									.loadSkus("subs", getSubscriptionId(SubscriptionPeriod.stMonth))
									.loadSkus("subs", getSubscriptionId(SubscriptionPeriod.stThreeMonth))
									.loadSkus("subs", getSubscriptionId(SubscriptionPeriod.stYear));
						} else {
							q = q.loadSkus("inapp", "all_books");
						}
						billingManager.makeInventory().load(q, new BillingInfoListener());
					}
				});
			}
		});
	}

	/**
	 * Add listener for tracking pays
	 */
	public void addListener(PayChangeListener listener) {
		listeners.add(listener);
	}

	public void startBackgroundSync() {
		// Delegates to LibraryRepository.removeGooglePurchases; BillingInfoListener calls this
		// just before writing the fresh Play rows.
		LibraryRepository.getInstance().removeGooglePurchases();
	}

	public void stopBackgroundSync() {
		LibraryRepository.getInstance().removeNonGooglePurchases();
	}

	/**
	 * Applies an inventory loaded by updateBillingInfo: it updates unlocked and rewrites the
	 * Play-purchased Pay rows.
	 */
	private class BillingInfoListener implements Inventory.Callback {

		private void refreshListeners() {
			notifyListeners(null);
		}

		private void unlockAndRefresh() {
			unlocked = true;
			notifyListeners(null);
		}

		@Override
		public void onLoaded(Inventory.Products result) {
			Inventory.Product purchases = result.get("subs");
			// The old value is kept so listeners are told only when a subscription changes the
			// flag. Example: unlocked is false under full access and one subscription is found, so
			// refreshListeners is posted.
			boolean isActive = unlocked;
			if (AccessControl.isFullAccess()) {
				if (purchases.getPurchases().size() > 0) {
					unlocked = true;
				}
			}
			if (isActive != unlocked) {
				mainHandler.post(this::refreshListeners);
			}

			List<Pay> pays = new ArrayList<>();

			try {
				purchases = result.get("inapp");

				if (purchases.isPurchased("all_books")) {
					// Posted rather than set directly, so unlocked becomes true on the handler's
					// thread after this method has returned.
					mainHandler.post(this::unlockAndRefresh);
				}

				Log.d("PayManager", "Total " + purchases.getPurchases().size() + " purchases");
				for (int i = 0; i < purchases.getPurchases().size(); ++i) {
					List<Library> libraries = DaoHelper.queryRaw(Library.class,
							" WHERE T.PRODUCT_ID = ?", ((Purchase) purchases.getPurchases().get(i)).sku);
					for (int j = 0; j < libraries.size(); ++j) {
						Library library = libraries.get(j);
						pays.add(new Pay(library.getId(), true));
					}

				}
				// Rows are collected first and written in one batch after this call, so the
				// removal runs before the new rows go in.
				startBackgroundSync();
				DaoHelper.insertOrReplaceAll(Pay.class, pays);
			} catch (Exception e) {
				// Any failure in the in-app part is only printed.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Configures the shared Billing object: automatic connection, purchase verification with the
	 * resource public key, the library's default cache, and no fallback inventory.
	 */
	private class BillingSettings implements Billing.Configuration {

		@Override
		public boolean isAutoConnect() {
            return true;
		}

		@Override
		public String getPublicKey() {
			return googlePlayKey;
		}

		@Override
		public Inventory getFallbackInventory(Checkout manager, Executor executor) {
            return null;
		}

		@Override
		public PurchaseVerifier getPurchaseVerifier() {
			return Billing.newPurchaseVerifier(getPublicKey());
		}

		@Override
		public Cache getCache() {
			return Billing.newCache();
		}

	}

	/**
	 * Result handler for one purchase flow; productType and library decide what a success records.
	 */
	public class InAppPurchaseCallback extends EmptyRequestListener<Purchase> {

		private String productType;
		private Library library;

		public InAppPurchaseCallback(String productType, Library library) {
			this.library = library;
			this.productType = productType;
		}

		@Override
		public void onError(int responseCode, Exception ex) {
			Log.e("PayManager", "Can't purchase this product with error " + responseCode);
			// Response code 7 starts a full restore through restorePurchases, which does nothing
			// without an attached activity.
			if (responseCode == 7) {
				PayManager.this.restorePurchases();
			}
		}

		@Override
		public void onSuccess(Purchase result) {
			// Example: ("inapp", book) writes a Play Pay row for the book, while ("inapp", null)
			// from buyAllBooks or ("subs", null) from subscribe sets unlocked.
			if (productType.equals("inapp") && library != null) {
				Pay pay = new Pay();
				pay.setLibraryId(library.getId());
				pay.setIsGooglePurchase(true);
				DaoHelper.insertOrReplace(Pay.class, pay);
			} else if ((productType.equals("subs")) || library == null) {
				unlocked = true;
			}

			// library is null for all_books and subscriptions, so listeners receive a general
			// change.
			notifyListeners(library);
			Log.d("PayManager", "Purchase " + result.data + " success");
		}
	}

	public Checkout getBillingManagerInstance() {
		return billingManager;
	}

	/**
	 * The map built in the constructor has an entry for each of the three enum values; a period
	 * without an entry throws IllegalStateException.
	 */
	public String getSubscriptionId(SubscriptionPeriod period) {
		String subscriptionId = this.subscriptionIds.get(period);
		if (subscriptionId == null) {
			throw new IllegalStateException("Please add subscription to subscription hash map");
		}
        return subscriptionId;
	}

}
