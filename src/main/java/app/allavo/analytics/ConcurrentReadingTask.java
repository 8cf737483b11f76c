/*
 * Runs one NFC read of an identity document on background executors and turns the reader's events
 * into session state, analytics entries and client progress callbacks. The constructor registers
 * security providers, builds a verifier from the request's trusted certificate stores and counts
 * the session. start() sets up a content interpreter on a main executor, then submits runReading
 * to a thread pool, which builds the reader configuration and passes this task to DocumentReader
 * as its listener. Collected data-group objects are kept in a sorted map and forwarded to the ICAO
 * or eDL interpreter, whose result is written into the session after every group. Each client
 * callback is wrapped so that an exception it throws is logged and reading continues;
 * finishCallback runs when the document read completes or when reading fails to start or throws.
 */
package app.allavo.analytics;

import android.nfc.tech.IsoDep;
import android.util.Log;

import licence.EdlComFile;
import licence.EdlDG1File;
import licence.EdlDG11File;
import licence.EdlDG12File;
import licence.EdlDG5File;

import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG7File;

import java.security.Security;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.logging.Level;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.ConsolidatedDocumentContentContributor;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.SessionType;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.nfcjmrtd.MRTDProgressCallback;
import nl.galtatia.nfcjmrtd.MRTDReadRequest;
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

import app.passport.AccessControlBuilder;
import app.passport.VerifierFactory;
import app.passport.DocumentContentInterpreter;
import app.passport.EncodedValue;
import app.passport.MrzFormatUtils;
import app.passport.JmrtdSecurityProvider;
import app.passport.ReaderListener;
import app.passport.DocumentReader;
import app.passport.AuthenticationHandler;
import app.passport.PassportConfig;
import app.passport.PassportConfigBuilder;
import app.passport.ReadingState;
import app.passport.RecordInfo;
import app.passport.AccessFlags;
import app.passport.CAChallengeCallback;
import app.passport.EdlContentInterpreter;
import app.passport.ExceptionLogger;

import net.sf.scuba.smartcards.APDUListener;
import card.CardService;

import app.nfc.ReadIDProvider;
import app.nfc.NfcStateStore;
import app.nfc.SystemTimer;

import common.AsyncBase;

import app.threading.ReaderThreadPool;

/**
 * Reads a document over NFC and verifies it.
 *
 * The instance listens to the NFC device and is responsible for reading
 * and verifying. After finishing (successfully or otherwise) the `finishCallback`
 * is called.
 */
public final class ConcurrentReadingTask implements ReaderListener, AsyncBase {

    private static final String TAG = "ConcurrentReadingTask";

    /**
     * A null APDUListener is passed to readDocument.
     */
    private static final APDUListener emptyInfo = null;

    /**
     * Shared Companion instance; the nested class declares only constructors, so it holds no
     * state.
     */
    public static final Companion Companion = new Companion(null);

    /// OBJECT METHODS AND VARS
    private final @NonNull ReadIDSession session;
    private final @NonNull MRTDReadRequest readRequest;
    private final @NonNull MRTDProgressCallback progressCallback;
    private final @NonNull Runnable finishCallback;
    private final @NonNull NFCSession nfcSession;
    private final @NonNull MrtdAnalyticsLogger analyticsLogger;
    /**
     * IsoDep timeout applied in onProgress just before each data group is read.
     */
    private final int normalTimeout;
    /**
     * IsoDep timeout applied in onFileRead after each data group ends, so the timeout switches
     * between the two values for every group.
     */
    private final int lightTimeout;
    /**
     * Passed to analytics together with readStartTime to time both the whole attempt and the
     * document read.
     */
    private final SystemTimer.@NonNull Timestamp readerStartTime;
    /**
     * Optional bytes handed to the reader configuration through withSodBytes; null is passed
     * through unchanged.
     */
    private final byte @Nullable [] cardAccessBytes;
    private final @NonNull IsoDep isoDep;
    private final @Nullable CAChallengeCallback caChallengeCallback;
    private final @NonNull ExceptionLogger errorHandler;
    /**
     * TreeMap keyed by data-group number, so onDataGroupsRead walks the groups in ascending order;
     * values may be null, and the map is cleared on every onDocumentType.
     */
    private final @NonNull Map<Integer, Object> dataGroupObjects;
    /**
     * Ensures only the first access-control outcome, or the fallback in onDocumentRead, reaches
     * NfcStateStore.recordAccessControl.
     */
    private boolean accessReported;
    /**
     * Stays null until onDocumentType; a read that fails before that point logs a null start time.
     */
    private SystemTimer.@Nullable Timestamp readStartTime;
    private @Nullable AuthenticationHandler trustStore;
    /**
     * Assigned only after readDocument returns, so cancel() reaches the reader service only from
     * then on.
     */
    private @Nullable DocumentReader readerService;
    /**
     * Null until startReadingTask submits the read; until then cancel() has no future to cancel.
     */
    private @Nullable Future<?> readingFuture;
    /**
     * Only one of the two interpreters is created by initDocumentBuilder, depending on the
     * request's document type; the other stays null.
     */
    private @Nullable DocumentContentInterpreter icaoContent;
    private @Nullable EdlContentInterpreter edlContent;
    /**
     * Set from the reader's onDocumentType report rather than from the request; onFileRead throws
     * if it is still null.
     */
    private @Nullable DocumentType documentType;
    /**
     * SOD bytes from onDataRead, later passed to onLDSFinished and onDocumentFinished in sessions
     * that are not LIGHT.
     */
    private byte @Nullable [] sodBytes;
    /**
     * Written by runReading before readDocument starts; onDataGroupsRead throws if it is missing.
     */
    private @Nullable PassportConfig readerConfig;

    public ConcurrentReadingTask(final @NonNull ReadIDSession session,
                                 final @NonNull MRTDReadRequest readRequest,
                                 final SystemTimer.@NonNull Timestamp readerStartTime,
                                 final @NonNull MrtdAnalyticsLogger analyticsLogger,
                                 final @Nullable CAChallengeCallback caChallengeCallback,
                                 final @NonNull MRTDProgressCallback progressCallback,
                                 final byte @Nullable [] cardAccessBytes,
                                 final @NonNull Runnable finishCallback,
                                 final @NonNull IsoDep isoDep,
                                 final int normalTimeout,
                                 final int lightTimeout) {
        this.session = Objects.requireNonNull(session, "readIDSession");
        this.readRequest = Objects.requireNonNull(readRequest, "mrtdReadRequest");
        this.readerStartTime = Objects.requireNonNull(readerStartTime, "readerStartTime");
        this.analyticsLogger = Objects.requireNonNull(analyticsLogger, "analyticsLogger");
        this.caChallengeCallback = caChallengeCallback;
        this.progressCallback = Objects.requireNonNull(progressCallback, "mrtdProgressCallback");
        this.cardAccessBytes = cardAccessBytes;
        this.finishCallback = Objects.requireNonNull(finishCallback, "finish");
        this.isoDep = Objects.requireNonNull(isoDep, "isoDep");
        this.normalTimeout = normalTimeout;
        this.lightTimeout = lightTimeout;

        // The NFC session must exist when the task is built, because every reader event updates
        // it.
        this.nfcSession = Objects.requireNonNull(session.getNFCSession(), "readIDSession.getNFCSession()");
        this.dataGroupObjects = new TreeMap<>();
        // A single handler is shared by the verifier and DocumentReader, so each error goes both
        // to analytics at the given level and to the Android log.
        this.errorHandler = (LogLevel, e) -> {
            this.analyticsLogger.logError(LogLevel, e);
            Log.e(TAG, "Exception in reader or verifier", e);
        };

        // Security.addProvider leaves the provider list unchanged and returns -1 when a provider
        // with the same name is already installed, so building repeated tasks does not stack
        // copies.
        Security.addProvider(new ReadIDProvider());
        // The JMRTD provider is held only while the verifier is built; the finally releases it
        // even when createVerifier throws, and that exception then aborts the constructor.
        final Object provider = JmrtdSecurityProvider.acquire();
        try {
            this.trustStore = new VerifierFactory().createVerifier(readRequest.getTrustedCertStores$library_release(), this.errorHandler);
        } finally {
            JmrtdSecurityProvider.release(provider);
        }

        // One increment per constructed task, made after the verifier was built successfully.
        NfcStateStore.incrementCounter(session);
    }

    /// REGION PRIVATE FUNCTIONS
    private static void runReading(final @NonNull ConcurrentReadingTask task) {
        // Starts as null so the finally releases the provider only if acquire succeeded.
        @Nullable Object provider = null;
        try {
            provider = JmrtdSecurityProvider.acquire();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            final @Nullable CardService service = CardService.of(task.isoDep);
            if (service != null) {
                // Stored on the task before the read begins, because onDataGroupsRead needs it
                // later.
                task.readerConfig = task.buildReaderConfig(task.readRequest, task.cardAccessBytes);
                final @NonNull AccessFlags verifierConfig = task.buildVerifierConfig(task.readRequest);
                final @NonNull DocumentReader reader = new DocumentReader(task.trustStore, task.errorHandler);
                // The access key spec and the optional CA challenge callback come from the request
                // and the constructor; this task receives every progress event.
                reader.readDocument(service, task.readRequest.getAccessKeySpec$library_release(), task.readerConfig, verifierConfig, emptyInfo, task, task.caChallengeCallback);
                task.readerService = reader;
            } else {
                Log.e(TAG, "Could not build service from IsoDep");
                // Finish is signalled before analytics are logged and sent, and readStartTime is
                // still null here because no document type was reported.
                task.notifyFinished();
                task.analyticsLogger.logFailedRead(task.readRequest, task.readerStartTime, task.readStartTime);
                task.analyticsLogger.send();
            }

        } catch (final Exception e) {
            Log.w(TAG, "Exception in reading task", e);
            // Logged at SEVERE in analytics; the finish, failed-read and send steps then follow as
            // in the no-service path.
            task.analyticsLogger.logError(Level.SEVERE, e);
            task.notifyFinished();
            task.analyticsLogger.logFailedRead(task.readRequest, task.readerStartTime, task.readStartTime);
            task.analyticsLogger.send();
        } finally {
            // Released only when acquire returned, matching the null check above.
            if (provider != null) JmrtdSecurityProvider.release(provider);
        }
    }

    /**
     * Picks the interpreter from the request's document type. Any exception thrown here still lets
     * startInitTask submit the read, which then runs with no interpreter; the forward methods then
     * write null document content.
     */
    private static void initDocumentBuilder(final @NonNull ConcurrentReadingTask task) {
        // At this point the reader has not called onDocumentType, so the logged value reflects
        // task state before reading.
        Log.i(TAG, "DocumentType = " + task.documentType);
        final @Nullable DocumentType type = task.readRequest.getDocumentType$library_release();
        if (type == null) {
            throw new IllegalStateException("Document type is null");
        }

        if (type == DocumentType.ICAO_MRTD) {
            task.icaoContent = new DocumentContentInterpreter();
        } else if (type == DocumentType.EU_EDL) {
            task.edlContent = new EdlContentInterpreter();
        } else {
            throw new IllegalStateException("Unsupported document type: " + task.documentType);
        }
    }

    /**
     * Chooses the access flags from the request's access-control option and builds the reader
     * configuration. BAC_ONLY gives PACE off, BAC on and EAC off; PACE_ONLY gives PACE on, BAC off
     * and EAC off; any other option keeps the request's PACE flag with BAC and EAC on. The
     * chipAuthEnabled local is the value passed to withBacEnabled.
     */
    private @NonNull PassportConfig buildReaderConfig(final @NonNull MRTDReadRequest request, final byte @Nullable [] cardAccessBytes) {
        boolean paceEnabled;
        final boolean chipAuthEnabled;
        final boolean eacEnabled;

        // Default PACE setting, overwritten only by the BAC_ONLY and PACE_ONLY branches.
        paceEnabled = this.readRequest.isPACEEnabled$library_release();
        final MRTDReadRequestBuilder.AccessControlOption option = this.readRequest.getAccessControlOption$library_release();

        if (option == MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY) {
            paceEnabled = false;
            chipAuthEnabled = true;

            eacEnabled = false;

        } else if (option == MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY) {
            paceEnabled = true;
            chipAuthEnabled = false;

            eacEnabled = false;

        } else {
            chipAuthEnabled = true;

            eacEnabled = true;

        }

        // The option and PACE flag come from this.readRequest and the rest from the request
        // parameter; runReading passes the same object for both.
        final @NonNull PassportConfig readerConfig = new PassportConfigBuilder()
                .withDocumentType(request.getDocumentType$library_release())
                .withChipAuthEnabled(request.isEACCAEnabled$library_release())
                .withPaceEnabled(paceEnabled)
                .withBacEnabled(chipAuthEnabled)
                .withActiveAuthEnabled(request.isBACByDefaultEnabled$library_release())
                .withDataGroupTags(request.getAllowedFIDs$library_release())
                .withVerifySod(request.isAAEnabled$library_release())
                .withSodBytes(cardAccessBytes)
                .withFastRead(request.isEACCAEnabled$library_release())
                .withUseDirectSelect(false)
                .withSkipSodCheck(false)
                .withReadLength(request.isExtendedLengthAPDUEnabled$library_release() ? (64 * 1024) : 256)
                .withMaxBlockSize(request.isExtendedLengthAPDUEnabled$library_release() ? request.getExtendedLengthMaxBufferBlockSize$library_release() : 223)
                .withEacEnabled(eacEnabled)
                .build();

        return readerConfig;
    }

    /**
     * Maps three request flags, DSCS, AA and EAC-CA in that order, onto the verifier's flags A, B
     * and C.
     */
    @NonNull
    private AccessFlags buildVerifierConfig(final @NonNull MRTDReadRequest request) {
        final @NonNull AccessFlags verifierConfig = new AccessControlBuilder()
                .withFlagA(request.isDSCSEnabled$library_release())
                .withFlagB(request.isAAEnabled$library_release())
                .withFlagC(request.isEACCAEnabled$library_release())
                .build();

        return verifierConfig;
    }

    /**
     * Routes eDL groups 1, 5, 6, 11 and 12 to the eDL interpreter, with DG6 parsed as a DG2File
     * face image, and logs any other group as an error. The casts pass null through but throw
     * ClassCastException for an object of another class. After every call the session's document
     * content is rebuilt from the interpreter, or set to null when no eDL interpreter exists.
     */
    private void forwardEdlGroup(final int dgNumber, final @Nullable Object dgObject) {
        switch (dgNumber) {
            case 12:
                if (this.edlContent != null) this.edlContent.setSecurityDataSource((EdlDG12File) dgObject);
                break;
            case 11:
                if (this.edlContent != null) this.edlContent.setPersonalDataSource((EdlDG11File) dgObject);
                break;
            case 6:
                if (this.edlContent != null) this.edlContent.setFaceSource((DG2File) dgObject);
                break;
            case 5:
                if (this.edlContent != null) this.edlContent.setSignatureSource((EdlDG5File) dgObject);
                break;
            case 1:
                if (this.edlContent != null) this.edlContent.setMrzSource((EdlDG1File) dgObject);
                break;

            default:
                Log.e(TAG, "Not interpreting DG" + dgNumber + ": " + (dgObject != null ? dgObject.toString() : null));
                break;
        }

        // Rebuilt after each group, so the session shows partial content as groups arrive.
        this.session.setDocumentContent(this.edlContent != null ? this.edlContent.build() : null);
    }

    /**
     * Routes ICAO groups 1, 2, 7, 11 and 12 to the ICAO interpreter; DG14 and DG15 are skipped
     * without logging, and other groups are logged as warnings. The session's content is then
     * replaced with interpret() of everything collected so far, or with null when no ICAO
     * interpreter exists.
     */
    private void forwardIcaoGroup(final int dgNumber, final @Nullable Object dgObject) {
        switch (dgNumber) {
            case 15: break;
            case 14: break;
            case 12:
                if (this.icaoContent != null) this.icaoContent.setIssuanceSource((DG12File) dgObject);
                break;
            case 11:
                if (this.icaoContent != null) this.icaoContent.setPersonalDetailsSource((DG11File) dgObject);
                break;
            case 7:
                if (this.icaoContent != null) this.icaoContent.setSignatureSource((DG7File) dgObject);
                break;
            case 2:
                if (this.icaoContent != null) this.icaoContent.setFaceSource((DG2File) dgObject);
                break;
            case 1:
                if (this.icaoContent != null) this.icaoContent.setMrzSource((DG1File) dgObject);
                break;

            default:
                Log.w(TAG, "Not interpreting DG" + dgNumber + ": " + (dgObject != null ? dgObject.toString() : null));
                break;
        }

        this.session.setDocumentContent(this.icaoContent != null ? this.icaoContent.interpret() : null);
    }

    private void notifyFinished() {
        this.finishCallback.run();
    }
    /// END REGION PRIVATE FUNCTIONS

    /// REGION PUBLIC FUNCTIONS
    public void start() {
        // Interpreter setup goes to the main executor and reading goes to the thread pool. Both
        // are picked by the IsoDep timeout at the time of the call; reading is submitted only
        // after the setup has run.
        this.startInitTask();
    }

    /**
     * Reads the IsoDep timeout now to pick the ReaderThreadPool. The finally makes sure the read
     * is submitted even when initDocumentBuilder throws.
     */
    private void startInitTask() {
        final @NonNull ConcurrentReadingTask task = this;
        int timeout = this.isoDep.getTimeout();
        ReaderThreadPool.Companion.getOrCreate(timeout).getMainExecutor().execute(() -> {
            try {
                initDocumentBuilder(task);
            } finally {
                task.startReadingTask();
            }
        });
    }

    /**
     * Runs on the main executor after setup. It reads the timeout again, so a timeout changed in
     * between picks a different pool; the returned future is stored for cancel().
     */
    private void startReadingTask() {
        final @NonNull ConcurrentReadingTask task = this;
        final int timeout = this.isoDep.getTimeout();
        this.readingFuture = ReaderThreadPool.Companion.getOrCreate(timeout).getThreadPool().submit(() -> runReading(task));
    }
    /// END REGION PUBLIC FUNCTIONS

    public static final class Companion {

        private Companion() {
            super();
        }

        /**
         * The marker argument is ignored; the call simply delegates to the private constructor.
         */
        public Companion(final @Nullable DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /// REGION READER CALLBACK
    @Override
    public void onDocumentType(final @NonNull DocumentType type) {
        // The steps run in this order: store the type, start the NFC session's document, stamp the
        // read start, drop groups from any earlier document, then log that a tag was found. Only
        // the client callback is guarded.
        this.documentType = type;
        this.nfcSession.onDocumentStart(type);
        this.readStartTime = SystemTimer.now();
        this.dataGroupObjects.clear();
        this.analyticsLogger.logTagFound();

        try {
            this.progressCallback.onDocumentStart(this.session, type);
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onDocumentStart callback", t);
        }
    }

    /**
     * Routes the COM object by its runtime class to whichever interpreter exists, stores the SOD
     * bytes and reports discovered features and the verification status. One try covers
     * everything, so an exception in analytics or an interpreter also skips the later steps,
     * including onSODFinished.
     */
    @Override
    public void onDataRead(final @NonNull List<Integer> dgNumbers, final @NonNull Map<Integer, Integer> dgLengthMap,
                           final int infoVersion, final byte @NonNull [] comBytes, final @NonNull Object comObject2,
                           final byte @NonNull [] sodBytes, final @NonNull Object sodObject, final @NonNull AccessControlStatus ACStatus,
                           final @NonNull VerificationStatus verificationStatus, final @NonNull RecordInfo extendedReaderStatus) {
        try {
            this.analyticsLogger.logDataGroup(comObject2, sodObject, sodBytes);

            if (comObject2 instanceof COMFile) {
                if (this.icaoContent != null) {
                    this.icaoContent.setLdsSource((COMFile) comObject2);
                }
                Log.i(TAG, "Handle COM for ICAO case");
            } else if (comObject2 instanceof EdlComFile) {
                if (this.edlContent != null) {
                    this.edlContent.setLdsInfo((EdlComFile) comObject2);
                }
                Log.i(TAG, "Handle COM for eDL case");
            }
            this.sodBytes = sodBytes;

            // BAC presence is split by document type. For example, an ICAO document with BAC
            // present gives icaoPresent true and edlPresent false; for an eDL the flags are
            // reversed.
            final boolean icaoPresent = this.documentType == DocumentType.ICAO_MRTD && ACStatus.isBACPresent();
            final boolean edlPresent = this.documentType == DocumentType.EU_EDL && ACStatus.isBACPresent();

            this.nfcSession.onFeaturesDiscovered(
                    verificationStatus.isAAPresent(),
                    icaoPresent,
                    edlPresent,
                    verificationStatus.isEACCAPresent(),
                    ACStatus.isPACEPresent()
            );
            this.nfcSession.setVerificationStatus(verificationStatus);

            // LIGHT sessions receive nulls in place of the COM and SOD bytes and objects; other
            // sessions get them all.
            if (this.session.getSessionType() == SessionType.LIGHT) {
                this.progressCallback.onLDSStart(this.session, dgLengthMap, infoVersion, null, null, null, null, ACStatus, verificationStatus);
            } else {
                this.progressCallback.onLDSStart(this.session, dgLengthMap, infoVersion, comBytes, comObject2, sodBytes, sodObject, ACStatus, verificationStatus);
            }

            this.nfcSession.onSODFinished(sodBytes, comBytes);
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onLDSStart callback", t);
        }
    }

    @Override
    public void onVerificationResult(final @NonNull VerificationStatus verificationStatus, final @NonNull RecordInfo extendedReaderStatus) {
        // The status is stored before the client is told. The analytics call after the try is
        // unguarded, so an exception it throws propagates to the reader.
        this.nfcSession.setVerificationStatus(verificationStatus);

        try {
            this.progressCallback.onVerificationFinished(this.session, extendedReaderStatus.getHeader());
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onVerificationFinished callback", t);
        }
        this.analyticsLogger.logVerification(verificationStatus, extendedReaderStatus);
    }

    /**
     * Records one finished data group, updates the NFC session, forwards the object to the
     * interpreter for the reported document type and merges the session into consolidated identity
     * data. The finally resets the timeout and notifies the client even when forwarding throws;
     * that exception still propagates once the finally has run.
     */
    @Override
    public void onFileRead(final int dgNumber, final @Nullable Object dgObject, final byte @Nullable [] dgBytes, final @NonNull RecordInfo extendedReaderStatus) {
        final @NonNull ReadingState readerStatus = extendedReaderStatus.getHeader();

        try {
            // Null objects are stored too, so the key is kept; onDataGroupsRead later drops null
            // values.
            this.dataGroupObjects.put(dgNumber, dgObject);

            // A non-READING status marks the group as failed, but onDGFinished still follows for
            // the same group.
            if (readerStatus != ReadingState.READING) this.nfcSession.onDGFailed(dgNumber);

            this.nfcSession.onDGFinished(dgNumber, dgBytes);

            if (this.documentType != null) {
                switch (this.documentType) {
                    case ICAO_MRTD:
                        this.forwardIcaoGroup(dgNumber, dgObject);
                        break;
                    case EU_EDL:
                        this.forwardEdlGroup(dgNumber, dgObject);
                        break;
                }
            } else {
                throw new IllegalArgumentException("DocumentType should have been set in onDocumentStart");
            }

            // Consolidated data is created on first use and then reused, so each group contributes
            // to the same object.
            ConsolidatedIdentityData consolidatedIdentity = this.session.getConsolidatedIdentityData();
            if (consolidatedIdentity == null) {
                consolidatedIdentity = new ConsolidatedIdentityData();
                this.session.setConsolidatedIdentityData(consolidatedIdentity);
            }

            ConsolidatedDocumentContentContributor.contributeTo(consolidatedIdentity, this.session);
        } finally {
            // Drops back to the light timeout between groups; onProgress raises it again before
            // the next group.
            this.isoDep.setTimeout(this.lightTimeout);
            try {
                if (this.session.getSessionType() == SessionType.LIGHT) {
                    // LIGHT sessions are not given the group's raw bytes.
                    this.progressCallback.onDGFinished(this.session, dgNumber, null, readerStatus);
                } else {
                    this.progressCallback.onDGFinished(this.session, dgNumber, dgBytes, readerStatus);
                }
            } catch (Throwable t) {
                // To be sure that the reading task continues when the callback throws an exception.
                Log.e(TAG, "Exception in onDGFinished callback", t);
            }
        }
    }

    @Override
    public void onTimingUpdate(int bytesRead, int totalBytes, int maxExpected, int progress, int estimatedRemaining) {
        try {
            this.progressCallback.onDGProgress(this.session, bytesRead, totalBytes, maxExpected, progress, estimatedRemaining);
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onDGProgress callback", t);
        }
    }

    @Override
    public void onReadingStarted() {
        try {
            this.progressCallback.onVerificationStart(this.session);
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onVerificationStart callback", t);
        }
    }

    @Override
    public void onProgress(final int dgNumber) {
        // Raises the IsoDep timeout to the normal value for the group about to be read.
        this.isoDep.setTimeout(this.normalTimeout);

        try {
            this.progressCallback.onDGStart(this.session, dgNumber);
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onDGStart callback", t);
        }
    }

    @Override
    public void onAccessControl(final @NonNull AccessControlType type, final @NonNull KeySpec keySpec) {
        try {
            this.progressCallback.onAccessControlStart(this.session, keySpec);
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onAccessControlStart callback", t);
        }
    }

    @Override
    public void onAccessControlResult(final @NonNull AccessControlType type, final @NonNull KeySpec keySpec, final @NonNull AccessControlStatus accessControlStatus, final @NonNull RecordInfo extendedReaderStatus) {
        if (!this.accessReported) {
            NfcStateStore.recordAccessControl(this.session, type, accessControlStatus, extendedReaderStatus.getHeader());
            this.accessReported = true;
        }

        final @NonNull ReadingState readerStatus = extendedReaderStatus.getHeader();

        this.analyticsLogger.logAccessControl(accessControlStatus, extendedReaderStatus);
        if (readerStatus != ReadingState.READING) {
            this.nfcSession.onBACFailed();
        }
        this.nfcSession.setAccessControlStatus(accessControlStatus);

        try {
            this.progressCallback.onAccessControlFinished(this.session, keySpec, accessControlStatus, readerStatus);
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onAccessControlFinished callback", t);
        }
    }

    /**
     * Converts the encoded groups to raw bytes, logs the buffered data and tells the client the
     * data-group stage has finished. The missing-config check sits outside the try, so its
     * exception propagates to the reader.
     */
    @Override
    public void onDataGroupsRead(final @NonNull Map<Integer, EncodedValue<Object>> dataGroups, final @NonNull RecordInfo extendedReaderStatus) {
        final Map<Integer, byte[]> dataGroupBytes = MrzFormatUtils.toByteArrayMap((Map<Integer, EncodedValue<Object>>) (Map) dataGroups);

        final @Nullable PassportConfig readerConfig = this.readerConfig;
        if (readerConfig == null) {
            throw new IllegalArgumentException("readerConfig should have been set earlier");
        }

        final @NonNull Map<Integer, Object> collected = this.dataGroupObjects;
        final Collection<Pair<Integer, Object>> entriesList = new ArrayList<>();

        for (final Map.Entry<Integer, Object> entry : collected.entrySet()) {
            final int key = entry.getKey();
            final Object value = entry.getValue();

            // Entries with null objects are dropped. For example, collected {1: dg1, 2: null, 11:
            // dg11} gives an entryMap with keys 1 and 11 only.
            final Pair<Integer, Object> dataGroupEntry = (value != null) ? TuplesKt.to(key, value) : null;

            if (dataGroupEntry != null) entriesList.add(dataGroupEntry);
        }

        final Map<Integer, Object> entryMap = MapsKt.toMap(entriesList);
        this.analyticsLogger.logBufferedData(readerConfig, entryMap, dataGroupBytes, extendedReaderStatus);

        try {
            if (this.session.getSessionType() == SessionType.LIGHT) {
                this.progressCallback.onLDSFinished(this.session, null, null, extendedReaderStatus.getHeader());
            } else {
                // Non-LIGHT sessions receive the SOD bytes from onDataRead together with the raw
                // data-group bytes.
                this.progressCallback.onLDSFinished(this.session, this.sodBytes, dataGroupBytes, extendedReaderStatus.getHeader());
            }
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onLDSFinished callback", t);
        }
    }

    /**
     * Signals finish first, then records a fallback access-control result, then logs and sends
     * analytics, and finally notifies the client. The client callback is the last step, so an
     * exception it throws cannot skip the analytics.
     */
    @Override
    public void onDocumentRead(final @NonNull DocumentType documentType, final @NonNull Map<Integer, EncodedValue<Object>> dataGroups, final @NonNull AccessControlStatus accessControlStatus, final @NonNull VerificationStatus verificationStatus, final @NonNull RecordInfo extendedReaderStatus) {
        final @NonNull Map<Integer, byte[]> dataGroupsBytes = MrzFormatUtils.toByteArrayMap((Map<Integer, EncodedValue<Object>>) (Map) dataGroups);
        final @NonNull ReadingState readerStatus = extendedReaderStatus.getHeader();

        this.notifyFinished();

        // The fallback records a BAC entry only when nothing was recorded yet, the option is not
        // PACE_PREFERRED, the BAC verdict is UNKNOWN, PACE did not succeed and the read failed
        // fatally because the AID could not be selected.
        if (!this.accessReported &&
                MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED != this.readRequest.getAccessControlOption$library_release() &&
                AccessControlStatus.Verdict.UNKNOWN == accessControlStatus.getBAC() &&
                !accessControlStatus.isPACESucceeded() &&
                ReadingState.FAILED_FATAL == readerStatus &&
                ReadingState.ReadError.COULD_NOT_SELECT_AID == readerStatus.getError()) {

            NfcStateStore.recordAccessControl(this.session, AccessControlType.BAC, accessControlStatus, readerStatus);
            this.accessReported = true;
        }

        // readStartTime is null here if onDocumentType never ran.
        this.analyticsLogger.logReadResult(this.readRequest, extendedReaderStatus, this.readerStartTime, this.readStartTime);
        this.analyticsLogger.send();

        try {
            if (this.session.getSessionType() == SessionType.LIGHT) {
                this.progressCallback.onDocumentFinished(this.session, null, null, readerStatus);
            } else {
                this.progressCallback.onDocumentFinished(this.session, this.sodBytes, dataGroupsBytes, readerStatus);
            }
        } catch (Throwable t) {
            // To be sure that the reading task continues when the callback throws an exception.
            Log.e(TAG, "Exception in onDocumentFinished callback", t);
        }
    }

    @Override
    public void cancel() {
        // Stops a running reader service first, when one has been assigned.
        if (this.readerService != null) this.readerService.cancel();
        final Future<?> future = this.readingFuture;

        // Cancels the pool task with interruption only if it is neither cancelled nor done; a null
        // future is skipped.
        if (future != null)
            if (!future.isCancelled())
                if (!future.isDone())
                    future.cancel(true);
    }
}
