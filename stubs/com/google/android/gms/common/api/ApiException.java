// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * The real ApiException is built from a Status, not a message.
     */
    public ApiException(String message) {
        super(message);
    }
}
