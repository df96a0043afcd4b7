/*
 * Pairs a response code with its message. Both fields are package-visible, so code in this package
 * reads response directly, since it has no getter.
 */
package zenvafen.bluelightfilter.nightshift.iab;

/**
 * A billing response code and the message that goes with it.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
