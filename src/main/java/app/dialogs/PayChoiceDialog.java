/*
 * Lets the user pick how to pay for one library: by card, by SBP or through Google Play.
 * onCreateView loads the library by id, labels the card and SBP buttons with the library's own
 * price, wires the click listeners the owner set, and starts a PurchaseFlow; when the store price
 * arrives, PriceLoadListener labels the Google Play button and shows the difference between the
 * store and library prices. The listeners must be set before the view is created, since they are
 * read only then, and the flow is stopped in onPause.
 */
package app.dialogs;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;

import app.data.DaoHelper;
import app.util.AppUtils;

import billing.PurchaseFlow;

import org.solovyev.android.checkout.Sku;

import app.util.Logger;

import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;
import ru.calrerel.library.widgets.ThinButton;

public class PayChoiceDialog extends DialogFragment {

	private View.OnClickListener cardClickListener;
	private View.OnClickListener googlePlayClickListener;
	private View.OnClickListener sbpClickListener;
	private ThinButton googlePlayButton;
	private TextView savingMoneyView;
	private PurchaseFlow purchaseManager;
	private Long libraryId;

	public void setCardClickListener(View.OnClickListener cardClickListener) {
		this.cardClickListener = cardClickListener;
	}

	public void setGooglePlayClickListener(View.OnClickListener googlePlayClickListener) {
		this.googlePlayClickListener = googlePlayClickListener;
	}

	public void setSbpClickListener(View.OnClickListener sbpClickListener) {
		this.sbpClickListener = sbpClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// The id comes from the arguments on first creation and from the saved state afterwards;
		// both use the key arg_library_id.
		if (savedInstanceState == null) {
			libraryId = getArguments().getLong("arg_library_id");
		} else {
			libraryId = savedInstanceState.getLong("arg_library_id");
		}
		Library library = DaoHelper.load(Library.class, libraryId);

		View rootView = inflater.inflate(R.layout.pay_choice_dialog, null);

		((TextView) rootView.findViewById(R.id.library_title)).setText(library.getTitle());
		ThinButton payCardButton = rootView.findViewById(R.id.pay_card_btn);
		ThinButton paySBPButton = rootView.findViewById(R.id.sbp_pay_card_btn);
		payCardButton.setOnClickListener(cardClickListener);
		payCardButton.setText(getString(R.string.pay_choice_dialog_card_price, library.getPriceStr()));
		paySBPButton.setOnClickListener(sbpClickListener);
		paySBPButton.setText(getString(R.string.pay_choice_dialog_sbp_card_price, library.getPriceStr()));
		googlePlayButton = rootView.findViewById(R.id.pay_google_play_btn);
		googlePlayButton.setOnClickListener(googlePlayClickListener);
		savingMoneyView = rootView.findViewById(R.id.price_saving_money_economy);

		purchaseManager = new PurchaseFlow();
		// The listener carries the library so the flow can ask for its product id and compare
		// prices once the store answers.
		purchaseManager.setListener(new PriceLoadListener(library));
		purchaseManager.start();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Resources resources = getResources();
		int width = (int) (resources.getDisplayMetrics().widthPixels * 0.9);
		// Width is fixed to 90% of the screen once the view exists; height follows the content.
		getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (purchaseManager != null) purchaseManager.stop();
	}

	private class PriceLoadListener implements PurchaseFlow.PriceListener {

		private Library library;

		public PriceLoadListener(Library library) {
			this.library = library;
		}

		@Override
		public String getProductId() {
			return library.getProductId();
		}

		@Override
		public void onPriceLoaded(Sku details, String productToken) {
			googlePlayButton.setText(String.format(
					AppUtils.getRussianLocale(),
					PayChoiceDialog.this.getString(R.string.pay_choice_dialog_google_play_price),
					AppUtils.formatPrice(details)
			));

			// Savings are computed only for rouble prices; any other currency hides the savings
			// view.
			if (details.detailedPrice.currency.equals("RUB")) {
				String priceString;
				// price is given in micros
				long priceLong = details.detailedPrice.amount;
				// The amount is in micros: 149990000 gives 149 roubles and 990000 micros,
				// formatted as "149.990000", while 149000000 has no remainder and becomes "149".
				long priceRoubbles = (priceLong / 1000000);
				long priceMantissa = priceLong % 1000000;

				if (priceMantissa == 0) {
					priceString = String.format(AppUtils.getRussianLocale(), "%d", priceRoubbles);
				} else {
					priceString = String.format(AppUtils.getRussianLocale(), "%1$d.%2$06d", priceRoubbles, priceMantissa);
				}

				try {
					double storePrice = Double.parseDouble(priceString);
					double libraryPrice = Double.parseDouble(library.getPriceStr());
					// A store price of 149 against a library price of 99 gives 50, shown as "50"
					// by the #.## pattern; a zero difference hides the view, though its text is
					// still set.
					double diff = storePrice - libraryPrice;

					if (diff == 0) {
						savingMoneyView.setVisibility(View.GONE);
					} else {
						savingMoneyView.setVisibility(View.VISIBLE);
					}
					savingMoneyView.setText(getString(R.string.pay_choice_dialog_card_economy, new DecimalFormat("#.##").format(diff)));
				} catch (NumberFormatException e) {
					savingMoneyView.setVisibility(View.GONE);
					Logger.tag("PayChoiceDialog").log("Can't convert prices");
				}
			} else {
				savingMoneyView.setVisibility(View.GONE);
			}
		}
	}

}
