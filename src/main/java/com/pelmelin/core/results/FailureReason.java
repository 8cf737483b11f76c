package com.pelmelin.core.results;

import androidx.annotation.Keep;

/**
 * Why the SDK activity ended without a result (Failure.getFailureReason).
 */
@Keep
public enum FailureReason {
    USER_CANCELLED,
    CAMERA_PERMISSION_DENIED,
    CONNECTION_ERROR,
    NFC_ACCESS_CONTROL_ERROR,
    NFC_ERROR,
    NO_CHIP,
    UNSUPPORTED_DOCUMENT,
    WRONG_DOCUMENT_TYPE,
    BACKGROUND_TIMEOUT,
    SESSION_EXPIRED,
    AUTHORISATION_ERROR,
    SERVER_SESSION_ERROR,
    SSL_ERROR,
    TOO_MANY_REQUESTS
}
