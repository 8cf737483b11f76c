package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Access key types that can be used to gain access to the data stored on the NFC chip.
 */
@Keep
public abstract class NFCAccessKey implements Serializable {

    /**
     * Not validated here; subclass constructors restrict which types they accept. Serialized along
     * with the subclass fields.
     */
    private final DocumentType documentType;

    protected NFCAccessKey(@NonNull DocumentType documentType) {
        this.documentType = documentType;
    }

    /**
     * Target document type of this access key.
     *
     * @return Document Type.
     */
    @NonNull
    public DocumentType getDocumentType() {
        return documentType;
    }
}
