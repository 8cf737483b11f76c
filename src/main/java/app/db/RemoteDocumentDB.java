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
 * Looks document metadata up on the server through the session (client-server sessions only). The
 * server answers with a document database in the same ASN.1 form as the local one, which is
 * searched the same way; every result is logged and sent, as the local database does.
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

    public boolean isEnabled() {
        return readIDSession instanceof SessionApi;
    }

    public void lookupByCode(@Nullable String documentCode, @Nullable String issuingCountry, int edlFormat,
                             SuccessHandler<DocumentInfo2> successHandler, ErrorHandler errorHandler) {
        ((SessionApi) readIDSession).requestEdlInformation(documentCode, issuingCountry, String.valueOf(edlFormat),
                bytes -> {
                    final DocumentInfoDatabase database = parse(bytes, errorHandler);
                    if (database != null) {
                        successHandler.onSuccess(buildInfo(database,
                                database.findVersionByEdl(documentCode, issuingCountry, edlFormat)));
                    }
                }, errorHandler);
    }

    public void lookupByDetails(@Nullable String documentCode, @Nullable String issuingCountry,
                                @Nullable String dateOfExpiry, @Nullable String dateOfBirth,
                                SuccessHandler<DocumentInfo2> successHandler, ErrorHandler errorHandler) {
        ((SessionApi) readIDSession).requestIcaoInformation(documentCode, dateOfBirth, dateOfExpiry, issuingCountry,
                bytes -> {
                    final DocumentInfoDatabase database = parse(bytes, errorHandler);
                    if (database != null) {
                        successHandler.onSuccess(buildInfo(database,
                                database.findVersionByDates(documentCode, issuingCountry, dateOfExpiry, dateOfBirth)));
                    }
                }, errorHandler);
    }

    @Nullable
    private static DocumentInfoDatabase parse(byte[] bytes, ErrorHandler errorHandler) {
        try {
            return new DocumentInfoDatabase(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            errorHandler.onError(e);
            return null;
        }
    }

    private DocumentInfo2 buildInfo(DocumentInfoDatabase database, DocumentVersion metadata) {
        final DocumentInfo2 info = new DocumentInfo2(DocumentMetadata.Source.SERVER, database.getCreationTimestamp(), metadata);
        if (callback != null) {
            callback.logDocumentMetadata(info);
            callback.send();
        }
        return info;
    }
}
