package com.pelmelin.core.results;

import androidx.annotation.Keep;

/**
 * Why the SDK activity ended without a result (Failure.getFailureReason).
 */
@Keep
public enum FailureReason {
    USER_CANCELLED,
    CAMERA_PERMISSION_DENIED,
    SESSION_EXPIRED,
    WRONG_DOCUMENT_TYPE,
    NO_CHIP,
    UNSUPPORTED_DOCUMENT,
    NFC_ACCESS_CONTROL_ERROR,
    NFC_ERROR
}
