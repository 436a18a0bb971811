// Stand-in for Google Play services' ApiException.
package com.google.android.gms.common.api;

/** A failed Google API call, with its status code. */
public class ApiException extends Exception {

    public ApiException(int statusCode) {
        super(statusCode + ": Google sign-in failed");
    }
}
