// Stand-in for Play Billing, which is not served here.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final String productId;

    PurchaseHistoryRecord(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }
}
