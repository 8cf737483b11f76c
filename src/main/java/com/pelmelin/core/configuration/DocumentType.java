package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Document types a host can allow; converted one to one by InternalDocumentType.fromDocumentType. Saved and restored by ordinal (BaseIdentificationFragment).
 */
@Keep
public enum DocumentType {
    PASSPORT,
    IDENTITY_CARD_TD1,
    IDENTITY_CARD_TD2,
    CNIS,
    EU_DRIVING_LICENCE,
    DRIVING_LICENCE
}
