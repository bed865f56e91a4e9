// Plain stand-in for a Google Play services error: its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Takes a bare code, where the real class takes a Status.
     */
    public ApiException(int statusCode) {
        super("status " + statusCode);
    }
}
