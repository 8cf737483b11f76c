/*
 * Collects MRZ OCR metrics from a scan and writes them to two places: an MrzOcrResult entry handed
 * to a RemoteLogger, and the Lib, OCRConfiguration and MRZOCR model objects that hang off a
 * ReadIDSession. The getOrCreate helpers attach any missing model object to the session on first
 * use. Later calls therefore keep updating the same instances, and a Lib logged by one method also
 * carries values set by another. Most methods do nothing unless both the logger and the session
 * are non-null; sendLogs and logRenderScriptError need only the logger. Building through the
 * Context constructor with a null session yields a null logger, which turns every method into a
 * no-op.
 */
package nl.galtatia.ocr.mrzocrview;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.logging.data.DimensionLog;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.logging.BaseLogger;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRZOCR;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.cameramanager.CameraManager;
import nl.galtatia.ocr.engine.OCREngine;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TDData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;

import kotlin.text.Regex;

import kotlin.collections.CollectionsKt;

public final class MrzRemoteLogger {
    /**
     * Carries no members of its own; the marker-taking constructor only forwards to the private
     * one so the static initializer can create the single instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion;

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    /**
     * May be null; each method that writes session model objects checks it first.
     */
    private final ReadIDSession session;
    /**
     * Null when built from a null session, in which case every public method does nothing.
     */
    private final RemoteLogger remoteLogger;

    public MrzRemoteLogger(ReadIDSession session, RemoteLogger remoteLogger) {
        this.session = session;
        this.remoteLogger = remoteLogger;
    }

    /**
     * Reuses the MrzOcrResult already on the current log message. A fresh one is not attached to
     * the message here, so callers fill it and pass it to remoteLogger.log themselves.
     */
    private final MrzOcrResult getOrCreateLogEntry(LogMessage logMessage) {
        MrzOcrResult mrzOcrResult = logMessage.getMRZOCR();
        return mrzOcrResult == null ? new MrzOcrResult() : mrzOcrResult;
    }

    /**
     * Stores a new Lib on the session when none exists, so logLibVersions and
     * logCaptureConfiguration both fill one shared object.
     */
    private final Lib getOrCreateLib(ReadIDSession session) {
        Lib lib = session.getLib();
        if (lib == null) {
            lib = new Lib();
            session.setLib(lib);
        }
        return lib;
    }

    /**
     * Same lazy attach as for Lib, one level down: the configuration lives inside the Lib, which
     * is later logged as a whole.
     */
    private final OCRConfiguration getOrCreateOCRConfiguration(Lib lib) {
        OCRConfiguration ocrConfiguration = lib.getOCRConfiguration();
        if (ocrConfiguration == null) {
            ocrConfiguration = new OCRConfiguration();
            lib.setOCRConfiguration(ocrConfiguration);
        }
        return ocrConfiguration;
    }

    /**
     * Lazily attaches the session's MRZOCR, which both logScreenResolution and logMrzRead update.
     */
    private final MRZOCR getOrCreateMrzOCR(ReadIDSession session) {
        MRZOCR mrzOCR = session.getMrzOCR();
        if (mrzOCR == null) {
            mrzOCR = new MRZOCR();
            session.setMrzOCR(mrzOCR);
        }
        return mrzOCR;
    }

    /**
     * Writes the size twice in different types: first a DimensionLog on the log entry, which is
     * logged before the session's MRZOCR gets its own Dimension.
     */
    public final void logScreenResolution(int width, int height) {
        MrzOcrResult mrzOcrResult;
        if (this.remoteLogger != null && this.session != null) {
            LogMessage logMessage = this.remoteLogger.getLogMessage();
            mrzOcrResult = getOrCreateLogEntry(logMessage);
            mrzOcrResult.setScreenResolution(DimensionLog.of(width, height));
            this.remoteLogger.log(mrzOcrResult);
            MRZOCR mrzOCR = getOrCreateMrzOCR(this.session);
            Dimension dimension = new Dimension();
            dimension.setWidth(width);
            dimension.setHeight(height);
            mrzOCR.setScreenResolution(dimension);
        }
    }

    /**
     * Logs the whole Lib, so any OCR configuration stored earlier by logCaptureConfiguration goes
     * out together with the versions.
     */
    public final void logLibVersions(String coreVersionName, String ocrVersionName) {
        if (this.remoteLogger != null && this.session != null) {
            Lib lib = getOrCreateLib(this.session);
            lib.setCoreVersion(coreVersionName);
            lib.setOCRVersion(ocrVersionName);
            this.remoteLogger.log(lib);
        }
    }

    /**
     * Reduces a successful read to metadata: codes, country and expiry as strings, names only as
     * lengths, and optional fields only as present flags. Each subtype branch fills what that data
     * type exposes, and the rest keep their defaults. Timings are differences from a single clock
     * reading taken at the start.
     */
    public final void logMrzRead(MRZType mrzType, MRZData mrzData, long scanStartTime, long lettersSeenTime) {
        String documentCode;
        String issuingCountry;
        String dateOfExpiry;
        String nationality;
        boolean optionalData2Present;
        boolean genderPresent;
        int firstNameLength;
        boolean optionalData1Present;
        int lastNameLength;
        // A null mrzData logs nothing at all.
        if (this.remoteLogger != null && this.session != null && mrzData != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Pattern of MRZ filler characters
            Regex fillerPattern = new Regex("<+");
            if (mrzData instanceof TDData) {
                documentCode = ((TDData) mrzData).getDocumentCode();
                issuingCountry = ((TDData) mrzData).getIssuingCountry();
                nationality = ((TDData) mrzData).getNationality();
                dateOfExpiry = ((TDData) mrzData).getDateOfExpiry();
                lastNameLength = ((TDData) mrzData).getLastName().length();
                firstNameLength = ((TDData) mrzData).getFirstName().length();
                String gender = ((TDData) mrzData).getGender();
                genderPresent = !fillerPattern.matches(gender);
                String optionalData = ((TDData) mrzData).getOptionalData();
                optionalData1Present = !fillerPattern.matches(optionalData);
                // Only TD1Data has a second optional field; other TDData leaves the flag false.
                if (mrzData instanceof TD1Data) {
                    String optionalData2 = ((TD1Data) mrzData).getOptionalData2();
                    optionalData2Present = !fillerPattern.matches(optionalData2);
                } else {
                    optionalData2Present = false;
                }
            } else {
                // Defaults for non-TD data: -1 marks a name length as unknown so it is skipped
                // below, and nationality stays null in every branch after this.
                dateOfExpiry = null;
                nationality = null;
                lastNameLength = -1;
                firstNameLength = -1;
                genderPresent = false;
                optionalData1Present = false;
                optionalData2Present = false;
                if (mrzData instanceof EDLData) {
                    documentCode = ((EDLData) mrzData).getDocumentCode();
                    // EDLFraData adds country, expiry and last name; a plain EDLData supplies only
                    // the document code.
                    if (mrzData instanceof EDLFraData) {
                        issuingCountry = ((EDLFraData) mrzData).getIssuingCountry();
                        dateOfExpiry = ((EDLFraData) mrzData).getDateOfExpiry();
                        lastNameLength = ((EDLFraData) mrzData).getLastName().length();
                    } else {
                        issuingCountry = null;
                    }
                } else if (mrzData instanceof VehicleFraData) {
                    documentCode = ((VehicleFraData) mrzData).getDocumentCode();
                    issuingCountry = ((VehicleFraData) mrzData).getIssuingCountry();
                } else {
                    // CNIS data gives names and gender but no nationality, expiry or optional
                    // data.
                    if (mrzData instanceof CNISData) {
                        documentCode = ((CNISData) mrzData).getDocumentCode();
                        issuingCountry = ((CNISData) mrzData).getIssuingCountry();
                        lastNameLength = ((CNISData) mrzData).getLastName().length();
                        firstNameLength = ((CNISData) mrzData).getFirstName().length();
                        String gender = ((CNISData) mrzData).getGender();
                        genderPresent = !fillerPattern.matches(gender);
                    } else {
                        // Any other MRZData type logs no identifying fields, only type, line
                        // metrics, flags and timings.
                        documentCode = null;
                        issuingCountry = null;
                    }
                }
            }
            LogMessage logMessage = this.remoteLogger.getLogMessage();
            MrzOcrResult logEntry = getOrCreateLogEntry(logMessage);
            // Marks the result as read by OCR rather than keyed in by hand.
            logEntry.setOcrUsed(Boolean.TRUE);
            logEntry.setManualkeyUsed(Boolean.FALSE);
            logEntry.setDocumentType(mrzType.name());
            logEntry.setMrzLineCount(mrzData.getMachineReadableZone().getLineCount());
            logEntry.setMrzLineLength(mrzData.getMachineReadableZone().getLineWidth());
            logEntry.setDocumentCode(documentCode);
            logEntry.setIssuingStateOrOrganization(issuingCountry);
            logEntry.setDateOfExpiry(dateOfExpiry);
            // The -1 sentinel skips the setter. For EDLData, VehicleFraData and unknown types, any
            // count already on a reused entry stays as it was.
            if (lastNameLength > -1) {
                logEntry.setPrimaryIdentifierCount(lastNameLength);
            }
            if (firstNameLength > -1) {
                logEntry.setSecondaryIdentifierCount(firstNameLength);
            }
            logEntry.setGenderPresent(genderPresent);
            logEntry.setOptionalData1Present(optionalData1Present);
            logEntry.setOptionalData2Present(optionalData2Present);
            // Nationality is set only in the TDData branch, so every other type passes null into
            // both checks.
            logEntry.setNationalityPresent(!this.remoteLogger.isNullOrEmpty(nationality));
            logEntry.setIssuingStateOrOrganizationEqualsNationality(this.remoteLogger.equalsUnlessNull(nationality, issuingCountry));
            // Both durations use the same currentTimeMillis reading. With scanStartTime 4000 ms
            // and lettersSeenTime 1500 ms before it, they come out as 4000 and 1500, so the inputs
            // must come from the same clock.
            long totalScanTime = currentTimeMillis - scanStartTime;
            logEntry.setTotalScanTime(totalScanTime);
            long seenLettersScanTime = currentTimeMillis - lettersSeenTime;
            logEntry.setSeenLettersScanTime(seenLettersScanTime);
            this.remoteLogger.log(logEntry);
            // The session keeps only type, flags and timings; field-level details go solely to the
            // log entry.
            MRZOCR mrzOCR = getOrCreateMrzOCR(this.session);
            mrzOCR.setOcrUsed(Boolean.TRUE);
            mrzOCR.setManualkeyUsed(Boolean.FALSE);
            mrzOCR.setDocumentType(mrzType.name());
            mrzOCR.setTotalScanTime(totalScanTime);
            mrzOCR.setSeenLettersScanTime(seenLettersScanTime);
        }
    }

    /**
     * Needs no session; the sending itself is left to RemoteLogger.
     */
    public final void sendLogs() {
        RemoteLogger remoteLogger = this.remoteLogger;
        if (remoteLogger != null) {
            remoteLogger.send();
        }
    }

    /**
     * diligence and scaleMode are dereferenced without checks, so they must be non-null whenever
     * logging is active.
     */
    public final void logCaptureConfiguration(CorrectnessCriterion correctnessCriterion, OCREngine.Diligence diligence, String focusMode, CameraManager.ScaleMode scaleMode, List<? extends Pair<Integer, Integer>> allowedSizes) {
        if (this.remoteLogger != null && this.session != null) {
            Lib lib = getOrCreateLib(this.session);
            OCRConfiguration configuration = getOrCreateOCRConfiguration(lib);
            // Records only whether the criterion is a DefaultCorrectnessCriterion or a subclass of
            // it, not its settings.
            configuration.setDefaultCorrectnessCriterionUsed(correctnessCriterion instanceof DefaultCorrectnessCriterion);
            configuration.setDiligence(diligence.getValue());
            configuration.setFocusMode(focusMode);
            configuration.setScaleMode(scaleMode.toString());
            // A null or empty list leaves any allowed sizes set earlier unchanged.
            if (!(allowedSizes == null || allowedSizes.isEmpty())) {
                // collectionSizeOrDefault gives the list's own size for a Collection, so the
                // ArrayList is presized; 10 applies only to iterables that are not collections.
                Collection dimensions = new ArrayList(CollectionsKt.collectionSizeOrDefault(allowedSizes, 10));
                for (Pair<Integer, Integer> pair : allowedSizes) {
                    Dimension dimension = new Dimension();
                    dimension.setWidth(pair.first);
                    dimension.setHeight(pair.second);
                    dimensions.add(dimension);
                }
                // toSet keeps the pairs' order; three pairs become a set of three Dimensions
                // unless Dimension equality merges some of them.
                configuration.setAllowedSizes(CollectionsKt.toSet(dimensions));
            }
            this.remoteLogger.log(lib);
        }
    }

    /**
     * Creates the RemoteLogger from the context only when a session exists; otherwise both fields
     * end up null.
     */
    public MrzRemoteLogger(Context context, ReadIDSession session) {
        this(session, session == null ? null : RemoteLogger.Companion.create(context, session));
    }

    /**
     * Needs only the logger; the exception goes out at WARNING with the message "Renderscript"
     * through the BaseLogger API.
     */
    public final void logRenderScriptError(RSRuntimeException exception) {
        BaseLogger logger = this.remoteLogger;
        if (logger != null) {
            logger.log(Level.WARNING, "Renderscript", exception);
        }
    }
}
