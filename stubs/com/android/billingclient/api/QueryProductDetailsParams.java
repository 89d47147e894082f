// Stand-in for Play Billing, which is not served here.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> productList;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> productList) {
        this.productList = productList;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    public static class Product {
        String productId;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * The product type is dropped here; the Play Billing builder keeps it.
         */
        public Product setProductType(String productType) {
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
