/*
 * Runs the subscribe row. The constructor picks which texts to show from the access state, loads a
 * prayer text into the subtitle, and calls refresh to fill in prices. With full access, refresh
 * asks the REST client for subscriptions and shows the 30-day price; without it, refresh loads the
 * all_books product and puts its price into the purchase title. The row listens on EventBus only
 * while attached to a window, and event 12 repeats the refresh. A click posts event 20 or starts
 * buying all books.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.reader.AccessControl;
import billing.PayManager;
import billing.ProductLoader;
import app.rest.RestClient;
import app.util.AppUtils;
import app.util.BusEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.solovyev.android.checkout.Sku;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Response;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionResponse;
import ru.calrerel.library.rest.model.subsctiption.SubscriptionType;
import ru.calrerel.library.widgets.SubscribeClickableLayout;
import ru.calrerel.library.wrappers.DynamicContentWrapper;
import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;

public class SubscribeViewHolder extends BaseViewHolder
{
	private SubscribeClickableLayout subscribeButton;

    private TextView purchaseTitleView;
    private TextView subscribeTitleView;
    private TextView pricesView;

	/**
	 * Only a weak reference to the context is kept, and refresh does nothing once it has been
	 * cleared.
	 */
	private WeakReference<Context> contextRef;

	/**
	 * Holds the handle of the latest subscriptions request; each full-access refresh overwrites
	 * it.
	 */
	private Disposable subscription;

	public SubscribeViewHolder(Context context, View itemView, AdapterBase adapter)
    {
        super(itemView, adapter);

        contextRef = new WeakReference<>(context);

		subscribeButton = itemView.findViewById(R.id.subscribe_btn);
		subscribeButton.setOnClickListener(view -> onSubscribeClicked(view));

        purchaseTitleView = itemView.findViewById(R.id.purchase_title_text);
        subscribeTitleView = itemView.findViewById(R.id.subscribe_title_text);
        pricesView = itemView.findViewById(R.id.subscribe_prices_text);

        // Full access shows the subscription title and prices and hides the purchase title;
        // otherwise the purchase title is shown and the other two are hidden.
        if(!AccessControl.isFullAccess())
        {
            subscribeTitleView.setVisibility(View.GONE);
            pricesView.setVisibility(View.GONE);
        }
        else
        {
            purchaseTitleView.setVisibility(View.GONE);
        }

        HtmlTextView subscribeText = itemView.findViewById(R.id.subscribe_sub_text);

        if(!AccessControl.isAllowed())
        {
            subscribeText.setVisibility(View.GONE);
        }

		// The constructor stops here if the context is gone, which skips the prayer text, the bus
		// registration and the first refresh.
		if(contextRef.get() == null)
		{
			return;
		}

		// The cast assumes that the context passed in is an Activity.
		DynamicContentWrapper
                .create((Activity) context, subscribeText)
				.setTextColor(context.getResources().getColor(R.color.dark_grey))
				.setCentered(true)
				.loadPrayer(new Prayer(1816L));

        // Event 12 reaches the row while it is on screen
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View view)
            {
                EventBus.getDefault().register(SubscribeViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view)
            {
                EventBus.getDefault().unregister(SubscribeViewHolder.this);
            }
        });

        // The first load runs during construction, before the row is attached and registered on
        // the bus.
        refresh();
	}

	/**
	 * Static, so it reads only the access state at click time. Full access posts event 20;
	 * otherwise all books are bought.
	 */
	private static void onSubscribeClicked(View view)
	{
        if(AccessControl.isFullAccess())
        {
            EventBus.getDefault().post(new BusEvent(20, null));
        }
        else
        {
            PayManager.getInstance().buyAllBooks();
        }
	}

	private void showPurchaseTitle(Context context, Sku productDetails)
    {
        String title = context.getString(R.string.navigation_buy_all, AppUtils.formatPrice(productDetails));
        purchaseTitleView.setText(title);
    }

    private void showSubscribePrices(Context context, Response<SubscriptionResponse> apiResponse)
    {
        // Prices are shown only for a successful response whose status is "empty", ignoring case;
        // if several types have 30 days, the last one wins.
        if(apiResponse != null && apiResponse.isSuccessful())
        {
            if(apiResponse
                    .body()
                    .status
                    .equalsIgnoreCase("empty"))
            {
                for(SubscriptionType type : apiResponse.body().types)
                {
                    if(type.days == 30)
                    {
                        if(pricesView != null)
                        {
                            String text =
                                    context
                                            .getString(R.string.navigation_subscribe_price,
                                                    String.valueOf(type.description.price));
                            pricesView.setText(text);
                        }
                    }
                }
            }
        }
    }


    private void loadAllBooks(Context context)
    {
        // The loader's callback sets the purchase title, using the price formatted by
        // AppUtils.formatPrice.
        String productId = "all_books";
        new ProductLoader(productId).fetch(productDetails ->
        {
            showPurchaseTitle(context, productDetails);
        });
    }

    private void refresh()
    {
		Context context = contextRef.get();

		if(context == null)
		{
			return;
		}

        // The "..." placeholder stays in pricesView until showSubscribePrices replaces it, which
        // happens only on a matching response.
        if(subscribeButton != null && pricesView != null)
        {
            pricesView.setText("...");

            if(AccessControl.isFullAccess())
            {
                loadSubscription(context);
            }
            else
            {
                loadAllBooks(context);
            }
        }
    }

    private void loadSubscription(Context context)
    {
        // The request runs on the io scheduler and results arrive on the main thread; errors are
        // only printed.
        subscription = RestClient
                .getInstance()
                .getSubscriptions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(apiResponse
                        ->
                {
                    showSubscribePrices(context, apiResponse);
                },

                Throwable::printStackTrace);
    }

	/**
	 * This runs on the main thread; only code 12 has an effect, and other codes are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BusEvent event)
	{
		switch(event.code)
		{
			case 12: // Обновить данные о подписке
				refresh();

				break;
		}
	}
}
