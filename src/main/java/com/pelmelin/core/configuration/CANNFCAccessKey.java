package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Access key based on the card access number (CAN), for ICAO documents and EU Driving Licences.
 */
@Keep
public class CANNFCAccessKey extends NFCAccessKey {

    private final String can;

    public CANNFCAccessKey(@NonNull String can, @NonNull DocumentType documentType) {
        super(documentType);
        // Runs after super() because Java requires that call first; an unlisted type throws, so no
        // key is returned. Unlike ICAONFCAccessKey, EU Driving Licences are accepted.
        if (documentType != DocumentType.PASSPORT &&
                documentType != DocumentType.IDENTITY_CARD_TD1 &&
                documentType != DocumentType.IDENTITY_CARD_TD2 &&
                documentType != DocumentType.EU_DRIVING_LICENCE) {
            throw new IllegalArgumentException("Not allowed document type: " + documentType);
        }
        this.can = can;
    }

    /**
     * Returns the card access number.
     */
    @NonNull
    public String getCAN() {
        return can;
    }
}
