/*
 * Builds an MRTDConfiguration for one document read from the values set on the builder plus
 * optional stored document metadata. build() needs a session, an access key and a document type.
 * It starts from fixed defaults, then applies extended length, access control, debug mode and
 * finally any internal configuration, so later steps override earlier ones. Metadata from the
 * settings source supplies the PACE/BAC limitation and the extended-length fallback flag.
 * NfcStateStore state for the session can keep extended length off and flip PACE. Each setter only
 * stores its value and returns the builder for chaining.
 */
package app.allavo.analytics;

import org.jmrtd.PACEKeySpec;

import app.db.DocumentInfo2;

import app.docmetadata.DocumentVersion;

import app.docmetadata.PaceBacStatus;

import app.nfc.NfcStateStore;

import java.util.ArrayList;

import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.nfcjmrtd.InternalConfiguration;
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder;

import org.jmrtd.AccessKeySpec;

public final class ReadConfigBuilder {
    public static final Companion Companion = new Companion();
    private ReadIDSession readIDSession;
    private AccessKeySpec accessKey;
    private MRTDReadRequestBuilder.AccessControlOption accessControlOption;
    private MRTDReadRequestBuilder.ExtendedLengthAPDUPreference extendedLengthPreference;
    private DocumentType documentType;
    /**
     * Null leaves the default of true from createDefaultConfiguration; a non-null value overrides
     * it in applyAccessControl.
     */
    private Boolean aaEnabled;
    /**
     * Same null rule as aaEnabled, applied to EAC-CA.
     */
    private Boolean eaccaEnabled;
    /**
     * Null keeps the list the configuration already has; a non-null list is passed through as
     * given.
     */
    private ArrayList<Short> allowedFids;
    private boolean debugMode;
    private InternalConfiguration internalConfiguration;
    /**
     * Optional; when null, no metadata limits access control and configureExtendedLength leaves
     * extended length off.
     */
    private DocumentInfo2 settingsSource;

    /**
     * BAC_ONLY and PACE_ONLY are fixed. AUTO and the PREFERRED options fall back to the other
     * protocol only when the metadata rules out the preferred one. Example: AUTO with status
     * NO_BAC gives PACE, while AUTO with a null status gives BAC because null is not NO_BAC.
     */
    private final AccessControlType resolveAccessControlType(AccessKeySpec accessKey, MRTDReadRequestBuilder.AccessControlOption accessControlOption, PaceBacStatus paceBacStatus) {
        // A PACEKeySpec whose key reference is not 1 forces PACE, whatever access option was
        // chosen.
        if ((accessKey instanceof PACEKeySpec) && ((PACEKeySpec) accessKey).getKeyReference() != 1) {
            return AccessControlType.PACE;
        }
        // UNKNOWN makes applyAccessControl keep the default protocol flags.
        if (accessControlOption == null) {
            return AccessControlType.UNKNOWN;
        }
        switch (accessControlOption) {
            case AUTO:
            case BAC_PREFERRED:
                return paceBacStatus != PaceBacStatus.NO_BAC ? AccessControlType.BAC : AccessControlType.PACE;
            case PACE_PREFERRED:
                return paceBacStatus != PaceBacStatus.NO_PACE ? AccessControlType.PACE : AccessControlType.BAC;
            case BAC_ONLY:
                return AccessControlType.BAC;
            case PACE_ONLY:
                return AccessControlType.PACE;
            default:
                return AccessControlType.UNKNOWN;
        }
    }

    /**
     * Extended length ends up true only if the preference is AUTO, the metadata fallback flag is
     * exactly TRUE and the session counter from NfcStateStore is zero. A missing settings source
     * or missing metadata counts as false, and applyInternalConfiguration may still override the
     * result.
     */
    private final void configureExtendedLength(MRTDConfiguration mrtdConfiguration, ReadIDSession readIDSession, MRTDReadRequestBuilder.ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        Boolean bool = Boolean.FALSE;
        DocumentInfo2 documentInfo2 = this.settingsSource;
        DocumentVersion metadata = documentInfo2 != null ? documentInfo2.getMetadata() : null;
        mrtdConfiguration.setExtendedLengthAPDUEnabled(isExtendedLengthRequired(NfcStateStore.counterOf(readIDSession), extendedLengthAPDUPreference, Boolean.TRUE.equals(metadata != null ? metadata.getExtendedLengthApduFallback() : bool)));
    }

    /**
     * Runs last in build, so a non-null extended-length flag and a non-zero IsoDep timeout from it
     * win over earlier steps; a null configuration changes nothing.
     */
    private final void applyInternalConfiguration(MRTDConfiguration mrtdReadRequest, InternalConfiguration internalConfiguration) {
        if (internalConfiguration == null) {
            return;
        }
        if (internalConfiguration.getExtendedLengthAPDUEnabled() != null) {
            mrtdReadRequest.setExtendedLengthAPDUEnabled(internalConfiguration.getExtendedLengthAPDUEnabled());
            // The max block size is copied together with the flag and replaces the default of
            // 2000; when the flag is null, both stay as they were.
            mrtdReadRequest.setExtendedLengthMaxBufferBlockSize(internalConfiguration.getExtendedLengthMaxBufferBlockSize());
        }
        // Zero means keep the configuration's current timeout.
        if (internalConfiguration.getNfcMinimalIsoDepTimeout() != 0) {
            mrtdReadRequest.setNFCMinimalIsoDepTimeout(internalConfiguration.getNfcMinimalIsoDepTimeout());
        }
    }

    /**
     * BAC and BAP both mean BAC on and PACE off. PACE turns PACE on and leaves BAC on as well.
     * UNKNOWN or any other type keeps the defaults, BAC on and PACE off.
     */
    private final void applyAccessControl(MRTDConfiguration mrtdReadRequest, AccessKeySpec accessKeySpec, MRTDReadRequestBuilder.AccessControlOption accessControlOption, PaceBacStatus paceBacStatus, ReadIDSession readIDSession) {
        switch (resolveAccessControlType(accessKeySpec, accessControlOption, paceBacStatus)) {
            case BAC:
            case BAP:
                mrtdReadRequest.setBACByDefaultEnabled(Boolean.TRUE);
                mrtdReadRequest.setPACEEnabled(Boolean.FALSE);
                break;
            case PACE:
                mrtdReadRequest.setBACByDefaultEnabled(Boolean.TRUE);
                mrtdReadRequest.setPACEEnabled(Boolean.TRUE);
                break;
            default:
                break;
        }
        // Invert the PACE setting depending on the session state
        if (NfcStateStore.hasBlockingFailure(readIDSession)) {
            mrtdReadRequest.setPACEEnabled(!mrtdReadRequest.getPACEEnabled());
        }
        // Null Boolean fields leave the defaults of true in place.
        Boolean bool = this.aaEnabled;
        if (bool != null) {
            mrtdReadRequest.setAAEnabled(bool);
        }
        Boolean bool2 = this.eaccaEnabled;
        if (bool2 != null) {
            mrtdReadRequest.setEACCAEnabled(bool2);
        }
    }

    /**
     * The Android-specific limitation takes precedence, and the general one is used only when it
     * is null; returns null when there is no settings source or no metadata.
     */
    private final PaceBacStatus resolveAccessSetting() {
        PaceBacStatus paceBacStatus;
        DocumentInfo2 documentInfo2 = this.settingsSource;
        DocumentVersion mRtdMetadata = documentInfo2 != null ? documentInfo2.getMetadata() : null;
        if (mRtdMetadata != null) {
            paceBacStatus = mRtdMetadata.getAccessControlLimitationAndroid();
            if (paceBacStatus == null) {
                paceBacStatus = mRtdMetadata.getAccessControlLimitation();
            }
        } else {
            paceBacStatus = null;
        }
        return paceBacStatus;
    }

    /**
     * Every build starts from these values: BAC on, PACE off, extended length off with a block
     * size of 2000, AA on and EAC-CA on.
     */
    private final MRTDConfiguration createDefaultConfiguration() {
        MRTDConfiguration createMRTDConfiguration = MRTDConfiguration.createMRTDConfiguration();
        createMRTDConfiguration.setBACByDefaultEnabled(true);
        createMRTDConfiguration.setPACEEnabled(false);
        createMRTDConfiguration.setExtendedLengthMaxBufferBlockSize(2000);
        createMRTDConfiguration.setExtendedLengthAPDUEnabled(false);
        createMRTDConfiguration.setAAEnabled(true);
        createMRTDConfiguration.setEACCAEnabled(true);
        return createMRTDConfiguration;
    }

    /**
     * Throws IllegalArgumentException if the session, access key or document type is unset; the
     * other fields are optional. Each call creates a new configuration, so the builder can be
     * reused.
     */
    public final MRTDConfiguration build() {
        ReadIDSession readIDSession = this.readIDSession;
        AccessKeySpec accessKeySpec = this.accessKey;
        DocumentType documentType = this.documentType;
        ArrayList<Short> arrayList = this.allowedFids;
        if (!(readIDSession != null && accessKeySpec != null && documentType != null)) {
            throw new IllegalArgumentException("ReadIDSession, AccessKey and DocumentType must not be null".toString());
        }
        MRTDConfiguration createDefaultConfiguration = createDefaultConfiguration();
        createDefaultConfiguration.setDocumentType(documentType);
        if (arrayList != null) {
            createDefaultConfiguration.setAllowedFIDs(arrayList);
        }
        // applyInternalConfiguration must stay after this call, because it is allowed to override
        // the extended-length flag chosen here.
        configureExtendedLength(createDefaultConfiguration, readIDSession, this.extendedLengthPreference);
        applyAccessControl(createDefaultConfiguration, accessKeySpec, this.accessControlOption, resolveAccessSetting(), readIDSession);
        createDefaultConfiguration.setDebugModeEnabled(this.debugMode);
        applyInternalConfiguration(createDefaultConfiguration, this.internalConfiguration);
        return createDefaultConfiguration;
    }

    /**
     * The int argument is the session counter. Example: AUTO with fallback true and counter 0
     * gives true, while counter 1, a DISABLED preference or a null preference gives false.
     */
    private final boolean isExtendedLengthRequired(int i, MRTDReadRequestBuilder.ExtendedLengthAPDUPreference extendedLengthAPDUPreference, boolean z) {
        return extendedLengthAPDUPreference == MRTDReadRequestBuilder.ExtendedLengthAPDUPreference.AUTO && z && i == 0;
    }

    /**
     * A null source is allowed and turns off the metadata-driven choices.
     */
    public final ReadConfigBuilder setSettingsSource(DocumentInfo2 documentInfo2) {
        this.settingsSource = documentInfo2;
        return this;
    }

    public final ReadConfigBuilder setAaEnabled(Boolean bool) {
        this.aaEnabled = bool;
        return this;
    }

    public final ReadConfigBuilder setAllowedFids(ArrayList<Short> arrayList) {
        this.allowedFids = arrayList;
        return this;
    }

    /**
     * Required by build, as are the session and the access key.
     */
    public final ReadConfigBuilder setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
        return this;
    }

    public final ReadConfigBuilder setReadIDSession(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
        return this;
    }

    public final ReadConfigBuilder setInternalConfiguration(InternalConfiguration internalConfiguration) {
        this.internalConfiguration = internalConfiguration;
        return this;
    }

    public final ReadConfigBuilder setAccessControlOption(MRTDReadRequestBuilder.AccessControlOption accessControlOption) {
        this.accessControlOption = accessControlOption;
        return this;
    }

    public final ReadConfigBuilder setExtendedLengthPreference(MRTDReadRequestBuilder.ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        this.extendedLengthPreference = extendedLengthAPDUPreference;
        return this;
    }

    /**
     * Required: build throws if no non-null key has been set.
     */
    public final ReadConfigBuilder setAccessKey(AccessKeySpec accessKeySpec) {
        this.accessKey = accessKeySpec;
        return this;
    }

    /**
     * Copied straight into setDebugModeEnabled and false unless set.
     */
    public final ReadConfigBuilder setDebugMode(boolean z) {
        this.debugMode = z;
        return this;
    }

    public final ReadConfigBuilder setEaccaEnabled(Boolean bool) {
        this.eaccaEnabled = bool;
        return this;
    }

    /**
     * Empty holder with a private constructor; it exposes no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
