// A billing failure: its type, and what failed with which response code.
package model;

public class BillingError {
    public enum ErrorType {
        /**
         * The first four follow billing response codes; ACKNOWLEDGE_WARNING marks a failed
         * acknowledgement; ERROR covers the rest.
         */
        BILLING_UNAVAILABLE, SERVICE_UNAVAILABLE, ITEM_ALREADY_OWNED, USER_CANCELED, ACKNOWLEDGE_WARNING, ERROR
    }

    private final ErrorType errorType;
    private final String message;

    public BillingError(ErrorType errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        // For example "USER_CANCELED: purchase: " followed by the response code.
        return errorType + ": " + message;
    }
}
