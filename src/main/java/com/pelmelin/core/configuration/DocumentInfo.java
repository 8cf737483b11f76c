package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Contains the document's detected information: document code, issuing country code and either
 * date of birth and date of expiry or the EU Driving Licence version. Fields that are not set are null.
 */
@Keep
public class DocumentInfo implements Serializable {

    /**
     * Exactly one shape holds: both dates set with edlVersion null, or edlVersion set with both
     * dates null, as fixed by the two constructors.
     */
    @NonNull
    private final String documentCode;
    @NonNull
    private final String issuingCountry;
    @Nullable
    private final String dateOfBirth;
    @Nullable
    private final String dateOfExpiry;
    @Nullable
    private final String edlVersion;

    /**
     * Document information with date of birth and date of expiry.
     *
     * @param documentCode   Document's code.
     * @param issuingCountry Country code of the document's issuing country.
     * @param dateOfBirth    Date of birth.
     * @param dateOfExpiry   Date of expiry.
     */
    public DocumentInfo(@NonNull String documentCode, @NonNull String issuingCountry,
                        @NonNull String dateOfBirth, @Nullable String dateOfExpiry) {
        // Strings are kept as given; the dates are not parsed or format-checked.
        this.documentCode = documentCode;
        this.issuingCountry = issuingCountry;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
        this.edlVersion = null;
    }

    /**
     * Document information with the EU Driving Licence version.
     *
     * @param documentCode   Document's code.
     * @param issuingCountry Country code of the document's issuing country.
     * @param edlVersion     EU Driving Licence version.
     */
    public DocumentInfo(@NonNull String documentCode, @NonNull String issuingCountry, @NonNull String edlVersion) {
        this.documentCode = documentCode;
        this.issuingCountry = issuingCountry;
        this.dateOfBirth = null;
        this.dateOfExpiry = null;
        this.edlVersion = edlVersion;
    }

    /**
     * Null when built with the EU Driving Licence version constructor.
     */
    @Nullable
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    @Nullable
    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    @NonNull
    public String getDocumentCode() {
        return documentCode;
    }

    /**
     * Non-null only for instances built with the EU Driving Licence constructor, so it tells which
     * shape this is.
     */
    @Nullable
    public String getEDLVersion() {
        return edlVersion;
    }

    @NonNull
    public String getIssuingCountry() {
        return issuingCountry;
    }
}
