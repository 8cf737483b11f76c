package app.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.allavo.analytics.MrtdAnalyticsLogger;
import app.docmetadata.DocumentInfoDatabase;
import app.docmetadata.DocumentVersion;
import app.session.SessionApi;

import common.ErrorHandler;
import common.SuccessHandler;

import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Document metadata look-ups on the server, through a session that talks to the connector. The
 * server answers with document information in the format of the local database, unencrypted.
 */
public final class RemoteDocumentDB {

    @NonNull
    private final ReadIDSession readIDSession;
    @Nullable
    private final MrtdAnalyticsLogger callback;

    public RemoteDocumentDB(@NonNull ReadIDSession readIDSession, @Nullable MrtdAnalyticsLogger callback) {
        this.readIDSession = readIDSession;
        this.callback = callback;
    }

    /** Only a client-server session can ask the server. */
    public boolean isEnabled() {
        return readIDSession instanceof SessionApi;
    }

    /** eDL look-up: the version is picked from the server's answer like the local database does. */
    public void lookupByCode(String documentCode, String issuingCountry, int docFormat,
                             SuccessHandler<DocumentInfo2> successHandler, ErrorHandler errorHandler) {
        ((SessionApi) readIDSession).requestEdlInformation(documentCode, null, null, data -> {
            try {
                DocumentInfoDatabase database = new DocumentInfoDatabase(new ByteArrayInputStream(data));
                successHandler.onSuccess(buildInfo(database,
                        database.findVersionByEdl(documentCode, issuingCountry, docFormat)));
            } catch (IOException | RuntimeException e) {
                errorHandler.onError(e);
            }
        }, errorHandler);
    }

    /** ICAO document look-up by code, issuing state and dates. */
    public void lookupByDetails(String documentCode, String issuingCountry, String dateOfExpiry, String dateOfBirth,
                                SuccessHandler<DocumentInfo2> successHandler, ErrorHandler errorHandler) {
        ((SessionApi) readIDSession).requestIcaoInformation(documentCode, dateOfBirth, dateOfExpiry, issuingCountry, data -> {
            try {
                DocumentInfoDatabase database = new DocumentInfoDatabase(new ByteArrayInputStream(data));
                successHandler.onSuccess(buildInfo(database,
                        database.findVersionByDates(documentCode, issuingCountry, dateOfExpiry, dateOfBirth)));
            } catch (IOException | RuntimeException e) {
                errorHandler.onError(e);
            }
        }, errorHandler);
    }

    private DocumentInfo2 buildInfo(DocumentInfoDatabase database, @Nullable DocumentVersion metadata) {
        DocumentInfo2 info = new DocumentInfo2(DocumentMetadata.Source.SERVER, database.getCreationTimestamp(), metadata);
        if (callback != null) {
            callback.logDocumentMetadata(info);
            callback.send();
        }
        return info;
    }
}
