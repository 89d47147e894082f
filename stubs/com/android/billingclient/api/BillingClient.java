// Stand-in for Play Billing's BillingClient, which is not served here. It answers unpaid, on the main looper:
// nothing is owned, a purchase flow ends USER_CANCELED. Only tests call the static hooks listProduct, own,
// payNextPurchase, setResponseCode (the service's answer) and reset. Builders here are the params themselves.
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    private static final Map<String, String> prices = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>(); // by purchase token
    private static boolean payNext;
    private static int responseCode;
    private static int tokens;

    public static void reset() {
        prices.clear();
        owned.clear();
        payNext = false;
        responseCode = OK;
    }

    public static void listProduct(String productId, String formattedPrice) {
        prices.put(productId, formattedPrice);
    }

    public static void own(String productId) {
        buy(productId, true);
    }

    public static void payNextPurchase() {
        payNext = true;
    }

    public static void setResponseCode(int code) {
        responseCode = code;
    }

    private static Purchase buy(String productId, boolean acknowledged) {
        Purchase purchase = new Purchase(productId, "token" + ++tokens, acknowledged);
        owned.put(purchase.purchaseToken, purchase);
        return purchase;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = responseCode == OK;
            listener.onBillingSetupFinished(new BillingResult(responseCode));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(responseCode), params.productList.stream()
                .filter(product -> responseCode == OK && prices.containsKey(product.productId))
                .map(product -> new ProductDetails(product.productId, prices.get(product.productId))).toList()));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(responseCode),
                new ArrayList<>(responseCode == OK ? owned.values() : List.of())));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        main.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(responseCode), responseCode != OK ? null
                : owned.values().stream().map(purchase -> new PurchaseHistoryRecord(purchase.productId)).toList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean owns = owned.values().stream().anyMatch(purchase -> purchase.productId.equals(productId));
        BillingResult result = new BillingResult(responseCode != OK ? responseCode
                : owns ? ITEM_ALREADY_OWNED : payNext ? OK : USER_CANCELED);
        List<Purchase> purchases = result.getResponseCode() == OK ? List.of(buy(productId, false)) : null;
        payNext = payNext && purchases == null;
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> {
            if (responseCode == OK) {
                owned.get(params.purchaseToken).acknowledged = true;
            }
            listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> {
            if (responseCode == OK) {
                owned.remove(params.purchaseToken);
            }
            listener.onConsumeResponse(new BillingResult(responseCode), params.purchaseToken);
        });
    }
}
