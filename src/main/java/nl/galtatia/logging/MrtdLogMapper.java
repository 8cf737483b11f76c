package nl.galtatia.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import metadata.ApiCallMetadata;
import nl.galtatia.logging.data.AppInfo;
import nl.galtatia.logging.data.ChipType;
import nl.galtatia.logging.data.CommunicationStatusCode;
import nl.galtatia.logging.data.DeviceInfo2;
import nl.galtatia.logging.data.DimensionLog;
import nl.galtatia.logging.data.DocumentMetadata2;
import nl.galtatia.logging.data.LibConfiguration;
import nl.galtatia.logging.data.MrtdConfiguration;
import nl.galtatia.logging.data.MrtdConfigurationPreferences;
import nl.galtatia.logging.data.NfcAttempt;
import nl.galtatia.logging.data.NfcData;
import nl.galtatia.logging.data.OcrConfiguration;
import nl.galtatia.logging.data.PerformanceMetric;
import nl.galtatia.logging.data.PerformanceMetrics;
import nl.galtatia.logging.data.StatusCodeCounts;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCAttempt;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.api.APICall;

/**
 * Mapper class to convert from MRTD models to Logging models.
 */
public class MrtdLogMapper {

    /** Converter class to do basic data conversions. */
    private final LogConverter converter;

    /**
     * Constructor for the class.
     *
     * @param converter The converter instance.
     */
    MrtdLogMapper(LogConverter converter) {
        // The converter is only reached through enumName, toLongArray, toStringArray and
        // shortListToInts.
        this.converter = converter;
    }

    /**
     * Add a new NFC attempt to the nfcAttempts.
     *
     * @param attempt      The NFC attempt to map.
     * @param nfcAttempts  The list to add the attempt to.
     */
    public void addAttempt(NFCAttempt attempt, List<NfcAttempt> nfcAttempts) {
        // A null attempt is skipped, so the list only ever gains mapped, non-null entries.
        if (attempt == null) {
            return;
        }

        nfcAttempts.add(
                NfcAttempt.create(
                        converter.enumName(attempt.getAccessControlPriority()),
                        attempt.getExtendedLengthEnabled(),
                        attempt.getTimestamp()
                )
        );
    }

    /**
     * Map all NFCAttempt from nfc and apply it to the NfcData.
     *
     * @param nfc     The collector from which to map the attempts.
     * @param nfcData The data to which to add the attempts.
     */
    public void addReadAttempts(NFC nfc, NfcData nfcData) {
        // Either the detailed attempt list or the plain read-attempts value is copied, never both.
        final List<NFCAttempt> attempts = nfc.getAttempts();
        // With no attempt list, only the read-attempts value from the collector is copied and the
        // attempts on nfcData stay as they are.
        if (attempts == null) {
            nfcData.setReadAttempts(nfc.getReadAttempts());
            return;
        }

        if (attempts.isEmpty()) {
            // The older field read attempts can be used
            nfcData.setReadAttempts(nfc.getReadAttempts());
            return;
        }

        // Attempts are appended to any list nfcData already holds rather than replacing it, so
        // calling this twice doubles the entries.
        List<NfcAttempt> nfcAttempts = nfcData.getAttempts();
        if (nfcAttempts == null) {
            nfcAttempts = new ArrayList<>();
            nfcData.setAttempts(nfcAttempts);
        }

        // Source order is kept and null entries are dropped by addAttempt.
        for (final NFCAttempt attempt : attempts) {
            addAttempt(attempt, nfcAttempts);
        }
    }

    /**
     * Map the performance metrics from the nfc collector to the nfcData.
     *
     * @param nfc     The collector from which to get the metrics.
     * @param nfcData The data to fill.
     */
    public void mapPerformanceMetrics(NFC nfc, NfcData nfcData) {

        // A missing metrics object, or one whose four parts are all null, clears the metrics on
        // nfcData instead of leaving an earlier value.
        final NFCPerformanceMetrics nfcPerformanceMetrics = nfc.getNfcPerformanceMetrics();
        if (nfcPerformanceMetrics == null) {
            nfcData.setPerformanceMetrics(null);
            return;
        }

        final boolean allNull = (
                nfcPerformanceMetrics.getAccessControl() == null
                        && nfcPerformanceMetrics.getLdsBuffering() == null
                        && nfcPerformanceMetrics.getVerification() == null
                        && nfcPerformanceMetrics.getDocument() == null);

        if (allNull) {
            nfcData.setPerformanceMetrics(null);
            return;
        }

        // The metrics object already held by nfcData is filled in place; this method creates none.
        final PerformanceMetrics performanceMetrics = nfcData.getPerformanceMetrics();

        // Each part is set on its own, so a null source part becomes a null field while the others
        // are still filled.
        performanceMetrics.setAccessControl(
                mapPerformanceMetric(nfcPerformanceMetrics.getAccessControl()).orElseNull()
        );
        performanceMetrics.setLdsBuffering(
                mapPerformanceMetric(nfcPerformanceMetrics.getLdsBuffering()).orElseNull()
        );
        performanceMetrics.setVerification(
                mapPerformanceMetric(nfcPerformanceMetrics.getVerification()).orElseNull()
        );
        performanceMetrics.setDocument(
                mapPerformanceMetric(nfcPerformanceMetrics.getDocument()).orElseNull()
        );
    }

    /**
     * Map the tag found timestamps from the nfc collector to the nfcData.
     *
     * @param nfc     The collector from which to get the timestamps.
     * @param nfcData The data on which to set the timestamps.
     */
    public void mapTagFoundTimestamps(NFC nfc, NfcData nfcData) {
        // Null or empty input returns early and leaves any timestamps already on nfcData
        // untouched.
        final List<Long> tagFoundTimestamps = nfc.getTagFoundTimestamps();
        if (tagFoundTimestamps == null) {
            return;
        }

        if (tagFoundTimestamps.isEmpty()) {
            return;
        }

        // Sorted ascending so the logged order does not depend on collection order, e.g. [30, 10,
        // 20] becomes [10, 20, 30].
        final long[] found = converter.toLongArray(tagFoundTimestamps);
        Arrays.sort(found);
        nfcData.setTagFoundTimestamps(found);
    }

    /**
     * Map the tag lost timestamps from the nfc collector to the nfcData.
     *
     * @param nfc     The collector from which to get the timestamps.
     * @param nfcData The data on which to set the timestamps.
     */
    public void mapTagLostTimestamps(NFC nfc, NfcData nfcData) {
        // Null or empty input returns early and leaves any timestamps already on nfcData
        // untouched.
        final List<Long> tagLostTimestamps = nfc.getTagLostTimestamps();
        if (tagLostTimestamps == null) {
            return;
        }

        if (tagLostTimestamps.isEmpty()) {
            return;
        }

        // Sorted ascending, the same as the found timestamps, so both arrays read in time order.
        final long[] lost = converter.toLongArray(tagLostTimestamps);
        Arrays.sort(lost);
        nfcData.setTagLostTimestamps(lost);
    }

    /**
     * Map the tag technology from the nfc collector to the nfcData.
     *
     * @param nfc     The collector from which to get the tag technology.
     * @param nfcData The data on which to set the tag technology.
     */
    public void mapTagTechnology(NFC nfc, NfcData nfcData) {
        // Null or empty input returns early and leaves any technologies already on nfcData
        // untouched.
        final List<String> tagTechnology = nfc.getTagTechnology();
        if (tagTechnology == null) {
            return;
        }

        if (tagTechnology.isEmpty()) {
            return;
        }

        // Sorted by natural String order, which is case-sensitive: uppercase letters sort before
        // lowercase.
        final String[] technologies = converter.toStringArray(tagTechnology);
        Arrays.sort(technologies);
        nfcData.setTagTechnology(technologies);
    }

    /**
     * Ensure that the NfcData has an initialized StatusCodeCounts, and return the instance.
     *
     * @param nfcData The data to update.
     * @return The instance in nfcData
     */
    StatusCodeCounts ensureStatusCodeCounts(NfcData nfcData) {
        // Returns the existing instance when present, so fields set earlier on it are kept.
        StatusCodeCounts statusCodeCounts = nfcData.getStatusCodeCounts();
        if (statusCodeCounts == null) {
            statusCodeCounts = new StatusCodeCounts();
            nfcData.setStatusCodeCounts(statusCodeCounts);
        }
        return statusCodeCounts;
    }

    /**
     * Either get or create and initialize the status code counts object.
     *
     * @param nfc The collector instance from which to get the status codes.
     * @return The initialized NFCCommunicationStatusCodeCounts.
     */
    NFCCommunicationStatusCodeCounts getOrCreateStatusCodeCounts(NFC nfc) {
        // This writes back to the collector: the new counts object is stored on nfc, so later
        // calls get the same instance.
        NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts = nfc.getNfcCommunicationStatusCodeCounts();
        if (nfcCommunicationStatusCodeCounts == null) {
            nfcCommunicationStatusCodeCounts = new NFCCommunicationStatusCodeCounts();
            nfc.setNfcCommunicationStatusCodeCounts(nfcCommunicationStatusCodeCounts);
        }
        return nfcCommunicationStatusCodeCounts;
    }

    /**
     * Map the status code counts from the nfc collector to the nfcData.
     *
     * @param nfc     The collector from which to get the status code counts.
     * @param nfcData The data on which to set the status code counts.
     */
    void mapStatusCodeCounts(NFC nfc, NfcData nfcData) {
        // A missing counts object, or one whose four lists are all null or empty, clears the
        // counts on nfcData.
        final NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts
                = nfc.getNfcCommunicationStatusCodeCounts();
        if (nfcCommunicationStatusCodeCounts == null) {
            nfcData.setStatusCodeCounts(null);
            return;
        }

        // This only checks whether all four lists are empty. If just some are empty, those fields
        // still become empty lists, while null lists become null fields.
        final boolean allEmpty = (
                isNullOrEmpty(nfcCommunicationStatusCodeCounts.getAccessControl())
                        && isNullOrEmpty(nfcCommunicationStatusCodeCounts.getLdsBuffering())
                        && isNullOrEmpty(nfcCommunicationStatusCodeCounts.getVerification())
                        && isNullOrEmpty(nfcCommunicationStatusCodeCounts.getDocument())
        );

        if (allEmpty) {
            nfcData.setStatusCodeCounts(null);
            return;
        }

        // Reuses an existing StatusCodeCounts on nfcData or creates one, so the setters below
        // always have a target.
        final StatusCodeCounts statusCodeCounts = ensureStatusCodeCounts(nfcData);

        statusCodeCounts.setAccessControl(
                mapStatusCodes(nfcCommunicationStatusCodeCounts.getAccessControl()).orElseNull()
        );
        statusCodeCounts.setLdsBuffering(
                mapStatusCodes(nfcCommunicationStatusCodeCounts.getLdsBuffering()).orElseNull()
        );
        statusCodeCounts.setVerification(
                mapStatusCodes(nfcCommunicationStatusCodeCounts.getVerification()).orElseNull()
        );
        statusCodeCounts.setDocument(
                mapStatusCodes(nfcCommunicationStatusCodeCounts.getDocument()).orElseNull()
        );
    }

    /**
     * Map a collection of NFC dimension to a array of logging dimensions.
     *
     * @param dimensions The collection to map.
     * @return The mapped dimensions if the input is not empty.
     */
    public OptionalRef<DimensionLog[]> mapDimensions(Collection<Dimension> dimensions) {

        // Null or empty input gives an empty result, not an empty array.
        if (dimensions == null || dimensions.isEmpty()) {
            return OptionalRef.empty();
        }

        // Ensure that the dimensions are unique
        final Set<DimensionLog> uniques = new HashSet<>();
        for (final Dimension dimension : dimensions) {
            if (dimension == null) {
                continue;
            }
            // Deduplication relies on DimensionLog equals and hashCode; e.g. [3x4, 3x4, null]
            // yields a single 3x4.
            uniques.add(DimensionLog.of(dimension.getWidth(), dimension.getHeight()));
        }

        // Reached when every element was null.
        if (uniques.isEmpty()) {
            return OptionalRef.empty();
        }

        // Then map to array
        final DimensionLog[] result = uniques.toArray(new DimensionLog[uniques.size()]);
        // HashSet iteration order is unspecified, so sorting gives stable output; Arrays.sort
        // needs DimensionLog to be Comparable or it throws ClassCastException.
        Arrays.sort(result);

        return OptionalRef.of(result);
    }

    /**
     * Map the NFC communication status code counts.
     *
     * @param counts The counts to map.
     * @return The mapped status code counts.
     */
    public OptionalRef<List<CommunicationStatusCode>> mapStatusCodes(List<NFCCommunicationStatusCodeCount> counts) {
        // Only a null list gives an empty result; an empty list, or one holding only nulls, gives
        // a present empty list.
        if (counts == null) {
            return OptionalRef.empty();
        }

        final List<CommunicationStatusCode> statusCodes = new ArrayList<>();
        // Entries keep their source order, duplicates are kept, and null entries are skipped.
        for (final NFCCommunicationStatusCodeCount count : counts) {
            if (count == null) {
                continue;
            }
            statusCodes.add(
                    CommunicationStatusCode.create(
                            count.getStatusCode(),
                            count.getCount()
                    )
            );
        }
        return OptionalRef.of(statusCodes);
    }

    /**
     * Apply the properties from the data to the instance.
     *
     * @param data     The data to map.
     * @param instance The instance to fill.
     * @return The instance filled.
     */
    public OptionalRef<AppInfo> fillApp(App data, AppInfo instance) {
        // Either argument being null gives an empty result and nothing is written.
        if (data == null) {
            return OptionalRef.empty();
        }

        if (instance == null) {
            return OptionalRef.empty();
        }

        // The instance passed in is filled in place and returned; no copy is made.
        instance.setAppVersion(data.getAppVersion());
        instance.setCustomerName(data.getCustomerName());
        instance.setPackageName(data.getPackageName());

        return OptionalRef.of(instance);
    }

    /**
     * Map the device info to a logging device info class.
     *
     * @param data The data to map.
     * @return The mapped data.
     */
    public OptionalRef<DeviceInfo2> fillDeviceInfo(DeviceInfo data, DeviceInfo2 deviceInfo2) {
        // Either argument being null gives an empty result and nothing is written.
        if (data == null) {
            return OptionalRef.empty();
        }

        if (deviceInfo2 == null) {
            return OptionalRef.empty();
        }

        // Every field is overwritten, including with null values from the source.
        deviceInfo2.setBrand(data.getBrand());
        deviceInfo2.setExtendedLengthApduSupport(data.getExtendedLengthApduSupported());
        deviceInfo2.setManufacturer(data.getManufacturer());
        deviceInfo2.setMaxTransceiveLength(data.getMaxTransceiveLength());
        deviceInfo2.setModel(data.getModel());
        deviceInfo2.setOSVersion(data.getOSVersion());
        deviceInfo2.setPlatform(data.getPlatform());

        return OptionalRef.of(deviceInfo2);
    }

    /**
     * Map a single NFC dimensions to a single logging dimensions.
     *
     * @param dimension The dimension to map.
     * @return The mapped dimension if the input is not empty.
     */
    public OptionalRef<DimensionLog> mapDimension(Dimension dimension) {

        if (dimension == null) {
            return OptionalRef.empty();
        }

        return OptionalRef.of(DimensionLog.of(
                dimension.getWidth(),
                dimension.getHeight()
        ));
    }

    /**
     * Map the document metadata for logging.
     *
     * @param data The data to map.
     * @return The mapped data.
     */
    public OptionalRef<DocumentMetadata2> mapDocumentMetadata(DocumentMetadata data) {

        // Returns early so no DocumentMetadata2 is allocated for a null input.
        if (data == null) {
            return OptionalRef.empty();
        }

        return fillDocumentMetadata(data, new DocumentMetadata2());
    }

    /**
     * Fill a documentMetadata2 instance with the properties from a document meta data.
     *
     * @param documentMetadata  The document meta data.
     * @param documentMetadata2 The document meta 2 instance to fill.
     * @return If filled, an OptionalRef containing the instance.
     */
    public OptionalRef<DocumentMetadata2> fillDocumentMetadata(
            DocumentMetadata documentMetadata,
            DocumentMetadata2 documentMetadata2
    ) {
        if (documentMetadata == null) {
            return OptionalRef.empty();
        }

        if (documentMetadata2 == null) {
            return OptionalRef.empty();
        }

        // Enum-valued source fields are stored by name via the converter; the timestamp is copied
        // as is.
        documentMetadata2.setAccessControlLimitation(converter.enumName(
                documentMetadata.getAccessControlLimitation()
        ));
        documentMetadata2.setExtendedLengthAPDUFallbackSupport(
                documentMetadata.getExtendedLengthAPDUFallbackSupport()
        );
        documentMetadata2.setNfcReadLocation(converter.enumName(documentMetadata.getNfcReadLocation()));
        documentMetadata2.setNfcChipSupport(converter.enumName(documentMetadata.getNfcChipSupport()));
        documentMetadata2.setSource(converter.enumName(documentMetadata.getSource()));
        documentMetadata2.setCreationTimestamp(documentMetadata.getCreationTimestamp());

        return OptionalRef.of(documentMetadata2);
    }

    /**
     * Map the library configuration to the logging configuration.
     *
     * @param data The data to map.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<LibConfiguration> fillLib(
            Lib data,
            LibConfiguration libConfigurationInstance
    ) {
        // Either argument being null gives an empty result and nothing is written.
        if (data == null) {
            return OptionalRef.empty();
        }

        if (libConfigurationInstance == null) {
            return OptionalRef.empty();
        }

        libConfigurationInstance.setCoreVersion(data.getCoreVersion());
        libConfigurationInstance.setMobileCountryCode(data.getMobileCountryCode());
        libConfigurationInstance.setNFCVersion(data.getNFCVersion());
        libConfigurationInstance.setOCRVersion(data.getOCRVersion());

        // Absent nested configurations are written as null, overwriting any earlier value on the
        // instance.
        libConfigurationInstance.setMRTDConfiguration(
                mapMrtdConfiguration(data.getMRTDConfiguration()).orElseNull()
        );
        libConfigurationInstance.setOCRConfiguration(
                mapOcrConfiguration(data.getOCRConfiguration()).orElseNull()
        );
        libConfigurationInstance.setMRTDConfigurationPreferences(
                mapMrtdConfigurationPreferences(data.getMRTDConfigurationPreferences()).orElseNull()
        );

        return OptionalRef.of(libConfigurationInstance);
    }

    /**
     * Map the library MRTD configuration to the logging configuration.
     *
     * @param data                       The data to map.
     * @param mrtdConfigurationInstance  The instance to fill.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<MrtdConfiguration> fillMrtdConfiguration(
            MRTDConfiguration data,
            MrtdConfiguration mrtdConfigurationInstance
    ) {
        // Either argument being null gives an empty result and nothing is written.
        if (data == null) {
            return OptionalRef.empty();
        }

        if (mrtdConfigurationInstance == null) {
            return OptionalRef.empty();
        }

        mrtdConfigurationInstance.setAAEnabled(data.getAAEnabled());
        // The allowed FID list is widened from shorts to ints; an absent result is stored as null.
        mrtdConfigurationInstance.setAllowedFIDs(converter.shortListToInts(data.getAllowedFIDs()).orElseNull());
        mrtdConfigurationInstance.setBACByDefaultEnabled(data.getBACByDefaultEnabled());
        mrtdConfigurationInstance.setClientServerBaseUrl(data.getClientServerBaseUrl());
        mrtdConfigurationInstance.setClientServerHttpRetries(data.getClientServerHttpRetries());
        mrtdConfigurationInstance.setClientServerHttpWaitPeriod(data.getClientServerHttpWaitPeriod());
        mrtdConfigurationInstance.setCSCAKeyStoreType(data.getCSCAKeyStoreTypeName());
        mrtdConfigurationInstance.setDebugModeEnabled(data.getDebugModeEnabled());
        mrtdConfigurationInstance.setDocumentType(converter.enumName(data.getDocumentType()));
        mrtdConfigurationInstance.setDSCSEnabled(data.getDSCSEnabled());
        mrtdConfigurationInstance.setEACCAEnabled(data.getEACCAEnabled());
        mrtdConfigurationInstance.setExtendedLengthAPDUEnabled(data.getExtendedLengthAPDUEnabled());
        mrtdConfigurationInstance.setExtendedLengthMaxBufferBlockSize(data.getExtendedLengthMaxBufferBlockSize());
        mrtdConfigurationInstance.setNFCMinimalIsoDepTimeout(data.getNFCMinimalIsoDepTimeout());
        mrtdConfigurationInstance.setNFCReaderModePresenceCheckDelay(data.getNFCReaderModePresenceCheckDelay());
        mrtdConfigurationInstance.setPACEEnabled(data.getPACEEnabled());
        mrtdConfigurationInstance.setAccessControlPriority(converter.enumName(data.getAccessControlPriority()));

        return OptionalRef.of(mrtdConfigurationInstance);
    }

    /**
     * Map the preferences enabled in the library.
     *
     * @param data The data to map.
     * @return The mapped preferences.
     */
    public OptionalRef<MrtdConfigurationPreferences> mapMrtdConfigurationPreferences(MRTDConfigurationPreferences data) {
        // Returns early so no preferences object is allocated for a null input.
        if (data == null) {
            return OptionalRef.empty();
        }

        return fillMrtdConfigurationPreferences(data, new MrtdConfigurationPreferences());
    }

    /**
     * Fill the MRTD configuration preferences properties.
     *
     * @param mrtdConfigurationPreferences The data to map.
     * @param preferences                  The instance to fill.
     * @return The filled instance as optional.
     */
    public OptionalRef<MrtdConfigurationPreferences> fillMrtdConfigurationPreferences(
            MRTDConfigurationPreferences mrtdConfigurationPreferences,
            MrtdConfigurationPreferences preferences
    ) {
        if (mrtdConfigurationPreferences == null) {
            return OptionalRef.empty();
        }

        if (preferences == null) {
            return OptionalRef.empty();
        }

        preferences.setAccessControlPreference(converter.enumName(
                mrtdConfigurationPreferences.getAccessControlPreference()
        ));
        preferences.setExtendedLengthAPDUPreference(converter.enumName(
                mrtdConfigurationPreferences.getExtendedLengthAPDUPreference()
        ));

        return OptionalRef.of(preferences);
    }

    /**
     * Map the NFC data.
     *
     * @param nfc          The data to map.
     * @param nfcInstance The instance to fill.
     * @return OptionalRef of the filled instance.
     */
    public OptionalRef<NfcData> fillNfc(NFC nfc, NfcData nfcInstance) {
        // Either argument being null gives an empty result and nothing is written.
        if (nfc == null) {
            return OptionalRef.empty();
        }

        if (nfcInstance == null) {
            return OptionalRef.empty();
        }

        // Plain fields are copied first; each helper call below writes its own separate fields of
        // nfcInstance.
        nfcInstance.setFindTime(nfc.getFindTime());
        nfcInstance.setReadTime(nfc.getReadTime());

        nfcInstance.setNFCTypeA(nfc.getNFCTypeA());
        nfcInstance.setNFCTypeB(nfc.getNFCTypeB());

        nfcInstance.setExtendedLengthFallbackTriggered(nfc.isExtendedLengthFallbackTriggered());

        // Tag properties
        mapTagFoundTimestamps(nfc, nfcInstance);
        // The tag helpers leave fields untouched on null or empty input, while the metrics and
        // status code helpers set them to null.
        mapTagLostTimestamps(nfc, nfcInstance);
        mapTagTechnology(nfc, nfcInstance);

        // Now the attempts
        addReadAttempts(nfc, nfcInstance);

        // Now the metrics
        mapPerformanceMetrics(nfc, nfcInstance);

        // And finally, status codes
        mapStatusCodeCounts(nfc, nfcInstance);

        return OptionalRef.of(nfcInstance);
    }

    /**
     * Map the single performance metric.
     *
     * @param data The data to map.
     * @return The mapped instance.
     */
    public OptionalRef<PerformanceMetric> mapPerformanceMetric(NFCPerformanceMetric data) {
        if (data == null) {
            return OptionalRef.empty();
        }

        return OptionalRef.of(PerformanceMetric.create(
                data.getApduEventCount(),
                data.getBytesReceived(),
                data.getBytesSent(),
                data.getDuration(),
                data.getMaxCommandAPDUSize(),
                data.getMaxResponseAPDUSize(),
                data.getReaderStatus()
        ));
    }

    /**
     * Map the library OCR configuration to the logging configuration.
     *
     * @param data                       The data to map.
     * @param ocrConfigurationInstance   The instance to fill.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<OcrConfiguration> fillOcrConfiguration(
            OCRConfiguration data,
            OcrConfiguration ocrConfigurationInstance
    ) {
        if (data == null) {
            return OptionalRef.empty();
        }

        if (ocrConfigurationInstance == null) {
            return OptionalRef.empty();
        }

        // Allowed sizes are deduplicated and sorted by mapDimensions; none at all are stored as
        // null.
        ocrConfigurationInstance.setAllowedSizes(mapDimensions(data.getAllowedSizes()).orElseNull());
        ocrConfigurationInstance.setDefaultCorrectnessCriterionUsed(
                data.getDefaultCorrectnessCriterionUsed()
        );
        ocrConfigurationInstance.setDiligence(data.getDiligence());
        ocrConfigurationInstance.setFocusMode(data.getFocusMode());
        ocrConfigurationInstance.setScaleMode(data.getScaleMode());

        return OptionalRef.of(ocrConfigurationInstance);
    }

    /**
     * Map the API call to logging API call.
     *
     * @param data The data to map.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<ApiCallMetadata> mapApiCall(APICall data) {
        if (data == null) {
            return OptionalRef.empty();
        }

        return OptionalRef.of(ApiCallMetadata.create(
                data.getDuration(),
                data.getTimeout()
        ));
    }

    /**
     * Map the chip type to logging chip type.
     *
     * @param data The data to map.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<ChipType> mapChipType(nl.galtatia.mrtd.model.ChipType data) {
        // Only a null input gives an empty result.
        if (data == null) {
            return OptionalRef.empty();
        }

        // Constants without a case here, including any added later, map to UNKNOWN.
        switch (data) {
            case IsoDep:
                return OptionalRef.of(ChipType.ISO_DEP);
            case MifareClassic:
                return OptionalRef.of(ChipType.MIFARE_CLASSIC);
            case MifareUltralight:
                return OptionalRef.of(ChipType.MIFARE_ULTRA_LIGHT);
            case Ndef:
                return OptionalRef.of(ChipType.NDEF);
            case NdefFormatable:
                return OptionalRef.of(ChipType.NDEF_FORMATABLE);
            case NfcA:
                return OptionalRef.of(ChipType.NFC_A);
            case NfcB:
                return OptionalRef.of(ChipType.NFC_B);
            case NfcBarcode:
                return OptionalRef.of(ChipType.NFC_BARCODE);
            case NfcF:
                return OptionalRef.of(ChipType.NFC_F);
            case NfcV:
                return OptionalRef.of(ChipType.NFC_V);
            default:
                return OptionalRef.of(ChipType.UNKNOWN);
        }
    }
    /**
     * Returns the one shared mapper, built with the shared LogConverter.
     */
    public static MrtdLogMapper getInstance() {

        // The holder class is initialized on first use, and JVM class initialization runs once, so
        // all callers get the same instance.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /** The shared mapper instance. */
        static final MrtdLogMapper INSTANCE;

        static {
            INSTANCE = new MrtdLogMapper(
                    LogConverter.getInstance()
            );
        }
    }

    /**
     * Treats null and empty the same; used to decide whether status code counts are logged at all.
     */
    public <T> boolean isNullOrEmpty(final Collection<T> collection) {
        if (collection == null) {
            return true;
        }
        return collection.isEmpty();
    }

    /**
     * Map the app data into a new logging instance.
     *
     * Fully null safe. No data will be returned if the input is null.
     *
     * @param mrtdApp The data to map.
     * @return The mapped instance.
     */
    public OptionalRef<AppInfo> mapApp(App mrtdApp) {
        // A new AppInfo is allocated even when mrtdApp is null; fillApp then returns empty.
        return fillApp(mrtdApp, new AppInfo());
    }

    /**
     * Map the device info into a new logging instance.
     *
     * Fully null safe.
     *
     * @param mrtdDeviceInfo The data to map.
     * @return The instance filled.
     */
    public OptionalRef<DeviceInfo2> mapDeviceInfo(DeviceInfo mrtdDeviceInfo) {
        // A new DeviceInfo2 is allocated even when the input is null; the result is then empty.
        return fillDeviceInfo(mrtdDeviceInfo, new DeviceInfo2());
    }

    /**
     * Map the library configuration to the logging configuration.
     *
     * Fully null safe.
     *
     * @param mrtdLib The data to map.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<LibConfiguration> mapLib(Lib mrtdLib) {
        // Nested configurations are mapped by fillLib through their own map methods.
        return fillLib(mrtdLib, new LibConfiguration());
    }

    /**
     * Map the library MRTD configuration to the logging configuration.
     *
     * Fully null safe.
     *
     * @param mrtdConfiguration     The MRTD configuration to map.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<MrtdConfiguration> mapMrtdConfiguration(
            MRTDConfiguration mrtdConfiguration
    ) {
        // A null input gives an empty result.
        return fillMrtdConfiguration(mrtdConfiguration, new MrtdConfiguration());
    }

    /**
     * Map the NFC data.
     *
     * Fully null safe.
     *
     * @param nfc          The NFC data to map.
     * @return OptionalRef of the filled instance.
     */
    public OptionalRef<NfcData> mapNfc(NFC nfc) {
        // Every call fills a new NfcData, so the append and in-place behaviour of the helpers
        // starts from a blank instance.
        return fillNfc(nfc, new NfcData());
    }

    /**
     * Map the library OCR configuration to the logging configuration.
     *
     * Fully null safe.
     *
     * @param ocrConfiguration The data to map.
     * @return OptionalRef of the mapped instance.
     */
    public OptionalRef<OcrConfiguration> mapOcrConfiguration(
            OCRConfiguration ocrConfiguration
    ) {
        // A null input gives an empty result.
        return fillOcrConfiguration(ocrConfiguration, new OcrConfiguration());
    }
}
