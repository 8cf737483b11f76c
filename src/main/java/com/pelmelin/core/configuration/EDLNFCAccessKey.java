package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Access key for reading EU Driving Licence's NFC chip.
 */
@Keep
public class EDLNFCAccessKey extends NFCAccessKey {

    private final String mrz;

    public EDLNFCAccessKey(@NonNull String mrz) {
        // The document type is fixed, so no type check is needed as in the other key classes.
        super(DocumentType.EU_DRIVING_LICENCE);
        this.mrz = mrz;
    }

    /**
     * Returns the MRZ.
     */
    @NonNull
    public String getMRZ() {
        return mrz;
    }
}
