/*
 * Offers two ways to get one library, a monthly subscription or a one-time purchase, both handed
 * to PayManager. The content stays behind a progress view until PurchaseFlow returns the library's
 * one-time price; a PurchaseController for the monthly period is then created, and its update
 * fills in the monthly price and a title combining both prices. onPause stops the flow and
 * releases the controller.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import app.data.LibraryRepository;
import app.util.AppUtils;

import billing.PayManager;
import billing.PurchaseController;
import billing.PurchaseFlow;

import org.solovyev.android.checkout.Sku;

import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;

public class PayLibraryDialog extends DialogFragment {

	private PurchaseFlow purchaseManager;
	private PurchaseController purchaseController;
	private Library library;
	private TextView monthPriceView;
	private View contentView;
	private View progressView;
	private TextView titleView;
	private TextView payTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		View rootView = inflater.inflate(R.layout.pay_library, null);

		contentView = rootView.findViewById(R.id.llContent);
		progressView = rootView.findViewById(R.id.progress_loader_container);

		titleView = rootView.findViewById(R.id.title);
		monthPriceView = rootView.findViewById(R.id.subscribe_month_price);
		payTextView = rootView.findViewById(R.id.pay_text);

		// getLong returns a primitive, 0 when the key is absent, which is then boxed for the
		// repository lookup.
		Long libraryId = getArguments().getLong("LIBRARY_ID");
		library = LibraryRepository.getInstance().findLibrary(libraryId);

		purchaseManager = new PurchaseFlow();
		purchaseManager.setListener(new PriceListener(library));
		purchaseManager.start();


		RelativeLayout subscribeMonthBtn = rootView.findViewById(R.id.subscribe_month_btn);
		subscribeMonthBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PayManager.getInstance().subscribe(PayManager.SubscriptionPeriod.stMonth);

			}
		});


		RelativeLayout payBtn = rootView.findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PayManager.getInstance().showPurchaseDialog(library);

			}
		});

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (purchaseManager != null) purchaseManager.stop();
		// Nulled after release so a second pause does not release it again; the controller exists
		// only once a price has loaded.
		if (purchaseController != null) {
			purchaseController.release();
			purchaseController = null;
		}
	}

	private class PriceListener implements PurchaseFlow.PriceListener {

		private Library library;

		public PriceListener(Library library) {
			this.library = library;
		}

		@Override
		public String getProductId() {
			return library.getProductId();
		}

		@Override
		public void onPriceLoaded(final Sku details, String productToken) {
			// A new controller is created on each price callback and stored in the field that
			// onPause releases.
			purchaseController = new PurchaseController(PayManager.SubscriptionPeriod.stMonth);
			// Placeholder until the controller reports the subscription details.
			monthPriceView.setText("...");
			purchaseController.setListener(new PurchaseController.UpdateListener() {
				@Override
				public void onDataUpdated(Sku subscriptionDetails) {
					monthPriceView.setText(getString(R.string.library_download_dialog_subscribe_subtext, AppUtils.formatPrice(subscriptionDetails)));
					// The title format takes the monthly price first and the one-time price
					// second, both formatted by AppUtils, and uses the default locale rather than
					// the Russian one used in PayChoiceDialog.
					String formatedText = String.format(
							Locale.getDefault(),
							getString(R.string.library_download_dialog_title),
							AppUtils.formatPrice(subscriptionDetails),
							AppUtils.formatPrice(details)
					);
					titleView.setText(formatedText);
				}
			});

			payTextView.setText(getString(R.string.library_download_dialog_pay, AppUtils.formatPrice(details)));
			// The content is shown as soon as the one-time price is in, even while the monthly
			// price is still the placeholder.
			contentView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}

}
