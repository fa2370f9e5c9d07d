package billing;

import android.os.Handler;

import java.util.HashMap;

import app.task.d0;
import app.task.d1_2;

public class ProductLoader {
    public interface ProductCallback {
        void onResult(d1_2 productDetails);
    }

    private static HashMap<String, d1_2> products = new HashMap<>();
    private d0 billing;
    private Handler handler;
    private String productId;
    private int queryId;

    public ProductLoader(String id) {
        this.productId = id;
        billing = PayManager.getInstance().getBillingManagerInstance().e();
        handler = new Handler();
    }

    private static void notifyListener(ProductCallback callback, d1_2 details) {
        callback.onResult(details);
    }

    private void onQueryResult(ProductCallback callback, d0.c_2 queryResult) {
        d1_2 inAppProduct = queryResult.b("inapp").c(this.productId);
        products.put(this.productId, inAppProduct);
        if (inAppProduct != null && callback != null) {
            handler.post(() -> {
                notifyListener(callback, inAppProduct);
            });
        }
    }

    public void fetch(ProductCallback callback) {
        if (products.get(productId) == null) {
            queryId = billing.b(d0.d_2.b().e("inapp", this.productId), queryResult -> {
                onQueryResult(callback, queryResult);
            });
        } else {
            if (callback != null) {
                callback.onResult(products.get(productId));
            }
        }
    }
}
