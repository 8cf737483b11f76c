package app.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.docmetadata.DocumentInfoDatabase;
import app.docmetadata.DocumentVersion;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import nl.galtatia.mrtd.model.DocumentMetadata;

import app.allavo.analytics.MrtdAnalyticsLogger;

import app.nfc.KeyDerivation;

/**
 * Local document metadata database, read once from a stream at construction.
 */
public final class LocalDocumentDB {

    public static final Companion Companion = new Companion();

    /**
     * A parser of a document information database.
     */
    private final DocumentInfoDatabase parser;
    /**
     * Logger used for logging analytics events.
     */
    @Nullable
    private final MrtdAnalyticsLogger callback;

    /**
     * Creates a new LocalDocumentDB.
     *
     * @param inputStream is the input stream of the encrypted document database.
     * @param verifierVersion is used in the creation of the cipher; when empty the stream is read unencrypted.
     * @throws IOException is thrown if there is a problem reading the database.
     */
    public LocalDocumentDB(@NonNull InputStream inputStream, @NonNull String verifierVersion, @Nullable MrtdAnalyticsLogger callback) throws IOException {

        try {

            // An empty verifierVersion reads the stream as plain data. Otherwise the stream is
            // decrypted through an AES cipher derived from the version.
            if (verifierVersion.length() == 0) {
                parser = new DocumentInfoDatabase(inputStream);
            } else {
                Cipher cipher = KeyDerivation.createAesCipher(Cipher.DECRYPT_MODE, verifierVersion);
                parser = new DocumentInfoDatabase(new CipherInputStream(inputStream, cipher));
            }
            this.callback = callback;
        } catch (GeneralSecurityException e) {
            // Key setup errors are wrapped so callers handle a single IOException.
            throw new IOException("Could not decrypt database", e);
        }
    }

    /**
     * Every lookup builds a result and, when a logger is present, logs and sends an analytics
     * event immediately. This happens even when metadata is null. The source is always CLIENT.
     */
    private DocumentInfo2 buildInfo(final DocumentVersion metadata) {
        DocumentInfo2 info = new DocumentInfo2(DocumentMetadata.Source.CLIENT, parser.getCreationTimestamp(), metadata);
        if (callback != null) {
            callback.logDocumentMetadata(info);
            callback.send();
        }
        return info;
    }

    public DocumentInfo2 lookupByDetails(@Nullable final String documentCode, @Nullable final String issuingCountry, @Nullable final String dateOfExpiry, @Nullable final String dateOfBirth) {
        final DocumentVersion metadata = parser.findVersionByDates(documentCode, issuingCountry, dateOfExpiry, dateOfBirth);
        return buildInfo(metadata);

    }

    /**
     * edlFormat is passed through unchanged to the parser's EDL lookup.
     */
    public DocumentInfo2 lookupByCode(@Nullable final String documentCode, @Nullable final String issuingCountry, int edlFormat) {
        final DocumentVersion metadata = parser.findVersionByEdl(documentCode, issuingCountry, edlFormat);
        return buildInfo(metadata);
    }

    public static final class Companion {
        private Companion() {
        }
    }


}
