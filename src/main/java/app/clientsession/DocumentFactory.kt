/*
 * Turns the JSON objects the connector returns into the mrtd model objects: document content, app,
 * chip, device and library details, NFC, VIZ and OCR sessions, and consolidated identity data.
 * Each public parse method takes one JSON object and hands nested objects to private helpers, so
 * data flows top-down and each helper builds and returns a fresh model object. Images are never
 * decoded here: they become image objects holding a URL built from the connector configuration's
 * base URL and, for session images, the session id. The singleton keeps no state between calls.
 * Missing or JSON-null keys mostly become null, 0 or false, and unknown enum names are usually
 * logged and dropped.
 */
package app.clientsession

import android.util.Base64
import android.util.Log

import app.session.ConnectorConfiguration
import connector.Stabilizer

import org.jmrtd.Util

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.TreeSet

import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.ActiveAuthenticationResult
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.CAResult
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.CategoryInfo
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.ChipType
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.ConsolidatedValue
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.Dimension
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.DocumentContentBuilder
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder
import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.HashMatchResult
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.MRZType
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.OCRConfiguration
import nl.galtatia.mrtd.model.OCRSession
import nl.galtatia.mrtd.model.QRCodeType
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.QualityCriterion
import nl.galtatia.mrtd.model.Rect
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VIZQRCodeSession
import nl.galtatia.mrtd.model.VIZSession
import nl.galtatia.mrtd.model.VerificationStatus

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DocumentFactory {
    /**
     * Chooses the URL path template in parseImage. Each constant maps to one fixed path under the
     * session, so adding a constant also needs a branch in that exhaustive when.
     */
    enum class ImageType {
        VIZ_FRONT, VIZ_BACK, MRZ, VIZ_IMAGE_FRONT, VIZ_IMAGE_BACK, VIZ_IMAGE_CUSTOM
    }

    /**
     * Reads the common fields first and then the fields only the chosen builder type has, then
     * calls build once at the end. The type tag must be read first because it decides which
     * builder, and so which extra fields, apply.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseDocumentContent(connectorConfiguration: ConnectorConfiguration, json: JSONObject): DocumentContent {
        // Only the two exact type strings are accepted. A missing, JSON-null or different
        // "@odata.type" throws IllegalArgumentException before any field is read.
        val builder: DocumentContentBuilder = when (getString(json, "@odata.type")) {
            "#nl.galtatia.mrtd.model.ICAODocumentContent" -> ICAODocumentContentBuilder()
            "#nl.galtatia.mrtd.model.EDLDocumentContent" -> EDLDocumentContentBuilder()
            else -> throw IllegalArgumentException("JSON data does not contain ICAODocumentContent or EDLDocumentContent")
        }
        // Each getString call yields null for a missing or JSON-null key, so the builder receives
        // null rather than an empty string for absent fields.
        builder.withDateOfBirth(getString(json, "dateOfBirth"))
        builder.withDateOfExpiry(getString(json, "dateOfExpiry"))
        builder.withDateOfIssue(getString(json, "dateOfIssue"))
        builder.withDocumentNumber(getString(json, "documentNumber"))
        // The full date of birth goes through JsonUtils.parseDate, unlike the plain date strings
        // next to it, which are passed on as text.
        builder.withFullDateOfBirth(JsonUtils.parseDate(json, "fullDateOfBirth"))
        builder.withIssuingCountry(getString(json, "issuingCountry"))
        builder.withInterpretedDateOfBirth(getString(json, "interpretedDateOfBirth"))
        builder.withInterpretedDateOfExpiry(getString(json, "interpretedDateOfExpiry"))
        builder.withInterpretedDateOfIssue(getString(json, "interpretedDateOfIssue"))
        builder.withInterpretedIssuingCountry(getString(json, "interpretedIssuingCountry"))
        builder.withNameOfHolder(getString(json, "nameOfHolder"))
        builder.withPersonalNumber(getString(json, "personalNumber"))
        builder.withPrimaryIdentifier(getString(json, "primaryIdentifier"))
        builder.withSecondaryIdentifier(getString(json, "secondaryIdentifier"))
        // Always passes a collection, which is empty when "datagroupNumbers" is absent or
        // JSON-null.
        builder.withDataGroupNumbers(parseDatagroupNumbers(json))
        // isNull is checked first because getJSONArray throws JSONException on a missing key. A
        // present value that is not an array, or an entry that is not an object, still throws.
        if (!json.isNull("faceImages")) {
            val arrayFaceImages: JSONArray = json.getJSONArray("faceImages")
            for (i in 0 until arrayFaceImages.length()) {
                val faceImage = arrayFaceImages.getJSONObject(i)
                // parseFaceImage returns null when the "original" URL cannot be resolved, and that
                // null is handed to the builder as it is.
                builder.withFaceImage( parseFaceImage(connectorConfiguration, faceImage))
            }
        }
        if (!json.isNull("signatureImages")) {
            val arraySignatureImages: JSONArray = json.getJSONArray("signatureImages")
            for (i in 0 until arraySignatureImages.length()) {
                val signatureImage = arraySignatureImages.getJSONObject(i)
                builder.withSignatureImage( parseSignatureImage(connectorConfiguration, signatureImage))
            }
        }
        // Smart cast to the ICAO builder. These keys are only read for ICAO content and are
        // ignored in EDL payloads.
        if (builder is ICAODocumentContentBuilder) {
            builder.withDocumentCode(getString(json, "documentCode"))
            builder.withGender(parseGender(json, "gender"))
            builder.withCustodianInformation(getString(json, "custodian"))
            builder.withNationality(getString(json, "nationality"))
            builder.withInterpretedNationality(getString(json, "interpretedNationality"))
            builder.withUnicodeVersion(getString(json, "unicodeVersion"))
            builder.withLDSVersion(getString(json, "ldsVersion"))
            builder.withMRZString(getString(json, "MRZString"))
            builder.withMRZPrimaryIdentifier(getString(json, "mrzPrimaryIdentifier"))
            builder.withMRZSecondaryIdentifier(getString(json, "mrzSecondaryIdentifier"))
            // placeOfBirthList and permanentAddress pass null when the array is missing, JSON-null
            // or not an array, but an empty list when the array is present and empty.
            builder.withPlaceOfBirth(parseStringList(getArray(json, "placeOfBirthList")))
            builder.withProfession(getString(json, "profession"))
            builder.withPermanentAddress(parseStringList(getArray(json, "permanentAddress")))
            builder.withTelephone(getString(json, "telephone"))
            builder.withTitle(getString(json, "title"))
            // withOtherNames is only called when the array exists, so the builder keeps its own
            // default for a missing "otherNames" instead of receiving null.
            parseStringList(getArray(json, "otherNames"))?.let {
                builder.withOtherNames(it)
            }
        }
        // Smart cast to the EDL builder. Here placeOfBirth is a single string, while the ICAO
        // branch reads a list from a differently named key.
        if (builder is EDLDocumentContentBuilder) {
            builder.withCountryOfBirth(getString(json, "countryOfBirth"))
            builder.withIssuingAuthority(getString(json, "issuingAuthority"))
            builder.withNameOfHolderAlt1(getString(json, "nameOfHolderAlt1"))
            builder.withNameOfHolderAlt2(getString(json, "nameOfHolderAlt2"))
            builder.withPlaceOfBirth(getString(json, "placeOfBirth"))
            builder.withPlaceOfBirthAlt(getString(json, "placeOfBirthAlt"))
            builder.withSAIString(getString(json, "SAIString"))
            builder.withSAIType(getString(json, "SAIType"))
            builder.withLDSVersion(getString(json, "ldsVersion"))
            // Categories are added one by one in array order. Entries that are not objects, or
            // that fail while their dates are read, are left out by parseCategories.
            for (category in parseCategories(json)) {
                builder.withCategory(category)
            }
        }
        return builder.build()
    }

    /**
     * Copies three strings; each is null when its key is missing or JSON-null.
     */
    @JvmStatic
    fun parseApp(jsonApp: JSONObject): App {
        val app = App()
        app.appVersion = getString(jsonApp, "appVersion")
        app.customerName = getString(jsonApp, "customerName")
        app.packageName = getString(jsonApp, "packageName")
        return app
    }

    /**
     * chipTypes stays unset when the "chipTypes" array is missing, and chipRead falls back to
     * false when its key is absent or not a boolean.
     */
    @JvmStatic
    fun parseChip(jsonChip: JSONObject): Chip {
        val chip = Chip()
        val jsonChipTypes = jsonChip.optJSONArray("chipTypes")
        if (jsonChipTypes != null) {
            // A TreeSet of enum constants keeps them in declaration order and collapses
            // duplicates, so ["B","A","B"] gives a two-element set.
            val chipTypes: MutableSet<ChipType> = TreeSet()
            var i = 0
            val length = jsonChipTypes.length()
            while (i < length) {
                try {
                    // A name that is not a ChipType constant, including the empty string optString
                    // gives for a missing entry, makes valueOf throw. The catch below logs it and
                    // moves on to the next index.
                    val chipType = jsonChipTypes.optString(i)
                    if (chipType != null) {
                        chipTypes.add(ChipType.valueOf(chipType))
                    }
                } catch (e: IllegalArgumentException) {
                    Log.e("DocumentFactory", "Unable to parse ChipType String, skip that entry and continue.")
                }
                i += 1
            }
            chip.chipTypes = chipTypes
        }
        chip.chipRead = jsonChip.optBoolean("chipRead")
        return chip
    }

    /**
     * Booleans default to false and maxTransceiveLength to 0 when absent. The OS version is read
     * from the key "OSVersion", with that capitalisation.
     */
    @JvmStatic
    fun parseDeviceInfo(jsonDeviceInfo: JSONObject): DeviceInfo {
        val deviceInfo = DeviceInfo()
        deviceInfo.brand = getString(jsonDeviceInfo, "brand")
        deviceInfo.extendedLengthApduSupported = jsonDeviceInfo.optBoolean("extendedLengthApduSupported")
        deviceInfo.manufacturer = getString(jsonDeviceInfo, "manufacturer")
        deviceInfo.maxTransceiveLength = jsonDeviceInfo.optInt("maxTransceiveLength")
        deviceInfo.model = getString(jsonDeviceInfo, "model")
        deviceInfo.osVersion = getString(jsonDeviceInfo, "OSVersion")
        deviceInfo.platform = getString(jsonDeviceInfo, "platform")
        return deviceInfo
    }

    /**
     * The OCR and MRTD configuration objects are only created and attached when their JSON objects
     * are present, so the Lib keeps whatever it had by default otherwise.
     */
    @JvmStatic
    fun parseLib(jsonLib: JSONObject): Lib {
        val lib = Lib()
        lib.coreVersion = getString(jsonLib, "coreVersion")
        lib.mobileCountryCode = getString(jsonLib, "mobileCountryCode")
        lib.ocrVersion = getString(jsonLib, "ocrVersion")
        lib.nfcVersion = getString(jsonLib, "nfcVersion")
        // optJSONObject returns null both when the key is missing and when its value is not an
        // object, so either case skips the whole OCR configuration.
        val jsonOCRConfiguration = jsonLib.optJSONObject("ocrConfiguration")
        if (jsonOCRConfiguration != null) {
            val ocrConfiguration = OCRConfiguration()
            ocrConfiguration.diligence = jsonOCRConfiguration.optInt("diligence")
            ocrConfiguration.focusMode = getString(jsonOCRConfiguration, "focusMode")
            ocrConfiguration.scaleMode = getString(jsonOCRConfiguration, "scaleMode")
            ocrConfiguration.defaultCorrectnessCriterionUsed = jsonOCRConfiguration.optBoolean("defaultCorrectnessCriterionUsed")
            val jsonAllowedSizes = jsonOCRConfiguration.optJSONArray("allowedSizes")
            if (jsonAllowedSizes != null) {
                // A TreeSet keeps the sizes ordered and drops entries that compare equal, so a
                // repeated size appears once.
                val allowedSizes: MutableSet<Dimension> = TreeSet()
                var i = 0
                val length = jsonAllowedSizes.length()
                while (i < length) {
                    val string = jsonAllowedSizes.optString(i)
                    if (string != null) {
                        // An entry such as "640 x 480", as the serializer writes it, gives width
                        // 640 and height 480. Entries that do not split into exactly two
                        // parts are skipped without a log line. Non-numeric parts are logged and
                        // skipped.
                        val sizeArray = string.split(" x ").toTypedArray()
                        if (sizeArray.size == 2) {
                            try {
                                val dimension = Dimension()
                                dimension.setWidth(Integer.parseInt(sizeArray[0]))
                                dimension.setHeight(Integer.parseInt(sizeArray[1]))
                                allowedSizes.add(dimension)
                            } catch (e: NumberFormatException) {
                                Log.e("DocumentFactory", "Unable to parse allowed size String to Dimension, skip that entry and continue.")
                            }
                        }
                    }
                    i += 1
                }
                ocrConfiguration.setAllowedSizes(allowedSizes)
            }
            lib.setOCRConfiguration(ocrConfiguration)
        }
        // Same pattern as the OCR block: without an object under "mrtdConfiguration" nothing is
        // set.
        val jsonMRTDConfiguration = jsonLib.optJSONObject("mrtdConfiguration")
        if (jsonMRTDConfiguration != null) {
            val mRTDConfiguration = MRTDConfiguration()
            run {
                val jsonAllowedFids = jsonMRTDConfiguration.optJSONArray("allowedFids")
                if (jsonAllowedFids != null) {
                    // FIDs are stored as Short. optInt yields 0 for non-numeric entries, and
                    // toShort keeps only the low 16 bits, so 286 stays 286 while 40000 becomes
                    // -25536.
                    val allowedFids: MutableList<Short> = ArrayList()
                    var i = 0
                    val length = jsonAllowedFids.length()
                    while (i < length) {
                        allowedFids.add(jsonAllowedFids.optInt(i).toShort())
                        i += 1
                    }
                    mRTDConfiguration.setAllowedFIDs(allowedFids)
                }
            }
            // Every boolean flag here reads as false and every int as 0 when its key is missing,
            // so an empty object still gives a fully populated configuration.
            mRTDConfiguration.setAAEnabled(jsonMRTDConfiguration.optBoolean("AAEnabled"))
            mRTDConfiguration.setBACByDefaultEnabled(jsonMRTDConfiguration.optBoolean("BACByDefaultEnabled"))
            mRTDConfiguration.setClientServerBaseUrl(getString(jsonMRTDConfiguration, "clientServerBaseURL"))
            mRTDConfiguration.setClientServerHttpRetries(jsonMRTDConfiguration.optInt("clientServerHttpRetries"))
            mRTDConfiguration.setClientServerHttpWaitPeriod(jsonMRTDConfiguration.optInt("clientServerHttpWaitPeriod"))
            mRTDConfiguration.setCSCAKeyStoreType(getString(jsonMRTDConfiguration, "CSCAKeyStoreTypeName"))
            mRTDConfiguration.setDebugModeEnabled(jsonMRTDConfiguration.optBoolean("debugModeEnabled"))
            mRTDConfiguration.setExtendedLengthAPDUEnabled(jsonMRTDConfiguration.optBoolean("extendedLengthAPDUEnabled"))
            mRTDConfiguration.setDSCSEnabled(jsonMRTDConfiguration.optBoolean("DSCSEnabled"))
            mRTDConfiguration.setEACCAEnabled(jsonMRTDConfiguration.optBoolean("EACCAEnabled"))
            // An unknown document type name is logged and setDocumentType is not called; a missing
            // one is skipped silently.
            val jsonDocumentType = getString(jsonMRTDConfiguration, "documentType")
            try {
                if (jsonDocumentType != null) {
                    mRTDConfiguration.setDocumentType(DocumentType.valueOf(jsonDocumentType))
                }
            } catch (e: IllegalArgumentException) {
                Log.e("DocumentFactory", "Unable to parse String to DocumentType!")
            }
            mRTDConfiguration.setExtendedLengthMaxBufferBlockSize(jsonMRTDConfiguration.optInt("extendedLengthMaxBufferBlockSize"))
            mRTDConfiguration.setNFCReaderModePresenceCheckDelay(jsonMRTDConfiguration.optInt("NFCReaderModePresenceCheckDelay"))
            mRTDConfiguration.setPACEEnabled(jsonMRTDConfiguration.optBoolean("PACEEnabled"))
            mRTDConfiguration.setNFCMinimalIsoDepTimeout(jsonMRTDConfiguration.optInt("NFCMinimalIsoDepTimeout"))
            lib.setMRTDConfiguration(mRTDConfiguration)
        }
        return lib
    }

    /**
     * Each part of the session is optional and set only when its key holds the expected JSON type.
     * Nested verification data can still throw JSONException from parseVerificationStatus.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseNfcSession(nfcSession: JSONObject): NFCSession {
        val session = NFCSession()
        val accessControlStatus = nfcSession.optJSONObject("accessControlStatus")
        if (accessControlStatus != null) {
            session.accessControlStatus = parseAccessControlStatus(accessControlStatus)
        }
        // An unknown document type only prints a stack trace and leaves documentType unset, so the
        // rest of the session is still parsed.
        val jsonDocumentType = getString(nfcSession, "documentType")
        if (jsonDocumentType != null) {
            try {
                session.documentType = DocumentType.valueOf(jsonDocumentType)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        // Features are collected into a HashSet, so duplicates collapse and array order is not
        // kept.
        val jsonFeatures = nfcSession.optJSONArray("features")
        if (jsonFeatures != null) {
            val features = HashSet<String>()
            var j = 0
            val featuresLength = jsonFeatures.length()
            while (j < featuresLength) {
                val feature = jsonFeatures.getString(j)
                features.add(feature)
                j += 1
            }
            session.features = features
        }
        val verificationStatus = nfcSession.optJSONObject("verificationStatus")
        if (verificationStatus != null) {
            session.verificationStatus = parseVerificationStatus(verificationStatus)
        }
        return session
    }

    /**
     * Each of the three images is optional and null when its key is missing or not an object. The
     * ImageType passed along decides which session URL path the nested image gets.
     */
    @JvmStatic
    fun parseVizImages(connectorConfiguration: ConnectorConfiguration, sessionId: String, jsonVizImages: JSONObject): VIZImages {
        val jsonFront = jsonVizImages.optJSONObject("vizFront")
        val front = jsonFront?.let {
            parseVizImage(connectorConfiguration, sessionId, it, ImageType.VIZ_IMAGE_FRONT)
        }
        val jsonBack = jsonVizImages.optJSONObject("vizBack")
        val back = jsonBack?.let {
            parseVizImage(connectorConfiguration, sessionId, it, ImageType.VIZ_IMAGE_BACK)
        }
        val jsonCustom = jsonVizImages.optJSONObject("vizCustom")
        val custom = jsonCustom?.let {
            parseVizImage(connectorConfiguration, sessionId, it, ImageType.VIZ_IMAGE_CUSTOM)
        }
        return VIZImages(front, back, custom)
    }

    /**
     * Front and back images are set only when present. Their URLs come from the vizSession paths,
     * not the vizImages paths used by parseVizImages.
     */
    @JvmStatic
    fun parseVizSession(connectorConfiguration: ConnectorConfiguration, sessionId: String, vizSession: JSONObject): VIZSession {
        val session = VIZSession()
        val jsonFrontImage = vizSession.optJSONObject("frontImage")
        if (jsonFrontImage != null) {
            session.setFrontImage(parseImage(connectorConfiguration, jsonFrontImage, ImageType.VIZ_FRONT, sessionId))
        }
        val jsonBackImage = vizSession.optJSONObject("backImage")
        if (jsonBackImage != null) {
            session.setBackImage(parseImage(connectorConfiguration, jsonBackImage, ImageType.VIZ_BACK, sessionId))
        }
        return session
    }

    /**
     * Returns null unless both "mrz" and "mrzType" are present. The MRZ image is optional and may
     * be null in the resulting session.
     */
    @JvmStatic
    fun parseOcrSession(connectorConfiguration: ConnectorConfiguration, sessionId: String, ocrSession: JSONObject): OCRSession? {
        var session: OCRSession? = null
        val mrz = getString(ocrSession, "mrz")
        val jsonMRZType = getString(ocrSession, "mrzType")
        // Unlike parseMrzType, this lookup has no catch, so an unknown type name reaches the
        // caller as IllegalArgumentException.
        val mrzType = if (jsonMRZType != null) MRZType.valueOf(jsonMRZType) else null
        val jsonMrzImage = ocrSession.optJSONObject("mrzImage")
        val mrzImage = if (jsonMrzImage != null) parseImage(connectorConfiguration, jsonMrzImage, ImageType.MRZ, sessionId) else null
        if (mrzType != null && mrz != null) {
            session = OCRSession.withMRZ(mrzType, mrz, mrzImage)
        }
        return session
    }

    // Builds the image URL from the session path template relative to the connector's base URL.
    private fun parseImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject, imageType: ImageType, sessionId: String): Image? {
        // Width and height default to 0 when absent. The JSON carries no URL of its own; the
        // location is always built from the session id and image type.
        val mimeType = getString(json, "mimeType")
        val width = json.optInt("width")
        val height = json.optInt("height")
        val baseUrl: URL = connectorConfiguration.baseUrl
        // The session id is substituted verbatim into the template, so an id "abc" with MRZ gives
        // "Sessions('abc')/ocrSession/mrzImage/image".
        val path = when (imageType) {
            ImageType.MRZ -> "Sessions('%sessionId%')/ocrSession/mrzImage/image".replace("%sessionId%", sessionId)
            ImageType.VIZ_BACK -> "Sessions('%sessionId%')/vizSession/backImage/image".replace("%sessionId%", sessionId)
            ImageType.VIZ_FRONT -> "Sessions('%sessionId%')/vizSession/frontImage/image".replace("%sessionId%", sessionId)
            ImageType.VIZ_IMAGE_FRONT -> "Sessions('%sessionId%')/vizImages/vizFront/image/image".replace("%sessionId%", sessionId)
            ImageType.VIZ_IMAGE_BACK -> "Sessions('%sessionId%')/vizImages/vizBack/image/image".replace("%sessionId%", sessionId)
            ImageType.VIZ_IMAGE_CUSTOM -> "Sessions('%sessionId%')/vizImages/vizCustom/image/image".replace("%sessionId%", sessionId)
        }
        // URL(base, relative) resolves like a browser link: a base ending in "/api/" keeps "api",
        // while a base ending in "/api" loses that last segment. A malformed result gives null
        // instead of an image.
        return try {
            Stabilizer(connectorConfiguration, width, height, mimeType, URL(baseUrl, path))
        } catch (e: MalformedURLException) {
            Log.e("DocumentFactory", "We should not be able to reach this point with a bad base URL", e)
            null
        }
    }

    /**
     * Each criterion is independent and null when its object is missing.
     */
    private fun parseQualityCriteria(json: JSONObject): QualityCriteria {
        val jsonNoGlare = json.optJSONObject("noGlare")
        val noGlare = if (jsonNoGlare != null) parseQualityCriterion(jsonNoGlare) else null
        val jsonSharpImage = json.optJSONObject("sharpImage")
        val sharpImage = if (jsonSharpImage != null) parseQualityCriterion(jsonSharpImage) else null
        val jsonNoFinger = json.optJSONObject("noFinger")
        val noFinger = if (jsonNoFinger != null) parseQualityCriterion(jsonNoFinger) else null
        return QualityCriteria(noGlare, sharpImage, noFinger)
    }

    /**
     * Reads the four optional features in any order but passes them to Features in its own
     * parameter order, with document first.
     */
    private fun parseFeatures(json: JSONObject): Features {
        val jsonFaceImage = json.optJSONObject("faceImage")
        val faceImage = if (jsonFaceImage != null) parseFeature(jsonFaceImage) else null
        val jsonMrz = json.optJSONObject("mrz")
        val mrz = if (jsonMrz != null) parseFeature(jsonMrz) else null
        val jsonQrCode = json.optJSONObject("qrCode")
        val qrCode = if (jsonQrCode != null) parseFeature(jsonQrCode) else null
        val jsonDocument = json.optJSONObject("document")
        val document = if (jsonDocument != null) parseFeature(jsonDocument) else null
        // The constructor takes document first, so the argument order here differs from the order
        // the keys are read.
        return Features(document, faceImage, mrz, qrCode)
    }

    /**
     * Gathers one VIZ image with its metadata. Every part is optional, so a JSON object with only
     * "description" yields a VIZImage whose other fields are null.
     */
    private fun parseVizImage(connectorConfiguration: ConnectorConfiguration, sessionId: String, json: JSONObject, imageType: ImageType): VIZImage {
        val description = getString(json, "description")
        val jsonCaptureMode = getString(json, "captureMode")
        val captureMode = if (jsonCaptureMode != null) parseCaptureMode(jsonCaptureMode) else null
        val jsonQualityCriteria = json.optJSONObject("qualityCriteria")
        val qualityCriteria = if (jsonQualityCriteria != null) parseQualityCriteria(jsonQualityCriteria) else null
        val jsonFeatures = json.optJSONObject("features")
        val features = if (jsonFeatures != null) parseFeatures(jsonFeatures) else null
        val jsonImage = json.optJSONObject("image")
        // imageType decides which of the three vizImages paths the image URL points to.
        val image = if (jsonImage != null) parseImage(connectorConfiguration, jsonImage, imageType, sessionId) else null
        val jsonOcrSession = json.optJSONObject("ocrSession")
        val ocrSession = if (jsonOcrSession != null) parseVizOcrSession(jsonOcrSession) else null
        val jsonQrCodeSession = json.optJSONObject("qrCodeSession")
        val qrCodeSession = if (jsonQrCodeSession != null) parseVizQrCodeSession(jsonQrCodeSession) else null
        return VIZImage(description, captureMode, qualityCriteria, features, image, ocrSession, qrCodeSession)
    }

    /**
     * Unlike parseOcrSession, a missing or unknown type does not discard the MRZ text; the session
     * is built with a null type.
     */
    private fun parseVizOcrSession(json: JSONObject): VIZOCRSession {
        val mrz = getString(json, "mrz")
        val jsonMrzType = getString(json, "mrzType")
        val mrzType = if (jsonMrzType != null) parseMrzType(jsonMrzType) else null
        return VIZOCRSession(mrzType, mrz)
    }

    /**
     * The QR text is read from "qrResult". An unknown type is logged and stored as null, and the
     * text is kept either way.
     */
    private fun parseVizQrCodeSession(json: JSONObject): VIZQRCodeSession {
        val qrCode = getString(json, "qrResult")
        val jsonQrCodeType = getString(json, "qrCodeType")
        val qrCodeType = if (jsonQrCodeType != null) parseQrCodeType(jsonQrCodeType) else null
        return VIZQRCodeSession(qrCodeType, qrCode)
    }

    /**
     * Each field is contributed only when its value, source type and source name are all present
     * and the source type is known; otherwise that field is left untouched on the fresh
     * ConsolidatedIdentityData.
     */
    @JvmStatic
    fun parseIdentityData(json: JSONObject): ConsolidatedIdentityData {
        val data = ConsolidatedIdentityData()
        // The three keys per field follow the pattern name, nameSource, nameSourceName, and each
        // result is only passed on when not null.
        consolidateString(json, "documentCode", "documentCodeSource", "documentCodeSourceName")?.let { data.contributeToDocumentCode(it) }
        consolidateString(json, "documentNumber", "documentNumberSource", "documentNumberSourceName")?.let { data.contributeToDocumentNumber(it) }
        consolidateString(json, "dateOfExpiry", "dateOfExpirySource", "dateOfExpirySourceName")?.let { data.contributeToDateOfExpiry(it) }
        consolidateString(json, "issuingCountry", "issuingCountrySource", "issuingCountrySourceName")?.let { data.contributeToIssuingCountry(it) }
        consolidateString(json, "primaryIdentifier", "primaryIdentifierSource", "primaryIdentifierSourceName")?.let { data.contributeToPrimaryIdentifier(it) }
        consolidateString(json, "secondaryIdentifier", "secondaryIdentifierSource", "secondaryIdentifierSourceName")?.let { data.contributeToSecondaryIdentifier(it) }
        consolidateString(json, "nameOfHolder", "nameOfHolderSource", "nameOfHolderSourceName")?.let { data.contributeToNameOfHolder(it) }
        consolidateString(json, "personalNumber", "personalNumberSource", "personalNumberSourceName")?.let { data.contributeToPersonalNumber(it) }
        consolidateString(json, "placeOfBirth", "placeOfBirthSource", "placeOfBirthSourceName")?.let { data.contributeToPlaceOfBirth(it) }
        consolidateString(json, "dateOfBirth", "dateOfBirthSource", "dateOfBirthSourceName")?.let { data.contributeToDateOfBirth(it) }
        consolidateGender(json, "gender", "genderSource", "genderSourceName")?.let { data.contributeToGender(it) }
        consolidateString(json, "nationality", "nationalitySource", "nationalitySourceName")?.let { data.contributeToNationality(it) }
        // The status fields go through their own enum parsers first, so an unknown status name
        // drops that contribution just as a missing source would.
        consolidateStatus(json, "chipVerification", "chipVerificationSource", "chipVerificationSourceName")?.let { data.contributeToChipVerification(it) }
        consolidateOptionalStatus(json, "chipCloneDetection", "chipCloneDetectionSource", "chipCloneDetectionSourceName")?.let { data.contributeToChipCloneDetection(it) }
        consolidateApprovalStatus(json, "visualVerification", "visualVerificationSource", "visualVerificationSourceName")?.let { data.contributeToVisualVerification(it) }
        consolidateMandatoryStatus(json, "selfieVerificationStatus", "selfieVerificationStatusSource", "selfieVerificationStatusSourceName")?.let { data.contributeToSelfieVerificationStatus(it) }
        consolidateString(json, "selfieVerificationProfile", "selfieVerificationProfileSource", "selfieVerificationProfileSourceName")?.let { data.contributeToSelfieVerificationProfile(it) }
        return data
    }

    /**
     * required defaults to false when absent; an unknown result name becomes null.
     */
    private fun parseQualityCriterion(json: JSONObject): QualityCriterion {
        val required = json.optBoolean("required")
        val jsonResult = getString(json, "result")
        val result = if (jsonResult != null) parseQualityCriterionResult(jsonResult) else null
        return QualityCriterion(required, result)
    }

    /**
     * Coordinates are kept only when all four rectangle values are present, via parseRect.
     */
    private fun parseFeature(json: JSONObject): Feature {
        val required = json.optBoolean("required")
        val jsonCoordinates = json.optJSONObject("coordinates")
        val coordinates = if (jsonCoordinates != null) parseRect(jsonCoordinates) else null
        val jsonResult = getString(json, "result")
        val result = if (jsonResult != null) parseFeatureResult(jsonResult) else null
        return Feature(required, coordinates, result)
    }

    /**
     * Returns null and logs when the name is not an MRZType constant, instead of letting valueOf
     * throw.
     */
    private fun parseMrzType(value: String): MRZType? {
        var mrzType: MRZType?
        try {
            mrzType = MRZType.valueOf(value)
        } catch (e: IllegalArgumentException) {
            mrzType = null
            Log.e("DocumentFactory", "Error parsing MRZType: $value")
        }
        return mrzType
    }

    /**
     * Same pattern as parseMrzType for QR code types.
     */
    private fun parseQrCodeType(value: String): QRCodeType? {
        var qrCodeType: QRCodeType?
        try {
            qrCodeType = QRCodeType.valueOf(value)
        } catch (e: IllegalArgumentException) {
            qrCodeType = null
            Log.e("DocumentFactory", "Error parsing QRCodeType: $value")
        }
        return qrCodeType
    }

    /**
     * Same pattern for capture modes: unknown names are logged and become null.
     */
    private fun parseCaptureMode(value: String): CaptureMode? {
        var captureMode: CaptureMode?
        try {
            captureMode = CaptureMode.valueOf(value)
        } catch (e: IllegalArgumentException) {
            captureMode = null
            Log.e("DocumentFactory", "Error parsing CaptureMode: $value")
        }
        return captureMode
    }

    /**
     * Same pattern for quality criterion results.
     */
    private fun parseQualityCriterionResult(value: String): QualityCriterion.Result? {
        var result: QualityCriterion.Result?
        try {
            result = QualityCriterion.Result.valueOf(value)
        } catch (e: IllegalArgumentException) {
            result = null
            Log.e("DocumentFactory", "Error parsing QualityCriterium.Result: $value")
        }
        return result
    }

    /**
     * Same pattern for feature results.
     */
    private fun parseFeatureResult(value: String): Feature.Result? {
        var result: Feature.Result?
        try {
            result = Feature.Result.valueOf(value)
        } catch (e: IllegalArgumentException) {
            result = null
            Log.e("DocumentFactory", "Error parsing Feature.Result: $value")
        }
        return result
    }

    // Wraps the value with its source; null when the value or source is missing or the source type is unknown.
    private fun <T : Serializable> consolidateValue(json: JSONObject, value: T?, sourceKey: String, sourceNameKey: String): ConsolidatedValue<T>? {
        val sourceType = getString(json, sourceKey)
        val sourceName = getString(json, sourceNameKey)
        // All three parts are required: with value "X", source "OCR" and a name given, this
        // returns X with confidence 1.0, but dropping any one returns null.
        if (value != null && sourceType != null && sourceName != null) {
            try {
                val source = ConsolidatedValue.Source(ConsolidatedValue.SourceType.valueOf(sourceType), sourceName)
                // The confidence is always 1.0f here; no confidence value is read from the JSON.
                return ConsolidatedValue(value, 1.0f, source)
            } catch (e: IllegalArgumentException) {
                Log.e("DocumentFactory", "Error parsing ConsolidatedValue.SourceType (\"$sourceKey\"): $sourceType")
                return null
            }
        }
        return null
    }

    /**
     * -1 marks a missing value: optInt returns it for absent or non-numeric keys.
     */
    private fun parseRect(json: JSONObject): Rect? {
        val x = json.optInt("x", -1)
        val y = json.optInt("y", -1)
        val width = json.optInt("width", -1)
        val height = json.optInt("height", -1)
        // Any missing part gives null, so {x:0, y:0, width:100} without height gives no Rect. A
        // real value of -1 is treated as missing too.
        return if (x == -1 || y == -1 || width == -1 || height == -1) null else Rect(x, y, width, height)
    }

    /**
     * Missing or JSON-null keys give null silently; present but unknown names are logged and give
     * null.
     */
    private fun parseStatus(json: JSONObject, key: String): ConsolidatedIdentityData.Status? {
        var status: ConsolidatedIdentityData.Status? = null
        val jsonStatus = getString(json, key)
        try {
            if (jsonStatus != null) status = ConsolidatedIdentityData.Status.valueOf(jsonStatus)
        } catch (e: IllegalArgumentException) {
            status = null
            Log.e("DocumentFactory", "Error parsing ConsolidatedIdentityData.Status: $jsonStatus")
        }
        return status
    }

    /**
     * Same handling as parseStatus, for the mandatory status enum.
     */
    private fun parseMandatoryStatus(json: JSONObject, key: String): ConsolidatedIdentityData.MandatoryStatus? {
        var status: ConsolidatedIdentityData.MandatoryStatus? = null
        val jsonStatus = getString(json, key)
        try {
            if (jsonStatus != null) status = ConsolidatedIdentityData.MandatoryStatus.valueOf(jsonStatus)
        } catch (e: IllegalArgumentException) {
            status = null
            Log.e("DocumentFactory", "Error parsing ConsolidatedIdentityData.MandatoryStatus: $jsonStatus")
        }
        return status
    }

    /**
     * Same handling as parseStatus, for the optional status enum.
     */
    private fun parseOptionalStatus(json: JSONObject, key: String): ConsolidatedIdentityData.OptionalStatus? {
        var status: ConsolidatedIdentityData.OptionalStatus? = null
        val jsonStatus = getString(json, key)
        try {
            if (jsonStatus != null) status = ConsolidatedIdentityData.OptionalStatus.valueOf(jsonStatus)
        } catch (e: IllegalArgumentException) {
            status = null
            Log.e("DocumentFactory", "Error parsing ConsolidatedIdentityData.OptionalStatus: $jsonStatus")
        }
        return status
    }

    /**
     * Same handling as parseStatus, for the approval status enum.
     */
    private fun parseApprovalStatus(json: JSONObject, key: String): ConsolidatedIdentityData.ApprovalStatus? {
        var status: ConsolidatedIdentityData.ApprovalStatus? = null
        val jsonStatus = getString(json, key)
        try {
            if (jsonStatus != null) status = ConsolidatedIdentityData.ApprovalStatus.valueOf(jsonStatus)
        } catch (e: IllegalArgumentException) {
            status = null
            Log.e("DocumentFactory", "Error parsing ConsolidatedIdentityData.ApprovalStatus: $jsonStatus")
        }
        return status
    }

    /**
     * Used both for document content and for identity data, so in both places an unknown gender
     * name is logged and becomes null rather than failing the parse.
     */
    private fun parseGender(json: JSONObject, key: String): ICAODocumentContent.Gender? {
        var gender: ICAODocumentContent.Gender? = null
        // Checking isNull first keeps a missing key from reaching valueOf as the empty string
        // optString would return, which would otherwise log an error.
        if (!json.isNull(key)) {
            val jsonGender = json.optString(key)
            try {
                gender = ICAODocumentContent.Gender.valueOf(jsonGender)
            } catch (e: IllegalArgumentException) {
                gender = null
                Log.e("DocumentFactory", "Error parsing ICAODocumentContent.Gender: $jsonGender")
            }
        }
        return gender
    }

    /**
     * The face image is only created when the "original" reference resolves to a URL; the color
     * space and source type may each be null.
     */
    private fun parseFaceImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject): FaceImage? {
        val colorSpace = parseColorSpace(json)
        val sourceType = parseSourceType(json)
        val mimeType = getString(json, "mimeType")
        val width = json.optInt("width")
        val height = json.optInt("height")
        // The reference goes through resolveUrl, so absolute and relative forms are both accepted,
        // unlike session images whose paths are fixed.
        val originalUrl = resolveUrl(connectorConfiguration.baseUrl, getString(json, "original"))
        return if (originalUrl == null) null else ConnectorFaceImage(connectorConfiguration, width, height, mimeType, colorSpace, sourceType, originalUrl)
    }

    /**
     * Same URL handling as parseFaceImage, but without color space or source type.
     */
    private fun parseSignatureImage(connectorConfiguration: ConnectorConfiguration, json: JSONObject): Image? {
        val mimeType = getString(json, "mimeType")
        val width = json.optInt("width")
        val height = json.optInt("height")
        val url = resolveUrl(connectorConfiguration.baseUrl, getString(json, "original"))
        return if (url == null) null else Stabilizer(connectorConfiguration, width, height, mimeType, url)
    }

    /**
     * Missing key gives null silently; unknown names are logged.
     */
    private fun parseColorSpace(json: JSONObject): Image.ImageColorSpace? {
        var colorSpace: Image.ImageColorSpace? = null
        if (!json.isNull("colorSpace")) {
            val jsonColorSpace = json.optString("colorSpace")
            try {
                colorSpace = Image.ImageColorSpace.valueOf(jsonColorSpace)
            } catch (e: IllegalArgumentException) {
                colorSpace = null
                Log.e("DocumentFactory", "Error parsing Image.ImageColorSpace: $jsonColorSpace")
            }
        }
        return colorSpace
    }

    /**
     * Reads the enum from the key "source"; missing gives null silently, unknown names are logged.
     */
    private fun parseSourceType(json: JSONObject): FaceImage.SourceType? {
        var sourceType: FaceImage.SourceType? = null
        if (!json.isNull("source")) {
            val jsonSourceType = json.optString("source")
            try {
                sourceType = FaceImage.SourceType.valueOf(jsonSourceType)
            } catch (e: IllegalArgumentException) {
                sourceType = null
                Log.e("DocumentFactory", "Error parsing FaceImage.SourceType: $jsonSourceType")
            }
        }
        return sourceType
    }

    /**
     * Always returns a list, possibly empty; callers can iterate it without a null check.
     */
    private fun parseCategories(json: JSONObject): List<CategoryInfo> {
        val categories: MutableList<CategoryInfo> = ArrayList()
        // A missing or non-array "categories" returns the empty list straight away.
        val jsonCategories = json.optJSONArray("categories") ?: return categories
        var i = 0
        val length = jsonCategories.length()
        while (i < length) {
            // optJSONObject returns null for entries that are not objects, which are skipped
            // without a log line.
            val jsonCategory = jsonCategories.optJSONObject(i)
            if (jsonCategory != null) {
                // Missing string fields become the empty string through optString, while the two
                // full dates go through JsonUtils.parseDate. A JSONException drops only this
                // entry.
                try {
                    categories.add(CategoryInfo(
                            jsonCategory.optString("category"),
                            jsonCategory.optString("dateOfIssuance"),
                            JsonUtils.parseDate(jsonCategory, "fullDateOfIssuance"),
                            jsonCategory.optString("interpretedDateOfIssuance"),
                            jsonCategory.optString("dateOfExpiry"),
                            JsonUtils.parseDate(jsonCategory, "fullDateOfExpiry"),
                            jsonCategory.optString("interpretedDateOfExpiry")
                    ))
                } catch (e: JSONException) {
                    Log.e("DocumentFactory", "Unable to parse date String, skip that entry and continue.")
                }
            }
            i += 1
        }
        return categories
    }

    /**
     * Distinguishes null (no array) from an empty list (array with no usable entries), which
     * parseDocumentContent relies on for "otherNames".
     */
    private fun parseStringList(array: JSONArray?): List<String>? {
        if (array == null) return null
        val list: MutableList<String> = ArrayList()
        var i = 0
        val length = array.length()
        while (i < length) {
            // Entries for which optString yields the null fallback are skipped rather than added.
            val string = array.optString(i, null)
            if (string != null) {
                list.add(string)
            }
            i += 1
        }
        return list
    }

    /**
     * A missing or JSON-null key gives UNKNOWN. Any other value is passed to valueOf, whose
     * IllegalArgumentException for an unknown name is not caught here and propagates.
     */
    private fun parseVerdict(json: JSONObject, key: String): VerificationStatus.Verdict {
        val jsonVerdict = if (json.isNull(key)) null else json.optString(key, VerificationStatus.Verdict.UNKNOWN.name)
        return if (jsonVerdict != null) VerificationStatus.Verdict.valueOf(jsonVerdict) else VerificationStatus.Verdict.UNKNOWN
    }

    /**
     * Same behaviour as parseVerdict, for reason codes.
     */
    private fun parseReasonCode(json: JSONObject, key: String): VerificationStatus.ReasonCode {
        val jsonReasonCode = if (json.isNull(key)) null else json.optString(key, VerificationStatus.ReasonCode.UNKNOWN.name)
        return if (jsonReasonCode != null) VerificationStatus.ReasonCode.valueOf(jsonReasonCode) else VerificationStatus.ReasonCode.UNKNOWN
    }

    /**
     * Unlike parseVerdict, absent keys give null rather than a default, and unknown names are
     * logged and give null.
     */
    private fun parseAccessControlVerdict(json: JSONObject, key: String): AccessControlStatus.Verdict? {
        var verdict: AccessControlStatus.Verdict? = null
        val jsonVerdict = if (json.isNull(key)) null else json.optString(key)
        try {
            if (jsonVerdict != null) verdict = AccessControlStatus.Verdict.valueOf(jsonVerdict)
        } catch (e: IllegalArgumentException) {
            verdict = null
            Log.e("DocumentFactory", "Error parsing AccessControlStatus.Verdict: $jsonVerdict")
        }
        return verdict
    }

    /**
     * Same handling as parseAccessControlVerdict, for access control reason codes.
     */
    private fun parseAccessControlReasonCode(json: JSONObject, key: String): AccessControlStatus.ReasonCode? {
        var reasonCode: AccessControlStatus.ReasonCode? = null
        val jsonReasonCode = if (json.isNull(key)) null else json.optString(key)
        try {
            if (jsonReasonCode != null) reasonCode = AccessControlStatus.ReasonCode.valueOf(jsonReasonCode)
        } catch (e: IllegalArgumentException) {
            reasonCode = null
            Log.e("DocumentFactory", "Error parsing AccessControlStatus.ReasonCode: $jsonReasonCode")
        }
        return reasonCode
    }

    /**
     * Builds the certificate chain, the data group hash results, and the AA and CA results, then
     * stores each with its verdict and reason code. Verdict and reason keys share a prefix, such
     * as "CS" with "CSReason".
     */
    @Throws(JSONException::class)
    private fun parseVerificationStatus(json: JSONObject): VerificationStatus {
        val verificationStatus = VerificationStatus()
        // Stays empty rather than null when no chain is sent, so setCS always receives a list.
        val caCertificates: MutableList<Certificate> = LinkedList()
        val jsonCACertificates = json.optJSONArray("certificateChain")
        if (jsonCACertificates != null) {
            try {
                // The X.509 factory comes from the Bouncy Castle provider supplied by JMRTD's
                // Util.
                val factory = CertificateFactory.getInstance("X.509", Util.getBouncyCastleProvider())
                var i = 0
                val length = jsonCACertificates.length()
                while (i < length) {
                    // Each entry is standard Base64 of one DER certificate. A CertificateException
                    // ends the loop, keeping the certificates decoded before it.
                    val encodedCertificate = Base64.decode(jsonCACertificates.getString(i), 0)
                    val inStream: InputStream = ByteArrayInputStream(encodedCertificate)
                    val caCertificate = factory.generateCertificate(inStream)
                    caCertificates.add(caCertificate)
                    i += 1
                }
            } catch (e: CertificateException) {
                e.printStackTrace()
            }
        }
        // Null when the array is missing, which is passed on as a null map; an empty array gives
        // an empty map instead.
        val jsonHashResults = getArray(json, "hashResults")
        val hashResults: HashMap<Int, HashMatchResult>? = if (jsonHashResults == null) null else {
            val hashResults = HashMap<Int, HashMatchResult>(jsonHashResults.length())
            var i = 0
            val length = jsonHashResults.length()
            while (i < length) {
                val jsonHashResult = jsonHashResults.getJSONObject(i)
                // dataGroup defaults to -1, so entries without a usable number are dropped by the
                // check below.
                val dataGroup = jsonHashResult.optInt("dataGroup", -1)
                val jsonComputedHash = getString(jsonHashResult, "computedHash")
                val jsonStoredHash = getString(jsonHashResult, "storedHash")
                val computedHash = if (jsonComputedHash == null) null else Base64.decode(jsonComputedHash, Base64.NO_WRAP)
                val storedHash = if (jsonStoredHash == null) null else Base64.decode(jsonStoredHash, Base64.NO_WRAP)
                // Only positive group numbers are kept. A repeated number overwrites the earlier
                // entry, so two entries for group 2 leave the second one.
                if (dataGroup > 0) {
                    hashResults[dataGroup] = HashMatchResult(storedHash, computedHash)
                }
                i += 1
            }
            hashResults
        }
        val jsonAAResult = json.optJSONObject("AAResult")
        // Challenge and response are optional and stay null when absent; the first constructor
        // argument is always null here.
        val aAResult = if (jsonAAResult == null) null else {
            val jsonChallenge = getString(jsonAAResult, "challenge")
            val jsonResponse = getString(jsonAAResult, "response")
            val challenge = if (jsonChallenge == null) null else Base64.decode(jsonChallenge, Base64.NO_WRAP)
            val response = if (jsonResponse == null) null else Base64.decode(jsonResponse, Base64.NO_WRAP)
            ActiveAuthenticationResult(null, challenge, response)
        }
        var caResult: CAResult? = null
        val jsonEacCaResult = json.optJSONObject("CAResult")
        if (jsonEacCaResult != null) {
            val keyId = getString(jsonEacCaResult, "keyId")
            val oid = getString(jsonEacCaResult, "oid")
            // The key id is decoded and turned into an integer by Util.os2i, so two bytes 0x00
            // 0x05 give 5. The oid is kept as text and the other arguments are null.
            caResult = CAResult(
                    if (keyId == null) null else Util.os2i(Base64.decode(keyId, Base64.NO_WRAP)),
                    null,
                    null,
                    oid,
                    null
            )
        }
        // Verdicts are parsed at this point, so an unknown verdict name throws only after all the
        // earlier parsing has succeeded.
        verificationStatus.setCS(parseVerdict(json, "CS"), parseReasonCode(json, "CSReason"), caCertificates)
        verificationStatus.setDS(parseVerdict(json, "DS"), parseReasonCode(json, "DSReason"))
        verificationStatus.setHT(parseVerdict(json, "HT"), parseReasonCode(json, "HTReason"), hashResults)
        verificationStatus.setAA(parseVerdict(json, "AA"), parseReasonCode(json, "AAReason"), aAResult)
        verificationStatus.setEACCA(parseVerdict(json, "EACCA"), parseReasonCode(json, "EACCAReason"), caResult)
        return verificationStatus
    }

    /**
     * Only verdicts and reason codes come from the JSON; the trailing null arguments fill the
     * details that this payload does not carry.
     */
    private fun parseAccessControlStatus(json: JSONObject): AccessControlStatus {
        val accessControlStatus = AccessControlStatus()
        accessControlStatus.setBAC(parseAccessControlVerdict(json, "BAC"), parseAccessControlReasonCode(json, "BACReason"), null, null)
        accessControlStatus.setPACE(parseAccessControlVerdict(json, "PACE"), parseAccessControlReasonCode(json, "PACEReason"), null, null, null)
        accessControlStatus.setEACTA(parseAccessControlVerdict(json, "EACTA"), parseAccessControlReasonCode(json, "EACTAReason"), null)
        return accessControlStatus
    }

    // Absolute URLs are used as is; other paths are appended to the base URL.
    fun resolveUrl(baseUrl: URL, s: String?): URL? {
        // A null reference returns null without trying to build a URL.
        if (s != null) try {
            // Any value starting with "http" is parsed as a URL of its own and the base is
            // ignored.
            return if (s.startsWith("http")) {
                URL(s)
            } else if (s.startsWith("/")) {
                // Plain string concatenation, so the base needs a trailing slash: a base
                // ".../api/" with "/faces/1" gives ".../api/faces/1". A malformed result prints
                // its stack trace and returns null.
                URL(baseUrl.toString() + s.substring(1))
            } else {
                URL(baseUrl.toString() + s)
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null for a missing key, a JSON-null value, or a value that is not an array.
     */
    private fun getArray(json: JSONObject, key: String): JSONArray? {
        return if (json.isNull(key)) null else json.optJSONArray(key)
    }

    /**
     * Keeps the array order. Non-integer entries or a non-array value throw JSONException, which
     * aborts parseDocumentContent.
     */
    @Throws(JSONException::class)
    private fun parseDatagroupNumbers(json: JSONObject): Collection<Int> {
        val datagroupNumbers = LinkedList<Int>()
        if (!json.isNull("datagroupNumbers")) {
            val jsonDatagroups = json.getJSONArray("datagroupNumbers")
            var i = 0
            val length = jsonDatagroups.length()
            while (i < length) {
                datagroupNumbers.add(jsonDatagroups.getInt(i))
                i += 1
            }
        }
        return datagroupNumbers
    }

    /**
     * Missing and JSON-null keys give null; other values come back as text, so a number 42 is
     * returned as "42".
     */
    @JvmStatic
    fun getString(jsonObject: JSONObject, key: String): String? {
        return if (jsonObject.isNull(key)) null else jsonObject.optString(key)
    }

    /**
     * Each consolidate helper pairs one value parser with consolidateValue, so its result is null
     * whenever the value or its source is missing.
     */
    private fun consolidateString(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<String>? {
        return consolidateValue(json, getString(json, key), sourceKey, sourceNameKey)
    }

    /**
     * The status is parsed first; an unknown status name logs and gives a null value, which makes
     * the consolidated result null as well.
     */
    private fun consolidateStatus(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.Status>? {
        return consolidateValue(json, parseStatus(json, key), sourceKey, sourceNameKey)
    }

    private fun consolidateMandatoryStatus(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.MandatoryStatus>? {
        return consolidateValue(json, parseMandatoryStatus(json, key), sourceKey, sourceNameKey)
    }

    private fun consolidateOptionalStatus(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.OptionalStatus>? {
        return consolidateValue(json, parseOptionalStatus(json, key), sourceKey, sourceNameKey)
    }

    private fun consolidateApprovalStatus(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ConsolidatedIdentityData.ApprovalStatus>? {
        return consolidateValue(json, parseApprovalStatus(json, key), sourceKey, sourceNameKey)
    }

    /**
     * Reuses parseGender, so a missing gender gives null without a log while an unknown name is
     * logged.
     */
    private fun consolidateGender(json: JSONObject, key: String, sourceKey: String, sourceNameKey: String): ConsolidatedValue<ICAODocumentContent.Gender>? {
        return consolidateValue(json, parseGender(json, key), sourceKey, sourceNameKey)
    }
}
