/*
 * Pairs two APICall values, one kept under getDocumentInfo and one under getDeviceInfo, as a
 * single serializable record. Like APICall, it can be built with setters or with the of factory.
 * Its equality, hash and text form are built from those of the two nested APICall values, with
 * null handled as a distinct value.
 */
package nl.galtatia.mrtd.model.api;

import java.io.Serializable;

public class Metadata implements Serializable {
    private static final long serialVersionUID = 599216L;
    private APICall getDocumentInfo;
    private APICall getDeviceInfo;

    public Metadata() {
    }

    public Metadata(APICall getDocumentInfo, APICall getDeviceInfo) {
        this.getDocumentInfo = getDocumentInfo;
        this.getDeviceInfo = getDeviceInfo;
    }

    /**
     * Stores both references as given, so later setter calls on either APICall show through this
     * Metadata.
     */
    public static Metadata of(APICall getDocumentInfo, APICall getDeviceInfo) {
        return new Metadata(getDocumentInfo, getDeviceInfo);
    }

    public APICall getGetDeviceInfo() {
        return this.getDeviceInfo;
    }

    public APICall getGetDocumentInfo() {
        return this.getDocumentInfo;
    }

    public void setGetDeviceInfo(APICall getDeviceInfo) {
        this.getDeviceInfo = getDeviceInfo;
    }

    public void setGetDocumentInfo(APICall getDocumentInfo) {
        this.getDocumentInfo = getDocumentInfo;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Metadata other = (Metadata) o;
            APICall call = this.getDocumentInfo;
            if (call != null) {
                if (!call.equals(other.getDocumentInfo)) {
                    return false;
                }
            } else if (other.getDocumentInfo != null) {
                return false;
            }

            call = this.getDeviceInfo;
            APICall otherCall = other.getDeviceInfo;
            if (call != null) {
                return call.equals(otherCall);
            } else {
                return otherCall == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int documentInfoHash = this.getDocumentInfo != null ? this.getDocumentInfo.hashCode() : 0;
        int deviceInfoHash = this.getDeviceInfo != null ? this.getDeviceInfo.hashCode() : 0;
        // A null slot hashes as 0, and so does an APICall whose fields are both null, so these
        // collide while equals still tells them apart.
        return documentInfoHash * 31 + deviceInfoHash;
    }

    public String toString() {
        String documentInfoText = String.valueOf(this.getDocumentInfo);
        // Each slot prints through APICall.toString, or as the text null when it is empty.
        return "Metadata{getDocumentInfo=" + documentInfoText + ", getDeviceInfo=" + String.valueOf(this.getDeviceInfo) + "}";
    }
}
