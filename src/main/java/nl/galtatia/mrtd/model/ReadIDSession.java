/*
 * Holds the data gathered in one reading session: identifiers, device and app details, the NFC,
 * OCR and VIZ sub-sessions, document content and timestamps, mostly as plain get/set properties.
 * saveState and restoreState form a memento pair: saveState tags the session with a random id on
 * first use and packs copies of selected parts into a ReadIDSessionState, and restoreState accepts
 * only a state carrying this session's id. Creation and expiry times are kept both as epoch
 * milliseconds and as a Date, with a nonzero millisecond value preferred, and the creation time
 * can be set only once.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * ReadIDSession is optionally added to the data of a transaction. It allows a rich set of
 * information to be captured in relation to the MRTD and the device on which that reading
 * takes place.
 */
public class ReadIDSession implements Serializable, Cloneable {
    private static final long MAX_SESSION_EXPIRY_TIME = 72000000L;

    private static final long serialVersionUID = 1L;

    String customerApplicationReference;

    SessionType sessionType;
    String opaqueId;
    String sessionId;
    String clientId;
    String deviceId;
    String instanceId;

    MRZOCR mrzOCR;
    VIZImages vizImages;
    VIZ viz;
    /**
     * Starts as an empty list, so getExceptions returns a usable list unless setExceptions
     * replaces it.
     */
    List<ExceptionLogItem> exceptions = new ArrayList<>();
    Set<DGsEnum> icaoDgsFilter;
    Map<String, Serializable> properties = new HashMap<>();


     /**
      * May be null; getNFCSession creates one lazily, but saveState reads this field directly, so
      * a session whose NFC part was never requested saves null here.
      */
     NFCSession nfcSession;
    OCRSession ocrSession;
    VIZSession vizSession;
    DocumentContent documentContent;
    ConsolidatedIdentityData consolidatedIdentityData;



    /**
     * Stays null until the first saveState call assigns a random UUID, and this class never
     * reassigns it after that.
     */
    private String sammyJankId; // identifies the states saved from this session
    private DocumentMetadata documentMetadata;
    private NFC nfc;
    Chip chip;
    API api;
    App app;
    Lib lib;
    DeviceInfo deviceInfo;


    /**
     * Zero means not set, and the getter then falls back to creationDate; setCreationDate fills
     * both together.
     */
    long creationTimeMillis;
    Date creationDate;
    /**
     * Same scheme as the creation pair: zero falls back to expiryDate, and setExpiryDate fills or
     * clears both.
     */
    long expiryTimeMillis;
    Date expiryDate;

    /**
     * Gets the NFC session, creating an empty one if none is set.
     *
     * @return the NFC session
     */
    public NFCSession getNFCSession() {
        // Creates an empty NFCSession on first access so callers can record reads without a null
        // check; later calls return that same object, so changes made through it are live in this
        // session.
        if (this.nfcSession == null) {
            this.nfcSession = new NFCSession();
        }
        return nfcSession;
    }

    /**
     * Accepts only a memento whose id is non-null and equal to this session's own, which exists
     * only after saveState has run here, otherwise throws IllegalArgumentException. It overwrites
     * the session id, opaque id, NFC, OCR and VIZ sessions, document content, consolidated data
     * and VIZ images from the memento's getters, and a null part in the memento clears the
     * matching field; every other field is left as it is.
     */
    public void restoreState(ReadIDSessionState savedState) {
        if (savedState.sammyJankId != null && savedState.sammyJankId.equals(this.sammyJankId)) {
            this.sessionId = savedState.getSessionId();
            this.nfcSession = savedState.getNFCSession();
            this.ocrSession = savedState.getOCRSession();
            this.vizSession = savedState.getVIZSession();
            this.documentContent = savedState.getDocumentContent();
            this.consolidatedIdentityData = savedState.getConsolidatedIdentityData();
            this.opaqueId = savedState.getOpaqueId();
            this.vizImages = savedState.getVIZImages();
        } else {
            throw new IllegalArgumentException("Invalid memento");
        }
    }

    /**
     * The id is assigned on the first call only, so every memento taken from this session carries
     * the same id and any of them can later be restored here.
     */
    public ReadIDSessionState saveState() {
        if (this.sammyJankId == null) {
            this.sammyJankId = UUID.randomUUID().toString();
        }

        return new ReadIDSessionState(
            sammyJankId,
            this.sessionId,
            this.nfcSession,
            this.ocrSession,
            this.vizSession,
            this.documentContent,
            this.consolidatedIdentityData,
            this.opaqueId,
            this.vizImages
        );
    }


    /**
     * Memento holding a snapshot of selected session fields plus the id of the session that made
     * it. Its constructor is private, so only the enclosing class creates instances, and as a
     * non-static inner class each instance also keeps a reference to the session that created it.
     */
    public class ReadIDSessionState implements Serializable {
        private static final long serialVersionUID = -7440686633057394826L;

        private String sammyJankId;
        private String sessionId;
        private NFCSession nfcSession;
        private OCRSession ocrSession;
        private VIZSession vizSession;
        private DocumentContent documentContent;
        private ConsolidatedIdentityData consolidatedIdentityData;
        private String opaqueId;
        private VIZImages vizImages;

        /**
         * Takes each non-null part through its copy method instead of keeping the live object;
         * strings are stored as given. For an NFCSession the copy also copies every stored file,
         * and for an OCRSession it is a new object that shares the same image.
         */
        private ReadIDSessionState(
                String sammyJankId,
                String sessionId,
                NFCSession nfcSession,
                OCRSession ocrSession,
                VIZSession vizSession,
                DocumentContent documentContent,
                ConsolidatedIdentityData consolidatedIdentityData,
                String opaqueId,
                VIZImages vizImages
        ) {
            this.sammyJankId = sammyJankId;
            this.sessionId = sessionId;
            this.nfcSession = nfcSession == null ? null : nfcSession.copy();
            this.ocrSession = ocrSession == null ? null : ocrSession.copy();
            this.vizSession = vizSession == null ? null : vizSession.copy();
            this.documentContent = documentContent == null ? null : documentContent.copy();
            this.consolidatedIdentityData = consolidatedIdentityData == null ? null : consolidatedIdentityData.copy();
            this.opaqueId = opaqueId;
            this.vizImages = vizImages == null ? null : vizImages.copy();
        }

        public String getSessionId() {
            return sessionId;
        }

        /**
         * Getters for the copied parts copy again on every call, so restoring one memento twice
         * hands each restore its own copy instead of the object held here.
         */
        public NFCSession getNFCSession() {
            return nfcSession == null ? null : nfcSession.copy();
        }

        public OCRSession getOCRSession() {
            return ocrSession == null ? null : ocrSession.copy();
        }

        public VIZSession getVIZSession() {
            return vizSession == null ? null : vizSession.copy();
        }

        public DocumentContent getDocumentContent() {
            return documentContent == null ? null : documentContent.copy();
        }

        public ConsolidatedIdentityData getConsolidatedIdentityData() {
            return consolidatedIdentityData == null ? null : consolidatedIdentityData.copy();
        }

        public String getOpaqueId() {
            return opaqueId;
        }

        public VIZImages getVIZImages() {
            return vizImages == null ? null : vizImages.copy();
        }
    }

    /**
     * Gets the creation timestamp of the session. If <code>creationTimeMillis != 0</code> then a date for
     * '<code>creationTimeMillis</code>' is returned, otherwise the creation date as it was set before.
     *
     * @return the timestamp of the session's creation.
     */
    public Date getCreationDate() {
        // A nonzero millisecond value wins and yields a fresh Date, so after setCreationDate(new
        // Date(5000)) this returns new Date(5000); otherwise the stored Date object itself,
        // possibly null, is returned. A date exactly at epoch 0 stores 0 ms, so it comes back
        // through the fallback.
        if (0 != creationTimeMillis) {
            return new Date(creationTimeMillis);
        }
        return creationDate;
    }

    /**
     * Gets the expiry timestamp of the session. If <code>expiryTimeMillis != 0</code> then a date for
     * '<code>expiryTimeMillis</code>' is returned, otherwise the expiry date as it was set before.
     *
     * @return the expiry timestamp of the session.
     */
    public Date getExpiryDate() {
        // Same rule as getCreationDate, applied to the expiry pair.
        if (0 != expiryTimeMillis) {
            return new Date(expiryTimeMillis);
        }
        return expiryDate;
    }

    /**
     * Sets the expiry timestamp of the session. If <code>expiryDate != null</code>, its time
     * is stored as well, otherwise both are cleared.
     *
     * @param expiryDate when to expire session
     */
    public void setExpiryDate(Date expiryDate) {
        // Null clears both fields; otherwise the millisecond value is kept and a new Date is built
        // from it, so later changes to the caller's Date do not reach this session. Unlike the
        // creation time, the expiry may be changed any number of times.
        if (expiryDate == null) {
            expiryTimeMillis = 0L;
            this.expiryDate = null;
        } else {
            expiryTimeMillis = expiryDate.getTime();
            this.expiryDate = new Date(expiryTimeMillis);
        }
    }

    /**
     * Sets the creation timestamp of the session. The creation time can only be set once.
     *
     * @param creationDate when the session was created
     * @throws IllegalStateException if the creation time has already been set
     */
    public void setCreationDate(Date creationDate) {
        // The guard trips once either field holds a value, so only the first non-null date sticks.
        // An earlier call with null leaves both fields unset and does not use up the one allowed
        // set, while a date at epoch 0 leaves the milliseconds at 0 but sets creationDate, so a
        // second call still throws.
        if (0 != creationTimeMillis || this.creationDate != null) {
            throw new IllegalStateException("Creation time cannot be changed after the fact");
        }
        if (creationDate == null) {
            this.creationTimeMillis = 0L;
            this.creationDate = null;
        } else {
            this.creationTimeMillis = creationDate.getTime();
            this.creationDate = new Date(this.creationTimeMillis);
        }
    }

    public void setOpaqueId(String opaqueId) {
        // Accepts null and strings of up to 255 characters; 255 passes, while 256 throws
        // IllegalArgumentException and keeps the old value.
        if (opaqueId != null && opaqueId.length() > 255) {
            throw new IllegalArgumentException("OpaqueId cannot be longer that 255 characters");
        } else {
            this.opaqueId = opaqueId;
        }

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the exceptions list, the
        // properties map, the sub-sessions and sammyJankId, and therefore accepts mementos saved
        // by this session.
        return super.clone();
    }

    public API getApi() {
        return this.api;
    }

    public App getApp() {
        return this.app;
    }

    public Chip getChip() {
        return this.chip;
    }

    public String getClientId() {
        return this.clientId;
    }

    /**
     * Gets the consolidated identity data.
     *
     * @return consolidated identity data
     */
    public ConsolidatedIdentityData getConsolidatedIdentityData() {
        return this.consolidatedIdentityData;
    }

    public String getCustomerApplicationReference() {
        return this.customerApplicationReference;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public DocumentContent getDocumentContent() {
        return this.documentContent;
    }

    /**
     * Get the document metadata
     *
     * @return DocumentMetadata
     */
    public DocumentMetadata getDocumentMetadata() {
        return this.documentMetadata;
    }

    /**
     * Gets the exception log
     *
     * @return List of log messages
     */
    public List<ExceptionLogItem> getExceptions() {
        // Returns the stored list itself, so changes a caller makes to it show up in this session.
        return this.exceptions;
    }

    /**
     * Gets the filter to apply on reading the chip
     *
     * @return filter
     */
    public Set<DGsEnum> getIcaoDgsFilter() {
        return this.icaoDgsFilter;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public Lib getLib() {
        return lib;
    }

    public MRZOCR getMrzOCR() {
        return this.mrzOCR;
    }

    public NFC getNFC() {
        return this.nfc;
    }

    public OCRSession getOCRSession() {
        return this.ocrSession;
    }

    public String getOpaqueId() {
        return opaqueId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public VIZImages getVIZImages() {
        return vizImages;
    }

    public VIZSession getVIZSession() {
        return this.vizSession;
    }

    public VIZ getViz() {
        return viz;
    }

    public void setApi(API api) {
        this.api = api;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public void setChip(Chip chip) {
        this.chip = chip;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setConsolidatedIdentityData(ConsolidatedIdentityData consolidatedIdentityData) {
        this.consolidatedIdentityData = consolidatedIdentityData;
    }

    public void setCustomerApplicationReference(String customerApplicationReference) {
        this.customerApplicationReference = customerApplicationReference;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDocumentContent(DocumentContent documentContent) {
        this.documentContent = documentContent;
    }

    public void setDocumentMetadata(DocumentMetadata documentMetadata) {
        this.documentMetadata = documentMetadata;
    }

    public void setExceptions(List<ExceptionLogItem> exceptions) {
        this.exceptions = exceptions;
    }

    public void setIcaoDgsFilter(Set<DGsEnum> icaoDgsFilter) {
        this.icaoDgsFilter = icaoDgsFilter;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setLib(Lib lib) {
        this.lib = lib;
    }

    public void setMrzOCR(MRZOCR mrzOCR) {
        this.mrzOCR = mrzOCR;
    }

    public void setNFC(NFC nfc) {
        this.nfc = nfc;
    }

    /**
     * Stored as given, including null, in which case the next getNFCSession call creates an empty
     * session.
     */
    public void setNFCSession(NFCSession nfcSession) {
        this.nfcSession = nfcSession;
    }

    public void setOCRSession(OCRSession ocrSession) {
        this.ocrSession = ocrSession;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void setVIZImages(VIZImages vizImages) {
        this.vizImages = vizImages;
    }

    public void setVIZSession(VIZSession vizSession) {
        this.vizSession = vizSession;
    }

    public void setViz(VIZ viz) {
        this.viz = viz;
    }
}
