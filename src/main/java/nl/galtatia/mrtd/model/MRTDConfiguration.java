/*
 * Holds the settings for reading a document as a mutable bean whose fields are all boxed types,
 * enums, strings or a list, so each can be null. An instance is built either empty through the
 * constructor or with defaults through createMRTDConfiguration. Values are then changed one at a
 * time through setters, or the FID list is grown through addAllowedFID. Some getters and setters
 * are named differently from the fields they touch. equals and hashCode cover the same fields,
 * first deferring to the Timestamped superclass. Both treat a null FID list and an empty one as
 * the same. The nested AccessControlPriority enum is also imported by NFCAttempt.
 */
package nl.galtatia.mrtd.model;

import java.util.LinkedList;

import nl.galtatia.logging.data.Timestamped;
import java.util.List;

/**
 * This object holds several configuration parameters for reading a document.
 */
public class MRTDConfiguration extends Timestamped<MRTDConfiguration> {
    
    /**
     * The serial version
     */
    private static final long serialVersionUID = 193460274L;


    /**
     * Method to create the initial MRTDConfiguration
     * 
     * @return A {@link MRTDConfiguration} created with some default
     */
    public static MRTDConfiguration createMRTDConfiguration() {

        // Starts from the plain constructor, so every field not assigned below stays null: the FID
        // list, the client-server URL, the retries and wait period, and the CSCA key store type
        // name.
        MRTDConfiguration returnValue = new MRTDConfiguration();

        returnValue.documentType = DocumentType.ICAO_MRTD;
        returnValue.isDebugModeEnabled = false;
        // isoDepTimeout and presenceCheckDelay are read back through getNFCMinimalIsoDepTimeout
        // and getNFCReaderModePresenceCheckDelay, not through getters named after the fields.
        returnValue.isoDepTimeout = 30000;
        returnValue.presenceCheckDelay = 4200;
        // These flags are boxed Booleans, so a caller that later sets one to null makes any
        // unboxing of the matching getter throw.
        returnValue.isPACEEnabled = false;
        returnValue.isBACByDefaultEnabled = true;
        returnValue.isAAEnabled = true;
        returnValue.isDSCSEnabled = true;
        returnValue.isEACCAEnabled = false;
        returnValue.isExtendedLengthAPDUEnabled = false;
        returnValue.extendedLengthMaxBufferBlockSize = 64000;
        // Assigned null, the same state as an unassigned field, so callers of
        // getAccessControlPriority must handle null even on a freshly created default
        // configuration.
        returnValue.accessControlPriority = null;

        return returnValue;
    }

    /**
     * Every field below is an object reference, so each starts null under the public constructor
     * and stays null until a setter, addAllowedFID or the factory assigns it.
     */
    private List<Short> allowedFIDs;
    private String clientServerBaseUrl;
    private Integer clientServerHttpRetries;
    private Integer clientServerHttpWaitPeriod;
    /**
     * Written through setCSCAKeyStoreType, whose name lacks the Name suffix that the getter
     * getCSCAKeyStoreTypeName carries.
     */
    private String CSCAKeyStoreTypeName;
    private DocumentType documentType;
    private Integer extendedLengthMaxBufferBlockSize;
    private Boolean isAAEnabled;
    private Boolean isBACByDefaultEnabled;
    private Boolean isDebugModeEnabled;
    private Boolean isDSCSEnabled;
    private Boolean isEACCAEnabled;
    private Boolean isExtendedLengthAPDUEnabled;
    /**
     * Reached only through getNFCMinimalIsoDepTimeout and setNFCMinimalIsoDepTimeout, while
     * toString labels it isoDepTimeout.
     */
    private Integer isoDepTimeout;
    private Boolean isPACEEnabled;
    /**
     * Reached only through getNFCReaderModePresenceCheckDelay and
     * setNFCReaderModePresenceCheckDelay.
     */
    private Integer presenceCheckDelay;

    private AccessControlPriority accessControlPriority;

    /**
     * Constructor
     */
    public MRTDConfiguration() {
        // Hands this class's literal to Timestamped, the generic superclass parameterised by this
        // same type.
        super(MRTDConfiguration.class);
    }

    /**
     * To add a FID to the allowedFIDs list
     * 
     * @param fid An fid entry
     * @return this configuration
     */
    public MRTDConfiguration addAllowedFID(final short fid) {

        // Created lazily on the first add, so getAllowedFIDs returns null until this method or
        // setAllowedFIDs has run.
        if (this.allowedFIDs == null) {
            this.allowedFIDs = new LinkedList<Short>();
        }

        // Appends without a duplicate check, so adding the same fid twice stores it twice; call
        // order is kept, and equals compares lists in that order. If the list came from
        // setAllowedFIDs and does not support add, this call throws UnsupportedOperationException.
        this.allowedFIDs.add(fid);
        // Returning this lets calls chain, for example config.addAllowedFID(a).addAllowedFID(b).
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The superclass check runs before the class and field checks, so whatever Timestamped
        // compares can make two configurations with identical fields unequal.
        if (!super.equals(obj)) {
            return false;
        }
        // An exact class match rather than instanceof, so a subclass instance does not equal a
        // plain MRTDConfiguration here.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        MRTDConfiguration other = (MRTDConfiguration) obj;
        if (this.CSCAKeyStoreTypeName == null) {
            if (other.CSCAKeyStoreTypeName != null) {
                return false;
            }
        } else if (!this.CSCAKeyStoreTypeName.equals(other.CSCAKeyStoreTypeName)) {
            return false;
        }
        // A null list and an empty list count as equal: when this side is null or empty the other
        // only has to be null or empty too, and otherwise both must hold equal elements in the
        // same order, so [1, 2] differs from [2, 1].
        if (this.allowedFIDs == null || this.allowedFIDs.isEmpty()) {
            if (other.allowedFIDs != null && !other.allowedFIDs.isEmpty()) {
                return false;
            }
        } else if (other.allowedFIDs == null || other.allowedFIDs.isEmpty()) {
            if (this.allowedFIDs != null && !this.allowedFIDs.isEmpty()) {
                return false;
            }
        } else if (!this.allowedFIDs.equals(other.allowedFIDs)) {
            return false;
        }
        if (this.clientServerBaseUrl == null) {
            if (other.clientServerBaseUrl != null) {
                return false;
            }
        } else if (!this.clientServerBaseUrl.equals(other.clientServerBaseUrl)) {
            return false;
        }
        if (this.clientServerHttpRetries == null) {
            if (other.clientServerHttpRetries != null) {
                return false;
            }
        } else if (!this.clientServerHttpRetries.equals(other.clientServerHttpRetries)) {
            return false;
        }
        if (this.clientServerHttpWaitPeriod == null) {
            if (other.clientServerHttpWaitPeriod != null) {
                return false;
            }
        } else if (!this.clientServerHttpWaitPeriod.equals(other.clientServerHttpWaitPeriod)) {
            return false;
        }
        // Compared by identity, which for enum constants equals value comparison and also covers
        // null on either side.
        if (this.documentType != other.documentType) {
            return false;
        }
        if (this.extendedLengthMaxBufferBlockSize == null) {
            if (other.extendedLengthMaxBufferBlockSize != null) {
                return false;
            }
        } else if (!this.extendedLengthMaxBufferBlockSize.equals(other.extendedLengthMaxBufferBlockSize)) {
            return false;
        }
        if (this.isAAEnabled == null) {
            if (other.isAAEnabled != null) {
                return false;
            }
        } else if (!this.isAAEnabled.equals(other.isAAEnabled)) {
            return false;
        }
        if (this.isBACByDefaultEnabled == null) {
            if (other.isBACByDefaultEnabled != null) {
                return false;
            }
        } else if (!this.isBACByDefaultEnabled.equals(other.isBACByDefaultEnabled)) {
            return false;
        }
        if (this.isDSCSEnabled == null) {
            if (other.isDSCSEnabled != null) {
                return false;
            }
        } else if (!this.isDSCSEnabled.equals(other.isDSCSEnabled)) {
            return false;
        }
        if (this.isDebugModeEnabled == null) {
            if (other.isDebugModeEnabled != null) {
                return false;
            }
        } else if (!this.isDebugModeEnabled.equals(other.isDebugModeEnabled)) {
            return false;
        }
        if (this.isEACCAEnabled == null) {
            if (other.isEACCAEnabled != null) {
                return false;
            }
        } else if (!this.isEACCAEnabled.equals(other.isEACCAEnabled)) {
            return false;
        }
        if (this.isExtendedLengthAPDUEnabled == null) {
            if (other.isExtendedLengthAPDUEnabled != null) {
                return false;
            }
        } else if (!this.isExtendedLengthAPDUEnabled.equals(other.isExtendedLengthAPDUEnabled)) {
            return false;
        }
        if (this.isPACEEnabled == null) {
            if (other.isPACEEnabled != null) {
                return false;
            }
        } else if (!this.isPACEEnabled.equals(other.isPACEEnabled)) {
            return false;
        }
        if (this.isoDepTimeout == null) {
            if (other.isoDepTimeout != null) {
                return false;
            }
        } else if (!this.isoDepTimeout.equals(other.isoDepTimeout)) {
            return false;
        }
        if (this.presenceCheckDelay == null) {
            if (other.presenceCheckDelay != null) {
                return false;
            }
        } else if (!this.presenceCheckDelay.equals(other.presenceCheckDelay)) {
            return false;
        }
        // A null check then equals; for this enum the result matches the != used for documentType.
        if (this.accessControlPriority == null) {
            if (other.accessControlPriority != null) {
                return false;
            }
        } else if (!this.accessControlPriority.equals(other.accessControlPriority)) {
            return false;
        }
        return true;
    }

    /**
     * @return the isAAEnabled
     */
    public Boolean getAAEnabled() {
        // Returns the stored boxed value, which may be null; unboxing it into a boolean then
        // throws NullPointerException, and the same holds for every Boolean and Integer getter
        // here.
        return this.isAAEnabled;
    }

    /**
     * @return the accessControlPriority
     */
    public AccessControlPriority getAccessControlPriority() {
        return accessControlPriority;
    }

    /**
     * @return the allowedFIDs
     */
    public List<Short> getAllowedFIDs() {
        // Returns the stored list itself, not a copy, so changes made through it alter this
        // configuration and its equals and hashCode results.
        return allowedFIDs;
    }

    /**
     * @return the isBACByDefaultEnabled
     */
    public Boolean getBACByDefaultEnabled() {
        return this.isBACByDefaultEnabled;
    }

    /**
     * @return the cSCAKeyStoreTypeName
     */
    public String getCSCAKeyStoreTypeName() {
        return this.CSCAKeyStoreTypeName;
    }

    /**
     * @return the clientServerBaseUrl
     */
    public String getClientServerBaseUrl() {
        return this.clientServerBaseUrl;
    }

    /**
     * @return the clientServerHttpRetries
     */
    public Integer getClientServerHttpRetries() {
        return this.clientServerHttpRetries;
    }
    
    /**
     * @return ClientServerHttpWaitPeriod
     */
    public Integer getClientServerHttpWaitPeriod() {
    	return this.clientServerHttpWaitPeriod;
    }

    /**
     * @return the isDSCSEnabled
     */
    public Boolean getDSCSEnabled() {
        return this.isDSCSEnabled;
    }

    /**
     * @return the isDebugModeEnabled
     */
    public Boolean getDebugModeEnabled() {
        return this.isDebugModeEnabled;
    }

    /**
     * @return the documentType
     */
    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * @return the EACCAEnabled
     */
    public Boolean getEACCAEnabled() {
        return this.isEACCAEnabled;
    }

    /**
     * @return the isExtendedLengthAPDUEnabled
     */
    public Boolean getExtendedLengthAPDUEnabled() {
        return this.isExtendedLengthAPDUEnabled;
    }

    /**
     * @return the extendedLengthMaxBufferBlockSize
     */
    public Integer getExtendedLengthMaxBufferBlockSize() {
        return this.extendedLengthMaxBufferBlockSize;
    }

    /**
     * @return the nfcMinimalIsoDepTimeout
     */
    public Integer getNFCMinimalIsoDepTimeout() {
        // Reads isoDepTimeout; this NFC-prefixed name is the only getter for that field.
        return this.isoDepTimeout;
    }

    /**
     * @return the presenceCheckDelay
     */
    public Integer getNFCReaderModePresenceCheckDelay() {
        return this.presenceCheckDelay;
    }

    /**
     * @return the isPACEEnabled
     */
    public Boolean getPACEEnabled() {
        return this.isPACEEnabled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the superclass hash, mirroring the super.equals call that equals makes
        // first.
        int result = super.hashCode();
        // Each step multiplies the running value by 31 and adds one field's hash, with int
        // overflow wrapping; a null name turns a running value r into 31 * r + 0.
        result = prime * result + (this.CSCAKeyStoreTypeName == null ? 0 : this.CSCAKeyStoreTypeName.hashCode());
        // An empty list hashes as 0, the same as null, to match equals. Otherwise an empty list
        // would add 1, the start value of the List hash, while a null list adds 0, and two equal
        // configurations would get different hashes.
        result = prime * result
                + (this.allowedFIDs == null || this.allowedFIDs.isEmpty() ? 0 : this.allowedFIDs.hashCode());
        result = prime * result + (this.clientServerBaseUrl == null ? 0 : this.clientServerBaseUrl.hashCode());
        result = prime * result + (this.clientServerHttpRetries == null ? 0 : this.clientServerHttpRetries.hashCode());
        result = prime * result + (this.clientServerHttpWaitPeriod == null ? 0 : this.clientServerHttpWaitPeriod.hashCode());
        // An enum constant's hashCode is identity based and can differ between JVM runs, so this
        // hash should not be stored or compared across runs.
        result = prime * result + (this.documentType == null ? 0 : this.documentType.hashCode());
        result = prime * result + (this.extendedLengthMaxBufferBlockSize == null ? 0
                : this.extendedLengthMaxBufferBlockSize.hashCode());
        result = prime * result + (this.isAAEnabled == null ? 0 : this.isAAEnabled.hashCode());
        result = prime * result + (this.isBACByDefaultEnabled == null ? 0 : this.isBACByDefaultEnabled.hashCode());
        result = prime * result + (this.isDSCSEnabled == null ? 0 : this.isDSCSEnabled.hashCode());
        result = prime * result + (this.isDebugModeEnabled == null ? 0 : this.isDebugModeEnabled.hashCode());
        result = prime * result + (this.isEACCAEnabled == null ? 0 : this.isEACCAEnabled.hashCode());
        result = prime * result
                + (this.isExtendedLengthAPDUEnabled == null ? 0 : this.isExtendedLengthAPDUEnabled.hashCode());
        result = prime * result + (this.isPACEEnabled == null ? 0 : this.isPACEEnabled.hashCode());
        result = prime * result + (this.isoDepTimeout == null ? 0 : this.isoDepTimeout.hashCode());
        result = prime * result + (this.presenceCheckDelay == null ? 0 : this.presenceCheckDelay.hashCode());
        result = prime * result + (this.accessControlPriority == null ? 0 : this.accessControlPriority.hashCode());
        return result;
    }

    /**
     * @param isAAEnabled the isAAEnabled to set
     */
    public void setAAEnabled(final Boolean isAAEnabled) {
        this.isAAEnabled = isAAEnabled;
    }

    /**
     * @param accessControlPriority the accessControlPriority to set
     */
    public void setAccessControlPriority(AccessControlPriority accessControlPriority) {
        this.accessControlPriority = accessControlPriority;
    }

    /**
     * @param allowedFIDs the allowedFIDs to set
     */
    public void setAllowedFIDs(final List<Short> allowedFIDs) {
        // Stores the caller's reference as given, so later changes the caller makes to that list
        // show up here. The list's support for add decides whether addAllowedFID works afterwards.
        this.allowedFIDs = allowedFIDs;
    }

    /**
     * @param isBACByDefaultEnabled the isBACByDefaultEnabled to set
     */
    public void setBACByDefaultEnabled(final Boolean isBACByDefaultEnabled) {
        this.isBACByDefaultEnabled = isBACByDefaultEnabled;
    }

    /**
     * @param cSCAKeyStoreTypeName the CSCAKeyStoreTypeName to set
     */
    public void setCSCAKeyStoreType(final String cSCAKeyStoreTypeName) {
        // Writes CSCAKeyStoreTypeName; the matching getter is getCSCAKeyStoreTypeName.
        this.CSCAKeyStoreTypeName = cSCAKeyStoreTypeName;
    }

    /**
     * @param clientServerBaseUrl the clientServerBaseUrl to set
     */
    public void setClientServerBaseUrl(final String clientServerBaseUrl) {
        this.clientServerBaseUrl = clientServerBaseUrl;
    }

    /**
     * @param clientServerHttpRetries the clientServerHttpRetries to set
     */
    public void setClientServerHttpRetries(final Integer clientServerHttpRetries) {
        this.clientServerHttpRetries = clientServerHttpRetries;
    }
    
    /**
     * @param clientServerHttpWaitPeriod the time in between retries
     */
    public void setClientServerHttpWaitPeriod(final Integer clientServerHttpWaitPeriod) {
    	this.clientServerHttpWaitPeriod = clientServerHttpWaitPeriod;
    }

    /**
     * @param isDSCSEnabled the isDSCSEnabled to set
     */
    public void setDSCSEnabled(final Boolean isDSCSEnabled) {
        this.isDSCSEnabled = isDSCSEnabled;
    }

    /**
     * @param isDebugModeEnabled the isDebugModeEnabled to set
     */
    public void setDebugModeEnabled(final Boolean isDebugModeEnabled) {
        this.isDebugModeEnabled = isDebugModeEnabled;
    }

    /**
     * @param documentType the documentType to set
     */
    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    /**
     * @param isEACCAEnabled the isEACCAEnabled to set
     */
    public void setEACCAEnabled(final Boolean isEACCAEnabled) {
        this.isEACCAEnabled = isEACCAEnabled;
    }

    /**
     * @param isExtendedLengthAPDUEnabled the isExtendedLengthAPDUEnabled to set
     */
    public void setExtendedLengthAPDUEnabled(final Boolean isExtendedLengthAPDUEnabled) {
        this.isExtendedLengthAPDUEnabled = isExtendedLengthAPDUEnabled;
    }

    /**
     * @param extendedLengthMaxBufferBlockSize the extendedLengthMaxBufferBlockSize to set
     */
    public void setExtendedLengthMaxBufferBlockSize(final Integer extendedLengthMaxBufferBlockSize) {
        this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
    }

    /**
     * @param nfcMinimalIsoDepTimeout the nfcMinimalIsoDepTimeout to set
     */
    public void setNFCMinimalIsoDepTimeout(final Integer nfcMinimalIsoDepTimeout) {
        // Stores into isoDepTimeout, the field behind getNFCMinimalIsoDepTimeout.
        this.isoDepTimeout = nfcMinimalIsoDepTimeout;
    }

    /**
     * @param presenceCheckDelay the presenceCheckDelay to set
     */
    public void setNFCReaderModePresenceCheckDelay(final Integer presenceCheckDelay) {
        this.presenceCheckDelay = presenceCheckDelay;
    }

    /**
     * @param isPACEEnabled the isPACEEnabled to set
     */
    public void setPACEEnabled(final Boolean isPACEEnabled) {
        this.isPACEEnabled = isPACEEnabled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints allowedFIDs as stored, so a null list shows as null and an empty one as [] even
        // though equals treats them alike.
        return
                "MRTDConfiguration [allowedFIDs=" + allowedFIDs + ", clientServerBaseUrl=" + clientServerBaseUrl
                        + ", clientServerHttpRetries=" + clientServerHttpRetries + ", clientServerHttpWaitPeriod=" + clientServerHttpWaitPeriod 
                        + ", CSCAKeyStoreTypeName=" + CSCAKeyStoreTypeName
                        + ", documentType=" + documentType + ", extendedLengthMaxBufferBlockSize="
                        + extendedLengthMaxBufferBlockSize + ", isAAEnabled=" + isAAEnabled
                        + ", isBACByDefaultEnabled=" + isBACByDefaultEnabled + ", isDebugModeEnabled="
                        + isDebugModeEnabled + ", isDSCSEnabled=" + isDSCSEnabled + ", isEACCAEnabled=" + isEACCAEnabled
                        + ", isExtendedLengthAPDUEnabled=" + isExtendedLengthAPDUEnabled + ", isoDepTimeout="
                        + isoDepTimeout + ", isPACEEnabled=" + isPACEEnabled + ", presenceCheckDelay=" + presenceCheckDelay +
                        ", accessControlPriority= " + accessControlPriority
                        + "]";
    }
    
    /**
     * Four values naming BAC, PACE, or both in either order. A configuration holds one in
     * accessControlPriority or null, and NFCAttempt records one per attempt.
     */
    public enum AccessControlPriority {
    	
    	BAC_PACE,
    	
    	PACE_BAC,
    	
    	BAC,
    	
    	PACE;
    	
    }
    
}
