// A fetched product: its id and formatted price.
package model;

public class ProductInfo {
    private final String productId;
    /**
     * Already formatted by the store, with its currency, for example "1,99 €".
     */
    private final String price;

    public ProductInfo(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
