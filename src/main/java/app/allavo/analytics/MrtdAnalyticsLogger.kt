/*
 * Turns the events and data of one NFC document read into remote-logger calls, and mirrors several
 * of those values into the shared ReadIDSession model (nfc, chip, deviceInfo, lib). A read session
 * typically flows from logReadStart (library config), through tag discovery (logTagTechnologies,
 * logDeviceInfo), access control, buffering and verification, to logReadResult or logFailedRead.
 * Each session field is read, created when null, mutated and written back, so later calls build on
 * what earlier ones stored. Enum values from the metadata and chip models are translated to their
 * logging-model counterparts by the private to* mappers, with null in and null out. Nothing is
 * transmitted until send is called.
 */
package app.allavo.analytics

import android.content.Context
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.util.Log
import app.db.DocumentInfo2
import app.docmetadata.ChipSupport
import app.docmetadata.DocumentVersion
import app.docmetadata.PaceBacStatus
import app.docmetadata.ReadLocation
import app.nfc.NfcStateStore
import app.nfc.SystemTimer
import app.passport.PassportConfig
import app.passport.ReadingState
import app.passport.RecordInfo
import licence.EdlComFile
import licence.EdlDG1File
import org.jmrtd.lds.DataGroup
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG14File
import nl.galtatia.logging.ReaderStatusType
import nl.galtatia.logging.VizImageType
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.logging.data.ChipType
import nl.galtatia.mrtd.model.AccessControlLimitation
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.NFC
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.NFCReadLocation
import nl.galtatia.mrtd.model.OCRSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import org.jmrtd.lds.icao.DG1File
import session.OfflineReadIDSession
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.TreeSet
import java.util.logging.Level
import kotlin.experimental.and

/**
 * Wraps the RemoteLogger API and keeps the read session's model up to date while logging.
 */
class MrtdAnalyticsLogger(
    private val readIDSession: ReadIDSession,
    private val remoteLogger: RemoteLogger,
    private val metadataDBProvider: MetadataReader,
    private val readRequestMapper: ReadRequestConverter
) {

    /**
     * Builds the default collaborators from a Context: a RemoteLogger created for the same
     * session, a MetadataReader and a fresh ReadRequestConverter.
     */
    constructor(context: Context, readIDSession: ReadIDSession) : this(
        readIDSession,
        RemoteLogger.create(context, readIDSession),
        MetadataReader(context),
        ReadRequestConverter()
    )

    /**
     * Logs the metadata source and creation timestamp unconditionally, while the chip-support,
     * read-location, access-control and fallback fields are logged only when metadata is non-null.
     * logDocumentVersion also calls it, with the CLIENT source and the local database timestamp.
     */
    fun logDocumentMetadata(
        documentMetadataResult: DocumentInfo2,
    ) {
        remoteLogger.logDocumentMetaDataSource(
            documentMetadataResult.source
        )
        remoteLogger.logDocumentMetaDataCreationTimestamp(
            documentMetadataResult.timestamp
        )
        val metadata = documentMetadataResult.metadata
        if (metadata != null) {
            val chipSupport = metadata.chipSupport
            remoteLogger.log(toNfcChipSupport(chipSupport))
            val readLocation = metadata.readLocation
            remoteLogger.log(toNfcReadLocation(readLocation))
            val pacBac = metadata.accessControlLimitationAndroid
            // The Android-specific limitation wins whenever it is non-null, and the general value
            // is used only as a fallback.
            val accessControlLimitation = pacBac ?: metadata.accessControlLimitation
            remoteLogger.log(toAccessControlLimitation(accessControlLimitation))
            remoteLogger.logextendedLengthAPDUFallbackSupport(metadata.extendedLengthApduFallback)
        }
    }

    /**
     * Logs the status itself first, then the reader counters and status words under the
     * ACCESS_CONTROL category.
     */
    fun logAccessControl(
        accessControlStatus: AccessControlStatus,
        extendedReaderStatus: RecordInfo
    ) {
        remoteLogger.log(accessControlStatus)

        logReaderStatus(
            ReaderStatusType.ACCESS_CONTROL,
            extendedReaderStatus
        )
    }

    fun logVerification(
        verificationStatus: VerificationStatus,
        extendedReaderStatus: RecordInfo
    ) {
        remoteLogger.log(verificationStatus)

        logReaderStatus(
            ReaderStatusType.VERIFICATION,
            extendedReaderStatus
        )
    }

    /**
     * The fallback flag is derived from the same status-word entries that logReaderStatus then
     * logs under LDS_BUFFERING, after which every buffered data group is dispatched by type.
     */
    fun logBufferedData(
        readerConfig: PassportConfig,
        dataGroups: Map<Int, Any?>,
        dataGroupBytes: Map<Int, ByteArray>,
        extendedReaderStatus: RecordInfo
    ) {
        val statusWordCounts = extendedReaderStatus.entries
        remoteLogger.logNFCextendedLengthFallbackTriggered(
            isExtendedLengthFallback(readerConfig, statusWordCounts)
        )

        logReaderStatus(
            ReaderStatusType.LDS_BUFFERING,
            extendedReaderStatus
        )

        logDataGroups(dataGroups, dataGroupBytes)
    }


    fun logTagFound() {
        remoteLogger.logTagFound()
    }

    fun send() {
        remoteLogger.send()
    }

    /**
     * Returns early without touching the session when the tag reports no technologies, so nfc and
     * chip keep whatever they held before.
     */
    fun logTagTechnologies(tag: Tag) {
        val techs = tag.techList
        if (techs == null || techs.isEmpty()) return

        // Collect the unique chip types, named by the simple class names of the tag technologies
        val uniqueTypes = TreeSet<nl.galtatia.mrtd.model.ChipType>()
        for (s in techs) {
            if (!s.isNullOrEmpty()) {
                try {
                    // Keeps the text after the last dot, so "android.nfc.tech.IsoDep" becomes
                    // "IsoDep". With no dot, lastIndexOf gives -1 and the whole string is kept.
                    val type = s.substring(s.lastIndexOf(".") + 1)
                    uniqueTypes.add(nl.galtatia.mrtd.model.ChipType.valueOf(type))
                } catch (e: IllegalArgumentException) {
                    uniqueTypes.add(nl.galtatia.mrtd.model.ChipType.Unknown)
                }
            }
        }


        // The read attempt counter is taken from NfcStateStore for this session, and the NFC A and
        // B flags follow from membership in the deduplicated set.
        var nfcInfo = readIDSession.nfc
        if (nfcInfo == null) nfcInfo = NFC()
        nfcInfo.readAttempts = NfcStateStore.counterOf(readIDSession)
        nfcInfo.tagTechnology = techs.toList()
        nfcInfo.setNFCTypeA(uniqueTypes.contains(nl.galtatia.mrtd.model.ChipType.NfcA))
        nfcInfo.setNFCTypeB(uniqueTypes.contains(nl.galtatia.mrtd.model.ChipType.NfcB))
        readIDSession.nfc = nfcInfo
        remoteLogger.log(nfcInfo)

        // The logger's own initChip record and the session's Chip receive the same set of types,
        // converted for the logger and kept in the model type for the session.
        val initChipInfo = remoteLogger.initChip
        initChipInfo.setChipTypes(toLoggingChipTypes(uniqueTypes))
        remoteLogger.log(initChipInfo)

        var chipInfo = readIDSession.chip
        if (chipInfo == null) {
            chipInfo = Chip()
        }
        chipInfo.chipTypes = uniqueTypes
        readIDSession.chip = chipInfo
    }

    /**
     * Does nothing when there is no IsoDep. Otherwise it records the device's extended-length
     * support and maximum transceive length in the session and logs them.
     */
    fun logDeviceInfo(isoDep: IsoDep?) {
        if (isoDep == null) return

        var deviceInfo = readIDSession.deviceInfo
        if (deviceInfo == null) {
            deviceInfo = DeviceInfo()
        }
        deviceInfo.setExtendedLengthApduSupported(isoDep.isExtendedLengthApduSupported)
        deviceInfo.setMaxTransceiveLength(isoDep.getMaxTransceiveLength())

        readIDSession.deviceInfo = deviceInfo
        remoteLogger.log(deviceInfo)
    }

    /**
     * Looks up the document version in the local metadata database and logs it through
     * logDocumentMetadata. Failures are logged locally and remotely but not rethrown, so a broken
     * database never interrupts reporting of the read result.
     */
    private fun logDocumentVersion(documentContent: DocumentContent?) {
        if (documentContent == null) return

        try {
            val database = metadataDBProvider.readMetadata()
            val dob = documentContent.dateOfBirth
            val dox = documentContent.dateOfExpiry
            val cc = documentContent.issuingCountry
            // A null version is still logged, because logDocumentMetadata then records only the
            // source and timestamp.
            var version: DocumentVersion?
            if (documentContent is ICAODocumentContent) {
                version = database.findVersionByDates(documentContent.getDocumentCode(), cc, dob, dox)
            } else if (documentContent is EDLDocumentContent) {
                version = database.findVersionByEdl("D1", cc, edlVariant(documentContent))
            } else {
                // Unknown content types stop here, before anything is logged as metadata.
                Log.w("MRTDAnalyticsLogger" , "Unsupported DocumentContent: " + documentContent.javaClass.simpleName)
                return
            }
            logDocumentMetadata(
                DocumentInfo2(DocumentMetadata.Source.CLIENT, database.creationTimestamp, version)
            )
        } catch (e: GeneralSecurityException) {
            Log.w("MRTDAnalyticsLogger" , "Could not decrypt metadata DB", e)
            remoteLogger.log(Level.WARNING, "Could not decrypt metadata DB", e)
        } catch (e: IOException) {
            Log.w("MRTDAnalyticsLogger" , "Could not open metadata DB", e)
            remoteLogger.log(Level.WARNING, "Could not open metadata DB", e)
        } catch (e: Exception) {
            Log.w("MRTDAnalyticsLogger" ,"Unexpected exception while trying to log document-version", e)
            remoteLogger.log(
                Level.WARNING, "Unexpected exception while trying to log document-version", e
            )
        }
    }

    /**
     * Defaults to 1 when the SAI string is null or matches neither pattern, and returns 2 only
     * when the second group of substrings matches and the first does not.
     */
    private fun edlVariant(content: EDLDocumentContent): Int {
        var variant = 1
        val SAI = content.getSAIString()
        if (SAI == null) {
            return variant
        }
        val sai = SAI.uppercase(Locale.getDefault())
        if (sai.contains("NLD1") || sai.contains("1NLD1") || sai.contains("D1NLD1")) {
            variant = 1
        } else if (sai.contains("NLD2") || sai.contains("1NLD2") || sai.contains("D1NLD2")) {
            variant = 2
        }
        return variant
    }

    /**
     * Selects the image that matches the type and returns its OCR MRZ. It returns null when the
     * images, the image or its OCR session is absent, and also for a type that has no branch here.
     */
    private fun getVizMrz(images: VIZImages?, imageType: VizImageType): String? {
        var vizMRZ: String? = null
        if (images != null) {
            when (imageType) {
                VizImageType.FRONT -> vizMRZ = getMrzFromImage(images.frontVizImage)
                VizImageType.BACK -> vizMRZ = getMrzFromImage(images.backVizImage)
                VizImageType.CUSTOM -> vizMRZ = getMrzFromImage(images.customVizImage)
                else -> Log.w("MRTDAnalyticsLogger","Unsupported image type $imageType")
            }
        }
        return vizMRZ
    }

    private fun getMrzFromImage(image: VIZImage?): String? {
        var vizMRZ: String? = null
        if (image != null) {
            val vizOCRSession: VIZOCRSession? = image.vizocrSession
            if (vizOCRSession != null) {
                vizMRZ = vizOCRSession.mrz
            }
        }
        return vizMRZ
    }

    /**
     * Logs a COM-type file when one is given. Whenever bytes are present, the SOD entry is logged
     * with a fresh copy of those bytes and with dataGroupAsDataGroup cast to SODFile, which
     * becomes null when it is not one.
     */
    fun logDataGroup(dataGroup: Any?, dataGroupAsDataGroup: Any?, dataGroupBytes: ByteArray?) {
        if (dataGroup is COMFile) {
            remoteLogger.log(
                dataGroup as COMFile?
            )
        } else if (dataGroup is EdlComFile) {
            remoteLogger.log(
                dataGroup as EdlComFile?
            )
        }
        if (dataGroupBytes != null) {
            remoteLogger.log(
                dataGroupAsDataGroup as? SODFile,
                dataGroupBytes.copyOf()
            )
        }
    }

    /**
     * Log start of read request.
     *
     * @param mrtdReadRequest the read request to log the configuration of
     * @param coreVersionName core library version name
     * @param versionName NFC library version name
     */
    fun logReadStart(
        mrtdReadRequest: MRTDReadRequest,
        coreVersionName: String,
        versionName: String
    ) {
        // Only the library configuration is logged at read start.
        logLibraryConfig(mrtdReadRequest, coreVersionName, versionName)
    }

    /**
     * The order is chip read state and timings, then the DOCUMENT reader status, then tag loss,
     * then the document version. The version lookup is skipped for offline sessions.
     */
    fun logReadResult(
        mrtdReadRequest: MRTDReadRequest,
        extendedReaderStatus: RecordInfo,
        readerStartTime: SystemTimer.Timestamp,
        nfcTime: SystemTimer.Timestamp?
    ) {
        val state = extendedReaderStatus.header
        logChipReadState(
            mrtdReadRequest,
            state,
            readerStartTime,
            nfcTime
        )

        logReaderStatus(
            ReaderStatusType.DOCUMENT,
            extendedReaderStatus
        )
        if (extendedReaderStatus.header.error == ReadingState.ReadError.TAG_LOST) {
            remoteLogger.logTagLost()
        }
        if (!(readIDSession is OfflineReadIDSession)) {
            val documentContent = readIDSession.documentContent
            logDocumentVersion(documentContent)
        }
    }

    fun logFailedRead(
        mrtdReadRequest: MRTDReadRequest,
        readerStartTime: SystemTimer.Timestamp,
        nfcTime: SystemTimer.Timestamp?
    ) {
        // Passing FAILED_FATAL makes logChipReadState mark the chip as not read, so only the find
        // time is logged, not a read time.
        logChipReadState(
            mrtdReadRequest,
            ReadingState.FAILED_FATAL,
            readerStartTime,
            nfcTime
        )
    }

    fun logError(level: Level, e: Throwable) {
        remoteLogger.log(level, e)
    }

    /**
     * Reports a fallback only when the configured block size exceeds 256 and a 0x9000 status word
     * appears after some wrong-length (0x67xx) word. For example, entries 0x6700 then 0x9000 with
     * a block size of 512 give true, while the same entries with 256, or 0x9000 before 0x6700,
     * give false.
     */
    private fun isExtendedLengthFallback(
        config: PassportConfig,
        readerStatus: List<RecordInfo.Entry>
    ): Boolean {
        var resetApplet = false
        var fallbackTriggered = false
        for (entry in readerStatus) {
            val tag = entry.tag

            // SW1 0x67 (wrong length): 0x6700 and 0x67FF match, 0x6F00 and 0x6A82 do not.
            if ((tag and 0xFF00.toShort()) == 0x6700.toShort()) {
                // Once set, the flag stays set for the rest of the loop, so any later 0x9000
                // counts, not only the one that follows immediately.
                resetApplet = true
            }
            if (tag == 0x9000.toShort() && resetApplet) {
                fallbackTriggered = true
            }
        }
        return config.getMaxBlockSize() > 256 && fallbackTriggered
    }

    /**
     * Dispatches each buffered entry by its runtime type. The specific file classes are tested
     * before the general DataGroup branch so that they get their dedicated log calls.
     */
    private fun logDataGroups(
        readData: Map<Int, Any?>,
        readDataAsBytes: Map<Int, ByteArray>
    ) {
        for (entry in readData.entries) {
            val dataGroupId: Int = entry.key
            val dataGroup: Any? = entry.value
            // Bytes are matched to the parsed group by the same integer key and can be absent, in
            // which case the byte-based branches skip logging.
            val dataGroupBytes = readDataAsBytes.get(dataGroupId)

            if (dataGroup is DG1File) {
                logVizData(
                    dataGroup, readIDSession.ocrSession,
                    readIDSession.vizImages
                )
                continue
            } else if (dataGroup is DG11File) {
                // A DG11File is logged with the DG1File under key 1 in the same map. If it is missing or
                // of another type, null is passed.
                val dg1 = readData.get(1)
                remoteLogger.log(dataGroup, dg1 as? DG1File)
                continue
            } else if (dataGroup is EdlDG1File) {
                // An EDL DG1 is logged with the OCR MRZ, or with null when no OCR session exists.
                remoteLogger.log(
                    dataGroup,
                    readIDSession.ocrSession?.mrz
                )
                continue
            } else if (dataGroup is DG14File) {
                if (dataGroupBytes != null) {
                    remoteLogger.log(dataGroup, dataGroupBytes.copyOf())
                }
                continue
            } else if (dataGroup is DataGroup) {
                if (dataGroupBytes != null) {
                    remoteLogger.log(dataGroup, dataGroupBytes.copyOf())
                }
                continue
            }

            // Reached when the value is null or is not a DataGroup of any handled kind.
            Log.w("MRTDAnalyticsLogger","Could not log DG" + dataGroupId)
        }
    }


    /**
     * Logs DG1 once against the OCR MRZ and then once for every VizImageType value. Image types
     * without a picture or OCR result are still logged, with a null MRZ.
     */
    private fun logVizData(
        dataGroup: DG1File, ocrSession: OCRSession?,
        vizImages: VIZImages?
    ) {
        remoteLogger.log(dataGroup, ocrSession?.getMRZ())
        for (imageType in VizImageType.values()) {
            remoteLogger.log(
                dataGroup, imageType,
                getVizMrz(vizImages, imageType)
            )
        }
    }

    /**
     * Translates the metadata enum to the logging enum one to one, and passes null through
     * unchanged.
     */
    private fun toAccessControlLimitation(accessControlLimitation: PaceBacStatus?): AccessControlLimitation? {
        val result = when (accessControlLimitation) {
            PaceBacStatus.NO_PACE -> AccessControlLimitation.NO_PACE
            PaceBacStatus.NO_BAC -> AccessControlLimitation.NO_BAC
            PaceBacStatus.NONE ->  AccessControlLimitation.NONE
            PaceBacStatus.UNKNOWN -> AccessControlLimitation.UNKNOWN
            null -> null
            else -> {
                Log.w("MRTDAnalyticsLogger","Unsupported access control limitation type " + accessControlLimitation)
                null
            }
        }
        return result
    }

    /**
     * Maps chip-support values by name, except NO_CHIP, which becomes NO_NFC_CHIP. Null passes
     * through as null.
     */
    private fun toNfcChipSupport(chipSupport: ChipSupport?): NFCChipSupport? {
        val result = when (chipSupport) {
            ChipSupport.NO_CHIP -> NFCChipSupport.NO_NFC_CHIP
            ChipSupport.SUPPORTED -> NFCChipSupport.SUPPORTED
            ChipSupport.UNKNOWN -> NFCChipSupport.UNKNOWN
            ChipSupport.UNSUPPORTED ->  NFCChipSupport.UNSUPPORTED
            null ->  null
            else -> {
                Log.w("MRTDAnalyticsLogger","Unsupported support type " + chipSupport)
                null
            }
        }
        return result
    }

    /**
     * Copies the read location by matching name, and null stays null.
     */
    private fun toNfcReadLocation(readLocation: ReadLocation?): NFCReadLocation? {
        val result = when (readLocation) {
            ReadLocation.PASSPORT_FRONT_LOW -> NFCReadLocation.PASSPORT_FRONT_LOW
            ReadLocation.PASSPORT_FRONT_MIDDLE -> NFCReadLocation.PASSPORT_FRONT_MIDDLE
            ReadLocation.PASSPORT_INNER_BACK_MIDDLE -> NFCReadLocation.PASSPORT_INNER_BACK_MIDDLE
            ReadLocation.DL_MIDDLE -> NFCReadLocation.DL_MIDDLE
            ReadLocation.ID_MIDDLE -> NFCReadLocation.ID_MIDDLE
            null -> null
            else -> {
                Log.w("MRTDAnalyticsLogger","Unsupported read location info " + readLocation)
                null
            }
        }
        return result
    }

    /**
     * Log the library config.
     * @param readRequest used to start reading
     */
    private fun logLibraryConfig(
        readRequest: MRTDReadRequest,
        libCoreVersion: String,
        framework: String
    ) {
        // The request is applied to a fresh MRTDConfiguration, so no configuration from an earlier
        // read leaks into this one.
        val mrtdConfig = readRequestMapper.applyReadRequest(
            readRequest,
            MRTDConfiguration()
        )
        // Reuses the session's Lib when present, so fields not set here survive. The version
        // strings and configuration are replaced on every read start.
        var libInfo = readIDSession.lib
        libInfo = if (libInfo == null) Lib() else libInfo
        libInfo!!.setCoreVersion(libCoreVersion)
        libInfo.setNFCVersion(framework)
        libInfo.mrtdConfiguration = mrtdConfig
        readIDSession.lib = libInfo
        remoteLogger.log(libInfo)
        // The attempt is stamped with wall-clock milliseconds at the moment of logging, and it
        // carries the access-control priority and extended-length flag derived from the request.
        remoteLogger.logNFCAttempt(
            mrtdConfig.accessControlPriority,
            mrtdConfig.extendedLengthAPDUEnabled,
            System.currentTimeMillis()
        )
        // The raw access-control and extended-length preferences from the request are logged
        // separately, after conversion by the mapper.
        remoteLogger.log(
            readRequestMapper.toAccessControlPreference(
                readRequest.`getAccessControlOption$library_release`()
            )
        )
        remoteLogger.log(
            readRequestMapper.toExtendedLengthPreference(
                readRequest.`getExtendedLengthAPDUPreference$library_release`()
            )
        )
    }

    private fun logChipReadState(
        readRequest: MRTDReadRequest,
        readState: ReadingState,
        readerStartTime: SystemTimer.Timestamp,
        nfcTime: SystemTimer.Timestamp?
    ) {
        // Treats the chip as read only for READING or FAILED_CAN_CONTINUE. Extended-length support
        // is then reported only when the chip was read and the request enabled it.
        val readDone = (readState === ReadingState.READING) || readState ===
                ReadingState.FAILED_CAN_CONTINUE
        val extendedLengthSupported = readDone && readRequest.`isExtendedLengthAPDUEnabled$library_release`()

        // Timings are recorded before the chip records, using the same readDone flag, so a read
        // time appears only for chips counted as read.
        this.nfcTimeChanged(readDone, readerStartTime, nfcTime)

        val initChipInfo = remoteLogger.initChip
        initChipInfo.setChipRead(readDone)
        initChipInfo.setExtendedLengthAPDUSupported(extendedLengthSupported)
        remoteLogger.log(initChipInfo)

        var chipInfo = readIDSession.chip
        chipInfo = if (chipInfo == null) Chip() else chipInfo
        chipInfo!!.setChipRead(readDone)
        chipInfo.setExtendedLengthAPDUSupported(extendedLengthSupported)
        readIDSession.chip = chipInfo
    }


    /**
     * Without an NFC timestamp nothing is logged and the session is left untouched. Find time
     * spans reader start to NFC detection, and read time spans detection to now. For example, a
     * start at 1000, detection at 3500 and now at 5000 give a find time of 2500 and a read time of
     * 1500.
     */
    private fun nfcTimeChanged(
        chipRead: Boolean,
        readerStartTime: SystemTimer.Timestamp,
        nfcTime: SystemTimer.Timestamp?
    ) {
        if (nfcTime == null) {
            return
        }
        val totalFindTime = nfcTime.elapsedSince(readerStartTime)
        val readTime = SystemTimer.now().elapsedSince(nfcTime)
        remoteLogger.logNFCFindTime(totalFindTime)

        // The remote read time and the session read time are both gated on chipRead, so a failed
        // read keeps any earlier session read time.
        if (chipRead) {
            remoteLogger.logNFCReadTime(readTime)
        }
        var nfc = readIDSession.nfc
        nfc = if (nfc == null) NFC() else nfc
        nfc!!.setFindTime(totalFindTime)
        if (chipRead) {
            nfc.setReadTime(readTime)
        }
        readIDSession.nfc = nfc
    }

    /**
     * Sends the record's counters under the given category, then one status-code entry per
     * recorded status word with its occurrence count.
     */
    private fun logReaderStatus(
        readerType: ReaderStatusType,
        extendedReaderStatus: RecordInfo
    ) {
        remoteLogger.log(
            readerType,
            extendedReaderStatus.firstCount,
            extendedReaderStatus.thirdOffset.toInt(),
            extendedReaderStatus.secondOffset.toInt(),
            extendedReaderStatus.firstOffset.toInt(),
            extendedReaderStatus.secondCount,
            extendedReaderStatus.thirdCount,
            extendedReaderStatus.header.toString()
        )

        for (entry in extendedReaderStatus.entries) {
            remoteLogger.logNFCCommunicationStatusCode(
                readerType, entry.tag.toInt() and 0xFFFF, entry.count
            )
        }
    }

    /**
     * Keeps the iteration order of the given set. For the TreeSet built in logTagTechnologies,
     * that order is the enum declaration order.
     */
    private fun toLoggingChipTypes(chipTypes: Set<nl.galtatia.mrtd.model.ChipType>): Array<ChipType> {
        return chipTypes.map { toLoggingChipType(it) }.toTypedArray()
    }

    /**
     * Maps each chip technology to its logging constant. Any value not listed falls through to
     * UNKNOWN.
     */
    private fun toLoggingChipType(chipType: nl.galtatia.mrtd.model.ChipType): ChipType {
        return when (chipType) {
            nl.galtatia.mrtd.model.ChipType.IsoDep -> ChipType.ISO_DEP
            nl.galtatia.mrtd.model.ChipType.NfcA -> ChipType.NFC_A
            nl.galtatia.mrtd.model.ChipType.NfcB -> ChipType.NFC_B
            nl.galtatia.mrtd.model.ChipType.NfcF -> ChipType.NFC_F
            nl.galtatia.mrtd.model.ChipType.NfcV -> ChipType.NFC_V
            nl.galtatia.mrtd.model.ChipType.Ndef -> ChipType.NDEF
            nl.galtatia.mrtd.model.ChipType.NdefFormatable -> ChipType.NDEF_FORMATABLE
            nl.galtatia.mrtd.model.ChipType.NfcBarcode -> ChipType.NFC_BARCODE
            nl.galtatia.mrtd.model.ChipType.MifareClassic -> ChipType.MIFARE_CLASSIC
            nl.galtatia.mrtd.model.ChipType.MifareUltralight -> ChipType.MIFARE_ULTRA_LIGHT
            nl.galtatia.mrtd.model.ChipType.Unknown -> ChipType.UNKNOWN
            else -> ChipType.UNKNOWN
        }
    }

    companion object
}
