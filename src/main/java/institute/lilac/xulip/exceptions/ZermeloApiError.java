/*
 * Unchecked exception for a failed API call, carrying either the HTTP status or the API's message.
 */
package institute.lilac.xulip.exceptions;

public class ZermeloApiError extends RuntimeException {
    public ZermeloApiError(String message) {
        super(message);
    }
}
