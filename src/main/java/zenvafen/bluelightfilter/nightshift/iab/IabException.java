/*
 * Checked exception that carries a BillingResult. Every constructor funnels into the
 * (BillingResult, Exception) one, which uses the result's message as the exception message.
 */
package zenvafen.bluelightfilter.nightshift.iab;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class IabException extends Exception {
    BillingResult result;

    public IabException(BillingResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /**
     * Returns the BillingResult passed in, or the one built from the response and message
     * arguments.
     */
    public BillingResult getResult() {
        return result;
    }
}
