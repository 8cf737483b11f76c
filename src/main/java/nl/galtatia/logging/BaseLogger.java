package nl.galtatia.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import nl.galtatia.logging.data.AppInfo;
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

    // Helpers

    private VizCapture fillCapture(VIZCapture capture, VIZImage image, VizCapture existing) {
        final VizCapture target = existing != null ? existing : new VizCapture();
        return VizLogConverter.getInstance()
                .fillCapture(capture, image == null ? null : image.getVIZOCRSession(), target)
                .orElseNull();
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
