/*
 * Reads an electronic identity document through a card service, one read per readDocument call.
 * The read runs in order: access control (PACE, BAC or BAP, with a later PACE attempt when BAC
 * fails), the index and security object files, EF.DG14, optional chip and terminal authentication,
 * the listed data groups, then active and chip authentication and a final check through the
 * wrapped AuthenticationHandler. Each phase reports to a ReaderListener and pushes an
 * ApduStatisticsBuilder onto a stack that one APDU listener feeds, so APDUs count toward every
 * phase still open. A shared volatile ReadingState carries failures between methods: handleError
 * turns exceptions into recoverable or fatal states, phases skip their work once the state is
 * fatal, and readDocument restores INIT at the end.
 */
package app.passport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.ResponseAPDU;

import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlStatus.Verdict;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

import app.edl.BapKeySpec;
import app.edl.EdlSession;
import app.passport.ReadingState.ReadError;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.EACCAAPDUSender;
import org.jmrtd.protocol.PACECAMResult;
import org.jmrtd.CardServiceProtocolException;
import org.jmrtd.BACKeySpec;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.AbstractMRTDCardService;
import util.hex.HexUtils;

/**
 * Represents a reader instance which is able to read the contents of programmable
 * documents such as ePassports and eIDs.
 */
public class DocumentReader {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * Shared by all phases of a read. Methods skip their work when isFatal() is true, and
     * handleError and the access-control steps move it between reading, recoverable and fatal
     * values. cancel() may write it from another thread, which is why it is volatile. readDocument
     * requires INIT on entry and restores INIT in its final block.
     */
    private volatile ReadingState state = ReadingState.INIT.setError(ReadError.FINE);

    /**
     * Receives exceptions alongside LOGGER. The constructor puts a SilentExceptionLogger here when
     * none is given, so this field is never null.
     */
    private final ExceptionLogger errorHandler;

    /**
     * A copy of the constructor's collection, or null. readDocument skips terminal authentication
     * when this is null or empty.
     */
    private final List<KeyStore> keyStores;

    /**
     * Supplies the 8-byte active authentication challenge when the configuration gives no
     * challenge bytes. The constructor defaults it to SecureRandom.
     */
    private final Random random;

    /**
     * Wrapped verifier used for the PACE-CAM check, for the final document verification and by
     * cancel().
     */
    private final AuthenticationHandler channel;

    /**
     * Builds the active authentication configuration and takes part in the access-control and data
     * group presence checks.
     */
    private final ActiveAuthVerifier authenticator;

    /**
     * Created anew by each readDocument call. handleError reads this field, so it must be set
     * before any phase can fail.
     */
    private AbstractMRTDCardService service;

    private ReaderListener callback;

    /**
     * Each phase pushes a builder when it starts and pops it when it reports, so the innermost
     * open phase is on top. The pop turns the builder into the RecordInfo passed to the listener.
     */
    private final Stack<ApduStatisticsBuilder> steps;

    /**
     * Created on first use by getApduListener and kept across reads, so every read's card service
     * gets the same instance.
     */
    private APDUListener apduListener;

    /** Bytes of the data groups read so far in this read, for progress over all groups. */
    private int bytesDone;

    /**
     * Constructs a reader instance
     *
     * @param verifier verification implementation
     */
    public DocumentReader(AuthenticationHandler verifier, ExceptionLogger errorHandler) {
        // With no key stores, terminal authentication never runs, and a SecureRandom is created
        // for challenges.
        this(verifier, null, null, errorHandler);
    }

    /**
     * Constructs a reader instance
     *
     * @param verifier verification implementation
     * @param keyStores keyStores to use when attempting Terminal Authentication
     * @param random cryptographic strong random bits
     */
    public DocumentReader(AuthenticationHandler verifier, Collection<KeyStore> keyStores, Random random,
                          ExceptionLogger errorHandler) {
        this.errorHandler = errorHandler == null ? new SilentExceptionLogger() : errorHandler;
        // The collection is copied, so later changes the caller makes to it do not alter the
        // stores used for terminal authentication.
        this.keyStores = keyStores == null ? null : new ArrayList<>(keyStores);
        this.random = random == null ? new SecureRandom() : random;
        this.channel = VerifierFactory.ensureWrapped(verifier);
        this.authenticator = new ActiveAuthVerifier();
        this.steps = new Stack<>();
    }

    /**
     * Opens a stream for each requested tag and returns the streams keyed by tag, in ascending
     * order because the map is a TreeMap. A null stream leaves its tag out. An exception on one
     * tag is passed to handleError and logged without stopping the others, so the map may hold
     * fewer entries than there are tags.
     */
    private Map<Integer, CardFileInputStream> openDataGroups(DocumentType documentType, AbstractMRTDCardService s, int maxBlockSize, List<Integer> tags) {
        Map<Integer, CardFileInputStream> dgs = new TreeMap<>();
        for(int tag : tags) {
            try {
                CardFileInputStream cardFileInputStream = DocumentFiles.readFileUnlessStopped(s, DocumentFiles.dataGroupTag(documentType, tag), maxBlockSize, state);
                if (cardFileInputStream != null) {
                    dgs.put(tag, cardFileInputStream);
                }
            } catch (Exception e) {
                handleError(e, false);
                LOGGER.log(Level.WARNING, "Exception while inspecting EF.DG" + tag, e);
                errorHandler.log(Level.WARNING, e);
            }
        }
        return dgs;
    }

    /**
     * Reads EF.CardAccess and picks the PACE info that matches the mapping and agreement
     * preferences. Null means PACE is absent to the caller. It is returned when the state is
     * already fatal, when the file or its parsed value is missing, or when reading throws. Such
     * exceptions are only logged at FINE and do not go through handleError, so the state is
     * unchanged.
     */
    private PACEInfo checkPaceSupport(AbstractMRTDCardService s, PassportConfig.MappingPreference mappingPreference, PassportConfig.AgreementPreference chipAuthAgreement) {
        if(state.isFatal()) {
            LOGGER.info("Not checking for PACE support, interrupted.");
            return null;
        }
        PACEInfo info = null;
        try {
            EncodedValue<CardAccessFile> encodedValue = DocumentFiles.readCardAccessFile(s, state);
            if(encodedValue == null){
                return info;
            }
            CardAccessFile cardAccess = encodedValue.getValue();
            if(cardAccess == null){
                return info;
            }
            info = SecurityInfoUtils.findPreferredPaceInfo(cardAccess.getSecurityInfos(), mappingPreference, chipAuthAgreement);
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Failed checking PACE support, probaby there is no EF.CardAccess file", e);
        }
        return info;
    }

    /**
     * Runs EAC chip authentication directly on the card; readDocument calls it when direct select
     * is configured. It takes the preferred ChipAuthenticationInfo and finds the public key info
     * with the same key id. It then passes the protocol OID, that key's agreement OID and the chip
     * public key to doEACCA. The callback parameter is the VerificationRecorder, not the listener
     * field of the same name. Every path except a successful doEACCA returns null, and
     * readDocument then records its own PRESENT_FAILED status.
     */
    private EACCAResult performChipAuthentication(AbstractMRTDCardService s, PassportConfig config, Collection<SecurityInfo> securityInfos, VerificationRecorder callback) {
        if(state.isFatal()) {
            LOGGER.info("Not trying Chip Authentication, interrupted");
            return null;
        }
        EACCAResult result = null;
        if(securityInfos == null) {
            LOGGER.warning("Not executing Chip Authentication, unable to get security infos");
        } else {
            PublicKey pkOther;
            String oid;
            String agreementAlg;
            BigInteger keyId;
            // When no ChipAuthenticationInfo matches, result stays null and no status is set in
            // this method.
            ChipAuthenticationInfo publicKeyInfo = SecurityInfoUtils.findPreferredCipherInfo(securityInfos, config.getCipherPreference(), config.getPaceAgreement());
            if (publicKeyInfo != null) {
                keyId = publicKeyInfo.getKeyId();
                ChipAuthenticationPublicKeyInfo eacPkInfo = SecurityInfoUtils.findChipAuthPublicKeyInfo(keyId, securityInfos);
                if (eacPkInfo == null) {
                    LOGGER.warning("Could not get chip authentication public key info corresponding to keyId " + keyId);
                    callback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
                } else {
                    oid = publicKeyInfo.getObjectIdentifier();
                    agreementAlg = eacPkInfo.getObjectIdentifier();
                    pkOther = eacPkInfo.getSubjectPublicKey();
                    try {
                        result = s.doEACCA(keyId, oid, agreementAlg, pkOther);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception during chip authentication, continuing", e);
                        handleError(e, false);
                        errorHandler.log(Level.WARNING, e);
                        callback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, null);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs PACE with the chosen info's OID and parameter id and records the outcome on the
     * tracker. It returns null on every failure and when the state is already fatal. info must not
     * be null: a null info throws inside the try and is handled like any other PACE failure.
     */
    private PACEResult performPace(AbstractMRTDCardService s, PassportConfig config,
                                   PACEInfo info,
                                   AccessKeySpec keySpec, AccessControlTracker tracker) throws CardServiceException {
        if(state.isFatal()) {
            LOGGER.info("Not performing PACE, interrupted");
            return null;
        }
        try {
            PACEResult result = s.doPACE(keySpec, info.getObjectIdentifier(), PACEInfo.toParameterSpec(info.getParameterId()), null);
            tracker.setPACE(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, keySpec, info, result);
            return result;
        } catch (Exception e) {
            // handleError runs first, so the branch below sees whether the failure was fatal, for
            // example a lost connection. A fatal failure is recorded as unexpected and becomes
            // FAILED_FATAL with ACCESS_DENIED, unless the state already equals FAILED_FATAL, which
            // keeps a TAG_LOST error. A non-fatal failure counts as wrong credentials. With BAC
            // enabled the state becomes FAILED_CAN_CONTINUE so BAC can still be tried; otherwise
            // the read ends.
            handleError(e, false);
            if (state.isFatal()) {
                LOGGER.log(Level.WARNING, "PACE failed with unexpected exception", e);
                errorHandler.log(Level.WARNING, e);
                tracker.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, keySpec, info, null);
                if(!ReadingState.FAILED_FATAL.equals(state)) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.ACCESS_DENIED);
                }
            } else {
                LOGGER.log(Level.INFO, "PACE failed with access denied exception", e);
                errorHandler.log(Level.FINE, e);
                tracker.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, keySpec, info, null);
                if (config.isBacEnabled()) {
                    state = ReadingState.FAILED_CAN_CONTINUE.setError(ReadError.ACCESS_DENIED);
                } else {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.ACCESS_DENIED);
                }
            }
        }
        return null;
    }

    /**
     * Returns one data group as raw bytes plus its parsed object and stores it in out. A tag
     * already in out, such as EF.DG14 read earlier by readDocument, comes back from the map
     * without touching the card. New bytes are read with progress starting from bytesDone;
     * bytesDone then grows by the group's length and the bytes are parsed for the document type.
     * On any exception it returns whatever was obtained, which may be bytes without a parsed
     * object or both null, and nothing is stored in out.
     */
    private EncodedValue<Object> readDataGroup(DocumentType documentType, int tag, int contentsLength, int maxBlockSize, CardFileInputStream cardFileInputStream, Map<Integer,EncodedValue<Object>> out) {
        byte[] cardSecurityImage = null;
        Object cardSecurity = null;
        try {
            steps.push(new ApduStatisticsBuilder());
            callback.onProgress(tag);
            if (out.containsKey(tag)) {
                EncodedValue<Object> cached = out.get(tag);
                cardSecurityImage = cached.getBytes();
                Object object = cached.getValue();
                cardSecurity = object;
                return cached;
            } else if (cardFileInputStream == null) {
                // A tag with neither an opened stream nor a cached entry fails here. The catch
                // block reports it, so it ends as an empty result instead of stopping the loop in
                // readDataGroups.
                throw new IllegalArgumentException("Inputstream was null, datagroup " + tag + " could not be read");
            } else {
                int blocksize = cardFileInputStream.getLength();
                // Worked example: with bytesDone at 100 and a 300-byte group, progress updates run
                // from 100 up to 400, and bytesDone is 400 when the next group starts.
                cardSecurityImage = readStream(tag, cardFileInputStream, DocumentFiles.isRestrictedTag(documentType, tag), maxBlockSize, blocksize, bytesDone, contentsLength);
                bytesDone += cardSecurityImage.length;
                Object object = DocumentFiles.parseFile(documentType, tag, cardSecurityImage);
                cardSecurity = object;
                final EncodedValue<Object> result = new EncodedValue<>(cardSecurityImage, cardSecurity);
                out.put(tag, result);
                return result;
            }
        } catch (Exception e) {
            // causeOnly is true here, so a fatal status word anywhere in the exception's cause
            // chain ends the read with TAG_LOST.
            handleError(e, true);
            LOGGER.log(Level.WARNING, "Unexpected exception", e);
            errorHandler.log(Level.WARNING, e);
            return new EncodedValue<>(cardSecurityImage, cardSecurity);
        } finally {
            // The finally block runs on every path, including the cached and failed ones. It
            // reports the file with its APDU statistics and turns a recoverable failure back into
            // READING, so one bad group does not skip the rest. It also closes the stream, even
            // when the cached entry was used.
            RecordInfo stat = steps.pop()
                    .withReporter(state)
                    .build();
            callback.onFileRead(tag, cardSecurity, cardSecurityImage, stat);
            if(state == ReadingState.FAILED_CAN_CONTINUE) {
                state = ReadingState.READING.setError(ReadError.FINE);
            }
            if(cardFileInputStream != null) {
                try {
                    cardFileInputStream.close();
                } catch (IOException caught) {
                    LOGGER.log(Level.FINEST, "Closing stream failed", caught);
                }
            }
        }
    }

    /**
     * Returns the single listener, creating it under the instance lock on first use. It adds each
     * exchanged APDU to every builder on the steps stack, so an APDU sent while a data group is
     * read counts for that group and for each enclosing phase still open.
     */
    private APDUListener getApduListener() {
        synchronized (this) {
            if (apduListener != null) {
                return apduListener;
            }
            return apduListener = new APDUListener() {
                @Override
                public void exchangedAPDU(APDUEvent apduMessage) {
                    for(ApduStatisticsBuilder builder: steps) {
                        builder.addMessage(apduMessage);
                    }
                }
            };
        }
    }

    /**
     * Sends the challenge to the chip with the configured key and algorithms and records the
     * response. Success is recorded as PRESENT_NOT_CHECKED because the signature is not verified
     * here; readDocument later passes the stored result to channel.verifyDocument. A missing
     * configuration or service records PRESENT_FAILED without contacting the card. An exception
     * records a result whose response is null.
     */
    private void performActiveAuthentication(AbstractMRTDCardService service, AAConfig aaConfig, byte[] challenge, VerificationRecorder verificationCallback, ExceptionLogger exceptionLogger) {
        LOGGER.info("Execute AA, challenge = " + HexUtils.bytesToHex(challenge));
        ActiveAuthenticationResult aaResult;
        if(aaConfig == null){
            verificationCallback.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, null);
            LOGGER.warning("Cannot execute AA with empty configuration");
            return;
        }
        if(service == null){
            verificationCallback.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, null);
            LOGGER.warning("Cannot execute AA with empty service");
            return;
        }
        byte[] response;
        try {
            response = service.doAA(aaConfig.getPublicKey(), aaConfig.getDigestAlgorithm(), aaConfig.getSignatureAlgorithm(), challenge).getResponse();
            aaResult = new ActiveAuthenticationResult(aaConfig, challenge, response);
            verificationCallback.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.UNKNOWN, aaResult);
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Unexpected exception", e);
            exceptionLogger.log(Level.WARNING, e);
            aaResult = new ActiveAuthenticationResult(aaConfig, challenge, null);
            verificationCallback.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, aaResult);
            handleError(e, false);
        }
    }

    /**
     * Runs the basic access protocol with a BAC or BAP key spec and records the outcome on the
     * tracker. Any other key type throws before the state check. performAccessControl calls this
     * without a catch, so that exception reaches readDocument's outer handler.
     */
    private void performBac(AbstractMRTDCardService service, AccessKeySpec bacKey, AccessControlTracker tracker) {
        if(!(bacKey instanceof BACKeySpec) && !(bacKey instanceof BapKeySpec)) {
            throw new IllegalArgumentException("Unsupported key, was expecting BAC or BAP key spec");
        }
        if(state.isFatal()) {
            LOGGER.info("Not performing BAC or BAP, interrupted");
            return;
        }
        BACResult result;
        try {
            result = service.doBAC(bacKey);
            tracker.setBAC(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, bacKey, result);
        } catch (Exception e) {
            // A failure that is fatal after handleError ends the read with TAG_LOST. A non-fatal
            // one keeps the state handleError set, which performAccessControl resets afterwards.
            // It is classified by protocol step: a CardServiceProtocolException from step 1 is
            // recorded as NOT_SUPPORTED, and anything else as INSUFFICIENT_CREDENTIALS.
            handleError(e, false);
            if (state.isFatal()) {
                LOGGER.log(Level.WARNING, "BAC failed with unexpected exception", e);
                errorHandler.log(Level.WARNING, e);
                tracker.setBAC(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, bacKey, null);
                state = ReadingState.FAILED_FATAL.setError(ReadError.TAG_LOST);
            } else {
                LOGGER.log(Level.INFO, "BAC failed with exception", e);
                errorHandler.log(Level.FINE, e);
                if (e instanceof CardServiceProtocolException && ((CardServiceProtocolException) e).getStep() == 1) {
                    tracker.setBAC(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.NOT_SUPPORTED, bacKey, null);
                } else {
                    tracker.setBAC(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, bacKey, null);
                }
            }
        }

    }

    /**
     * Returns true only for a CardServiceException whose status word equals one of three fixed
     * values; every other throwable gives false. getSW returns an int, and the short cast keeps
     * its low 16 bits before the comparison.
     */
    private static boolean isFatalStatusWord(Throwable cause) {
        if (!(cause instanceof CardServiceException)) {
            return false;
        }
        short sw = (short)((CardServiceException)cause).getSW();
        return sw == 26754 || sw == 27010 || sw == 27016;
    }

    /**
     * Reads a file fully into memory. When isSelectable is false, the read goes through
     * DocumentFiles.readStreamDefault and no timing updates are sent. Otherwise it reads chunks of
     * up to maxBlockSize bytes. After each chunk it reports this file's bytes read against
     * blocksize and the running total against length. The state is checked only before the loop: a
     * fatal state there returns an empty array.
     */
    private byte[] readStream(int tag, InputStream inputStream, boolean isSelectable, int maxBlockSize, int blocksize, int progress, int length) throws IOException {

        if (!isSelectable) {
            return DocumentFiles.readStreamDefault(inputStream, state);
        }
        byte[] buffer = new byte[maxBlockSize];
        int totalProgress = progress;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(blocksize)) {
            if(state.isFatal()) {
                return baos.toByteArray();
            }
            int read;
            int totalReadBytes = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
                // Example: with progress 100, maxBlockSize 223 and a 300-byte file read in full
                // chunks, the updates are (223, 300, 323, length) and then (300, 300, 400,
                // length).
                totalProgress += read;
                totalReadBytes += read;
                callback.onTimingUpdate(tag, totalReadBytes, blocksize, totalProgress, length );
            }
            return baos.toByteArray();
        }
    }

    /**
     * Reads the groups in dgTags order. Once the state is fatal it starts no new reads but still
     * walks the list. A leftover recoverable failure from earlier phases is cleared first, and
     * bytesDone restarts at zero so progress counts only this read. A tag missing from
     * inputStreams gets a null stream, which readDataGroup serves from outCardSecurity or reports
     * as failed.
     */
    private void readDataGroups(PassportConfig config, List<Integer> dgTags, int totalLength, Map<Integer, CardFileInputStream> inputStreams, Map<Integer,EncodedValue<Object>> outCardSecurity) {
        if(state == ReadingState.FAILED_CAN_CONTINUE) {
            state = ReadingState.READING.setError(ReadError.FINE);
        }

        bytesDone = 0;
        for (int tag : dgTags) {
            DocumentType documentType = config.getDocumentType();
            int maxBlockSize = config.getMaxBlockSize();
            if (!state.isFatal()) {
                readDataGroup(documentType, tag, totalLength, maxBlockSize, inputStreams.get(tag), outCardSecurity);
            }
        }
    }

    /**
     * Records a failure in the shared state. The state first becomes whatever
     * ReadingState.toRecoverableFailure returns; a FAILED_CAN_CONTINUE still marked FINE is given
     * ReadError.UNKNOWN, so a failure does not report FINE. It then becomes FAILED_FATAL with
     * TAG_LOST in two cases: when the service reports a lost connection for the exception, or,
     * only when causeOnly is true, when the exception or one of its causes carries a status word
     * that isFatalStatusWord accepts.
     */
    private void handleError(Exception exception, boolean causeOnly) {
        state = ReadingState.toRecoverableFailure(state);
        if(state == ReadingState.FAILED_CAN_CONTINUE && state.getError() == ReadError.FINE) {
            state = ReadingState.FAILED_CAN_CONTINUE.setError(ReadError.UNKNOWN);
        }
        if(service.isConnectionLost(exception) ||
                causeOnly && isFatalCause(exception)) {
            state = ReadingState.FAILED_FATAL.setError(ReadError.TAG_LOST);
        }
    }

    /**
     * Checks the exception itself, then walks its cause chain one link at a time. The e != cause
     * test stops at an exception that names itself as its cause. A null argument gives false.
     */
    private static boolean isFatalCause(Throwable e) {
        if(e == null) {
            return false;
        }
        if(isFatalStatusWord(e)) {
            return true;
        }
        Throwable cause = null;
        while((cause = e.getCause()) != null && e != cause) {
            if (isFatalStatusWord(cause)) {
                return true;
            }
            e = cause;
        }
        return false;
    }

    /**
     * Runs active authentication and chip authentication over the channel already established,
     * recording both on authCallback. The outer test reduces to verifySod, or chip authentication
     * enabled with direct select disabled. The second block's test reduces to chip authentication
     * enabled with direct select disabled. When neither holds, nothing is recorded here.
     */
    private void performAuthentications(PassportConfig config, Map<Integer, EncodedValue<Object>> dgs, Collection<SecurityInfo> securityInfo, VerificationRecorder authCallback, CAChallengeCallback caChallengeCallback, ExceptionLogger exceptionLogger) {
        if(state.isFatal()){
            LOGGER.info("Not executing AA or EAC-CA, interrupted");
            return;
        }
        if(config.isVerifySod() || (config.isChipAuthEnabled() && (!config.isChipAuthEnabled() || !config.isUseDirectSelect()))) {
            // Active authentication needs both SOD verification in the configuration and an AA
            // presence already recorded; otherwise its status becomes PRESENT_NOT_CHECKED.
            if(config.isVerifySod() && authCallback.isActiveAuthPresent()) {
                DocumentType documentType = config.getDocumentType();
                AAConfig aaConfig = authenticator.createAaConfig(documentType, MrzFormatUtils.toByteArrayMap(dgs), securityInfo);
                if (aaConfig == null) {
                    LOGGER.info("Not executing AA, could not determined AA configuration");
                    authCallback.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
                } else if (config.isAllowExtended() || !config.isChipAuthEnabled() || !authCallback.isChipAuthPresent() || !authenticator.isKeySupported(aaConfig)) {
                    // The configured SOD bytes serve as the challenge when present; only a null
                    // value leads to the random 8-byte challenge.
                    byte[] challenge = config.getSodBytes();
                    if (challenge == null) {
                        // Generate random challenge
                        challenge = new byte[8];
                        random.nextBytes(challenge);
                    }
                    // Perform AA
                    performActiveAuthentication(this.service, aaConfig, challenge , authCallback, exceptionLogger);
                } else {
                    // Extended_length is needed for the AA
                    LOGGER.info("Not executing AA, requires extended length");
                    authCallback.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
                }
            } else {
                LOGGER.info("Not executing AA, not requested");
                authCallback.setActiveAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
            }
            if(config.isChipAuthEnabled() && (!config.isChipAuthEnabled() || !config.isUseDirectSelect())) {
                if (!authCallback.isChipAuthPresent()) {
                    LOGGER.info("Not performing EAC-CA, not present");
                } else {
                    EACCAAPDUSender secureChannel = new EACCAAPDUSender(this.service);
                    ChipAuthKeyAgreement controller = new ChipAuthKeyAgreement(this.service, secureChannel, this.service.getWrapper());
                    BlindedCAParameters caParameters = null;
                    PrivateKey keyPriv = null;
                    // With a challenge callback, the caller supplies the parameters from the raw
                    // EF.DG14 bytes (null when DG14 was not read), and no private key is known.
                    // Otherwise the parameters are generated here from the security infos, and the
                    // private key is kept for the result. Any throwable from the callback is
                    // wrapped for handleError and ends this method.
                    if (caChallengeCallback != null) {
                        try {
                            EncodedValue<Object> out = dgs.get(14);
                            caParameters = caChallengeCallback.getCAChallenge(out == null ? null : out.getBytes());
                        } catch(Throwable t){
                            handleError(new Exception(t), false);
                            LOGGER.log(Level.INFO, "EAC-CA has failed, exception in callback.", t);
                            exceptionLogger.log(Level.WARNING, t);
                            authCallback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, null);
                            return;
                        }
                    } else {
                        try {
                            ChipAuthKeyAgreement.KeyAgreementResult agreement = ChipAuthKeyAgreement.createAgreement(securityInfo, config.getCipherPreference(), config.getPaceAgreement());
                            caParameters = agreement.getParameters();
                            keyPriv = agreement.getPrivateKey();
                        } catch(Exception e) {
                            handleError(e, false);
                            LOGGER.log(Level.INFO, "EAC-CA has failed, could not generate parameters.", e);
                            exceptionLogger.log(Level.WARNING, e);
                            authCallback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, null);
                            return;
                        }
                    }
                    // With null parameters no exchange is attempted, and chip authentication stays
                    // recorded as present but not checked.
                    if (caParameters == null) {
                        authCallback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
                        return;
                    }
                    try {
                        // The response APDU goes into the CAResult unchecked; readDocument passes
                        // that result to channel.verifyDocument. On failure the CAResult is still
                        // stored, with a null response.
                        ResponseAPDU responseAPDU = controller.sendAgreement(caParameters);
                        authCallback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.UNKNOWN, new CAResult(caParameters.getKeyId(), caParameters.getEphemeralPublicKey(), keyPriv, caParameters.getOid(), responseAPDU));
                    } catch(Exception e){
                        handleError(e, false);
                        LOGGER.log(Level.INFO, "EAC-CA has failed during protocol", e);
                        exceptionLogger.log(Level.WARNING, e);
                        authCallback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, new CAResult(caParameters.getKeyId(), caParameters.getEphemeralPublicKey(), keyPriv, caParameters.getOid(), null));
                    }
                }
            } else{
                LOGGER.info("Not performing EAC-CA, not requested");
            }
        }
    }

    /**
     * Decides whether performAccessControl should run BAC, checking in order. BAC disabled, or
     * PACE already succeeded, records that another control is in use. PACE enabled without EAC
     * returns false without touching the tracker. A PACEKeySpec with a key reference other than 1
     * cannot drive BAC, and it ends the read as ACCESS_DENIED when PACE is also absent. Active
     * authentication enabled returns true without probing the card.
     */
    private boolean canPerformBac(AbstractMRTDCardService service, AccessKeySpec accessKeySpec, PassportConfig config, AccessControlTracker tracker) {
        if(!config.isBacEnabled()) {
            tracker.setBAC(AccessControlStatus.Verdict.UNKNOWN, AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL, accessKeySpec, null);
            return false;
        }
        if (tracker.isPACESucceeded()) {
            //PACE succeeded
            tracker.setBAC(AccessControlStatus.Verdict.UNKNOWN, AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL, accessKeySpec, null);
            return false;
        }
        if(config.isPaceEnabled() && !config.isEacEnabled()) {
            return false;
        }
        if(accessKeySpec instanceof PACEKeySpec && ((PACEKeySpec) accessKeySpec).getKeyReference() != 1) {
            //BAC is not possible with this key
            if(!tracker.isPACEPresent()) {
                state = ReadingState.FAILED_FATAL.setError(ReadError.ACCESS_DENIED);
            }
            return false;
        }
        if(config.isActiveAuthEnabled()) {
            return true;
        }
        //Check whether EF.COM can be read without access control
        try {
            // The probe uses its own fixed file id and block size. A successful read means the
            // file is open without access control, so BAC is recorded as not present. The expected
            // exception goes through handleError, and performAccessControl clears the recoverable
            // state it leaves once BAC has run.
            service.getInputStream((short) 0x011e, 223).read();
            tracker.setBAC(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, accessKeySpec, null);
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Attempt to read EF.COM before BAC failed with (expected) exception", e);
            handleError(e, false);
            tracker.setBAC(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, accessKeySpec, null);
            return true;
        }
    }

    /**
     * Sets up access to the chip. It opens the service if needed, looks for PACE in EF.CardAccess
     * and runs PACE when it is present and enabled. It then selects the applet, runs BAC when PACE
     * did not succeed and canPerformBac allows it, and finally tries PACE once more when BAC
     * failed but PACE was found and never run with EAC enabled. Each attempt has its own
     * statistics builder, between onAccessControl and onAccessControlResult. The flag returned is
     * true once any PACE or BAC attempt was reported, which tells readDocument whether to report
     * an UNKNOWN attempt.
     */
    private boolean performAccessControl(AbstractMRTDCardService service, AccessKeySpec accessKeySpec, PassportConfig config, AccessControlTracker accessControlTracker, VerificationRecorder authCallback) throws CardServiceException {

        boolean paceAttempted = false;
        PACEInfo info;
        if(!service.isOpen()) {
            service.open();
        }
        // Holding the instance lock keeps cancel(), which is synchronized on the same object, from
        // running during the EF.CardAccess read.
        synchronized (this) {
            info = checkPaceSupport(service, config.getMappingPreference(), config.getChipAuthAgreement());
        }
        if(info == null) {
            accessControlTracker.setPACE(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, accessKeySpec, info, null);
        } else {
            accessControlTracker.setPACE(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.PRESENCE_DETECTED, accessKeySpec, info, null);
        }
        if (accessControlTracker.isPACEPresent() && config.isPaceEnabled()) {
            steps.push(new ApduStatisticsBuilder());
            callback.onAccessControl(AccessControlType.PACE, accessKeySpec);
            paceAttempted = true;
            try {
                PACEResult result = performPace(service, config, info, accessKeySpec, accessControlTracker);

                // A null result with no recorded failure means performPace skipped its work
                // because the state was already fatal, so it is recorded as an unexpected failure.
                if(!Verdict.PRESENT_FAILED.equals(accessControlTracker.getPACEVerdict()) && result == null) {
                    accessControlTracker.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKeySpec, info, null);
                } else if(result != null) {
                    // With Chip Authentication Mapping, EF.CardSecurity and the CAM result go to
                    // channel.selectApplication together with authCallback. Any failure there is
                    // only logged, and PACE still counts as succeeded.
                    if (PACEInfo.MappingType.CAM.equals(result.getMappingType())) {
                        //Verify the Chip Authentication Mapping
                        try {
                            EncodedValue<CardSecurityFile> rawCam = DocumentFiles.readCardSecurityFile(service, state);
                            if (rawCam != null) {
                                channel.selectApplication(rawCam.getValue(), (PACECAMResult) result, authCallback);
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Failed to verify PACE-CAM, ignoring for now", e);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "PACE failed", e);
                accessControlTracker.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKeySpec, info, null);
                handleError(e, false);
            } finally {
                RecordInfo stat = steps.pop()
                        .withReporter(state)
                        .build();
                callback.onAccessControlResult(AccessControlType.PACE, accessKeySpec, accessControlTracker.getStatus(), stat);
            }
        }
        try {
            if(state.isFatal()) {
                LOGGER.info("Not selecting applet, interrupted");
                return paceAttempted;
            }
            // The applet is selected whether or not PACE ran; the flag tells the service whether
            // PACE succeeded. A failed selection ends the read with COULD_NOT_SELECT_AID unless
            // handleError has already made the state FAILED_FATAL.
            service.sendSelectApplet(accessControlTracker.isPACESucceeded());
        } catch (Exception e) {
            handleError(e, false);
            if(state != ReadingState.FAILED_FATAL) {
                state = ReadingState.FAILED_FATAL.setError(ReadError.COULD_NOT_SELECT_AID);
                LOGGER.log(Level.WARNING, "Could not select applet", e);
                errorHandler.log(Level.WARNING, e);
            }
        }
        // BAC is considered only when PACE is absent or did not succeed. canPerformBac may itself
        // end the read, or record why BAC is skipped.
        if((!accessControlTracker.isPACEPresent() || !accessControlTracker.isPACESucceeded()) && canPerformBac(service, accessKeySpec, config, accessControlTracker)) {
            steps.push(new ApduStatisticsBuilder());
            callback.onAccessControl(AccessControlType.BAC, accessKeySpec);
            paceAttempted = true;
            try {
                performBac(service, accessKeySpec, accessControlTracker);
            } finally {
                // After BAC, a recoverable failure is cleared. The read then ends as ACCESS_DENIED
                // when BAC did not succeed and PACE failed, is absent, or EAC is disabled. The one
                // case left open is PACE present but neither failed nor succeeded, with EAC
                // enabled, and it leads to the next attempt below. When canPerformBac returns
                // false this block does not run, so the read continues.
                if (state == ReadingState.FAILED_CAN_CONTINUE) {
                    state = ReadingState.READING.setError(ReadError.FINE);
                }
                if (!ReadingState.FAILED_FATAL.equals(state) && !accessControlTracker.isBACSucceeded() && (Verdict.PRESENT_FAILED.equals(accessControlTracker.getPACEVerdict()) || !accessControlTracker.isPACEPresent() || !config.isEacEnabled())) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.ACCESS_DENIED);
                }
                RecordInfo stat = steps.pop()
                        .withReporter(state)
                        .build();
                callback.onAccessControlResult(AccessControlType.BAC, accessKeySpec, accessControlTracker.getStatus(), stat);
            }
        }
        if(state.isFatal()) {
            return paceAttempted;
        }
        // Reached when BAC did not succeed, EAC is enabled and PACE was found but never run, for
        // example because PACE is disabled in the configuration. An EdlSession is reset before the
        // new attempt.
        if(!accessControlTracker.isBACSucceeded() && config.isEacEnabled() && Verdict.PRESENT_NOT_PERFORMED.equals(accessControlTracker.getPACEVerdict())) {
            steps.push(new ApduStatisticsBuilder());
            callback.onAccessControl(AccessControlType.PACE, accessKeySpec);
            //We're in a possible fallback from BAC to PACE
            if (service instanceof EdlSession) ((EdlSession) service).reset();
            try {
                PACEResult result = performPace(service, config, info, accessKeySpec, accessControlTracker);
                // Here, a null result with no recorded failure, or any exception, ends the read as
                // ACCESS_DENIED. A success also records BAC as not present and selects the applet
                // again with the PACE flag set.
                if (!Verdict.PRESENT_FAILED.equals(accessControlTracker.getPACEVerdict()) && result == null) {
                    accessControlTracker.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKeySpec, info, null);
                    if (!ReadingState.FAILED_FATAL.equals(state)) {
                        state = ReadingState.FAILED_FATAL.setError(ReadError.ACCESS_DENIED);
                    }
                }
                if(AccessControlStatus.Verdict.PRESENT_SUCCEEDED.equals(accessControlTracker.getPACEVerdict())) {
                    accessControlTracker.setBAC(Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, accessKeySpec, null);
                }
                service.sendSelectApplet(true);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "PACE failed in fallback to BAC", e);
                accessControlTracker.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKeySpec, info, null);
                if (!ReadingState.FAILED_FATAL.equals(state)) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.ACCESS_DENIED);
                }
            } finally {
                // When both protocols have failed, the read ends even if performPace left only a
                // recoverable state.
                if (!ReadingState.FAILED_FATAL.equals(state) && Verdict.PRESENT_FAILED.equals(accessControlTracker.getBACVerdict()) && Verdict.PRESENT_FAILED.equals(accessControlTracker.getPACEVerdict())) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.ACCESS_DENIED);
                }
                RecordInfo stat = steps.pop()
                        .withReporter(state)
                        .build();
                callback.onAccessControlResult(AccessControlType.PACE, accessKeySpec, accessControlTracker.getStatus(), stat);
            }
        }
        return paceAttempted;
    }

    /**
     * May be called from any thread. It moves the shared state to the stop-requested value derived
     * from the current one and cancels the wrapped verifier. Because state is volatile, the
     * reading thread sees the change at its next state check.
     */
    public synchronized void cancel() {
        state = ReadingState.toStopRequested(state);
        channel.cancel();
    }

    /**
     * Attempts to read the contents of the document.
     */
    public void readDocument(CardService service, AccessKeySpec accessKeySpec, PassportConfig config, AccessFlags accessFlags, APDUListener apduListener, ReaderListener callback, CAChallengeCallback caChallengeCallback) {
        // Runs one whole read and reports each phase to callback. Any state other than INIT throws
        // here, as does a missing config, access flags or callback; these checks run before the
        // try, so no callback fires for them. Every later path ends with onDocumentRead and a
        // return to INIT. Each phase returns early once the state is fatal, in this order: access
        // control, EF.COM, EF.SOD, EF.DG14, chip and terminal authentication, opening and reading
        // the data groups, then the authentications and the final verification.
        if(state != ReadingState.INIT) {
            throw new IllegalStateException("Cannot start a new read while state is " + state);
        }
        if (config == null || accessFlags == null) {
            throw new IllegalArgumentException("Cannot read when config not set");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Cannot read when callback not set");
        }

        System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");

        state = ReadingState.READING.setError(ReadError.FINE);
        this.callback = callback;
        this.service = DocumentFiles.createService(service, config);
        // apduListener here is the caller's parameter, not the field. The field gets the shared
        // statistics listener on the next lines, and both listeners are registered on the new
        // service.
        this.service.addAPDUListener(apduListener);
        this.apduListener = getApduListener();
        this.service.addAPDUListener(this.apduListener);
        AccessControlTracker accessControlTracker = new AccessControlTracker()
                .setCredentialTypesFromSpec(accessKeySpec);
        // Collects verification results. After the final verification it is replaced by a recorder
        // built from that verification's status.
        VerificationRecorder authCallback = new VerificationRecorder();


        Map<Integer, EncodedValue<Object>> dgs = new TreeMap<>();
        DocumentType documentType = config.getDocumentType();
        try {
            // Outermost statistics builder, covering the whole read; the final block pops it for
            // onDocumentRead.
            steps.push(new ApduStatisticsBuilder());
            callback.onDocumentType(documentType);
            boolean triedPACE = performAccessControl(this.service, accessKeySpec, config, accessControlTracker, authCallback);
            if (state.isFatal()) {
                // When no PACE or BAC attempt was reported, an UNKNOWN attempt and its result are
                // reported, so a read that fails this early still reports an access-control
                // outcome.
                if (!triedPACE) {
                    callback.onAccessControl(AccessControlType.UNKNOWN, accessKeySpec);
                    callback.onAccessControlResult(AccessControlType.UNKNOWN, accessKeySpec, accessControlTracker.getStatus(), new ApduStatisticsBuilder()
                            .withReporter(state)
                            .build());
                }
                return;
            }

            EncodedValue<Object> rawCom = null;
            try {
                // EF.COM is optional. A null value or an exception goes through handleError and
                // the log, and the read continues with an empty tag list from it.
                rawCom = DocumentFiles.readComFile(documentType, this.service);
                if(rawCom.getValue() == null){
                    throw new NullPointerException("Interpreted object was null");
                }
            } catch (Exception e) {
                handleError(e, false);
                LOGGER.log(Level.WARNING, "Unexpected exception reading EF.COM", e);
                errorHandler.log(Level.WARNING, e);
            }

            EncodedValue<SODFile> rawSod = null;
            // EF.SOD is required. A read or parse failure ends the read with COULD_NOT_READ_SOD
            // unless the state is already FAILED_FATAL.
            try {
                rawSod = DocumentFiles.readSodFile(documentType, this.service);
                if(rawSod.getValue() == null){
                    throw new NullPointerException("Interpreted security object was null");
                }
            } catch (Exception e) {
                handleError(e, false);
                if(state != ReadingState.FAILED_FATAL) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.COULD_NOT_READ_SOD);
                    LOGGER.log(Level.WARNING, "Unexpected exception reading EF.SOd", e);
                    errorHandler.log(Level.WARNING, e);
                }
            }

            List<Integer> sodDgTags = new ArrayList<>();
            // The security object's data group list decides what is read. Without it, the data
            // group, signature and certificate checks are recorded as failed.
            if(rawSod != null && rawSod.getValue() != null) {
                sodDgTags.addAll(DocumentFiles.sodDataGroupNumbers(rawSod.getValue()));
            } else {
                LOGGER.warning("Could not interpret EF.SOd");
                authCallback.setDataGroupStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE, null).setSignatureStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE).setCertificateStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE, null);
                if(state != ReadingState.FAILED_FATAL) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.COULD_NOT_READ_SOD);
                }
            }
            if(state.isFatal()) {
                return;
            }
            List<Integer> comDgTags = new ArrayList<>(16);
            if(rawCom != null && rawCom.getValue() != null) {
                comDgTags.addAll(DocumentFiles.dataGroupNumbers(documentType, rawCom.getValue()));
            } else {
                LOGGER.info("Could not interpret EF.COM");
            }
            // The lists are compared in order with List.equals. A mismatch, including the empty
            // list left by an unreadable EF.COM, is only logged.
            if(!sodDgTags.equals(comDgTags)) {
                LOGGER.warning("Datagroup list reported in document index is different from datagroup list reported in security object, document index is reporting " + comDgTags + ", security object is reporting " + sodDgTags);
            }

            //Filter by supported list
            List<Integer> candidateTags = DocumentFiles.filterSupportedTags(documentType, sodDgTags, config.getDataGroupTags());
            // candidateTags filters the security object's tags by document type and the configured
            // tags. dgTags and resultTags are two further filters of it, and resultTags is added
            // to dgTags only when terminal authentication succeeds.
            List<Integer> dgTags = DocumentFiles.filterAllGroups(documentType, candidateTags);
            List<Integer> resultTags = DocumentFiles.filterReadableGroups(documentType, candidateTags);

            // Stays empty when DG14 is absent or cannot be parsed, and is still passed to the
            // chip, terminal and presence checks.
            List<SecurityInfo> securityInfos = new ArrayList<>();
            // EF.DG14 is read first, its security infos are needed for chip and terminal authentication
            if (dgTags.contains(14)) {
                // DG14 is opened with a fixed block size of 223. Because the selectable flag below
                // is false, the read goes through readStreamDefault.
                CardFileInputStream inputStream = DocumentFiles.readFileUnlessStopped(this.service, DocumentFiles.dataGroupTag(documentType, 14), 223, state);
                if (inputStream != null) {
                    int dg14BlockSize = inputStream.getLength();
                    int blockSize = inputStream.getLength();
                    int datagroupLength = inputStream.getLength();
                    byte[] dg14Image;
                    try {
                        dg14Image = readStream(14, inputStream, false, dg14BlockSize, blockSize, 0, datagroupLength);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException caught) {
                            LOGGER.log(Level.FINEST, "Closing stream failed", caught);
                        }
                    }
                    // The raw bytes are stored before parsing, so the challenge callback and the
                    // data group map have them even if parsing fails. readDataGroup later returns
                    // this entry instead of reading DG14 again.
                    dgs.put(14, new EncodedValue<>(dg14Image, null));
                    if(caChallengeCallback != null) {
                        try {
                            // The callback gets the raw bytes before parsing. Its exceptions are
                            // only logged and leave the state unchanged.
                            caChallengeCallback.requestChallenge(dg14Image);
                        } catch(Throwable ctx){
                            LOGGER.log(Level.WARNING, "Unexpected exception in EAC-CA callback", ctx);
                            errorHandler.log(Level.WARNING, ctx);
                        }
                    }
                    try {
                        DG14File dg14File = new DG14File(new ByteArrayInputStream(dg14Image));
                        dgs.put(14, new EncodedValue<>(dg14Image, dg14File));
                        securityInfos.addAll(dg14File.getSecurityInfos());
                    } catch (Exception e) {
                        handleError(e, false);
                        LOGGER.log(Level.WARNING, "Unexpected exception reading EF.DG14", e);
                        errorHandler.log(Level.WARNING, e);
                    }
                }
            }

            if(state.isFatal()) {
                return;
            }
            authenticator.verifyAccessControl(documentType, sodDgTags, securityInfos, accessControlTracker);
            EACCAResult caResult = null;
            // With direct select, chip authentication runs here, before terminal authentication,
            // which receives its result. Without direct select it runs later, in
            // performAuthentications.
            if(config.isChipAuthEnabled() && config.isUseDirectSelect()) {
                caResult =  performChipAuthentication(this.service, config, securityInfos, authCallback);
                if(caResult == null) {
                    authCallback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
                 } else{
                    authCallback.setChipAuthenticationStatus(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.UNKNOWN, new CAResult(caResult, null, null));
                 }
            }
            // Terminal authentication is tried only for ICAO_MRTD documents whose tracker shows
            // EAC-TA, and only with key stores configured and EAC enabled.
            if (DocumentType.ICAO_MRTD.equals(documentType) && accessControlTracker.isEACTAPresent()) {
                if (keyStores != null && !keyStores.isEmpty() && config.isEacEnabled()) {
                    runTerminalAuthentication(accessKeySpec, caResult, securityInfos, accessControlTracker);
                    if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED.equals(accessControlTracker.getEACTAVerdict())) {
                        //Terminal authentication succeeded, also read the data groups that require it
                        dgTags.addAll(resultTags);
                    }
                }
            }

            //Start of reading part
            steps.push(new ApduStatisticsBuilder());
            // The builder pushed just before counts the APDUs of opening the files and is popped
            // before onDataRead. Tags whose files do not open are missing from openedCardFiles and
            // from the lengths, so totalLength covers only the opened files.
            Map<Integer, CardFileInputStream> openedCardFiles = openDataGroups(documentType, this.service, config.getMaxBlockSize(), dgTags);
            Map<Integer, Integer> fileLengths = DocumentFiles.fileLengths(openedCardFiles);
            int totalLength = DocumentFiles.totalLength(fileLengths);
            byte[] comBytes = rawCom == null ? null : rawCom.getBytes();
            Object rawCard = rawCom == null ? null : rawCom.getValue();
            byte[] sodBytes = rawSod == null ? null : rawSod.getBytes();
            SODFile rawSecurityObject = rawSod == null ? null : rawSod.getValue();
            // Presence is checked against the tags whose files opened, not against every tag
            // requested.
            authenticator.verifyPresence(documentType, sodDgTags, openedCardFiles.keySet(), securityInfos, authCallback);
            RecordInfo stat = steps.pop()
                    .withReporter(state)
                    .build();
            AccessControlStatus accessStatus = accessControlTracker.getStatus();
            VerificationStatus verificationStatus = authCallback.getStatus();
            steps.push(new ApduStatisticsBuilder());
            // Reports the security object's tags, the file sizes and the parsed index and security
            // object before any data group is read. A fresh builder now collects the reading
            // phase.
            callback.onDataRead(sodDgTags, fileLengths, totalLength, comBytes, rawCard, sodBytes, rawSecurityObject, accessStatus, verificationStatus, stat);
            try {
                // readDataGroup catches its own exceptions, so this catch only sees failures
                // outside it. causeOnly makes a fatal status word in the cause chain end the read
                // as TAG_LOST.
                readDataGroups(config, dgTags, totalLength, openedCardFiles, dgs);
            } catch (Exception e) {
                handleError(e, true);
                if (state != ReadingState.FAILED_FATAL) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.UNKNOWN);
                    LOGGER.log(Level.WARNING, "Unexpected exception during buffering", e);
                    errorHandler.log(Level.WARNING, e);
                }
            } finally {
                if (state == ReadingState.FAILED_CAN_CONTINUE) {
                    state = ReadingState.READING.setError(ReadError.FINE);
                }
                RecordInfo readStat = steps.pop()
                        .withReporter(state)
                        .build();
                // The listener receives the map as filled so far, even after a failure.
                callback.onDataGroupsRead(dgs, readStat);
            }
            if (state.isFatal()) {
                return;
            }
            steps.push(new ApduStatisticsBuilder());
            callback.onReadingStarted();
            try {
                // Records the AA and CA outcomes in authCallback. Those outcomes then go, with the
                // data groups as byte arrays, to the final verification.
                performAuthentications(config, dgs, securityInfos, authCallback, caChallengeCallback, errorHandler);

                ActiveAuthenticationResult aaResult = authCallback.getActiveAuthResult();
                CAResult chipAuthResult = authCallback.getChipAuthResult();

                VerificationStatus status = channel.verifyDocument(documentType, accessFlags, rawCard, MrzFormatUtils.toByteArrayMap(dgs), rawSecurityObject, aaResult, chipAuthResult );
                // The recorder is replaced by one built from the verifier's status, so
                // onVerificationResult and onDocumentRead report the final verdicts. If
                // verification throws, the earlier recorder's status is reported instead.
                authCallback = new VerificationRecorder(status);
            } catch(Exception e) {
                handleError(e, false);
                if(state != ReadingState.FAILED_FATAL) {
                    state = ReadingState.FAILED_FATAL.setError(ReadError.UNKNOWN);
                    LOGGER.log(Level.WARNING, "Unexpected exception during verification", e);
                    errorHandler.log(Level.WARNING, e);
                }
            } finally {
                if(state == ReadingState.FAILED_CAN_CONTINUE) {
                    state = ReadingState.READING.setError(ReadError.FINE);
                }
                RecordInfo verificationStat = steps.pop()
                        .withReporter(state)
                        .build();
                callback.onVerificationResult(authCallback.getStatus(), verificationStat);
            }
        } catch (Exception e) {
            // Any exception that no phase handled ends the read as UNKNOWN unless the state is
            // already FAILED_FATAL.
            handleError(e, false);
            if(state != ReadingState.FAILED_FATAL) {
                state = ReadingState.FAILED_FATAL.setError(ReadError.UNKNOWN);
                LOGGER.log(Level.WARNING, "Unexpected exception", e);
                errorHandler.log(Level.WARNING, e);
            }
        } finally {
            // Runs on every path past the argument checks, including the early returns, and pops
            // the outermost builder. Resetting to INIT lets this instance start another read.
            callback.onDocumentRead(documentType, dgs, accessControlTracker.getStatus(), authCallback.getStatus(), steps.pop().withReporter(state).build());
            state = ReadingState.INIT;
        }
    }


   /**
    * Passes the current service and the configured key stores to performTerminalAuthentication.
    */
   private void runTerminalAuthentication(AccessKeySpec accessKeySpec, EACCAResult caResult, Collection<SecurityInfo> securityInfos, AccessControlTracker tracker) {
        performTerminalAuthentication(service, caResult, securityInfos, accessKeySpec, keyStores, tracker);
   }

   /**
    * Tries terminal authentication with each CVCA named in EF.CVCA, primary reference first, and
    * stops at the first success. For each CVCA it loads a private key and certificate chain from
    * the key stores, skipping any CVCA without credentials. It authenticates with the BAC document
    * number when BAC succeeded, otherwise with the PACE result when PACE succeeded. When neither
    * succeeded, or no credentials load, nothing is recorded. An exception aborts the remaining
    * CVCAs and is only logged, so the tracker's EAC-TA verdict stays as it was.
    */
   private void performTerminalAuthentication(AbstractMRTDCardService s, EACCAResult eacCaResult, Collection<SecurityInfo> securityInfos, AccessKeySpec keySpec, List<KeyStore> keyStores, AccessControlTracker tracker) {
        if(state.isFatal()) {
            LOGGER.info("Not performing Terminal Authentication, interrupted");
            return;
        }
        CVCAFile cvcaFiles = null;
        try {
            // A failure reading EF.CVCA is only logged, and the default CVCA below is then used.
            EncodedValue<CVCAFile> data = DocumentFiles.readCvcaFile(s, securityInfos);
            if(data != null) {
                cvcaFiles = data.getValue();
            }
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "EAC-TA failed with exception", e);
            errorHandler.log(Level.WARNING, e);
        }

        try {

            List<CVCPrincipal> cvcas = new ArrayList<>();
            if(cvcaFiles != null) {
                CVCPrincipal primaryCvca = cvcaFiles.getCAReference();
                if (primaryCvca != null) {
                    cvcas.add(primaryCvca);
                }
                CVCPrincipal secondaryCvca = cvcaFiles.getAltCAReference();
                if (secondaryCvca != null) {
                    cvcas.add(secondaryCvca);
                }
            }

            if (cvcas.isEmpty()) {
                LOGGER.warning("Performing EAC-TA without having seen EF.CVCA");
                // We have not seen an EF.CVCA file.
                // Fall back to the CVCA at UTTEST00001.
                cvcas.add(new CVCPrincipal("UTTEST00001"));
            }

            //Loading private key matching the CVCA
            for (CVCPrincipal cvca : cvcas) {
                SigningCredentials credentials = CvcaCredentialLoader.loadFromKeyStores(cvca, keyStores);
                if(credentials == null) {
                    continue;
                }
                PrivateKey privateKey = credentials.getPrivateKey();
                Certificate[] chain = credentials.getChain();

                List<CardVerifiableCertificate> terminalCertificates = new ArrayList<>(chain.length);
                // A chain element that is not a CardVerifiableCertificate throws
                // ClassCastException in the loop below, and the outer catch logs it.
                for (Certificate c : chain) {
                    //The chain consists of card verifiable certificates
                    terminalCertificates.add((CardVerifiableCertificate) c);
                }
                EACTAResult taResult;
                //EAC-TA after BAC, using the document number of the BAC key
                if(tracker.isBACSucceeded()) {
                    // keySpec is cast to BACKeySpec for its document number. Any other spec type
                    // raises ClassCastException, which is caught below.
                    taResult = s.doEACTA(cvca, terminalCertificates, privateKey, null, eacCaResult, ((BACKeySpec) keySpec).getDocumentNumber());
                    tracker.setEACTA(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, taResult);
                    return;
                }
                //EAC-TA after PACE, using the PACE result
                if(tracker.isPACESucceeded()) {
                    taResult = s.doEACTA(cvca, terminalCertificates, privateKey, null, eacCaResult, tracker.getPACEResult());
                    tracker.setEACTA(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, taResult);
                    return;
                }
            }
        } catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception", e);
            errorHandler.log(Level.WARNING, e);
        }
    }
}
