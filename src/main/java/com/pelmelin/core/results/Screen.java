package com.pelmelin.core.results;

import androidx.annotation.Keep;

/**
 * The SDK screens; a Failure records the one it happened on, and host header overrides get the current one.
 */
@Keep
public enum Screen {
    DOCUMENT_SELECTION,
    VIZ_ANIMATION,
    VIZ_SCAN,
    VIZ_MANUAL_INPUT,
    VIZ_CONFIRMATION,
    VIZ_RESULT,
    NFC_ANIMATION,
    NFC_READ,
    NFC_RESULT
}
