/*
 * Looks up document metadata by document code and issuing country, plus either a format number or
 * the expiry and birth dates. It can turn the result into an NFC read location or a chip-support
 * value. Each query normalizes its inputs, then uses the remote database when it is enabled and
 * the local database otherwise; a remote error is logged and reported as null. Results arrive
 * through a SuccessHandler rather than a return value, so the four public getters wrap the
 * caller's handler with a converter.
 */
package app.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.sf.scuba.data.Country;

import java.io.IOException;
import java.util.Locale;

import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.zalvotix.identificeren.R;
import nl.galtatia.nfclocation.DocNFCLocation;

import app.docmetadata.ChipSupport;
import app.docmetadata.ReadLocation;
import app.allavo.analytics.MrtdAnalyticsLogger;

import kotlin.text.Regex;

import common.SuccessHandler;

public final class DocumentInfoDB {

    public static final Companion Companion = new Companion();

    /**
     * This is null only when the context-and-session constructor finds the remote database
     * enabled.
     */
    @Nullable
    private final LocalDocumentDB localDb;
    @NonNull
    private final RemoteDocumentDB remoteDb;
    /**
     * Creates a new document database with a given local database.
     * @param context is the android context object, used for analytics logging.
     * @param localDocumentDB is the local document database that this database will use.
     * @param readIDSession is the session which is used to query for known documents.
     */
    public DocumentInfoDB(
            @NonNull Context context,
            @NonNull LocalDocumentDB localDocumentDB,
            @NonNull ReadIDSession readIDSession
    ) {
        // Both backends are kept, and each query checks remoteDb.isEnabled() to pick one. While
        // the remote database is enabled, the supplied local database is never queried.
        this.localDb = localDocumentDB;
        this.remoteDb = new RemoteDocumentDB(readIDSession, new MrtdAnalyticsLogger(context, readIDSession));
    }

    /**
     * Takes both databases ready-made and creates no analytics logger. Any analytics then depends
     * on how the given databases were built.
     */
    public DocumentInfoDB(@NonNull LocalDocumentDB localDocumentDB, @NonNull RemoteDocumentDB remoteDocumentDB) {
        this.localDb = localDocumentDB;
        this.remoteDb = remoteDocumentDB;
    }

    /**
     * Creates a new document database object. Depending on the session this will either use the
     * remote or the local database.
     *
     * @param context is the android application context.
     * @param readIDSession is the session which is used to query for known documents.
     */
    public DocumentInfoDB(
            @NonNull Context context,
            @NonNull ReadIDSession readIDSession
    ) {
        // The same logger instance is handed to the remote database and, when one is built, to the
        // local database.
        final MrtdAnalyticsLogger callback = new MrtdAnalyticsLogger(context, readIDSession);
        remoteDb = new RemoteDocumentDB(readIDSession, callback);
        // The remote database takes precedence. The bundled asset is opened only when the remote
        // one is disabled.
        if (remoteDb.isEnabled()) {
            localDb = null;
        } else {
            try {
                // LocalDocumentDB uses the verifier version to set up decryption of the asset. An
                // IOException while opening or decrypting the asset becomes an
                // IllegalArgumentException with setup instructions.
                localDb = new LocalDocumentDB(
                        context.getAssets().open("metadata.enc", AssetManager.ACCESS_BUFFER),
                        context.getString(R.string.readid_verifier_version),
                        callback
                );
            } catch (IOException e) {
                throw new IllegalArgumentException("No database available for document info. For Client-Server: pass a " +
                        "valid ClientServerReadIDSession. For Client-Only: make sure you have added " +
                        "galtatia-mrtd-verifier-android to your dependencies.");

            }
        }
    }

    @NonNull
    private String normalizeDocumentCode(@NonNull String documentCode) {
        // Uppercasing with the root locale keeps the result independent of the device language. A
        // malformed code is only logged, never rejected. For example, "p<" becomes "P<" and
        // matches the pattern, while "x1" becomes "X1", logs a warning and is still returned.
        Locale locale = Locale.ROOT;
        final String normalized = documentCode.toUpperCase(locale);
        if (normalized.length() != 2 || !new Regex("^[ACDIPV][0-9A-Z<]").matches(normalized)) {
            Log.w("DocumentDB", "Invalid document code: " + documentCode);
        }
        return normalized;
    }

    /**
     * Lookup a document by document code, either remotely or in the local database. The result,
     * which may be null, is passed to the success handler.
     * @param documentCode is the first 2 characters of MRZ for a document.
     * @param issuingCountry is the issuing country code.
     */
    public void lookupLocation(
            @Nullable String documentCode,
            @Nullable String issuingCountry,
            int docFormat,
            SuccessHandler<DocumentInfo2> successHandler
    ) {
        // A null code ends the query at once, before any normalization or backend call.
        if (documentCode == null) {
            successHandler.onSuccess(null);
            return;
        }
        // Both backends receive the uppercased code and the country in alpha-3 form when Country
        // recognizes it.
        documentCode = normalizeDocumentCode(documentCode);
        issuingCountry = normalizeIssuingCountry(issuingCountry);

        if (remoteDb.isEnabled()) {
            remoteDb.lookupByCode(documentCode,
                    issuingCountry,
                    docFormat,
                    successHandler,
                    onError -> {
                        Log.w("DocumentDB", "Failed to get EDL document " +
                                "info from server, returning null", onError);
                        successHandler.onSuccess(null);
                    });
        } else {
            // LocalDocumentDB builds an info object even when its metadata is null, and logs
            // analytics for it. This path therefore gives a null info only when there is no local
            // database.
            final DocumentInfo2 info = lookupLocalLocation(documentCode, issuingCountry,
                    docFormat);
            successHandler.onSuccess(info);
        }
    }

    @Nullable
    private DocumentInfo2 lookupLocalLocation(
            @Nullable String documentCode,
            @Nullable String issuingCountry,
            int docFormat
    ) {
        return localDb != null ? localDb.lookupByCode(documentCode, issuingCountry, docFormat) : null;
    }

    /**
     * Follows the same flow as lookupLocation but matches on expiry and birth dates instead of a
     * format number. The dates are passed on exactly as given.
     */
    public void lookupLocationByDetails(
            @Nullable String documentCode,
            @Nullable String issuingCountry,
            @Nullable String dateOfExpiry,
            @Nullable String dateOfBirth,
            SuccessHandler<DocumentInfo2> successHandler
    ) {
        if (documentCode == null) {
            successHandler.onSuccess(null);
            return;
        }
        documentCode = normalizeDocumentCode(documentCode);
        issuingCountry = normalizeIssuingCountry(issuingCountry);
        if (remoteDb.isEnabled()) {
            remoteDb.lookupByDetails(documentCode,
                    issuingCountry,
                    dateOfExpiry,
                    dateOfBirth,
                    successHandler,
                    (error) -> {
                        Log.w("DocumentDB", "Failed to get ICAO document " +
                            "info from server, returning null", error);
                        successHandler.onSuccess(null);
                    }
            );
        } else {
            // The argument order here differs from LocalDocumentDB.lookupByDetails.
            // lookupLocalByDetails reorders them to code, country, expiry, birth.
            final DocumentInfo2 result = lookupLocalByDetails(
                    dateOfExpiry,
                    dateOfBirth,
                    documentCode,
                    issuingCountry);
            successHandler.onSuccess(result);
        }
    }

    @Nullable
    private DocumentInfo2 lookupLocalByDetails(
            @Nullable String dateOfExpiry,
            @Nullable String dateOfBirth,
            @Nullable String documentCode,
            @Nullable String issuingCountry
    ) {
        return localDb != null ?
                localDb.lookupByDetails(documentCode, issuingCountry, dateOfExpiry, dateOfBirth) : null;
    }

    @Nullable
    private String normalizeIssuingCountry(@Nullable String issuingCountry) {
        // A null country stays null, and the backends receive it as null.
        if (issuingCountry == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        String normalized = issuingCountry.toUpperCase(locale);
        // A wrong length is only logged, and the uppercased value is still returned, so "nl"
        // becomes "NL". For "nld", the uppercased "NLD" is replaced by Country's alpha-3 code.
        if (normalized.length() != 3) {
            Log.w("DocumentDB", "Invalid issuing country alpha 3 code length: " +
                    issuingCountry);
        } else {
            try {
                // A three-character code is replaced by the alpha-3 form from Country. If
                // that throws IllegalArgumentException, the uppercased input is kept.
                normalized = Country.getInstance(normalized).toAlpha3Code();
            } catch (IllegalArgumentException e) {
                Log.w("DocumentDB", "Unknown issuing country alpha 3 code: " +
                        issuingCountry);
            }
        }
        return normalized;
    }


    @Nullable
    private DocNFCLocation toDocNFCLocation(@Nullable DocumentInfo2 document) {
        // A missing info object, metadata or read location each gives null. An info object without
        // metadata therefore reports no location rather than failing.
        if (document == null || document.getMetadata() == null) return null;

        ReadLocation location = document.getMetadata().getReadLocation();
        if (location == null) return null;

        // ID_MIDDLE maps to ID_CARD and DL_MIDDLE maps to EDL. The passport values keep their
        // names, and any other read location gives null.
        switch (location) {
            case ID_MIDDLE:
                return DocNFCLocation.ID_CARD;
            case PASSPORT_FRONT_LOW:
                return DocNFCLocation.PASSPORT_FRONT_LOW;
            case PASSPORT_FRONT_MIDDLE:
                return DocNFCLocation.PASSPORT_FRONT_MIDDLE;
            case PASSPORT_INNER_BACK_MIDDLE:
                return DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE;
            case DL_MIDDLE:
                return DocNFCLocation.EDL;
            default:
                return null;
        }
    }

    /**
     * The version argument is forwarded as docFormat, and the caller's handler receives the
     * converted location.
     */
    public void getDocLocation(
            @Nullable String documentCode,
            @Nullable String issuingCountry,
            int version,
            @NonNull SuccessHandler<DocNFCLocation> onSuccess
    ) {
        lookupLocation(documentCode, issuingCountry, version, documentInfo -> onSuccess.onSuccess(toDocNFCLocation(documentInfo)));
    }

    /**
     * This is the date-based counterpart of getDocLocation, with the same conversion to an NFC
     * location.
     */
    public void getDocLocationByDetails(
            @Nullable String documentCode,
            @Nullable String issuingCountry,
            @Nullable String dateOfExpiry,
            @Nullable String dateOfBirth,
            @NonNull SuccessHandler<DocNFCLocation> onSuccess
    ) {

        lookupLocationByDetails(documentCode, issuingCountry, dateOfExpiry, dateOfBirth, documentInfo -> onSuccess.onSuccess(toDocNFCLocation(documentInfo)));
    }

    @Nullable
    private NFCChipSupport toNFCChipSupport(@Nullable DocumentInfo2 document) {
        if (document == null || document.getMetadata() == null) return null;

        ChipSupport chip = document.getMetadata().getChipSupport();
        if (chip == null) return null;

        // Unlike the location mapping, an unlisted chip value falls back to UNKNOWN rather than
        // null. Null is kept for missing info, metadata or chip support.
        switch (chip) {
            case SUPPORTED:
                return NFCChipSupport.SUPPORTED;
            case NO_CHIP:
                return NFCChipSupport.NO_NFC_CHIP;
            case UNSUPPORTED:
                return NFCChipSupport.UNSUPPORTED;
            case UNKNOWN:
                return NFCChipSupport.UNKNOWN;
            default:
                return NFCChipSupport.UNKNOWN;
        }
    }


    /**
     * The version argument is forwarded as docFormat, and the handler receives the converted chip
     * support.
     */
    public void getChipSupport(
            @Nullable String documentCode,
            @Nullable String issuingCountry,
            int version,
            @NonNull SuccessHandler<NFCChipSupport> onSuccess
    ) {
        lookupLocation(documentCode, issuingCountry, version, documentInfo -> onSuccess.onSuccess(toNFCChipSupport(documentInfo)));
    }

    /**
     * This is the date-based counterpart of getChipSupport.
     */
    public void getChipSupportByDetails(
            @Nullable String documentCode,
            @Nullable String issuingCountry,
            @Nullable String dateOfExpiry,
            @Nullable String dateOfBirth,
            @NonNull SuccessHandler<NFCChipSupport> onSuccess
    ) {
        lookupLocationByDetails(documentCode, issuingCountry, dateOfExpiry, dateOfBirth, documentInfo -> onSuccess.onSuccess(toNFCChipSupport(documentInfo)));
    }
    /**
     * Has no members, and its private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {}
    }
}
