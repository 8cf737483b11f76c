/*
 * Stores a document number, date of birth and date of expiry as an NFC chip access key, limited to
 * passports and TD1 or TD2 identity cards. The constructor hands the document type to the parent
 * and throws for any other type, and the getters return the stored strings.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Access key for reading an ICAO document's NFC chip.
 */
@Keep
public class ICAONFCAccessKey extends NFCAccessKey {

    private final String documentNumber;
    private final String dateOfBirth;
    private final String dateOfExpiry;

    public ICAONFCAccessKey(@NonNull String documentNumber,
                            @NonNull String dateOfBirth,
                            @NonNull String dateOfExpiry,
                            @NonNull DocumentType documentType) {
        super(documentType);
        // The parent stores the type before this check runs, but a rejected type, such as
        // EU_DRIVING_LICENCE, throws IllegalArgumentException, so the caller never gets the
        // object.
        if (documentType != DocumentType.PASSPORT &&
                documentType != DocumentType.IDENTITY_CARD_TD1 &&
                documentType != DocumentType.IDENTITY_CARD_TD2) {
            throw new IllegalArgumentException("Not allowed document type: " + documentType);
        }
        this.documentNumber = documentNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
    }

    /**
     * Returns date of birth.
     */
    @NonNull
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Returns date of expiry.
     */
    @NonNull
    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    /**
     * Returns document number.
     */
    @NonNull
    public String getDocumentNumber() {
        return documentNumber;
    }
}
