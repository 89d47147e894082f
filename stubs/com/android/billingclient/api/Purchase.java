// Stand-in for Play Billing, which is not served here.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String productId;
    final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String purchaseToken, boolean acknowledged) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
