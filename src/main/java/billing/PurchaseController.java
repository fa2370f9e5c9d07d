package billing;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Sku;

/**
 * Loads the store details of the subscription of one period for a pay dialog and hands them to
 * the listener on the main thread, until released. Where no store answers, the listener is never
 * called.
 */
public class PurchaseController {

    public interface UpdateListener {
        void onDataUpdated(Sku productDetails);
    }

    private final String subscriptionId;
    private Inventory inventory;

    public PurchaseController(PayManager.SubscriptionPeriod period) {
        subscriptionId = PayManager.getInstance().getSubscriptionId(period);
    }

    public void setListener(UpdateListener listener) {
        inventory = PayManager.getInstance().getBillingManagerInstance().makeInventory();
        inventory.load(Inventory.Request.create().loadSkus("subs", subscriptionId), products -> {
            Sku productDetails = products.get("subs").getSku(subscriptionId);
            if (productDetails != null) {
                listener.onDataUpdated(productDetails);
            }
        });
    }

    public void release() {
        if (inventory != null) {
            inventory.cancel();
        }
    }
}
