package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * The device the library runs on. The accessors RemoteLogger (Kotlin) uses as properties are
 * written out, because Kotlin does not see Lombok-generated methods.
 */
@Data
public class DeviceInfo2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String brand;
    private String manufacturer;
    private String model;
    private String OSVersion;
    private String platform;
    private Boolean extendedLengthApduSupport;
    private Integer maxTransceiveLength;
    /**
     * Whether the device has an NFC adapter; null when no context was available to ask.
     */
    private Boolean nfcSupported;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Boolean getNfcSupported() {
        return nfcSupported;
    }

    public void setNfcSupported(Boolean nfcSupported) {
        this.nfcSupported = nfcSupported;
    }
}
