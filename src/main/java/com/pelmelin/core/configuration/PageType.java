package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Document pages a one-page VIZ flow can capture; each maps to an InternalDocumentType (InternalDocumentType.fromPageType).
 */
@Keep
public enum PageType {
    PASSPORT_DATA_PAGE_FRONT,
    PASSPORT_DATA_PAGE_BACK,
    IDENTITY_CARD_TD1_FRONT,
    IDENTITY_CARD_TD1_BACK,
    IDENTITY_CARD_TD2_FRONT,
    IDENTITY_CARD_TD2_BACK,
    CNIS_FRONT,
    CNIS_BACK,
    EU_DRIVING_LICENCE_FRONT,
    DRIVING_LICENCE_FRONT,
    DRIVING_LICENCE_BACK,
    MACHINE_READABLE_VISA_TYPE_A,
    MACHINE_READABLE_VISA_TYPE_B
}
