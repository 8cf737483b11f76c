package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Identifies the app that runs the session.
 */
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appVersion;
    private String customerName;
    private String packageName;

    public App() {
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
