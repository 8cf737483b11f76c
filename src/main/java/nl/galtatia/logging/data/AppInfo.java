package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The app that runs the library. The accessors are written out because RemoteLogger (Kotlin) sets
 * them as properties, and Kotlin does not see Lombok-generated methods.
 */
@EqualsAndHashCode
@ToString
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String packageName;
    private String appVersion;
    private String customerName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
