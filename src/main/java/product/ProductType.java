// The kind of product that a fetch of owned purchases reports (only one-time in-app products here).
package product;

public enum ProductType {
    /**
     * The only value; BillingManager passes it with every report of owned purchases.
     */
    INAPP
}
