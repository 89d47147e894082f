// A purchase as the billing events report it.
package model;

import com.android.billingclient.api.Purchase;

public class PurchaseInfo {
    private final Purchase purchase;

    public PurchaseInfo(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getProductId() {
        // Only the first product id is returned; an empty product list would throw.
        return purchase.getProducts().get(0);
    }

    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }
}
