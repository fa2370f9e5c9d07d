package billing;

import org.solovyev.android.checkout.Sku;

/**
 * Loads the store details of one in-app product for a pay dialog. The listener names the product
 * and gets its details on the main thread; after stop() a late result is dropped. Where no store
 * answers, the listener is never called.
 */
public class PurchaseFlow {

    public interface PriceListener {
        String getProductId();

        void onPriceLoaded(Sku productDetails, String productToken);
    }

    private PriceListener listener;

    public void setListener(PriceListener listener) {
        this.listener = listener;
    }

    public void start() {
        new ProductLoader(listener.getProductId()).fetch(productDetails -> {
            if (listener != null) {
                listener.onPriceLoaded(productDetails, null);
            }
        });
    }

    public void stop() {
        listener = null;
    }
}
