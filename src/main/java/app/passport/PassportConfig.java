/*
 * Holds the settings for reading and verifying a document chip: which access and authentication
 * steps to run, how the SOD is handled, read and file size limits, and the preferences
 * SecurityInfoUtils uses to rank the algorithms a chip offers. Every setter is package-private, so
 * code outside this package changes a config only through PassportConfigBuilder, which copies
 * configs in and out. A null enum preference falls back to its static default, and the tag list
 * and SOD bytes are copied when stored. equals and hashCode read the same eleven fields.
 */
package app.passport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;

public class PassportConfig implements Serializable {
    private static final DocumentType defaultDocumentType = DocumentType.ICAO_MRTD;
    private static final List<Short> defaultDataGroupTags = null;
    private static final byte[] defaultSodBytes = null;
    private static final CipherPreference defaultCipherPreference = CipherPreference.PREFER_AES_OVER_DESEDE;
    private static final AgreementPreference defaultPaceAgreement = AgreementPreference.PREFER_ECDH_OVER_DH;
    /**
     * The chip authentication default is the same constant as the PACE default, so both prefer
     * ECDH over DH unless set apart.
     */
    private static final AgreementPreference defaultChipAuthAgreement = defaultPaceAgreement;
    /**
     * In SecurityInfoUtils this ranks GM first and IM last, which leaves CAM in the middle.
     */
    private static final MappingPreference defaultMappingPreference = MappingPreference.PREFER_GM_OVER_CAM_OVER_IM;

    private boolean strictMode;
    private boolean verifySod;
    private boolean activeAuthEnabled;
    private boolean chipAuthEnabled;
    private boolean fastRead;
    private boolean bacEnabled;
    private boolean eacEnabled;
    private boolean useDirectSelect;
    private boolean allowExtended;
    private int maxBlockSize;
    private int readLength;
    private boolean paceEnabled;
    private boolean skipSodCheck;
    private int maxFileSize;
    private DocumentType documentType;
    private AgreementPreference paceAgreement;
    private CipherPreference cipherPreference;
    private AgreementPreference chipAuthAgreement;
    private MappingPreference mappingPreference;
    private List<Short> dataGroupTags;
    /**
     * Being transient, the SOD bytes are skipped by Java serialization, so a deserialized config
     * has null here; equals and hashCode never read this field either.
     */
    private transient byte[] sodBytes;

    public PassportConfig() {
        // Read by parameter position, the defaults turn on active auth, chip auth, EAC, SOD
        // verification, extended reads and strict mode; they turn off PACE, BAC, fast read, direct
        // select and SOD-check skipping; they set no tags and no SOD bytes, with readLength 256,
        // maxBlockSize 223 and maxFileSize 1373.
        this(defaultDocumentType, defaultDataGroupTags, true,
                true, false, true, false, true, false, false, true,
                defaultCipherPreference, defaultPaceAgreement,
                defaultChipAuthAgreement, defaultMappingPreference,
                defaultSodBytes, false, 256, 223, 1373, true);

    }

    /**
     * A null argument stores the default instead, so after construction getPaceAgreement does not
     * return null.
     */
    void setPaceAgreement(AgreementPreference paceAgreement) {
        if (paceAgreement == null) {
            this.paceAgreement = defaultPaceAgreement;
        } else {
            this.paceAgreement = paceAgreement;
        }

    }

    /**
     * The class check makes an instance of a subclass unequal to a plain config. Only eleven
     * fields are compared, so two configs that differ only in strict mode, chip auth or EAC flags,
     * extended reads, the three size limits, the cipher or PACE agreement preference, or SOD bytes
     * compare as equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (this.getClass() != other.getClass()) {
            return false;
        } else {
            PassportConfig otherConfig = (PassportConfig)other;
            // A null tag list matches only another null list; otherwise List.equals is used, which
            // is order-sensitive, so [1, 2] and [2, 1] differ.
            if (this.dataGroupTags == null) {
                if (otherConfig.dataGroupTags != null) {
                    return false;
                }
            } else if (!this.dataGroupTags.equals(otherConfig.dataGroupTags)) {
                return false;
            }

            if (this.useDirectSelect != otherConfig.useDirectSelect) {
                return false;
            } else if (this.documentType != otherConfig.documentType) {
                return false;
            } else if (this.verifySod != otherConfig.verifySod) {
                return false;
            } else if (this.activeAuthEnabled != otherConfig.activeAuthEnabled) {
                return false;
            } else if (this.fastRead != otherConfig.fastRead) {
                return false;
            } else if (this.bacEnabled != otherConfig.bacEnabled) {
                return false;
            } else if (this.paceEnabled != otherConfig.paceEnabled) {
                return false;
            } else if (this.chipAuthAgreement != otherConfig.chipAuthAgreement) {
                return false;
            } else if (this.mappingPreference != otherConfig.mappingPreference) {
                return false;
            } else {
                return this.skipSodCheck == otherConfig.skipSodCheck;
            }
        }
    }

    void setMappingPreference(MappingPreference mappingPreference) {
        if (mappingPreference == null) {
            this.mappingPreference = defaultMappingPreference;
        } else {
            this.mappingPreference = mappingPreference;
        }

    }

    void setCipherPreference(CipherPreference cipherPreference) {
        if (cipherPreference == null) {
            this.cipherPreference = defaultCipherPreference;
        } else {
            this.cipherPreference = cipherPreference;
        }

    }

    /**
     * Uses the same eleven fields as equals, so equal configs hash alike; 1231 and 1237 are the
     * values Boolean.hashCode gives for true and false. Example: null tags give 31*1+0 = 31, then
     * useDirectSelect false gives 31*31+1237 = 2198.
     */
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.dataGroupTags == null ? 0 : this.dataGroupTags.hashCode());
        result = 31 * result + (this.useDirectSelect ? 1231 : 1237);
        result = 31 * result + (this.documentType == null ? 0 : this.documentType.hashCode());
        result = 31 * result + (this.verifySod ? 1231 : 1237);
        result = 31 * result + (this.activeAuthEnabled ? 1231 : 1237);
        result = 31 * result + (this.fastRead ? 1231 : 1237);
        result = 31 * result + (this.bacEnabled ? 1231 : 1237);
        result = 31 * result + (this.paceEnabled ? 1231 : 1237);
        result = 31 * result + (this.chipAuthAgreement == null ? 0 : this.chipAuthAgreement.hashCode());
        result = 31 * result + (this.mappingPreference == null ? 0 : this.mappingPreference.hashCode());
        result = 31 * result + (this.skipSodCheck ? 1231 : 1237);
        return result;
    }

    /**
     * The incoming array is copied, so later writes to the caller's array do not reach this
     * config; null clears the stored bytes.
     */
    void setSodBytes(byte[] sodBytes) {
        if (sodBytes == null) {
            this.sodBytes = null;
        } else {
            this.sodBytes = new byte[sodBytes.length];
            System.arraycopy(sodBytes, 0, this.sodBytes, 0, sodBytes.length);
        }

    }

    void setChipAuthAgreement(AgreementPreference chipAuthAgreement) {
        if (chipAuthAgreement == null) {
            this.chipAuthAgreement = defaultChipAuthAgreement;
        } else {
            this.chipAuthAgreement = chipAuthAgreement;
        }

    }

    /**
     * Routes every field through the main constructor, so the tag list and SOD bytes are copied
     * again and changing the new config leaves the source untouched.
     */
    PassportConfig(PassportConfig other) {
        this(other.documentType, other.dataGroupTags, other.activeAuthEnabled, other.chipAuthEnabled, other.paceEnabled, other.eacEnabled, other.bacEnabled, other.verifySod, other.fastRead, other.useDirectSelect, other.allowExtended, other.cipherPreference, other.paceAgreement, other.chipAuthAgreement, other.mappingPreference, other.sodBytes, other.skipSodCheck, other.readLength, other.maxBlockSize, other.maxFileSize, other.strictMode);
    }

    /**
     * Each field goes through its setter so copying and null fallbacks happen in one place; the
     * four preferences are defaulted here and the setters check for null a second time.
     */
    public PassportConfig(DocumentType documentType, List<Short> dataGroupTags, boolean activeAuthEnabled, boolean chipAuthEnabled, boolean paceEnabled, boolean eacEnabled, boolean bacEnabled, boolean verifySod, boolean fastRead, boolean useDirectSelect, boolean allowExtended, CipherPreference cipherPreference, AgreementPreference paceAgreement, AgreementPreference chipAuthAgreement, MappingPreference mappingPreference, byte[] sodBytes, boolean skipSodCheck, int readLength, int maxBlockSize, int maxFileSize, boolean strictMode) {
        this.setDocumentType(documentType);
        this.setDataGroupTags(dataGroupTags);
        this.setActiveAuthEnabled(activeAuthEnabled);
        this.setChipAuthEnabled(chipAuthEnabled);
        this.setPaceEnabled(paceEnabled);
        this.setEacEnabled(eacEnabled);
        this.setBacEnabled(bacEnabled);
        this.setVerifySod(verifySod);
        this.setFastRead(fastRead);
        this.setUseDirectSelect(useDirectSelect);
        this.setAllowExtended(allowExtended);
        this.setCipherPreference( cipherPreference == null ? defaultCipherPreference : cipherPreference);
        this.setPaceAgreement(paceAgreement == null ? defaultPaceAgreement : paceAgreement);
        this.setChipAuthAgreement(chipAuthAgreement == null ? defaultChipAuthAgreement : chipAuthAgreement);
        this.setMappingPreference(mappingPreference == null ? defaultMappingPreference : mappingPreference);
        this.setSodBytes(sodBytes);
        this.setSkipSodCheck(skipSodCheck);
        this.setReadLength(readLength);
        this.setMaxBlockSize(maxBlockSize);
        this.setMaxFileSize(maxFileSize);
        this.setStrictMode(strictMode);
    }

    void setBacEnabled(boolean bacEnabled) {
        this.bacEnabled = bacEnabled;
    }

    void setPaceEnabled(boolean paceEnabled) {
        this.paceEnabled = paceEnabled;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getSodBytes() {
        return this.sodBytes;
    }

    /**
     * The view wraps the internal list; because setDataGroupTags swaps in a new list rather than
     * editing it, a view taken earlier keeps showing the old tags.
     */
    public List<Short> getDataGroupTags() {
        return this.dataGroupTags == null ? null : Collections.unmodifiableList(this.dataGroupTags);
    }

    public DocumentType getDocumentType() {
        return this.documentType;
    }

    public AgreementPreference getPaceAgreement() {
        return this.paceAgreement;
    }

    public CipherPreference getCipherPreference() {
        return this.cipherPreference;
    }

    public int getMaxBlockSize() {
        return this.maxBlockSize;
    }

    public int getReadLength() {
        return this.readLength;
    }

    public AgreementPreference getChipAuthAgreement() {
        return this.chipAuthAgreement;
    }

    public MappingPreference getMappingPreference() {
        return this.mappingPreference;
    }

    public int getMaxFileSize() {
        return this.maxFileSize;
    }

    void setEacEnabled(boolean eacEnabled) {
        this.eacEnabled = eacEnabled;
    }

    void setSkipSodCheck(boolean skipSodCheck) {
        this.skipSodCheck = skipSodCheck;
    }

    public boolean isVerifySod() {
        return this.verifySod;
    }

    public boolean isActiveAuthEnabled() {
        return this.activeAuthEnabled;
    }

    public boolean isChipAuthEnabled() {
        return this.chipAuthEnabled;
    }

    public boolean isFastRead() {
        return this.fastRead;
    }

    public boolean isBacEnabled() {
        return this.bacEnabled;
    }

    public boolean isPaceEnabled() {
        return this.paceEnabled;
    }

    public boolean isEacEnabled() {
        return this.eacEnabled;
    }

    public boolean isSkipSodCheck() {
        return this.skipSodCheck;
    }

    void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    void setAllowExtended(boolean allowExtended) {
        this.allowExtended = allowExtended;
    }

    public boolean isStrictMode() {
        return this.strictMode;
    }

    public boolean isAllowExtended() {
        return this.allowExtended;
    }

    void setMaxBlockSize(int maxBlockSize) {
        this.maxBlockSize = maxBlockSize;
    }

    void setDataGroupTags(List<Short> dataGroupTags) {
        // Copies the tags into a new list so the caller's list can change afterwards without
        // affecting this config; null stays null.
        this.dataGroupTags = dataGroupTags == null ? null : new ArrayList(dataGroupTags);
    }

    void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    void setVerifySod(boolean verifySod) {
        this.verifySod = verifySod;
    }

    void setReadLength(int readLength) {
        this.readLength = readLength;
    }

    void setActiveAuthEnabled(boolean activeAuthEnabled) {
        this.activeAuthEnabled = activeAuthEnabled;
    }

    void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    void setChipAuthEnabled(boolean chipAuthEnabled) {
        this.chipAuthEnabled = chipAuthEnabled;
    }

    void setUseDirectSelect(boolean useDirectSelect) {
        this.useDirectSelect = useDirectSelect;
    }

    public boolean isUseDirectSelect() {
        return this.useDirectSelect;
    }

    void setFastRead(boolean fastRead) {
        this.fastRead = fastRead;
    }

    /**
     * Each name gives a full three-way order, but the comparator needs only its first and last
     * entry; the middle mapping then sorts between them by elimination.
     */
    public static enum MappingPreference {
        PREFER_CAM_OVER_GM_OVER_IM,
        PREFER_CAM_OVER_IM_OVER_GM,
        PREFER_GM_OVER_IM_OVER_CAM,
        PREFER_IM_OVER_GM_OVER_CAM,
        PREFER_GM_OVER_CAM_OVER_IM,
        PREFER_IM_OVER_CAM_OVER_GM;
    }

    /**
     * Used only to break ties between chip authentication entries that share a key agreement.
     */
    public static enum CipherPreference {
        PREFER_DESEDE_OVER_AES,
        PREFER_AES_OVER_DESEDE;
    }

    /**
     * Shared by PACE and chip authentication ranking to choose between elliptic-curve and plain
     * Diffie-Hellman.
     */
    public static enum AgreementPreference {
        PREFER_ECDH_OVER_DH,
        PREFER_DH_OVER_ECDH;
    }
}
