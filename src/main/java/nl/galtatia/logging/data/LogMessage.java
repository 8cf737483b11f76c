package nl.galtatia.logging.data;

import java.util.List;
import java.util.UUID;
import app.document.Document;

/**
 * This is the central message in this library
 */
public class LogMessage extends Timestamped<LogMessage> {
    /**
     * The app being used
     */
    private AppInfo app;
    /**
     * The data with regards to the chip
     */
    private ChipInfo chip;

    private DeviceInfo2 deviceInfo;
    /**
     * Describes which document has been read or scanned.
     */
    private Document document;
    /**
     * Contains the exceptions occuring during processing
     */
    protected List<ExceptionLogItem2> exceptionLogItems;
    /**
     * The constructor fills this with a random UUID, so two separately built messages differ here
     * unless an identifier is set explicitly.
     */
    private UUID identifier;
    /**
     * Contains data about the library used to scan.
     */
    private LibConfiguration lib;
    /**
     * Contains the parsed data from the MRZ
     */
    private MrzOcrResult MRZOCR;
    /**
     * Contains the NFC data gathered
     */
    private NfcData NFC;

    private DocumentMetadata2 documentMetadata;
    private VizData viz;


    private ApiInfo api;

    /**
     * Deserializing data written under a different value fails, so this must stay fixed while the
     * serialized form is meant to stay compatible.
     */
    private static final long serialVersionUID = 504328L;

    /**
     * Construct a LogMessage
     */
    public LogMessage() {
        // Passes its own class. Subclasses use the protected constructor to pass their own type
        // instead.
        this(LogMessage.class);
    }

    /**
     * Every construction gets a new random identifier and the current wall-clock time in
     * milliseconds. setIdentifier can be overridden, and an override runs here before the
     * subclass's own field initializers have run.
     */
    protected LogMessage(final Class<? extends LogMessage> type) {
        super(type);
        setIdentifier(UUID.randomUUID());
        setTimestamp(System.currentTimeMillis());
    }

    /**
     * Set the app info
     *
     * @param app the app info to set
     */
    public void setApp(final AppInfo app) {
        this.app = app;
    }

    /**
     * Set the chip info
     *
     * @param chip the chip info to set
     */
    public void setChip(final ChipInfo chip) {
        this.chip = chip;
    }

    public void setDeviceInfo(final DeviceInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Set the document info
     *
     * @param document the document to set
     */
    public void setDocument(final Document document) {
        this.document = document;
    }

    public void setDocumentMetadata(final DocumentMetadata2 documentMetadata) {
        this.documentMetadata = documentMetadata;
    }

    /**
     * Set the exceptions
     *
     * @param exceptionLogItems the exceptions to set
     */
    public void setExceptionLogItems(final List<ExceptionLogItem2> exceptionLogItems) {
        // The given list itself is stored, so later changes to it show up in equals, hashCode and
        // toString. The field is protected, so subclasses can also replace or change it directly.
        this.exceptionLogItems = exceptionLogItems;
    }

    /**
     * Set the identifier
     *
     * @param identifier the identifier to set
     */
    public void setIdentifier(final UUID identifier) {
        this.identifier = identifier;
    }

    /**
     * Set the configuration of the library
     *
     * @param lib the library configuration to set
     */
    public void setLib(final LibConfiguration lib) {
        this.lib = lib;
    }

    /**
     * Set the mrz ocr
     *
     * @param MRZOCR the ocr to set
     */
    public void setMRZOCR(final MrzOcrResult MRZOCR) {
        this.MRZOCR = MRZOCR;
    }

    /**
     * Set the nfc data
     *
     * @param NFC the nfc data to set
     */
    public void setNFC(final NfcData NFC) {
        this.NFC = NFC;
    }

    public void setViz(final VizData viz) {
        this.viz = viz;
    }


    /**
     * Set the API
     *
     * @param api the API to set
     */
    public void setApi(final ApiInfo api) {
        this.api = api;
    }

    /**
     * Overrides the superclass check so equals accepts any LogMessage. A subclass that adds fields
     * should override this again to require its own type, or equality stops being symmetric.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof LogMessage;
    }

    /**
     * Getter for the api
     *
     * @return the api
     */
    public ApiInfo getApi() {
        return this.api;
    }


    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LogMessage)) return false;
        final LogMessage other = (LogMessage) o;
        if (!other.canEqual((Object) this)) return false;
        // Superclass state takes part in equality before any field declared here is compared.
        if (!super.equals(o)) return false;
        final Object this$app = this.getApp();
        final Object other$app = other.getApp();
        if (this$app == null ? other$app != null : !this$app.equals(other$app)) return false;
        final Object this$chip = this.getChip();
        final Object other$chip = other.getChip();
        if (this$chip == null ? other$chip != null : !this$chip.equals(other$chip)) return false;
        final Object this$deviceInfo = this.getDeviceInfo();
        final Object other$deviceInfo = other.getDeviceInfo();
        if (this$deviceInfo == null ? other$deviceInfo != null : !this$deviceInfo.equals(other$deviceInfo)) return false;
        final Object this$document = this.getDocument();
        final Object other$document = other.getDocument();
        if (this$document == null ? other$document != null : !this$document.equals(other$document)) return false;
        // Lists compare element by element in order, so the same exceptions in a different order
        // make two messages unequal.
        final Object this$exceptionLogItems = this.getExceptionLogItems();
        final Object other$exceptionLogItems = other.getExceptionLogItems();
        if (this$exceptionLogItems == null ? other$exceptionLogItems != null : !this$exceptionLogItems.equals(other$exceptionLogItems))
            return false;
        final Object this$identifier = this.getIdentifier();
        final Object other$identifier = other.getIdentifier();
        if (this$identifier == null ? other$identifier != null : !this$identifier.equals(other$identifier))
            return false;
        final Object this$lib = this.getLib();
        final Object other$lib = other.getLib();
        if (this$lib == null ? other$lib != null : !this$lib.equals(other$lib)) return false;
        final Object this$MRZOCR = this.getMRZOCR();
        final Object other$MRZOCR = other.getMRZOCR();
        if (this$MRZOCR == null ? other$MRZOCR != null : !this$MRZOCR.equals(other$MRZOCR)) return false;
        final Object this$NFC = this.getNFC();
        final Object other$NFC = other.getNFC();
        if (this$NFC == null ? other$NFC != null : !this$NFC.equals(other$NFC)) return false;
        final Object this$documentMetadata = this.getDocumentMetadata();
        final Object other$documentMetadata = other.getDocumentMetadata();
        if (this$documentMetadata == null ? other$documentMetadata != null : !this$documentMetadata.equals(other$documentMetadata))
            return false;
        final Object this$viz = this.getViz();
        final Object other$viz = other.getViz();
        if (this$viz == null ? other$viz != null : !this$viz.equals(other$viz)) return false;
        final Object this$api = this.getApi();
        final Object other$api = other.getApi();
        if (this$api == null ? other$api != null : !this$api.equals(other$api)) return false;
        return true;
    }

    /**
     * Returns the value of app
     *
     * @return The value of app
     */
    public AppInfo getApp() {
        return app;
    }

    /**
     * Returns the value of chip
     *
     * @return The value of chip
     */
    public ChipInfo getChip() {
        return chip;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Starts from the superclass hash rather than 1, matching the super.equals call in equals.
        // Each field then adds result * 59 plus its hash, with 43 for null. Any field added here
        // must also be added to equals.
        int result = super.hashCode();
        final Object $app = this.getApp();
        result = result * PRIME + ($app == null ? 43 : $app.hashCode());
        final Object $chip = this.getChip();
        result = result * PRIME + ($chip == null ? 43 : $chip.hashCode());
        final Object $deviceInfo = this.getDeviceInfo();
        result = result * PRIME + ($deviceInfo == null ? 43 : $deviceInfo.hashCode());
        final Object $document = this.getDocument();
        result = result * PRIME + ($document == null ? 43 : $document.hashCode());
        final Object $exceptionLogItems = this.getExceptionLogItems();
        result = result * PRIME + ($exceptionLogItems == null ? 43 : $exceptionLogItems.hashCode());
        final Object $identifier = this.getIdentifier();
        result = result * PRIME + ($identifier == null ? 43 : $identifier.hashCode());
        final Object $lib = this.getLib();
        result = result * PRIME + ($lib == null ? 43 : $lib.hashCode());
        final Object $MRZOCR = this.getMRZOCR();
        result = result * PRIME + ($MRZOCR == null ? 43 : $MRZOCR.hashCode());
        final Object $NFC = this.getNFC();
        result = result * PRIME + ($NFC == null ? 43 : $NFC.hashCode());
        final Object $documentMetadata = this.getDocumentMetadata();
        result = result * PRIME + ($documentMetadata == null ? 43 : $documentMetadata.hashCode());
        final Object $viz = this.getViz();
        result = result * PRIME + ($viz == null ? 43 : $viz.hashCode());
        final Object $api = this.getApi();
        result = result * PRIME + ($api == null ? 43 : $api.hashCode());
        return result;
    }

    public DeviceInfo2 getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns the value of document
     *
     * @return The value of document
     */
    public Document getDocument() {
        return document;
    }

    public DocumentMetadata2 getDocumentMetadata() {
        return documentMetadata;
    }

    /**
     * Returns the value of exceptionLogItems
     *
     * @return The value of exceptionLogItems
     */
    public List<ExceptionLogItem2> getExceptionLogItems() {
        return exceptionLogItems;
    }

    @Override
    public String toString() {
        // Only the fields declared in this class are printed. Superclass state does not appear.
        return "LogMessage(app=" + this.getApp() + ", chip=" + this.getChip() + ", deviceInfo=" + this.getDeviceInfo() + ", document=" + this.getDocument() + ", exceptionLogItems=" + this.getExceptionLogItems() + ", identifier=" + this.getIdentifier() + ", lib=" + this.getLib() + ", MRZOCR=" + this.getMRZOCR() + ", NFC=" + this.getNFC() + ", documentMetadata=" + this.getDocumentMetadata() + ", viz=" + this.getViz() + ", api=" + this.getApi() + ")";
    }

    /**
     * Returns the value of identifier
     *
     * @return The value of identifier
     */
    public UUID getIdentifier() {
        return identifier;
    }

    /**
     * Returns the value of lib
     *
     * @return The value of lib
     */
    public LibConfiguration getLib() {
        return lib;
    }

    /**
     * Returns the value of MRZOCR
     *
     * @return The value of MRZOCR
     */
    public MrzOcrResult getMRZOCR() {
        return MRZOCR;
    }

    /**
     * Returns the value of NFC
     *
     * @return The value of NFC
     */
    public NfcData getNFC() {
        return NFC;
    }

    public VizData getViz() {
        return viz;
    }

}
