/*
 * Holds version strings and three nested configuration objects for the library, with value-based
 * equals, hashCode and toString over all seven fields. A new instance starts with fresh nested
 * configuration objects and null strings, and is filled in through setters; only the three nested
 * objects have getters. equals and hashCode read the nested objects through those getters and the
 * strings straight from the fields, walking the same seven fields in the same order so that the
 * two methods agree.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

/**
 * The versions and configuration of the library
 */
public class LibConfiguration implements Serializable {
    /**
     * The four String fields start as null and change only through their setters; null is a legal
     * value here, and equals, hashCode and toString each handle it explicitly.
     */
    private String coreVersion;

    private String mobileCountryCode;

    /**
     * Created eagerly so that a new instance already holds an empty nested configuration to fill
     * in; a setter can still replace it with another instance or with null.
     */
    private MrtdConfiguration MRTDConfiguration = new MrtdConfiguration();

    private String NFCVersion;

    private OcrConfiguration OCRConfiguration = new OcrConfiguration();

    private MrtdConfigurationPreferences MRTDConfigurationPreferences = new MrtdConfigurationPreferences();

    private String OCRVersion;

    /**
     * Fixed serialization version: Java serialization compares it when reading a stream and
     * rejects data written with a different value.
     */
    private static final long serialVersionUID = 232999L;

    /**
     * Constructs a LibConfiguration
     */
    public LibConfiguration() {
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it to require its own
     * type is unequal to base instances in both directions, which keeps equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof LibConfiguration;
    }

    /**
     * Returns the value of MRTDConfiguration
     *
     * @return The value of MRTDConfiguration
     */
    public MrtdConfiguration getMRTDConfiguration() {
        return MRTDConfiguration;
    }

    /**
     * Returns the value of MRTDConfigurationPreferences
     *
     * @return The value of MRTDConfigurationPreferences
     */
    public MrtdConfigurationPreferences getMRTDConfigurationPreferences() {
        return MRTDConfigurationPreferences;
    }

    /**
     * Returns the value of OCRConfiguration
     *
     * @return The value of OCRConfiguration
     */
    public OcrConfiguration getOCRConfiguration() {
        return OCRConfiguration;
    }

    /**
     * Compares all seven fields in turn and returns false at the first mismatch; two nulls count
     * as equal, null against non-null does not, and nested objects decide through their own
     * equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LibConfiguration)) return false;
        final LibConfiguration other = (LibConfiguration) o;
        // The other object is asked whether it accepts this one, which only matters when it is a
        // subclass with a stricter canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$coreVersion = this.coreVersion;
        final Object other$coreVersion = other.coreVersion;
        if (this$coreVersion == null ? other$coreVersion != null : !this$coreVersion.equals(other$coreVersion))
            return false;
        final Object this$mobileCountryCode = this.mobileCountryCode;
        final Object other$mobileCountryCode = other.mobileCountryCode;
        if (this$mobileCountryCode == null ? other$mobileCountryCode != null : !this$mobileCountryCode.equals(other$mobileCountryCode))
            return false;
        // The nested objects are read through their getters rather than the fields, so a subclass
        // that overrides a getter changes what is compared and hashed.
        final Object this$MRTDConfiguration = this.getMRTDConfiguration();
        final Object other$MRTDConfiguration = other.getMRTDConfiguration();
        if (this$MRTDConfiguration == null ? other$MRTDConfiguration != null : !this$MRTDConfiguration.equals(other$MRTDConfiguration))
            return false;
        final Object this$NFCVersion = this.NFCVersion;
        final Object other$NFCVersion = other.NFCVersion;
        if (this$NFCVersion == null ? other$NFCVersion != null : !this$NFCVersion.equals(other$NFCVersion))
            return false;
        final Object this$OCRConfiguration = this.getOCRConfiguration();
        final Object other$OCRConfiguration = other.getOCRConfiguration();
        if (this$OCRConfiguration == null ? other$OCRConfiguration != null : !this$OCRConfiguration.equals(other$OCRConfiguration))
            return false;
        final Object this$MRTDConfigurationPreferences = this.getMRTDConfigurationPreferences();
        final Object other$MRTDConfigurationPreferences = other.getMRTDConfigurationPreferences();
        if (this$MRTDConfigurationPreferences == null ? other$MRTDConfigurationPreferences != null : !this$MRTDConfigurationPreferences.equals(other$MRTDConfigurationPreferences))
            return false;
        final Object this$OCRVersion = this.OCRVersion;
        final Object other$OCRVersion = other.OCRVersion;
        if (this$OCRVersion == null ? other$OCRVersion != null : !this$OCRVersion.equals(other$OCRVersion))
            return false;
        return true;
    }

    /**
     * Set the value of coreVersion
     *
     * @param coreVersion The value for coreVersion
     */
    public void setCoreVersion(final String coreVersion) {
        this.coreVersion = coreVersion;
    }

    /**
     * Set the value of MRTDConfiguration
     *
     * @param MRTDConfiguration The value for MRTDConfiguration
     */
    public void setMRTDConfiguration(final MrtdConfiguration MRTDConfiguration) {
        // Accepts null; equals, hashCode and toString all tolerate a null nested configuration.
        this.MRTDConfiguration = MRTDConfiguration;
    }

    /**
     * Multiplies a running total by 59 and adds each field's hash, or 43 for null, over the same
     * fields as equals, so equal objects hash alike. Example: with coreVersion and
     * mobileCountryCode both null the total goes 1, then 1*59+43 = 102, then 102*59+43 = 6061; int
     * overflow wraps silently. Because every field is mutable, changing one after the object is
     * stored in a hash-based collection leaves it under the wrong hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $coreVersion = this.coreVersion;
        result = result * PRIME + ($coreVersion == null ? 43 : $coreVersion.hashCode());
        final Object $mobileCountryCode = this.mobileCountryCode;
        result = result * PRIME + ($mobileCountryCode == null ? 43 : $mobileCountryCode.hashCode());
        final Object $MRTDConfiguration = this.getMRTDConfiguration();
        result = result * PRIME + ($MRTDConfiguration == null ? 43 : $MRTDConfiguration.hashCode());
        final Object $NFCVersion = this.NFCVersion;
        result = result * PRIME + ($NFCVersion == null ? 43 : $NFCVersion.hashCode());
        final Object $OCRConfiguration = this.getOCRConfiguration();
        result = result * PRIME + ($OCRConfiguration == null ? 43 : $OCRConfiguration.hashCode());
        final Object $MRTDConfigurationPreferences = this.getMRTDConfigurationPreferences();
        result = result * PRIME + ($MRTDConfigurationPreferences == null ? 43 : $MRTDConfigurationPreferences.hashCode());
        final Object $OCRVersion = this.OCRVersion;
        result = result * PRIME + ($OCRVersion == null ? 43 : $OCRVersion.hashCode());
        return result;
    }

    /**
     * Set the value of MRTDConfigurationPreferences
     *
     * @param MRTDConfigurationPreferences The value for MRTDConfigurationPreferences
     */
    public void setMRTDConfigurationPreferences(final MrtdConfigurationPreferences MRTDConfigurationPreferences) {
        this.MRTDConfigurationPreferences = MRTDConfigurationPreferences;
    }

    /**
     * Set the value of mobileCountryCode
     *
     * @param mobileCountryCode The value for mobileCountryCode
     */
    public void setMobileCountryCode(final String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    /**
     * Set the value of NFCVersion
     *
     * @param NFCVersion The value for NFCVersion
     */
    public void setNFCVersion(final String NFCVersion) {
        this.NFCVersion = NFCVersion;
    }

    /**
     * Set the value of OCRConfiguration
     *
     * @param OCRConfiguration The value for OCRConfiguration
     */
    public void setOCRConfiguration(final OcrConfiguration OCRConfiguration) {
        this.OCRConfiguration = OCRConfiguration;
    }

    /**
     * The text begins with "Lib(" and lists every field, nested ones through their own toString
     * and unset ones as "null".
     */
    @Override
    public String toString() {
        return "Lib(coreVersion=" + this.coreVersion + ", mobileCountryCode=" + this.mobileCountryCode + ", MRTDConfiguration=" + this.getMRTDConfiguration() + ", NFCVersion=" + this.NFCVersion + ", OCRConfiguration=" + this.getOCRConfiguration() + ", MRTDConfigurationPreferences=" + this.getMRTDConfigurationPreferences() + ", OCRVersion=" + this.OCRVersion + ")";
    }

    /**
     * Set the value of OCRVersion
     *
     * @param OCRVersion The value for OCRVersion
     */
    public void setOCRVersion(final String OCRVersion) {
        this.OCRVersion = OCRVersion;
    }

}
