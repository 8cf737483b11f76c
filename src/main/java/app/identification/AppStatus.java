/*
 * Plain holder for the parsed app status file. AppStatusClient fills it from the XML root's
 * descendant elements, and it is delivered as RequestResult data. Platform and version are only
 * ever written and shown in toString.
 */
package app.identification;

public class AppStatus {
    private String platform;
    private String version;
    private String message;
    private String timeStamp;
    private String upgradeLink;
    /**
     * Both flags default to false and are set from whether their element exists, not from its
     * text.
     */
    private boolean showThreeTimes = false;
    private boolean retired = false;

    public String getMessage() {
        return message;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUpgradeLink() {
        return upgradeLink;
    }

    public boolean isRetired() {
        return retired;
    }

    public boolean isShowThreeTimes() {
        return showThreeTimes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRetired(boolean retired) {
        this.retired = retired;
    }

    public void setShowThreeTimes(boolean showThreeTimes) {
        this.showThreeTimes = showThreeTimes;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUpgradeLink(String upgradeLink) {
        this.upgradeLink = upgradeLink;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Single-line dump used when the parsed status is logged.
     */
    @Override
    public String toString() {
        return "platform: " + platform + ", version: " + version + ", message: " + message + ", timeStamp: " +
                timeStamp + ", upgradeLink: " + upgradeLink + ", showThreeTimes: " + showThreeTimes +
                ", retired: " + retired;
    }
}
