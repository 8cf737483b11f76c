package nl.galtatia.nfclocation;

import androidx.annotation.Keep;

/**
 * Where the chip sits in the document.
 */
@Keep
public enum DocNFCLocation {
    ID_CARD,
    PASSPORT_FRONT_LOW,
    PASSPORT_FRONT_MIDDLE,
    PASSPORT_INNER_BACK_MIDDLE,
    EDL
}
