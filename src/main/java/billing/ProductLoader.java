/*
 * Fetches the Play details of one in-app product and caches them in a static map keyed by product
 * id, so every loader shares the result. A cache hit calls the callback at once; a miss queries an
 * inventory from PayManager's application Checkout and posts the callback to the handler of the
 * thread that built the loader.
 */
package billing;

import android.os.Handler;

import java.util.HashMap;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Sku;

public class ProductLoader {
    public interface ProductCallback {
        void onResult(Sku productDetails);
    }

    /**
     * Shared by all instances; a lookup that finds no product stores null, so the next fetch
     * queries again.
     */
    private static HashMap<String, Sku> products = new HashMap<>();
    private Inventory inventory;
    private Handler handler;
    private String productId;
    private int queryId;

    public ProductLoader(String id) {
        this.productId = id;
        inventory = PayManager.getInstance().getBillingManagerInstance().makeInventory();
        handler = new Handler();
    }

    private static void notifyListener(ProductCallback callback, Sku details) {
        callback.onResult(details);
    }

    private void onQueryResult(ProductCallback callback, Inventory.Products queryResult) {
        Sku inAppProduct = queryResult.get("inapp").getSku(this.productId);
        products.put(this.productId, inAppProduct);
        // No callback fires when the product is missing, so the caller waits without a result.
        if (inAppProduct != null && callback != null) {
            handler.post(() -> {
                notifyListener(callback, inAppProduct);
            });
        }
    }

    public void fetch(ProductCallback callback) {
        if (products.get(productId) == null) {
            queryId = inventory.load(Inventory.Request.create().loadSkus("inapp", this.productId), queryResult -> {
                onQueryResult(callback, queryResult);
            });
        } else {
            if (callback != null) {
                callback.onResult(products.get(productId));
            }
        }
    }
}
