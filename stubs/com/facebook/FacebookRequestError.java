/*
 * Stand-in for the Facebook SDK's Graph API error.
 */
package com.facebook;

public final class FacebookRequestError {
    private final int mStatusCode;
    private final String mMessage;

    FacebookRequestError(int statusCode, String message) {
        mStatusCode = statusCode;
        mMessage = message;
    }

    public int getRequestStatusCode() {
        return mStatusCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Omits the SDK's error code, subcode and type fields.
        return "{HttpStatus: " + mStatusCode + ", errorMessage: " + mMessage + "}";
    }
}
