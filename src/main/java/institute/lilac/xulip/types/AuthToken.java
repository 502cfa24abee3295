/*
 * Serializable value that AuthStore writes: the bearer token, its expiry in epoch milliseconds,
 * and the portal name that builds the API host.
 */
package institute.lilac.xulip.types;

import java.io.Serializable;

public final class AuthToken implements Serializable {
    public final String token;
    public final long expiresAt;
    public final String portalName;

    public AuthToken(String token, long expiresAt, String portalName) {
        this.expiresAt = expiresAt;
        this.token = token;
        this.portalName = portalName;
    }
}
