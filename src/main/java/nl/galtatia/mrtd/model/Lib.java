package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Versions and configurations of the libraries used in the session.
 */
public class Lib implements Serializable {

    private static final long serialVersionUID = 1L;

    private String coreVersion;
    private String mobileCountryCode;
    private String NFCVersion;
    private String OCRVersion;
    private MRTDConfiguration MRTDConfiguration;
    private OCRConfiguration OCRConfiguration;
    private MRTDConfigurationPreferences MRTDConfigurationPreferences;

    public Lib() {
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getNFCVersion() {
        return NFCVersion;
    }

    public void setNFCVersion(String NFCVersion) {
        this.NFCVersion = NFCVersion;
    }

    public String getOCRVersion() {
        return OCRVersion;
    }

    public void setOCRVersion(String OCRVersion) {
        this.OCRVersion = OCRVersion;
    }

    public MRTDConfiguration getMRTDConfiguration() {
        return MRTDConfiguration;
    }

    public void setMRTDConfiguration(MRTDConfiguration MRTDConfiguration) {
        this.MRTDConfiguration = MRTDConfiguration;
    }

    public OCRConfiguration getOCRConfiguration() {
        return OCRConfiguration;
    }

    public void setOCRConfiguration(OCRConfiguration OCRConfiguration) {
        this.OCRConfiguration = OCRConfiguration;
    }

    public MRTDConfigurationPreferences getMRTDConfigurationPreferences() {
        return MRTDConfigurationPreferences;
    }

    public void setMRTDConfigurationPreferences(MRTDConfigurationPreferences MRTDConfigurationPreferences) {
        this.MRTDConfigurationPreferences = MRTDConfigurationPreferences;
    }
}
