/*
 * Holds two ApiCallMetadata values, one for document info and one for device info, as a
 * serializable value object. Its equality, hash code and text form are all built from those same
 * two fields, so the three stay consistent with each other.
 */
package app.metadata;

import java.io.Serializable;

import metadata.ApiCallMetadata;

public class Metadata2 implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as this
     * number is left unchanged.
     */
    private static final long serialVersionUID = 599216L;
    private ApiCallMetadata getDocumentInfo;
    private ApiCallMetadata getDeviceInfo;

    /**
     * Lets a subclass opt out of equality with plain instances: if a subclass overrides this to
     * reject Metadata2, both a.equals(b) and b.equals(a) return false, which keeps equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Metadata2;
    }

    public ApiCallMetadata getDeviceInfo() {
        return getDeviceInfo;
    }

    public ApiCallMetadata getDocumentInfo() {
        return getDocumentInfo;
    }

    public void setDeviceInfo(ApiCallMetadata getDeviceInfo) {
        this.getDeviceInfo=getDeviceInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Metadata2)) return false;
        final Metadata2 other = (Metadata2) o;
        // The check is asked of the other object rather than this one, so a subclass with a
        // narrower canEqual can refuse the match.
        if (!other.canEqual((Object) this)) return false;
        final Object this$getDocumentInfo = this.getDocumentInfo();
        final Object other$getDocumentInfo = other.getDocumentInfo();
        // This is a null-safe comparison: two nulls count as equal, while null against non-null
        // does not.
        if (this$getDocumentInfo == null ? other$getDocumentInfo != null : !(this$getDocumentInfo.equals(other$getDocumentInfo))) return false;
        final Object this$getDeviceInfo = this.getDeviceInfo();
        final Object other$getDeviceInfo = other.getDeviceInfo();
        if (this$getDeviceInfo == null ? other$getDeviceInfo != null : !(this$getDeviceInfo.equals(other$getDeviceInfo)))
            return false;
        return true;
    }

    public void setDocumentInfo(ApiCallMetadata getDocumentInfo) {
        this.getDocumentInfo=getDocumentInfo;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + its hash, with 43 used for null. With both
        // fields null this gives (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $getDocumentInfo = this.getDocumentInfo();
        result = result * PRIME + ($getDocumentInfo == null ? 43 : $getDocumentInfo.hashCode());
        final Object $getDeviceInfo = this.getDeviceInfo();
        result = result * PRIME + ($getDeviceInfo == null ? 43 : $getDeviceInfo.hashCode());
        return result;
    }

    public String toString() {
        return "Metadata(getDocumentInfo=" + this.getDocumentInfo() + ", getDeviceInfo=" + this.getDeviceInfo() + ")";
    }
}
