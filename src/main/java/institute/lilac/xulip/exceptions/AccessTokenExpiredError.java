/*
 * Unchecked exception thrown when the stored access token's expiry time has passed, with a fixed
 * message.
 */
package institute.lilac.xulip.exceptions;

public class AccessTokenExpiredError extends RuntimeException {
    public AccessTokenExpiredError() {
        super("Your access token to Zermelo has expired.");
    }
}
