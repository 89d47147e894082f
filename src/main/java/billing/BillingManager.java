// Play Billing for NPLApplication: connects, fetches its products and owned purchases, buys, then acknowledges
// or consumes; failures go to onBillingError. The licence key is kept; no signature check is made here.
package billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.BillingError;
import model.BillingError.ErrorType;
import model.ProductInfo;
import model.PurchaseInfo;

import product.ProductType;

public class BillingManager {
    private final String licenseKey;
    private final BillingClient client;
    /**
     * Product details by id, filled only by the product query in connect; until it answers,
     * purchase reports every id as unknown.
     */
    private final Map<String, ProductDetails> details = new HashMap<>();
    /**
     * Every id sent to the product query, consumable or not; it is read in onBillingSetupFinished,
     * so the setters must run before connect, and calling one twice sends its ids twice.
     */
    private final List<String> ids = new ArrayList<>();
    /**
     * Decides in handle whether a purchase is consumed or acknowledged; it is empty by default, so
     * every purchase counts as non-consumable.
     */
    private List<String> consumableIds = List.of();
    /**
     * All false until the builder methods set them, so by default handle only wraps and reports
     * purchases.
     */
    private boolean acknowledge, consume, logging;
    /**
     * Every callback and error path calls this without a null check, so it must be set before
     * connect or purchase.
     */
    private BillingEventListener listener;

    public BillingManager(Context context, String licenseKey) {
        this.licenseKey = licenseKey;
        // Every purchase update from the client, whether a success, a cancel or a failure, reaches
        // onPurchasesUpdated.
        client = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
    }

    /**
     * Replaces the consumable list but appends to ids.
     */
    public BillingManager setConsumableIds(List<String> productIds) {
        consumableIds = productIds;
        ids.addAll(productIds);
        return this;
    }

    public BillingManager setNonConsumableIds(List<String> productIds) {
        ids.addAll(productIds);
        return this;
    }

    public BillingManager autoAcknowledge() {
        acknowledge = true;
        return this;
    }

    public BillingManager autoConsume() {
        consume = true;
        return this;
    }

    public BillingManager enableLogging() {
        logging = true;
        return this;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        this.listener = listener;
    }

    public BillingClient getBillingClient() {
        return client;
    }

    public boolean isReady() {
        return client.isReady();
    }

    /**
     * On a good setup, two queries are sent without waiting on each other, so the listener may
     * hear of products or of owned purchases first.
     */
    public BillingManager connect() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A failed setup is reported and neither query is sent.
                if (failed(result, "connect", null)) return;
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String id : ids) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("inapp").build());
                }
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (r, list) -> {
                    if (failed(r, "products", null)) return;
                    List<ProductInfo> infos = new ArrayList<>();
                    for (ProductDetails d : list) {
                        details.put(d.getProductId(), d);
                        // The price is the store's formatted one-time offer price, for example
                        // "1,99 €", so it is shown as given.
                        infos.add(new ProductInfo(d.getProductId(), d.getOneTimePurchaseOfferDetails().getFormattedPrice()));
                    }
                    listener.onProductsFetched(infos);
                });
                client.queryPurchasesAsync("inapp", (r, purchases) -> {
                    // Owned purchases go through handle too, so a purchase restored at connect is
                    // consumed or acknowledged just like a new one.
                    if (!failed(r, "owned", null)) listener.onPurchasedProductsFetched(ProductType.INAPP, handle(purchases));
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here reconnects, so isReady stays false until connect is
                // called again.
                log("disconnected");
            }
        });
        return this;
    }

    /**
     * The result arrives later in onPurchasesUpdated, not here.
     */
    public void purchase(Activity activity, String productId) {
        ProductDetails d = details.get(productId);
        if (d == null) {
            error(ErrorType.ERROR, "no product " + productId);
            return;
        }
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(
                List.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(d).build())).build());
    }

    public boolean isPurchased(String productId, List<PurchaseHistoryRecord> purchases) {
        // True if any history record lists the id among its products; an empty list gives false.
        return purchases.stream().anyMatch(record -> record.getProducts().contains(productId));
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A non-OK result, such as a user cancel, becomes an error, and handle is skipped.
        if (!failed(result, "purchase", null)) listener.onProductsPurchased(handle(purchases));
    }

    // Consumes or acknowledges the purchases as set up; gives them as PurchaseInfo.
    private List<PurchaseInfo> handle(List<Purchase> purchases) {
        List<PurchaseInfo> infos = new ArrayList<>();
        for (Purchase purchase : purchases) {
            PurchaseInfo info = new PurchaseInfo(purchase);
            infos.add(info);
            // Decided by the first product id of the purchase only.
            boolean consumable = consumableIds.contains(info.getProductId());
            // A consumable is consumed even when already acknowledged; a consumable without
            // autoConsume is neither consumed nor acknowledged, since the next branch excludes
            // consumables.
            if (consume && consumable) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (r, token) -> {
                    if (!failed(r, "consume", null)) listener.onPurchaseConsumed(info);
                });
            } else if (acknowledge && !consumable && !purchase.isAcknowledged()) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), r -> {
                    // Any failed acknowledgement becomes ACKNOWLEDGE_WARNING whatever its code.
                    if (!failed(r, "acknowledge", ErrorType.ACKNOWLEDGE_WARNING)) listener.onPurchaseAcknowledged(info);
                });
            }
        }
        // Returned at once, so the listener gets the purchase list before onPurchaseConsumed or
        // onPurchaseAcknowledged.
        return infos;
    }

    // Logs an OK result; reports any other as an error of the given type, or else of the code's type.
    private boolean failed(BillingResult result, String what, ErrorType type) {
        int code = result.getResponseCode();
        if (code == OK) {
            log(what + ": OK");
        } else {
            error(type != null ? type : switch (code) {
                case USER_CANCELED -> ErrorType.USER_CANCELED;
                case SERVICE_UNAVAILABLE -> ErrorType.SERVICE_UNAVAILABLE;
                case BILLING_UNAVAILABLE -> ErrorType.BILLING_UNAVAILABLE;
                case ITEM_ALREADY_OWNED -> ErrorType.ITEM_ALREADY_OWNED;
                default -> ErrorType.ERROR;
            }, what + ": " + code);
        }
        return code != OK;
    }

    private void error(ErrorType type, String message) {
        BillingError error = new BillingError(type, message);
        log(error.toString());
        // The listener is called synchronously, on the same thread as the failing callback.
        listener.onBillingError(this, error);
    }

    private void log(String message) {
        // Only after enableLogging.
        if (logging) Log.d("BillingManager", message);
    }
}
