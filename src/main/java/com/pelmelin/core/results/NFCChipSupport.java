package com.pelmelin.core.results;

import androidx.annotation.Keep;

/**
 * Whether a document has a chip that can be read (ChipUtils.convertNFCChipSupport).
 */
@Keep
public enum NFCChipSupport {
    SUPPORTED,
    UNSUPPORTED,
    NO_NFC_CHIP,
    UNKNOWN
}
