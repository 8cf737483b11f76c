package com.pelmelin.core.results;

import androidx.annotation.Keep;

/**
 * Where the chip sits in the document; drives the NFC instruction animations (ChipUtils.convertDocNFCLocation).
 */
@Keep
public enum DocumentNFCLocation {
    PASSPORT_FRONT_MIDDLE,
    PASSPORT_FRONT_LOW,
    PASSPORT_INNER_BACK_MIDDLE,
    IDENTITY_CARD_MIDDLE,
    EU_DRIVING_LICENCE_MIDDLE
}
