// Stand-in for Play Billing, which is not served here.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    public static QueryPurchaseHistoryParams newBuilder() {
        return new QueryPurchaseHistoryParams();
    }

    /**
     * Ignores the product type, which Play Billing keeps.
     */
    public QueryPurchaseHistoryParams setProductType(String productType) {
        return this;
    }

    public QueryPurchaseHistoryParams build() {
        return this;
    }
}
