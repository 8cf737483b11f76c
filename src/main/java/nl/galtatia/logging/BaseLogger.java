package nl.galtatia.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import app.document.DataGroupRecord;
import app.document.Document;
import licence.EdlComFile;
import licence.EdlDG1File;
import licence.MrzData;
import nl.galtatia.logging.data.AppInfo;
import nl.galtatia.logging.data.CaptureResult2;
import nl.galtatia.logging.data.ChipInfo;
import nl.galtatia.logging.data.CommunicationStatusCode;
import nl.galtatia.logging.data.DeviceInfo2;
import nl.galtatia.logging.data.DocumentMetadata2;
import nl.galtatia.logging.data.ExceptionLogItem2;
import nl.galtatia.logging.data.LibConfiguration;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.logging.data.NfcAttempt;
import nl.galtatia.logging.data.NfcData;
import nl.galtatia.logging.data.PerformanceMetric;
import nl.galtatia.logging.data.PerformanceMetrics;
import nl.galtatia.logging.data.StatusCodeCounts;
import nl.galtatia.logging.data.VizCapture;
import nl.galtatia.logging.data.VizCaptureTrace;
import nl.galtatia.logging.data.VizData;
import nl.galtatia.mrtd.model.AccessControlLimitation;
import nl.galtatia.mrtd.model.AccessControlPreference;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.NFCReadLocation;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VerificationStatus;
import org.jmrtd.lds.DataGroup;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import passport.PassportFile;

/**
 * Collects everything logged during one session into a LogMessage. Log-side objects are stored on
 * the message as given; session-model objects are mapped into it and, when a session is set,
 * attached to that session.
 */
public class BaseLogger {

    private final LogMessage logMessage;
    private ReadIDSession session;

    private final LogConverter converter = LogConverter.getInstance();
    private final MrtdLogMapper mrtdLogMapper = MrtdLogMapper.getInstance();

    public BaseLogger(LogMessage logMessage, ReadIDSession session) {
        this.logMessage = logMessage;
        this.session = session;
    }

    public LogMessage getLogMessage() {
        return logMessage;
    }

    public void setReadIDSession(ReadIDSession session) {
        this.session = session;
    }

    /**
     * The chip info of the message, created and attached on first use.
     */
    public ChipInfo getInitChip() {
        if (logMessage.getChip() == null) {
            logMessage.setChip(new ChipInfo());
        }
        return logMessage.getChip();
    }

    public boolean isNullOrEmpty(String text) {
        return converter.isNullOrEmpty(text);
    }

    /**
     * Null when either text is null, otherwise whether they are equal.
     */
    public Boolean equalsUnlessNull(String first, String second) {
        if (first == null || second == null) {
            return null;
        }
        return first.equals(second);
    }

    // Exceptions

    public void log(Level level, Throwable thrown) {
        log(level, null, thrown);
    }

    /**
     * Adds the throwable to the message's exception items and, with a session, to its exceptions.
     */
    public void log(Level level, String category, Throwable thrown) {
        final ExceptionLogItem2 item = converter.toLogItem(thrown, category, level).orElseNull();
        if (item == null) {
            return;
        }
        if (logMessage.getExceptionLogItems() == null) {
            logMessage.setExceptionLogItems(new ArrayList<>());
        }
        logMessage.getExceptionLogItems().add(item);
        if (session != null && session.getExceptions() != null) {
            session.getExceptions().add(converter.buildExceptionItem(thrown, category, level).get());
        }
    }

    // Log-side objects

    public void log(AppInfo app) {
        logMessage.setApp(app);
    }

    public void log(DeviceInfo2 deviceInfo) {
        logMessage.setDeviceInfo(deviceInfo);
    }

    public void log(LibConfiguration lib) {
        logMessage.setLib(lib);
    }

    public void log(ChipInfo chip) {
        logMessage.setChip(chip);
    }

    public void log(MrzOcrResult mrzOcrResult) {
        logMessage.setMRZOCR(mrzOcrResult);
    }

    // Session-model objects

    public void log(App app) {
        if (app == null) {
            return;
        }
        if (session != null) {
            session.setApp(app);
        }
        final AppInfo target = logMessage.getApp() != null ? logMessage.getApp() : new AppInfo();
        logMessage.setApp(mrtdLogMapper.fillApp(app, target).orElseNull());
    }

    public void log(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (session != null) {
            session.setDeviceInfo(deviceInfo);
        }
        final DeviceInfo2 target = logMessage.getDeviceInfo() != null ? logMessage.getDeviceInfo() : new DeviceInfo2();
        logMessage.setDeviceInfo(mrtdLogMapper.fillDeviceInfo(deviceInfo, target).orElseNull());
    }

    public void log(Lib lib) {
        if (lib == null) {
            return;
        }
        if (session != null) {
            session.setLib(lib);
        }
        final LibConfiguration target = logMessage.getLib() != null ? logMessage.getLib() : new LibConfiguration();
        logMessage.setLib(mrtdLogMapper.fillLib(lib, target).orElseNull());
    }

    /**
     * Fills the message's NFC data in place, so values logged through the other NFC methods stay.
     */
    public void log(NFC nfc) {
        if (nfc == null) {
            return;
        }
        if (session != null) {
            session.setNFC(nfc);
        }
        logMessage.setNFC(mrtdLogMapper.fillNfc(nfc, getNfcData()).orElseNull());
    }

    public void log(AccessControlStatus accessControlStatus) {
        AccessControlLogMapper.getInstance().mapAccessControl(accessControlStatus,
                getInitChip().getAccessControlStatus());
    }

    public void log(VerificationStatus verificationStatus) {
        LogMapper.getInstance().fillVerificationStatus(verificationStatus, getInitChip().getVerificationStatus());
    }

    // Document metadata

    public void log(NFCChipSupport nfcChipSupport) {
        getDocumentMetadata().setNfcChipSupport(converter.enumName(nfcChipSupport));
    }

    public void log(NFCReadLocation nfcReadLocation) {
        getDocumentMetadata().setNfcReadLocation(converter.enumName(nfcReadLocation));
    }

    public void log(AccessControlLimitation accessControlLimitation) {
        getDocumentMetadata().setAccessControlLimitation(converter.enumName(accessControlLimitation));
    }

    public void logDocumentMetaDataSource(DocumentMetadata.Source source) {
        getDocumentMetadata().setSource(converter.enumName(source));
    }

    public void logDocumentMetaDataCreationTimestamp(Long creationTimestamp) {
        getDocumentMetadata().setCreationTimestamp(creationTimestamp);
    }

    public void logextendedLengthAPDUFallbackSupport(Boolean supported) {
        getDocumentMetadata().setExtendedLengthAPDUFallbackSupport(supported);
    }

    // Configuration preferences; kept on the session's Lib as well, so a later log(Lib) keeps them

    public void log(AccessControlPreference preference) {
        getLib().getMRTDConfigurationPreferences().setAccessControlPreference(converter.enumName(preference));
        final MRTDConfigurationPreferences preferences = getSessionPreferences();
        if (preferences != null) {
            preferences.setAccessControlPreference(preference);
        }
    }

    public void log(ExtendedLengthAPDUPreference preference) {
        getLib().getMRTDConfigurationPreferences().setExtendedLengthAPDUPreference(converter.enumName(preference));
        final MRTDConfigurationPreferences preferences = getSessionPreferences();
        if (preferences != null) {
            preferences.setExtendedLengthAPDUPreference(preference);
        }
    }

    // NFC

    public void logTagFound() {
        final NfcData nfc = getNfcData();
        nfc.setTagFoundTimestamps(append(nfc.getTagFoundTimestamps(), System.currentTimeMillis()));
    }

    public void logTagLost() {
        final NfcData nfc = getNfcData();
        nfc.setTagLostTimestamps(append(nfc.getTagLostTimestamps(), System.currentTimeMillis()));
    }

    public void logNFCFindTime(Long findTime) {
        getNfcData().setFindTime(findTime);
    }

    public void logNFCReadTime(Long readTime) {
        getNfcData().setReadTime(readTime);
    }

    public void logNFCextendedLengthFallbackTriggered(Boolean triggered) {
        getNfcData().setExtendedLengthFallbackTriggered(triggered);
    }

    public void logNFCAttempt(MRTDConfiguration.AccessControlPriority priority, Boolean extendedLengthEnabled,
                              Long timestamp) {
        final NfcData nfc = getNfcData();
        if (nfc.getAttempts() == null) {
            nfc.setAttempts(new ArrayList<>());
        }
        nfc.getAttempts().add(NfcAttempt.create(converter.enumName(priority), extendedLengthEnabled, timestamp));
    }

    /**
     * Adds the count of one status word, written as four hex digits (e.g. "6A82"), to the phase.
     */
    public void logNFCCommunicationStatusCode(ReaderStatusType type, int statusWord, int count) {
        final StatusCodeCounts counts = mrtdLogMapper.ensureStatusCodeCounts(getNfcData());
        final CommunicationStatusCode code =
                CommunicationStatusCode.create(String.format(Locale.ROOT, "%04X", statusWord), count);
        List<CommunicationStatusCode> list;
        switch (type) {
            case ACCESS_CONTROL:
                if (counts.getAccessControl() == null) counts.setAccessControl(new ArrayList<>());
                list = counts.getAccessControl();
                break;
            case VERIFICATION:
                if (counts.getVerification() == null) counts.setVerification(new ArrayList<>());
                list = counts.getVerification();
                break;
            case LDS_BUFFERING:
                if (counts.getLdsBuffering() == null) counts.setLdsBuffering(new ArrayList<>());
                list = counts.getLdsBuffering();
                break;
            default:
                if (counts.getDocument() == null) counts.setDocument(new ArrayList<>());
                list = counts.getDocument();
                break;
        }
        list.add(code);
    }

    /**
     * Stores the performance of one reader phase; the arguments follow PerformanceMetric.create.
     */
    public void log(ReaderStatusType type, int apduEventCount, int bytesReceived, int bytesSent, int duration,
                    int maxCommandAPDUSize, int maxResponseAPDUSize, String readerStatus) {
        final NfcData nfc = getNfcData();
        if (nfc.getPerformanceMetrics() == null) {
            nfc.setPerformanceMetrics(new PerformanceMetrics());
        }
        final PerformanceMetrics metrics = nfc.getPerformanceMetrics();
        final PerformanceMetric metric = PerformanceMetric.create(apduEventCount, bytesReceived, bytesSent,
                duration, maxCommandAPDUSize, maxResponseAPDUSize, readerStatus);
        switch (type) {
            case ACCESS_CONTROL:
                metrics.setAccessControl(metric);
                break;
            case VERIFICATION:
                metrics.setVerification(metric);
                break;
            case LDS_BUFFERING:
                metrics.setLdsBuffering(metric);
                break;
            default:
                metrics.setDocument(metric);
                break;
        }
    }

    // VIZ

    public void logFront(VIZCapture capture, VIZImage image) {
        getVizData().setFront(fillCapture(capture, image, getVizData().getFront()));
    }

    public void logBack(VIZCapture capture, VIZImage image) {
        getVizData().setBack(fillCapture(capture, image, getVizData().getBack()));
    }

    public void logCustom(VIZCapture capture, VIZImage image) {
        getVizData().setCustom(fillCapture(capture, image, getVizData().getCustom()));
    }

    public void log(VizImageType page, VizCaptureTrace trace) {
        final VizData viz = getVizData();
        switch (page) {
            case FRONT:
                if (viz.getFront() == null) viz.setFront(new VizCapture());
                viz.getFront().setCaptureTrace(trace);
                break;
            case BACK:
                if (viz.getBack() == null) viz.setBack(new VizCapture());
                viz.getBack().setCaptureTrace(trace);
                break;
            default:
                if (viz.getCustom() == null) viz.setCustom(new VizCapture());
                viz.getCustom().setCaptureTrace(trace);
                break;
        }
    }

    // Chip data groups, into the message's document and its data group record

    /**
     * An ICAO document's EF.COM: a new document read starts, so the message gets a fresh document.
     */
    public void log(COMFile comFile) {
        logMessage.setDocument(null);
    }

    /**
     * A driving licence's EF.COM: a new document read starts, so the message gets a fresh document.
     */
    public void log(EdlComFile comFile) {
        logMessage.setDocument(null);
    }

    /**
     * The document security object: its signing certificate, issuer and serial number.
     */
    public void log(SODFile sodFile, byte[] sodBytes) {
        if (sodFile == null) {
            return;
        }
        LogMapper.getInstance().fillDataGroups(null, new PassportFile(new HashMap<>(), null, sodFile),
                getDataGroupRecord(), null);
    }

    /**
     * DG1 of an ICAO document: the holder's MRZ into the document; the MRZ the OCR read, when there
     * is one, into the message's MRZ OCR result.
     */
    public void log(DG1File dg1, String ocrMrz) {
        if (dg1 == null || dg1.getMRZInfo() == null) {
            return;
        }
        final MRZInfo mrzInfo = dg1.getMRZInfo();
        final Document document = getDocument();
        document.setDocumentCode(mrzInfo.getDocumentCode());
        document.setIssuingState(mrzInfo.getIssuingState());
        document.setDocumentNumber(mrzInfo.getDocumentNumber());
        document.setPersonalNumber(mrzInfo.getPersonalNumber());
        document.setDateOfBirth(mrzInfo.getDateOfBirth());
        document.setDateOfExpiry(mrzInfo.getDateOfExpiry());
        document.setGender(mrzInfo.getGender() == null ? null : mrzInfo.getGender().name());
        document.setNameOfHolder(joinName(mrzInfo.getPrimaryIdentifier(), mrzInfo.getSecondaryIdentifier()));
        document.setMrz(mrzInfo.toString());
        final DataGroupRecord record = getDataGroupRecord();
        record.setDocumentCode(mrzInfo.getDocumentCode());
        record.setIssuingState(mrzInfo.getIssuingState());
        record.setNationality(mrzInfo.getNationality());
        record.setDocumentTypeCode(mrzInfo.getDocumentType());
        record.setExpiry(mrzInfo.getDateOfExpiry());
        record.setOptionalData(mrzInfo.getOptionalData1());
        if (!isNullOrEmpty(ocrMrz)) {
            logMessage.setMRZOCR(converter.parseMrz(ocrMrz, logMessage.getMRZOCR()).orElseNull());
        }
    }

    /**
     * The MRZ read from a captured page, into that page's capture result.
     */
    public void log(DG1File dg1, VizImageType page, String vizMrz) {
        if (isNullOrEmpty(vizMrz)) {
            return;
        }
        final VizData viz = getVizData();
        VizCapture capture = page == VizImageType.FRONT ? viz.getFront()
                : page == VizImageType.BACK ? viz.getBack() : viz.getCustom();
        if (capture == null) {
            capture = new VizCapture();
            if (page == VizImageType.FRONT) viz.setFront(capture);
            else if (page == VizImageType.BACK) viz.setBack(capture);
            else viz.setCustom(capture);
        }
        if (capture.getResult() == null) {
            capture.setResult(new CaptureResult2());
        }
        capture.getResult().setMrzOcrResult(
                converter.parseMrz(vizMrz, capture.getResult().getMrzOcrResult()).orElseNull());
    }

    /**
     * DG11 of an ICAO document: the holder's full name, personal number, place of birth and address;
     * the name and personal number fall back to DG1's when DG11 has none.
     */
    public void log(DG11File dg11, DG1File dg1) {
        if (dg11 == null) {
            return;
        }
        final MRZInfo mrzInfo = dg1 == null ? null : dg1.getMRZInfo();
        final Document document = getDocument();
        document.setNameOfHolder(!isNullOrEmpty(dg11.getNameOfHolder()) ? dg11.getNameOfHolder()
                : mrzInfo == null ? document.getNameOfHolder()
                : joinName(mrzInfo.getPrimaryIdentifier(), mrzInfo.getSecondaryIdentifier()));
        document.setPersonalNumber(!isNullOrEmpty(dg11.getPersonalNumber()) ? dg11.getPersonalNumber()
                : mrzInfo == null ? document.getPersonalNumber() : mrzInfo.getPersonalNumber());
        if (dg11.getPlaceOfBirth() != null && !dg11.getPlaceOfBirth().isEmpty()) {
            document.setPlaceOfBirth(String.join(" ", dg11.getPlaceOfBirth()));
        }
        if (dg11.getPermanentAddress() != null && !dg11.getPermanentAddress().isEmpty()) {
            document.setAddress(String.join(" ", dg11.getPermanentAddress()));
        }
    }

    /**
     * DG1 of a driving licence: the holder's details into the document, with the MRZ the OCR read.
     */
    public void log(EdlDG1File dg1, String ocrMrz) {
        if (dg1 == null || dg1.getMrzData() == null) {
            return;
        }
        final MrzData data = dg1.getMrzData();
        final Document document = getDocument();
        document.setIssuingState(data.getIssuingCountry());
        document.setDocumentNumber(data.getDocumentNumber());
        document.setDateOfBirth(data.getDateOfBirth() == null ? null
                : new java.text.SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(data.getDateOfBirth()));
        document.setDateOfExpiry(data.getDateOfExpiry());
        document.setNameOfHolder(joinName(data.getPrimaryIdentifier(), data.getSecondaryIdentifier()));
        document.setPlaceOfBirth(data.getPlaceOfBirth());
        document.setMrz(ocrMrz);
        getDataGroupRecord().setIssuingState(data.getIssuingCountry());
    }

    /**
     * DG14: its bytes as the record's raw data and as DG14.
     */
    public void log(DG14File dg14, byte[] bytes) {
        getDataGroupRecord().setRawData(bytes);
        getDataGroupRecord().setDg14(bytes);
    }

    /**
     * Any other data group: its bytes under the data group number its tag names.
     */
    public void log(DataGroup dataGroup, byte[] bytes) {
        final DataGroupRecord record = getDataGroupRecord();
        switch (LDSFileUtil.lookupDataGroupNumberByTag(dataGroup.getTag())) {
            case 1: record.setDg1(bytes); break;
            case 2: record.setDg2(bytes); break;
            case 3: record.setDg3(bytes); break;
            case 4: record.setDg4(bytes); break;
            case 5: record.setDg5(bytes); break;
            case 6: record.setDg6(bytes); break;
            case 7: record.setDg7(bytes); break;
            case 8: record.setDg8(bytes); break;
            case 9: record.setDg9(bytes); break;
            case 10: record.setDg10(bytes); break;
            case 11: record.setDg11(bytes); break;
            case 12: record.setDg12(bytes); break;
            case 13: record.setDg13(bytes); break;
            case 14: record.setDg14(bytes); break;
            case 15: record.setDg15(bytes); break;
            default: record.setDg16(bytes); break;
        }
    }

    // Helpers

    private VizCapture fillCapture(VIZCapture capture, VIZImage image, VizCapture existing) {
        final VizCapture target = existing != null ? existing : new VizCapture();
        return VizLogConverter.getInstance()
                .fillCapture(capture, image == null ? null : image.getVIZOCRSession(), target)
                .orElseNull();
    }

    private Document getDocument() {
        if (logMessage.getDocument() == null) {
            logMessage.setDocument(new Document());
        }
        return logMessage.getDocument();
    }

    private DataGroupRecord getDataGroupRecord() {
        final Document document = getDocument();
        if (document.getDataGroupRecord() == null) {
            document.setDataGroupRecord(new DataGroupRecord());
        }
        return document.getDataGroupRecord();
    }

    private static String joinName(String primary, String secondary) {
        if (primary == null) {
            return secondary;
        }
        return secondary == null ? primary : primary + " " + secondary;
    }

    private NfcData getNfcData() {
        if (logMessage.getNFC() == null) {
            logMessage.setNFC(new NfcData());
        }
        return logMessage.getNFC();
    }

    private DocumentMetadata2 getDocumentMetadata() {
        if (logMessage.getDocumentMetadata() == null) {
            logMessage.setDocumentMetadata(new DocumentMetadata2());
        }
        return logMessage.getDocumentMetadata();
    }

    private LibConfiguration getLib() {
        if (logMessage.getLib() == null) {
            logMessage.setLib(new LibConfiguration());
        }
        if (logMessage.getLib().getMRTDConfigurationPreferences() == null) {
            logMessage.getLib().setMRTDConfigurationPreferences(
                    new nl.galtatia.logging.data.MrtdConfigurationPreferences());
        }
        return logMessage.getLib();
    }

    private VizData getVizData() {
        if (logMessage.getViz() == null) {
            logMessage.setViz(new VizData());
        }
        return logMessage.getViz();
    }

    /**
     * The preferences of the session's Lib, created when the session has a Lib without them; null
     * without a session or Lib.
     */
    private MRTDConfigurationPreferences getSessionPreferences() {
        if (session == null || session.getLib() == null) {
            return null;
        }
        final Lib lib = session.getLib();
        if (lib.getMRTDConfigurationPreferences() == null) {
            lib.setMRTDConfigurationPreferences(new MRTDConfigurationPreferences());
        }
        return lib.getMRTDConfigurationPreferences();
    }

    private static long[] append(long[] values, long value) {
        final long[] result = values == null ? new long[1] : Arrays.copyOf(values, values.length + 1);
        result[result.length - 1] = value;
        return result;
    }
}
