/*
 * Holds configuration values of the library as boxed flags, numbers, strings and one int array,
 * which can be set, compared, hashed, printed and serialized. Values go in one at a time through
 * setters; within this class they are read back only by equals, hashCode and toString, since there
 * are no getters. Boxed types let null mean "not set", which equals and hashCode treat as a value
 * distinct from false or zero. The int array is the one field that goes through java.util.Arrays,
 * so its contents rather than its identity decide equality, hashing and the printed form.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Configuration values of the library
 */
public class MrtdConfiguration implements Serializable {
    /**
     * Boolean rather than boolean: a new instance has every flag null, and null equals only null,
     * so an unset flag and a false flag make two different configurations.
     */
    private Boolean AAEnabled;

    private Boolean BACByDefaultEnabled;

    private String CSCAKeyStoreType;

    private String accessControlPriority;

    /**
     * Compared by contents with Arrays.equals and hashed with Arrays.hashCode; a null array and an
     * empty array are unequal and hash differently, 0 versus 1.
     */
    private int[] allowedFIDs;

    private String clientServerBaseUrl;

    /**
     * Integer fields start as null. Integer.hashCode is the value itself, so 3 retries adds 3
     * where null adds 43; a stored 43 and null therefore add the same amount, which only costs a
     * hash collision because equals still tells them apart.
     */
    private Integer clientServerHttpRetries;

    private Integer clientServerHttpWaitPeriod;

    private Boolean debugModeEnabled;

    private Boolean DSCSEnabled;

    private Boolean EACCAEnabled;

    private String documentType;

    private Boolean extendedLengthAPDUEnabled;

    private Integer extendedLengthMaxBufferBlockSize;

    private Integer NFCMaxBufferBlockSize;

    private Integer NFCMinimalIsoDepTimeout;

    /**
     * Presence check delay in NFC reader mode.
     */
    private Integer NFCReaderModePresenceCheckDelay;

    private Boolean PACEEnabled;

    /**
     * Fixed serialization version; Java serialization compares it on reading and rejects a stream
     * written with a different value.
     */
    private static final long serialVersionUID = 79557L;

    /**
     * Construct a MRTDConfiguration
     */
    public MrtdConfiguration() {
    }

    /**
     * Java names are case-sensitive, so the lower-case parameter is a different name from the
     * field; passing null clears the setting.
     */
    public void setNFCReaderModePresenceCheckDelay(final Integer nfcReaderModePresenceCheckDelay){
        this.NFCReaderModePresenceCheckDelay = nfcReaderModePresenceCheckDelay;
    }

    /**
     * Null is accepted and means unset, which compares unequal to both true and false.
     */
    public void setPACEEnabled(final Boolean PACEEnabled){
        this.PACEEnabled =PACEEnabled;
    }

    /**
     * Used by equals on the other object so that a subclass that overrides it to require its own
     * type stays unequal to base instances in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MrtdConfiguration;
    }

    /**
     * Set the value of AAEnabled
     *
     * @param AAEnabled The value for AAEnabled
     */
    public void setAAEnabled(final Boolean AAEnabled) {
        this.AAEnabled = AAEnabled;
    }

    /**
     * Set the value of accessControlPriority
     *
     * @param accessControlPriority The value for accessControlPriority
     */
    public void setAccessControlPriority(final String accessControlPriority) {
        this.accessControlPriority = accessControlPriority;
    }

    /**
     * Set the value of allowedFIDs
     *
     * @param allowedFIDs The value for allowedFIDs
     */
    public void setAllowedFIDs(final int[] allowedFIDs) {
        // Stores the caller's array itself without copying it, so later writes to that array
        // change this object's equality, hash and printed form.
        this.allowedFIDs = allowedFIDs;
    }

    /**
     * Compares all eighteen instance fields, boxed and String ones null-safely, and returns false
     * at the first difference; the order here differs from the declaration order but does not
     * change the result.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MrtdConfiguration)) return false;
        final MrtdConfiguration other = (MrtdConfiguration) o;
        // The other object must accept this one too, which only matters when it is a subclass with
        // a stricter canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$AAEnabled = this.AAEnabled;
        final Object other$AAEnabled = other.AAEnabled;
        // Boolean.equals compares values, so two separate Boolean objects both holding true are
        // equal here.
        if (this$AAEnabled == null ? other$AAEnabled != null : !this$AAEnabled.equals(other$AAEnabled)) return false;
        final Object this$BACByDefaultEnabled = this.BACByDefaultEnabled;
        final Object other$BACByDefaultEnabled = other.BACByDefaultEnabled;
        if (this$BACByDefaultEnabled == null ? other$BACByDefaultEnabled != null : !this$BACByDefaultEnabled.equals(other$BACByDefaultEnabled))
            return false;
        final Object this$clientServerHttpRetries = this.clientServerHttpRetries;
        final Object other$clientServerHttpRetries = other.clientServerHttpRetries;
        if (this$clientServerHttpRetries == null ? other$clientServerHttpRetries != null : !this$clientServerHttpRetries.equals(other$clientServerHttpRetries))
            return false;
        final Object this$clientServerHttpWaitPeriod = this.clientServerHttpWaitPeriod;
        final Object other$clientServerHttpWaitPeriod = other.clientServerHttpWaitPeriod;
        if (this$clientServerHttpWaitPeriod == null ? other$clientServerHttpWaitPeriod != null : !this$clientServerHttpWaitPeriod.equals(other$clientServerHttpWaitPeriod))
            return false;
        final Object this$debugModeEnabled = this.debugModeEnabled;
        final Object other$debugModeEnabled = other.debugModeEnabled;
        if (this$debugModeEnabled == null ? other$debugModeEnabled != null : !this$debugModeEnabled.equals(other$debugModeEnabled))
            return false;
        final Object this$DSCSEnabled = this.DSCSEnabled;
        final Object other$DSCSEnabled = other.DSCSEnabled;
        if (this$DSCSEnabled == null ? other$DSCSEnabled != null : !this$DSCSEnabled.equals(other$DSCSEnabled))
            return false;
        final Object this$EACCAEnabled = this.EACCAEnabled;
        final Object other$EACCAEnabled = other.EACCAEnabled;
        if (this$EACCAEnabled == null ? other$EACCAEnabled != null : !this$EACCAEnabled.equals(other$EACCAEnabled))
            return false;

        final Object this$extendedLengthAPDUEnabled = this.extendedLengthAPDUEnabled;
        final Object other$extendedLengthAPDUEnabled = other.extendedLengthAPDUEnabled;
        if (this$extendedLengthAPDUEnabled == null ? other$extendedLengthAPDUEnabled != null : !this$extendedLengthAPDUEnabled.equals(other$extendedLengthAPDUEnabled))
            return false;
        final Object this$extendedLengthMaxBufferBlockSize = this.extendedLengthMaxBufferBlockSize;
        final Object other$extendedLengthMaxBufferBlockSize = other.extendedLengthMaxBufferBlockSize;
        if (this$extendedLengthMaxBufferBlockSize == null ? other$extendedLengthMaxBufferBlockSize != null : !this$extendedLengthMaxBufferBlockSize.equals(other$extendedLengthMaxBufferBlockSize))
            return false;
        final Object this$NFCMaxBufferBlockSize = this.NFCMaxBufferBlockSize;
        final Object other$NFCMaxBufferBlockSize = other.NFCMaxBufferBlockSize;
        if (this$NFCMaxBufferBlockSize == null ? other$NFCMaxBufferBlockSize != null : !this$NFCMaxBufferBlockSize.equals(other$NFCMaxBufferBlockSize))
            return false;
        final Object this$NFCMinimalIsoDepTimeout = this.NFCMinimalIsoDepTimeout;
        final Object other$NFCMinimalIsoDepTimeout = other.NFCMinimalIsoDepTimeout;
        if (this$NFCMinimalIsoDepTimeout == null ? other$NFCMinimalIsoDepTimeout != null : !this$NFCMinimalIsoDepTimeout.equals(other$NFCMinimalIsoDepTimeout))
            return false;
        final Object this$NFCReaderModePresenceCheckDelay = this.NFCReaderModePresenceCheckDelay;
        final Object other$NFCReaderModePresenceCheckDelay = other.NFCReaderModePresenceCheckDelay;
        if (this$NFCReaderModePresenceCheckDelay == null ? other$NFCReaderModePresenceCheckDelay != null : !this$NFCReaderModePresenceCheckDelay.equals(other$NFCReaderModePresenceCheckDelay))
            return false;
        final Object this$PACEEnabled = this.PACEEnabled;
        final Object other$PACEEnabled = other.PACEEnabled;
        if (this$PACEEnabled == null ? other$PACEEnabled != null : !this$PACEEnabled.equals(other$PACEEnabled))
            return false;
        // Arrays.equals checks length and each element and treats two null arrays as equal;
        // comparing with == or the array's own equals would only compare references.
        if (!java.util.Arrays.equals(this.allowedFIDs, other.allowedFIDs)) return false;
        final Object this$clientServerBaseUrl = this.clientServerBaseUrl;
        final Object other$clientServerBaseUrl = other.clientServerBaseUrl;
        if (this$clientServerBaseUrl == null ? other$clientServerBaseUrl != null : !this$clientServerBaseUrl.equals(other$clientServerBaseUrl))
            return false;
        final Object this$CSCAKeyStoreType = this.CSCAKeyStoreType;
        final Object other$CSCAKeyStoreType = other.CSCAKeyStoreType;
        if (this$CSCAKeyStoreType == null ? other$CSCAKeyStoreType != null : !this$CSCAKeyStoreType.equals(other$CSCAKeyStoreType))
            return false;
        final Object this$documentType = this.documentType;
        final Object other$documentType = other.documentType;
        if (this$documentType == null ? other$documentType != null : !this$documentType.equals(other$documentType))
            return false;
        final Object this$accessControlPriority = this.accessControlPriority;
        final Object other$accessControlPriority = other.accessControlPriority;
        if (this$accessControlPriority == null ? other$accessControlPriority != null : !this$accessControlPriority.equals(other$accessControlPriority))
            return false;

        // Reached only when every one of the eighteen fields matched.
        return true;
    }

    /**
     * Set the value of BACByDefaultEnabled
     *
     * @param BACByDefaultEnabled The value for BACByDefaultEnabled
     */
    public void setBACByDefaultEnabled(final Boolean BACByDefaultEnabled) {
        this.BACByDefaultEnabled = BACByDefaultEnabled;
    }

    /**
     * Set the value of CSCAKeyStoreType
     *
     * @param CSCAKeyStoreType The value for CSCAKeyStoreType
     */
    public void setCSCAKeyStoreType(final String CSCAKeyStoreType) {
        this.CSCAKeyStoreType = CSCAKeyStoreType;
    }

    /**
     * Combines the same eighteen fields as equals, multiplying by 59 and adding each field's hash
     * or 43 for a null object, so objects equal under equals hash alike. The line order fixes the
     * result: moving a line changes the hash of almost every instance.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $AAEnabled = this.AAEnabled;
        // Boolean hashes are 1231 for true and 1237 for false, so with AAEnabled true the total
        // becomes 1*59+1231 = 1290, and with it null 1*59+43 = 102.
        result = result * PRIME + ($AAEnabled == null ? 43 : $AAEnabled.hashCode());
        final Object $BACByDefaultEnabled = this.BACByDefaultEnabled;
        result = result * PRIME + ($BACByDefaultEnabled == null ? 43 : $BACByDefaultEnabled.hashCode());
        final Object $clientServerHttpRetries = this.clientServerHttpRetries;
        result = result * PRIME + ($clientServerHttpRetries == null ? 43 : $clientServerHttpRetries.hashCode());
        final Object $clientServerHttpWaitPeriod = this.clientServerHttpWaitPeriod;
        result = result * PRIME + ($clientServerHttpWaitPeriod == null ? 43 : $clientServerHttpWaitPeriod.hashCode());
        final Object $debugModeEnabled = this.debugModeEnabled;
        result = result * PRIME + ($debugModeEnabled == null ? 43 : $debugModeEnabled.hashCode());
        final Object $DSCSEnabled = this.DSCSEnabled;
        result = result * PRIME + ($DSCSEnabled == null ? 43 : $DSCSEnabled.hashCode());
        final Object $EACCAEnabled = this.EACCAEnabled;
        result = result * PRIME + ($EACCAEnabled == null ? 43 : $EACCAEnabled.hashCode());
        final Object $extendedLengthAPDUEnabled = this.extendedLengthAPDUEnabled;
        result = result * PRIME + ($extendedLengthAPDUEnabled == null ? 43 : $extendedLengthAPDUEnabled.hashCode());
        final Object $extendedLengthMaxBufferBlockSize = this.extendedLengthMaxBufferBlockSize;
        result = result * PRIME + ($extendedLengthMaxBufferBlockSize == null ? 43 : $extendedLengthMaxBufferBlockSize.hashCode());
        final Object $NFCMaxBufferBlockSize = this.NFCMaxBufferBlockSize;
        result = result * PRIME + ($NFCMaxBufferBlockSize == null ? 43 : $NFCMaxBufferBlockSize.hashCode());
        final Object $NFCMinimalIsoDepTimeout = this.NFCMinimalIsoDepTimeout;
        result = result * PRIME + ($NFCMinimalIsoDepTimeout == null ? 43 : $NFCMinimalIsoDepTimeout.hashCode());
        final Object $NFCReaderModePresenceCheckDelay = this.NFCReaderModePresenceCheckDelay;
        result = result * PRIME + ($NFCReaderModePresenceCheckDelay == null ? 43 : $NFCReaderModePresenceCheckDelay.hashCode());
        final Object $PACEEnabled = this.PACEEnabled;
        result = result * PRIME + ($PACEEnabled == null ? 43 : $PACEEnabled.hashCode());
        // There is no 43 for null here: Arrays.hashCode returns 0 for a null array, and for {1, 2}
        // it gives (31*1+1)*31+2 = 994, the element values and order deciding the result.
        result = result * PRIME + java.util.Arrays.hashCode(this.allowedFIDs);
        final Object $clientServerBaseUrl = this.clientServerBaseUrl;
        result = result * PRIME + ($clientServerBaseUrl == null ? 43 : $clientServerBaseUrl.hashCode());
        final Object $CSCAKeyStoreType = this.CSCAKeyStoreType;
        result = result * PRIME + ($CSCAKeyStoreType == null ? 43 : $CSCAKeyStoreType.hashCode());
        final Object $documentType = this.documentType;
        result = result * PRIME + ($documentType == null ? 43 : $documentType.hashCode());
        final Object $accessControlPriority = this.accessControlPriority;
        result = result * PRIME + ($accessControlPriority == null ? 43 : $accessControlPriority.hashCode());

        // Eighteen multiply-and-add steps overflow int quickly; the arithmetic wraps, which is
        // harmless because only consistency with equals matters.
        return result;
    }

    /**
     * Set the value of clientServerBaseUrl
     *
     * @param clientServerBaseUrl The value for clientServerBaseUrl
     */
    public void setClientServerBaseUrl(final String clientServerBaseUrl) {
        this.clientServerBaseUrl = clientServerBaseUrl;
    }

    /**
     * Set the value of clientServerHttpRetries
     *
     * @param clientServerHttpRetries The value for clientServerHttpRetries
     */
    public void setClientServerHttpRetries(final Integer clientServerHttpRetries) {
        // Any Integer is stored as given, including null, zero or a negative number; no range is
        // checked here.
        this.clientServerHttpRetries = clientServerHttpRetries;
    }

    /**
     * Set the value of clientServerHttpWaitPeriod
     *
     * @param clientServerHttpWaitPeriod The value for clientServerHttpWaitPeriod
     */
    public void setClientServerHttpWaitPeriod(final Integer clientServerHttpWaitPeriod) {
        // Stored as given with no range check; null marks the value as unset.
        this.clientServerHttpWaitPeriod = clientServerHttpWaitPeriod;
    }

    /**
     * Set the value of DSCSEnabled
     *
     * @param DSCSEnabled The value for DSCSEnabled
     */
    public void setDSCSEnabled(final Boolean DSCSEnabled) {
        this.DSCSEnabled = DSCSEnabled;
    }

    @Override
    public String toString() {
        // Prints all eighteen fields, the array through Arrays.toString so it shows its elements,
        // for example "[1, 2]", instead of a reference; unset values print as "null", and the
        // field order differs from equals and hashCode.
        return "MRTDConfiguration(AAEnabled=" + this.AAEnabled + ", allowedFIDs=" + java.util.Arrays.toString(this.allowedFIDs) + ", BACByDefaultEnabled=" + this.BACByDefaultEnabled + ", clientServerBaseUrl=" + this.clientServerBaseUrl + ", clientServerHttpRetries=" + this.clientServerHttpRetries + ", clientServerHttpWaitPeriod=" + this.clientServerHttpWaitPeriod + ", CSCAKeyStoreType=" + this.CSCAKeyStoreType + ", debugModeEnabled=" + this.debugModeEnabled + ", documentType=" + this.documentType + ", DSCSEnabled=" + this.DSCSEnabled + ", EACCAEnabled=" + this.EACCAEnabled + ", extendedLengthAPDUEnabled=" + this.extendedLengthAPDUEnabled + ", extendedLengthMaxBufferBlockSize=" + this.extendedLengthMaxBufferBlockSize  + ", NFCMaxBufferBlockSize=" + this.NFCMaxBufferBlockSize + ", NFCMinimalIsoDepTimeout=" + this.NFCMinimalIsoDepTimeout + ", NFCReaderModePresenceCheckDelay=" + this.NFCReaderModePresenceCheckDelay + ", PACEEnabled=" + this.PACEEnabled + ", accessControlPriority=" + this.accessControlPriority + ")";
    }

    /**
     * Set the value of debugModeEnabled
     *
     * @param debugModeEnabled The value for debugModeEnabled
     */
    public void setDebugModeEnabled(final Boolean debugModeEnabled) {
        this.debugModeEnabled = debugModeEnabled;
    }

    /**
     * Set the value of documentType
     *
     * @param documentType The value for documentType
     */
    public void setDocumentType(final String documentType) {
        this.documentType = documentType;
    }

    /**
     * Set the value of EACCAEnabled
     *
     * @param EACCAEnabled The value for EACCAEnabled
     */
    public void setEACCAEnabled(final Boolean EACCAEnabled) {
        this.EACCAEnabled = EACCAEnabled;
    }

    /**
     * Set the value of extendedLengthAPDUEnabled
     *
     * @param extendedLengthAPDUEnabled The value for extendedLengthAPDUEnabled
     */
    public void setExtendedLengthAPDUEnabled(final Boolean extendedLengthAPDUEnabled) {
        this.extendedLengthAPDUEnabled = extendedLengthAPDUEnabled;
    }

    /**
     * Set the value of extendedLengthMaxBufferBlockSize
     *
     * @param extendedLengthMaxBufferBlockSize The value for extendedLengthMaxBufferBlockSize
     */
    public void setExtendedLengthMaxBufferBlockSize(final Integer extendedLengthMaxBufferBlockSize) {
        this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
    }

    /**
     * Set the value of NFCMinimalIsoDepTimeout
     *
     * @param NFCMinimalIsoDepTimeout The value for NFCMinimalIsoDepTimeout
     */
    public void setNFCMinimalIsoDepTimeout(final Integer NFCMinimalIsoDepTimeout) {
        // Stored as given, null included; equals, hashCode and toString read the new value at
        // once.
        this.NFCMinimalIsoDepTimeout = NFCMinimalIsoDepTimeout;
    }
}
