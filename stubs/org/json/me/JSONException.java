/*
 * Stand-in for the JSON library for Java ME, which no registry serves: only what Xulip calls.
 */
package org.json.me;

public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }
}
