// What BillingManager reports, on the main looper.
package billing;

import java.util.List;

import model.BillingError;
import model.ProductInfo;
import model.PurchaseInfo;

import product.ProductType;

public interface BillingEventListener {
    /**
     * Called after each successful product query, with one entry for every product the store
     * returned.
     */
    void onProductsFetched(List<ProductInfo> productInfos);

    /**
     * Called after the owned-purchase query at connect; auto consume or acknowledge has already
     * been started for these purchases.
     */
    void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases);

    void onProductsPurchased(List<PurchaseInfo> purchases);

    /**
     * This and onPurchaseConsumed come only after the store answers OK; any other answer goes to
     * onBillingError instead.
     */
    void onPurchaseAcknowledged(PurchaseInfo purchase);

    void onPurchaseConsumed(PurchaseInfo purchase);

    void onBillingError(BillingManager billingManager, BillingError billingError);
}
