/*
 * Turns a ReadIDSession model and everything nested in it into an org.json tree, with one helper
 * per model type. The helpers return null for missing input, so a parent can pass the result
 * straight to a JsonUtils put call. The static toJson is the entry point: it writes the session's
 * identifier strings, sends each sub-object to a helper on the shared singleton, and wraps the
 * result under a single "session" key. SerializationOptions only controls OCR content: when
 * options are given and isOcrCommit() is false, both OCR helpers return null.
 * ConnectorConfiguration travels only through serializeLib into serializeMrtdConfiguration, where
 * it adds client-server settings. Several helpers also return null when every value they would
 * write is null or empty.
 */
package app.clientsession;

import android.util.Log;

import app.session.ConnectorConfiguration;
import connector.NfcSessionJson;

import java.util.Collection;
import java.util.List;

import nl.galtatia.mrtd.model.API;
import nl.galtatia.mrtd.model.AccessControlPreference;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference;
import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCAttempt;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.QualityCriterion;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.Rect;
import nl.galtatia.mrtd.model.VIZ;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZCaptureRequest;
import nl.galtatia.mrtd.model.VIZCaptureResult;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZImages;
import nl.galtatia.mrtd.model.VIZOCRSession;
import nl.galtatia.mrtd.model.VIZQRCodeSession;
import nl.galtatia.mrtd.model.api.APICall;
import nl.galtatia.mrtd.model.api.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless serializer kept as one shared object; the private constructor leaves the static
 * instance as the only one, and the static toJson reaches the non-static helpers through it.
 */
public final class ReadIdSessionSerializer {
    /**
     * Shared serializer used by toJson and by the helpers that call through instance; the class
     * has no other fields, so sharing it carries no state from one call to the next.
     */
    public static final ReadIdSessionSerializer instance = new ReadIdSessionSerializer();
    private ReadIdSessionSerializer() {}

    /**
     * Gives the constant's declared name through name() rather than toString(), so a constant that
     * overrides toString is still written by its identifier; a null enum passes through as null.
     */
    private final <E extends Enum<E>> String enumName(E param) {
        return param != null ? param.name() : null;
    }

    /**
     * Builds one captured image's JSON from its description, capture mode name, quality checks,
     * detected features and any OCR or QR result. The options go only to the OCR part, so with
     * isOcrCommit() false the image is still written but its ocrSession value is null.
     */
    private final JSONObject serializeVizImage(@Nullable VIZImage vizImage, @Nullable SerializationOptions options) throws JSONException {
        if (vizImage == null) {
            return null;
        }
        JSONObject jsonVizImage = new JSONObject();
        JsonUtils.instance.putString(jsonVizImage, "description", vizImage.getDescription());
        JsonUtils.instance.putString(jsonVizImage, "captureMode", enumName(vizImage.getCaptureMode()));
        JsonUtils.instance.putJsonObject(jsonVizImage, "qualityCriteria", serializeQualityCriteria(vizImage.getQualityCriteria()));
        JsonUtils.instance.putJsonObject(jsonVizImage, "features", serializeFeatures(vizImage.getFeatures()));
        JsonUtils.instance.putJsonObject(jsonVizImage, "ocrSession", serializeVizOcrSession(vizImage.getVIZOCRSession(), options));
        JsonUtils.instance.putJsonObject(jsonVizImage, "qrCodeSession", serializeQrCodeSession(vizImage.getVIZQRCodeSession()));
        return jsonVizImage;
    }

    /**
     * Serializes the front, back and custom images under vizFront, vizBack and vizCustom; an
     * absent image yields null from serializeVizImage, and that null is handed to putJsonObject as
     * is.
     */
    private final JSONObject serializeVizImages(@Nullable VIZImages vizImages, @Nullable SerializationOptions options) throws JSONException {
        if (vizImages == null) {
            return null;
        }
        JSONObject jsonVizImages = new JSONObject();
        JsonUtils.instance.putJsonObject(jsonVizImages, "vizFront", serializeVizImage(vizImages.getFrontVizImage(), options));
        JsonUtils.instance.putJsonObject(jsonVizImages, "vizBack", serializeVizImage(vizImages.getBackVizImage(), options));
        JsonUtils.instance.putJsonObject(jsonVizImages, "vizCustom", serializeVizImage(vizImages.getCustomVizImage(), options));
        return jsonVizImages;
    }

    private final JSONObject serializeVizOcrSession(@Nullable VIZOCRSession vizOCRSession, @Nullable SerializationOptions options) throws JSONException {
        // OCR text is withheld when options exist and isOcrCommit() is false; null options count
        // as permission, so a caller that passes null gets the MRZ written. For example, a
        // non-null session with options whose isOcrCommit() is false returns null here.
        if (vizOCRSession == null || (options != null && !options.isOcrCommit())) {
            return null;
        }
        JSONObject jsonVizOcrSession = new JSONObject();
        JsonUtils.instance.putString(jsonVizOcrSession, "mrz", vizOCRSession.getMRZ());
        JsonUtils.instance.putString(jsonVizOcrSession, "mrzType", enumName(vizOCRSession.getMrzType()));
        return jsonVizOcrSession;
    }

    /**
     * Writes the decoded QR text and its type name; unlike the two OCR helpers this takes no
     * options, so QR results are written whatever isOcrCommit() says.
     */
    private final JSONObject serializeQrCodeSession(@Nullable VIZQRCodeSession qrCodeSession) throws JSONException {
        if (qrCodeSession == null) {
            return null;
        }
        JSONObject jsonQrCodeSession = new JSONObject();
        JsonUtils.instance.putString(jsonQrCodeSession, "qrResult", qrCodeSession.getQRResult());
        JsonUtils.instance.putString(jsonQrCodeSession, "qrCodeType", enumName(qrCodeSession.getQRCodeType()));
        return jsonQrCodeSession;
    }

    /**
     * Records the timing of one API call as a long duration and a timeout flag; serializeMetadata
     * calls it for both the document-info and the device-info call.
     */
    private final JSONObject serializeApiCall(APICall apiCall) throws JSONException {
        if (apiCall == null) {
            return null;
        }
        JSONObject jsonApicall = new JSONObject();
        JsonUtils.instance.putLong(jsonApicall, "duration", apiCall.getDuration());
        JsonUtils.instance.putBoolean(jsonApicall, "timeout", apiCall.getTimeout());
        return jsonApicall;
    }

    /**
     * Collects the two API call records through putJsonObjectIfNotEmpty rather than putJsonObject;
     * the returned object is created even when both calls are null.
     */
    private final JSONObject serializeMetadata(Metadata metadata) throws JSONException {
        if (metadata == null) {
            return null;
        }
        JSONObject jsonMetadata = new JSONObject();
        JsonUtils.instance.putJsonObjectIfNotEmpty(jsonMetadata, "getDocumentInfo", serializeApiCall(metadata.getGetDocumentInfo()));
        JsonUtils.instance.putJsonObjectIfNotEmpty(jsonMetadata, "getDeviceInfo", serializeApiCall(metadata.getGetDeviceInfo()));
        return jsonMetadata;
    }

    /**
     * Converts attempts, in list order, into an array of objects holding priority text, the
     * extended-length flag and a timestamp. A null list gives null, while an empty list gives an
     * empty array.
     */
    private final JSONArray serializeNfcAttempts(List<? extends NFCAttempt> nfcAttempts) throws JSONException {
        if (nfcAttempts == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (NFCAttempt nfcAttempt : nfcAttempts) {
            JSONObject jsonObject = new JSONObject();
            // Priority is written with toString() rather than enumName, and the getter's result is
            // dereferenced directly, so each attempt is expected to carry a priority.
            jsonObject.put("accessControlPriority", nfcAttempt.getAccessControlPriority().toString());
            Boolean extendedLengthEnabled = nfcAttempt.getExtendedLengthEnabled();
            // The Boolean flag here and the Long timestamp below are unboxed to primitives before
            // being put, so every attempt needs both values set.
            jsonObject.put("extendedLengthEnabled", extendedLengthEnabled.booleanValue());
            long timestamp = nfcAttempt.getTimestamp().longValue();
            jsonObject.put("timestamp", timestamp);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Nests the serialized metadata under a metadata key; toJson then adds this object through
     * putJsonObjectIfNotEmpty.
     */
    private final JSONObject serializeApi(API api) throws JSONException {
        if (api == null) {
            return null;
        }
        JSONObject jsonApi = new JSONObject();
        // Calls serializeMetadata through the static instance, which is this same singleton
        // object.
        JsonUtils.instance.putJsonObjectIfNotEmpty(jsonApi, "metadata", instance.serializeMetadata(api.getMetadata()));
        return jsonApi;
    }

    /**
     * Describes one detected feature: its bounding rectangle via serializeRect, its result as an
     * enum name, and whether it was required.
     */
    private final JSONObject serializeFeature(Feature feature) throws JSONException {
        if (feature == null) {
            return null;
        }
        JSONObject jsonFeature = new JSONObject();
        JsonUtils.instance.putJsonObject(jsonFeature, "coordinates", serializeRect(feature.getCoordinates()));
        JsonUtils.instance.putString(jsonFeature, "result", enumName(feature.getResult()));
        JsonUtils.instance.putBoolean(jsonFeature, "required", feature.isRequired());
        return jsonFeature;
    }

    /**
     * Serializes the four feature slots of an image (face image, MRZ, QR code and the whole
     * document) through serializeFeature, so a missing feature becomes a null value under its key.
     */
    private final JSONObject serializeFeatures(@Nullable Features features) throws JSONException {
        if (features == null) {
            return null;
        }
        JSONObject jsonFeatures = new JSONObject();
        JsonUtils.instance.putJsonObject(jsonFeatures, "faceImage", serializeFeature(features.getFaceImage()));
        JsonUtils.instance.putJsonObject(jsonFeatures, "mrz", serializeFeature(features.getMrz()));
        JsonUtils.instance.putJsonObject(jsonFeatures, "qrCode", serializeFeature(features.getQRCode()));
        JsonUtils.instance.putJsonObject(jsonFeatures, "document", serializeFeature(features.getDocument()));
        return jsonFeatures;
    }

    /**
     * Serializes the three image-quality checks (finger, glare, sharpness) with
     * serializeQualityCriterion; serializeVizImage calls this for each captured image.
     */
    private final JSONObject serializeQualityCriteria(QualityCriteria qualityCriteria) throws JSONException {
        if (qualityCriteria == null) {
            return null;
        }
        JSONObject jsonQualityCriteria = new JSONObject();
        JsonUtils.instance.putJsonObject(jsonQualityCriteria, "noFinger", serializeQualityCriterion(qualityCriteria.getNoFinger()));
        JsonUtils.instance.putJsonObject(jsonQualityCriteria, "noGlare", serializeQualityCriterion(qualityCriteria.getNoGlare()));
        JsonUtils.instance.putJsonObject(jsonQualityCriteria, "sharpImage", serializeQualityCriterion(qualityCriteria.getSharpImage()));
        return jsonQualityCriteria;
    }

    /**
     * Pairs a criterion's required flag with the enum name of its result.
     */
    private final JSONObject serializeQualityCriterion(QualityCriterion qualityCriterion) throws JSONException {
        if (qualityCriterion == null) {
            return null;
        }
        JSONObject jsonQualityCriterion = new JSONObject();
        JsonUtils.instance.putBoolean(jsonQualityCriterion, "required", qualityCriterion.isRequired());
        JsonUtils.instance.putString(jsonQualityCriterion, "result", enumName(qualityCriterion.getResult()));
        return jsonQualityCriterion;
    }

    /**
     * Builds the session object field by field and returns it nested one level down, so a session
     * with id s1 produces {"session":{"sessionId":"s1",...}}. The options reach only the OCR and
     * image helpers, and connectorConfig reaches only the lib entry.
     */
    public static final JSONObject toJson(@NotNull final ReadIDSession readIdSession, @Nullable final SerializationOptions serializationOptions, @Nullable final ConnectorConfiguration connectorConfig) throws JSONException {
        final JSONObject jsonReadIDSession = new JSONObject();
        // This local named instance holds JsonUtils and hides the class's own static instance
        // inside this method, which is why the serializer singleton is fetched into a separate
        // local below.
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonReadIDSession, "clientId", readIdSession.getClientId());
        instance.putString(jsonReadIDSession, "deviceId", readIdSession.getDeviceId());
        instance.putString(jsonReadIDSession, "instanceId", readIdSession.getInstanceId());
        instance.putString(jsonReadIDSession, "sessionId", readIdSession.getSessionId());
        instance.putString(jsonReadIDSession, "opaqueId", readIdSession.getOpaqueId());
        final ReadIdSessionSerializer serializer = ReadIdSessionSerializer.instance;
        // The nfcSession content is produced by the session object itself through
        // serializeNfcSession, not by copying fields here.
        instance.putJsonObject(jsonReadIDSession, "nfcSession", serializer.serializeNfcSession(readIdSession.getNFCSession()));
        // Both entries that carry OCR output, ocrSession here and the image OCR data inside
        // vizImages, take serializationOptions, so a single isOcrCommit() false setting removes
        // MRZ text from both.
        instance.putJsonObject(jsonReadIDSession, "ocrSession", serializer.serializeOcrSession(readIdSession.getOCRSession(), serializationOptions));
        instance.putJsonObject(jsonReadIDSession, "app", serializer.serializeApp(readIdSession.getApp()));
        instance.putJsonObject(jsonReadIDSession, "chip", serializer.serializeChip(readIdSession.getChip()));
        instance.putJsonObject(jsonReadIDSession, "deviceInfo", serializer.serializeDeviceInfo(readIdSession.getDeviceInfo()));
        instance.putJsonObject(jsonReadIDSession, "lib", serializer.serializeLib(readIdSession.getLib(), connectorConfig));
        instance.putJsonObject(jsonReadIDSession, "NFC", serializer.serializeNfc(readIdSession.getNFC()));
        // The exceptions entry uses putArray, and serializeExceptionLogItems returns null for both
        // a null list and an empty one.
        instance.putArray(jsonReadIDSession, "exceptions", serializer.serializeExceptionLogItems(readIdSession.getExceptions()));
        instance.putJsonObject(jsonReadIDSession, "documentMetadata", serializer.serializeDocumentMetadata(readIdSession.getDocumentMetadata()));
        instance.putJsonObject(jsonReadIDSession, "viz", serializer.serializeViz(readIdSession.getViz()));
        instance.putJsonObject(jsonReadIDSession, "vizImages", serializer.serializeVizImages(readIdSession.getVIZImages(), serializationOptions));
        // Among the session's sub-objects, only api is added through the IfNotEmpty variant.
        instance.putJsonObjectIfNotEmpty(jsonReadIDSession, "api", serializer.serializeApi(readIdSession.getApi()));
        final JSONObject put = new JSONObject().put("session", jsonReadIDSession);
        return put;
    }

    /**
     * Writes the rectangle's four integer fields x, y, width and height; in this class it serves
     * only feature coordinates.
     */
    private final JSONObject serializeRect(@Nullable final Rect rect) throws JSONException {
        if (rect == null) {
            return null;
        }
        final JSONObject jsonRect = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putInt(jsonRect, "x", rect.getX());
        instance.putInt(jsonRect, "y", rect.getY());
        instance.putInt(jsonRect, "width", rect.getWidth());
        instance.putInt(jsonRect, "height", rect.getHeight());
        return jsonRect;
    }

    /**
     * Serializes the capture records for the front, back and custom pages through
     * serializeVizCapture; this is separate from vizImages, which toJson builds from getVIZImages.
     */
    @Nullable
    public final JSONObject serializeViz(@Nullable final VIZ viz) throws JSONException {
        if (viz == null) {
            return null;
        }
        final JSONObject jsonViz = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putJsonObject(jsonViz, "front", serializeVizCapture(viz.getFront()));
        instance.putJsonObject(jsonViz, "back", serializeVizCapture(viz.getBack()));
        instance.putJsonObject(jsonViz, "custom", serializeVizCapture(viz.getCustom()));
        return jsonViz;
    }

    /**
     * Writes one page's capture record: allowed page configurations, failure cause, cancellation
     * time and completion state, plus the request it ran with and the result it produced.
     */
    @Nullable
    public final JSONObject serializeVizCapture(@Nullable final VIZCapture vizCapture) throws JSONException {
        if (vizCapture == null) {
            return null;
        }
        final JSONObject jsonVizCapture = new JSONObject();
        // The allowed configurations key is added only when the list exists; each element goes
        // into the array unconverted, so its JSON form is whatever JSONArray makes of that object.
        if (vizCapture.getAllowedPageConfigurations() != null) {
            final JSONArray jsonArray = new JSONArray();
            for (final Object o : vizCapture.getAllowedPageConfigurations()) {
                jsonArray.put(o);
            }
            JsonUtils.instance.putArray(jsonVizCapture, "allowedPageConfigurations", jsonArray);
        }
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonVizCapture, "failureCase", vizCapture.getFailureCause());
        instance.putLong(jsonVizCapture, "cancelledAfter", vizCapture.getCancelledAfter());
        // Completion is written by enum name, null when no completion is set.
        instance.putString(jsonVizCapture, "completion", enumName(vizCapture.getCompletion()));
        instance.putJsonObject(jsonVizCapture, "request", serializeVizCaptureRequest(vizCapture.getRequest()));
        instance.putJsonObject(jsonVizCapture, "result", serializeVizCaptureResult(vizCapture.getResult()));
        return jsonVizCapture;
    }

    /**
     * Copies the request's requirement and relaxation flags, its manual-capture delay and its MRZ
     * validation setting one to one, under keys matching their getters.
     */
    @Nullable
    public final JSONObject serializeVizCaptureRequest(@Nullable final VIZCaptureRequest vizCaptureRequest) throws JSONException {
        if (vizCaptureRequest == null) {
            return null;
        }
        final JSONObject jsonVizCaptureRequest = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonVizCaptureRequest, "description", vizCaptureRequest.getDescription());
        instance.putBoolean(jsonVizCaptureRequest, "requireSharpImage", vizCaptureRequest.getRequireSharpImage());
        instance.putBoolean(jsonVizCaptureRequest, "requireNoGlareOnDocument", vizCaptureRequest.getRequireNoGlareOnDocument());
        instance.putBoolean(jsonVizCaptureRequest, "requireNoFingerOnDocument", vizCaptureRequest.getRequireNoFingerOnDocument());
        instance.putBoolean(jsonVizCaptureRequest, "requireMRZ", vizCaptureRequest.getRequireMRZ());
        instance.putBoolean(jsonVizCaptureRequest, "requireQRCode", vizCaptureRequest.getRequireQRCode());
        instance.putBoolean(jsonVizCaptureRequest, "requireFaceImage", vizCaptureRequest.getRequireFaceImage());
        instance.putBoolean(jsonVizCaptureRequest, "allowLoweringQualityRequirements", vizCaptureRequest.getAllowLoweringQualityRequirements());
        instance.putBoolean(jsonVizCaptureRequest, "allowDisregardingMRZRequirement", vizCaptureRequest.getAllowDisregardingMRZRequirement());
        instance.putBoolean(jsonVizCaptureRequest, "allowDisregardingQRCodeRequirement", vizCaptureRequest.getAllowDisregardingQRCodeRequirement());
        instance.putBoolean(jsonVizCaptureRequest, "allowDisregardingFaceImageRequirement", vizCaptureRequest.getAllowDisregardingFaceImageRequirement());
        instance.putLong(jsonVizCaptureRequest, "allowManualCaptureAfter", vizCaptureRequest.getAllowManualCaptureAfter());
        // mrzValidation is the only value in the request written through putStringified rather
        // than a typed put.
        instance.putStringified(jsonVizCaptureRequest, "mrzValidation", vizCaptureRequest.getMrzValidation());
        return jsonVizCaptureRequest;
    }

    /**
     * Records how the capture went: the chosen page configuration name, the timings of first
     * sighting and of capture, the count of full-resolution attempts, the file size and the image
     * dimension as text.
     */
    @Nullable
    public final JSONObject serializeVizCaptureResult(@Nullable final VIZCaptureResult vizCaptureResult) throws JSONException {
        if (vizCaptureResult == null) {
            return null;
        }
        final JSONObject jsonVizCaptureResult = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonVizCaptureResult, "pageCaptureConfigurationName", vizCaptureResult.getPageCaptureConfigurationName());
        instance.putLong(jsonVizCaptureResult, "documentFirstSeenAfter", vizCaptureResult.getDocumentFirstSeenAfter());
        instance.putLong(jsonVizCaptureResult, "documentCapturedAfter", vizCaptureResult.getDocumentCapturedAfter());
        instance.putInt(jsonVizCaptureResult, "numberOfFullResAttempts", vizCaptureResult.getNumberOfFullResAttempts());
        instance.putInt(jsonVizCaptureResult, "fileSize", vizCaptureResult.getFileSize());
        // The dimension becomes text through dimensionToString, so a null or incomplete dimension
        // is logged and passed on as null.
        instance.putString(jsonVizCaptureResult, "dimension", dimensionToString(vizCaptureResult.getDimension()));
        return jsonVizCaptureResult;
    }

    /**
     * Formats a dimension as width, " x ", height; a width of 1920 and a height of 1080 give "1920
     * x 1080". A null dimension, or one with a null side, is logged under CSRIDSessionSerializer
     * and yields null instead of throwing.
     */
    @Nullable
    public final String dimensionToString(@Nullable final Dimension dimension) {
        String s = null;
        if (dimension == null) {
            Log.e("CSRIDSessionSerializer", "Dimension is null");
        }
        else if (dimension.getWidth() == null || dimension.getHeight() == null) {
            Log.e("CSRIDSessionSerializer", "Invalid dimension, width or height is null");
        }
        else {
            s = dimension.getWidth() + " x " + dimension.getHeight();
        }
        return s;
    }

    /**
     * Serializes a status-code list, dropping entries that isEmptyJson reports as empty. A null or
     * empty input returns null at once, and the method also returns null rather than an empty
     * array when filtering leaves nothing.
     */
    @Nullable
    public final JSONArray serializeStatusCodeCountList(@Nullable final Collection<? extends NFCCommunicationStatusCodeCount> list) throws JSONException {
        if (list == null || list.isEmpty()) {
            return null;
        }
        final JSONArray jsonStatusCodeCountArray = new JSONArray();
        for (final NFCCommunicationStatusCodeCount nfcCommunicationStatusCodeCount : list) {
            // Called through the static instance, which is this same object.
            final JSONObject jsonStatusCode = instance.serializeStatusCode(nfcCommunicationStatusCodeCount);
            if (!JsonUtils.instance.isEmptyJson(jsonStatusCode)) {
                jsonStatusCodeCountArray.put(jsonStatusCode);
            }
        }
        return (jsonStatusCodeCountArray.length() != 0) ? jsonStatusCodeCountArray : null;
    }

    /**
     * Turns each log item into an object with level, category, message, stack trace and timestamp,
     * in list order; null and empty lists both return null, so toJson never receives an empty
     * array from here.
     */
    @Nullable
    public final JSONArray serializeExceptionLogItems(@Nullable final List<? extends ExceptionLogItem> list) throws JSONException {
        if (list == null || list.isEmpty()) {
            return null;
        }
        final JSONArray jsonArray = new JSONArray();
        for (final ExceptionLogItem e : list) {
            final JSONObject jsonExceptionLogItem = new JSONObject();
            final JsonUtils instance = JsonUtils.instance;
            instance.putString(jsonExceptionLogItem, "level", e.getLevel());
            instance.putString(jsonExceptionLogItem, "category", e.getCategory());
            instance.putString(jsonExceptionLogItem, "message", e.getMessage());
            instance.putString(jsonExceptionLogItem, "stackTrace", e.getStackTrace());
            instance.putLong(jsonExceptionLogItem, "timestamp", e.getTimestamp());
            jsonArray.put(jsonExceptionLogItem);
        }
        return jsonArray;
    }

    /**
     * Writes the app's version, customer name and package name as strings.
     */
    @Nullable
    public final JSONObject serializeApp(@Nullable final App app) throws JSONException {
        if (app == null) {
            return null;
        }
        final JSONObject jsonApp = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonApp, "appVersion", app.getAppVersion());
        instance.putString(jsonApp, "customerName", app.getCustomerName());
        instance.putString(jsonApp, "packageName", app.getPackageName());
        return jsonApp;
    }

    /**
     * Writes the chip types as strings together with the chipRead flag and the extended-length
     * APDU support flag.
     */
    @Nullable
    public final JSONObject serializeChip(@Nullable final Chip chip) throws JSONException {
        if (chip == null) {
            return null;
        }
        final JSONObject jsonChip = new JSONObject();
        // chipTypes is written only when the collection is non-null; null elements are skipped, so
        // a collection of two types where one is null yields a one-element array.
        if (chip.getChipTypes() != null) {
            final JSONArray chipTypesArray = new JSONArray();
            final Iterable<ChipType> chipTypes = chip.getChipTypes();
            for (final ChipType obj : chipTypes) {
                if (obj != null) {
                    final ChipType chipType = obj;
                    chipTypesArray.put((Object)chipType.toString());
                }
            }
            JsonUtils.instance.putArray(jsonChip, "chipTypes", chipTypesArray);
        }
        final JsonUtils instance = JsonUtils.instance;
        instance.putBoolean(jsonChip, "chipRead", chip.getChipRead());
        instance.putBoolean(jsonChip, "extendedLengthAPDUSupported", chip.getExtendedLengthAPDUSupported());
        return jsonChip;
    }

    /**
     * Copies the device's identity fields, OS version, platform, extended-length support and
     * maximum transceive length.
     */
    @Nullable
    public final JSONObject serializeDeviceInfo(@Nullable final DeviceInfo deviceInfo) throws JSONException {
        if (deviceInfo == null) {
            return null;
        }
        final JSONObject jsonDeviceInfo = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonDeviceInfo, "brand", deviceInfo.getBrand());
        instance.putBoolean(jsonDeviceInfo, "extendedLengthApduSupported", deviceInfo.getExtendedLengthApduSupported());
        instance.putString(jsonDeviceInfo, "manufacturer", deviceInfo.getManufacturer());
        instance.putInt(jsonDeviceInfo, "maxTransceiveLength", deviceInfo.getMaxTransceiveLength());
        instance.putString(jsonDeviceInfo, "model", deviceInfo.getModel());
        instance.putString(jsonDeviceInfo, "OSVersion", deviceInfo.getOSVersion());
        instance.putString(jsonDeviceInfo, "platform", deviceInfo.getPlatform());
        return jsonDeviceInfo;
    }

    @Nullable
    public final JSONObject serializeDocumentMetadata(@Nullable final DocumentMetadata documentMetadata) throws JSONException {
        // Returns null when all six metadata fields are null, so a metadata object with no values
        // is treated like a missing one; if any one field is set, all six keys are written.
        if (documentMetadata == null || (documentMetadata.getAccessControlLimitation() == null && documentMetadata.getExtendedLengthAPDUFallbackSupport() == null && documentMetadata.getNfcReadLocation() == null && documentMetadata.getNfcChipSupport() == null && documentMetadata.getCreationTimestamp() == null && documentMetadata.getSource() == null)) {
            return null;
        }
        final JSONObject jsonDocumentMetadata = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        // The enum fields below are written by name, and creationTimestamp as a long.
        instance.putBoolean(jsonDocumentMetadata, "extendedLengthAPDUFallbackSupport", documentMetadata.getExtendedLengthAPDUFallbackSupport());
        instance.putString(jsonDocumentMetadata, "accessControlLimitation", enumName(documentMetadata.getAccessControlLimitation()));
        instance.putString(jsonDocumentMetadata, "nfcReadLocation", enumName(documentMetadata.getNfcReadLocation()));
        instance.putString(jsonDocumentMetadata, "nfcChipSupport", enumName(documentMetadata.getNfcChipSupport()));
        instance.putString(jsonDocumentMetadata, "source", enumName(documentMetadata.getSource()));
        instance.putLong(jsonDocumentMetadata, "creationTimestamp", documentMetadata.getCreationTimestamp());
        return jsonDocumentMetadata;
    }

    /**
     * Writes the library versions, country code and OCR configuration, then the MRTD
     * configuration, which is the one place connectorConfiguration is used, and finally the MRTD
     * preferences.
     */
    @Nullable
    public final JSONObject serializeLib(@Nullable final Lib lib, @Nullable final ConnectorConfiguration connectorConfiguration) throws JSONException {
        if (lib == null) {
            return null;
        }
        final JSONObject jsonLib = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonLib, "coreVersion", lib.getCoreVersion());
        instance.putString(jsonLib, "mobileCountryCode", lib.getMobileCountryCode());
        instance.putString(jsonLib, "ocrVersion", lib.getOCRVersion());
        instance.putString(jsonLib, "nfcVersion", lib.getNFCVersion());
        instance.putJsonObject(jsonLib, "ocrConfiguration", serializeOcrConfiguration(lib.getOCRConfiguration()));
        instance.putString(jsonLib, "mobileCountryCode", lib.getMobileCountryCode());
        instance.putString(jsonLib, "ocrVersion", lib.getOCRVersion());
        instance.putString(jsonLib, "nfcVersion", lib.getNFCVersion());
        instance.putJsonObject(jsonLib, "mrtdConfiguration", serializeMrtdConfiguration(lib.getMRTDConfiguration(), connectorConfiguration));
        instance.putJsonObject(jsonLib, "mrtdConfigurationPreferences", serializeMrtdConfigurationPreferences(lib.getMRTDConfigurationPreferences()));
        return jsonLib;
    }

    /**
     * Serializes the reading configuration's allowed file ids, protocol flags, buffer and timeout
     * numbers, key store type name, document type and access-control priority.
     */
    @Nullable
    public final JSONObject serializeMrtdConfiguration(@Nullable final MRTDConfiguration mrtdConfiguration, @Nullable final ConnectorConfiguration connectorConfiguration) throws JSONException {
        if (mrtdConfiguration == null) {
            return null;
        }
        final JSONObject jsonMrtdConfiguration = new JSONObject();
        if (mrtdConfiguration.getAllowedFIDs() != null) {
            final JSONArray allowedFIDsArray = new JSONArray();
            // Each Short id is widened to int before going into the array, so it is written as a
            // plain JSON number; an id of 0x011E becomes 286.
            for (final Short n : mrtdConfiguration.getAllowedFIDs()) {
                allowedFIDsArray.put((int)n);
            }
            JsonUtils.instance.putArray(jsonMrtdConfiguration, "allowedFids", allowedFIDsArray);
        }
        final JsonUtils instance = JsonUtils.instance;
        instance.putBoolean(jsonMrtdConfiguration, "AAEnabled", mrtdConfiguration.getAAEnabled());
        instance.putBoolean(jsonMrtdConfiguration, "BACByDefaultEnabled", mrtdConfiguration.getBACByDefaultEnabled());
        // The client-server base URL, retry count and wait period come from the connector
        // configuration and are left out entirely when it is null; they sit inside this object
        // even though they do not come from mrtdConfiguration.
        if (connectorConfiguration != null) {
            instance.putStringified(jsonMrtdConfiguration, "clientServerBaseURL", connectorConfiguration.getClientServerBaseUrl());
            instance.putInt(jsonMrtdConfiguration, "clientServerHttpRetries", connectorConfiguration.getClientServerHttpRetries());
            instance.putLong(jsonMrtdConfiguration, "clientServerHttpWaitPeriod", connectorConfiguration.getClientServerHttpWaitPeriod());
        }
        instance.putString(jsonMrtdConfiguration, "CSCAKeyStoreTypeName", mrtdConfiguration.getCSCAKeyStoreTypeName());
        instance.putBoolean(jsonMrtdConfiguration, "debugModeEnabled", mrtdConfiguration.getDebugModeEnabled());
        instance.putBoolean(jsonMrtdConfiguration, "extendedLengthAPDUEnabled", mrtdConfiguration.getExtendedLengthAPDUEnabled());
        instance.putBoolean(jsonMrtdConfiguration, "DSCSEnabled", mrtdConfiguration.getDSCSEnabled());
        instance.putBoolean(jsonMrtdConfiguration, "EACCAEnabled", mrtdConfiguration.getEACCAEnabled());
        // documentType uses toString behind an explicit null check rather than enumName.
        instance.putString(jsonMrtdConfiguration, "documentType", (mrtdConfiguration.getDocumentType() != null) ? mrtdConfiguration.getDocumentType().toString() : null);
        instance.putInt(jsonMrtdConfiguration, "extendedLengthMaxBufferBlockSize", mrtdConfiguration.getExtendedLengthMaxBufferBlockSize());
        instance.putInt(jsonMrtdConfiguration, "NFCReaderModePresenceCheckDelay", mrtdConfiguration.getNFCReaderModePresenceCheckDelay());
        instance.putBoolean(jsonMrtdConfiguration, "PACEEnabled", mrtdConfiguration.getPACEEnabled());
        instance.putInt(jsonMrtdConfiguration, "NFCMinimalIsoDepTimeout", mrtdConfiguration.getNFCMinimalIsoDepTimeout());
        // accessControlPriority is written through putStringified.
        instance.putStringified(jsonMrtdConfiguration, "accessControlPriority", mrtdConfiguration.getAccessControlPriority());
        return jsonMrtdConfiguration;
    }

    @Nullable
    public final JSONObject serializeMrtdConfigurationPreferences(@Nullable final MRTDConfigurationPreferences mrtdConfigurationPreferences) throws JSONException {
        // Reads both preferences up front without dereferencing a null container. The method
        // returns null when the container is missing or both preferences are null; otherwise both
        // keys are written by enum name, and one of them may be null.
        final ExtendedLengthAPDUPreference extendedLengthAPDUPreference = (mrtdConfigurationPreferences != null) ? mrtdConfigurationPreferences.getExtendedLengthAPDUPreference() : null;
        final AccessControlPreference accessControlPreference = (mrtdConfigurationPreferences != null) ? mrtdConfigurationPreferences.getAccessControlPreference() : null;
        if (mrtdConfigurationPreferences == null || (extendedLengthAPDUPreference == null && accessControlPreference == null)) {
            return null;
        }
        final JSONObject jsonMrtdConfigurationPreferences = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonMrtdConfigurationPreferences, "extendedLengthAPDUPreference", enumName(extendedLengthAPDUPreference));
        instance.putString(jsonMrtdConfigurationPreferences, "accessControlPreference", enumName(accessControlPreference));
        return jsonMrtdConfigurationPreferences;
    }

    /**
     * Writes NFC timing, tag type flags, tag found and lost timestamps, tag technologies, the
     * fallback flag, status-code counts and attempts; the optional nested parts use the IfNotEmpty
     * put variants, while tagTechnology uses plain putArray.
     */
    @Nullable
    public final JSONObject serializeNfc(@Nullable final NFC nfc) throws JSONException {
        if (nfc == null) {
            return null;
        }
        final JSONObject jsonNfc = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        // findTime and readTime are long values taken from the NFC record.
        instance.putLong(jsonNfc, "findTime", nfc.getFindTime());
        instance.putJsonObjectIfNotEmpty(jsonNfc, "nfcPerformanceMetrics", serializePerformanceMetrics(nfc.getNfcPerformanceMetrics()));
        instance.putBoolean(jsonNfc, "NFCTypeA", nfc.getNFCTypeA());
        instance.putBoolean(jsonNfc, "NFCTypeB", nfc.getNFCTypeB());
        instance.putLong(jsonNfc, "readTime", nfc.getReadTime());
        // Both timestamp lists are converted by JsonUtils.toJsonArray before the IfNotEmpty put.
        instance.putArrayIfNotEmpty(jsonNfc, "tagLostTimestamps", instance.toJsonArray(nfc.getTagLostTimestamps()));
        instance.putArrayIfNotEmpty(jsonNfc, "tagFoundTimestamps", instance.toJsonArray(nfc.getTagFoundTimestamps()));
        instance.putArray(jsonNfc, "tagTechnology", instance.toJsonArray(nfc.getTagTechnology()));
        instance.putBoolean(jsonNfc, "extendedLengthFallBackTriggered", nfc.isExtendedLengthFallbackTriggered());
        instance.putJsonObjectIfNotEmpty(jsonNfc, "nfcCommunicationStatusCodeCounts", serializeStatusCodeCounts(nfc.getNfcCommunicationStatusCodeCounts()));
        instance.putArrayIfNotEmpty(jsonNfc, "attempts", serializeNfcAttempts(nfc.getAttempts()));
        return jsonNfc;
    }

    /**
     * Writes one status code together with how many times it occurred.
     */
    @Nullable
    public final JSONObject serializeStatusCode(@Nullable final NFCCommunicationStatusCodeCount nfcCommunicationStatusCodeCount) throws JSONException {
        if (nfcCommunicationStatusCodeCount == null) {
            return null;
        }
        final JSONObject jsonStatusCode = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putInt(jsonStatusCode, "count", nfcCommunicationStatusCodeCount.getCount());
        instance.putString(jsonStatusCode, "statusCode", nfcCommunicationStatusCodeCount.getStatusCode());
        return jsonStatusCode;
    }

    /**
     * Serializes the status-code lists of the four NFC phases. It returns null when isEmptyArray
     * reports every phase as empty; otherwise each phase array goes in through putArrayIfNotEmpty.
     */
    @Nullable
    public final JSONObject serializeStatusCodeCounts(@Nullable final NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts) throws JSONException {
        if (nfcCommunicationStatusCodeCounts == null) {
            return null;
        }
        // serializeStatusCodeCountList already turns null lists, empty lists and lists whose
        // entries all serialize empty into null.
        final JSONArray jsonAccessControlArray = instance.serializeStatusCodeCountList(nfcCommunicationStatusCodeCounts.getAccessControl());
        final JSONArray jsonLdsBufferingArray = instance.serializeStatusCodeCountList(nfcCommunicationStatusCodeCounts.getLdsBuffering());
        final JSONArray jsonVerificationArray = instance.serializeStatusCodeCountList(nfcCommunicationStatusCodeCounts.getVerification());
        final JSONArray jsonDocumentArray = instance.serializeStatusCodeCountList(nfcCommunicationStatusCodeCounts.getDocument());
        if (JsonUtils.instance.isEmptyArray(jsonAccessControlArray) && JsonUtils.instance.isEmptyArray(jsonLdsBufferingArray) && JsonUtils.instance.isEmptyArray(jsonVerificationArray) && JsonUtils.instance.isEmptyArray(jsonDocumentArray)) {
            return null;
        }
        final JSONObject jsonStatusCodeCount = new JSONObject();
        final JsonUtils instance2 = JsonUtils.instance;
        instance2.putArrayIfNotEmpty(jsonStatusCodeCount, "accessControl", jsonAccessControlArray);
        instance2.putArrayIfNotEmpty(jsonStatusCodeCount, "ldsBuffering", jsonLdsBufferingArray);
        instance2.putArrayIfNotEmpty(jsonStatusCodeCount, "verification", jsonVerificationArray);
        instance2.putArrayIfNotEmpty(jsonStatusCodeCount, "document", jsonDocumentArray);
        return jsonStatusCodeCount;
    }

    /**
     * Writes one phase's APDU count, bytes sent and received, duration, largest command and
     * response APDU sizes, and reader status.
     */
    @Nullable
    public final JSONObject serializePerformanceMetric(@Nullable final NFCPerformanceMetric nfcPerformanceMetric) throws JSONException {
        if (nfcPerformanceMetric == null) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putInt(jsonObject, "apduEventCount", nfcPerformanceMetric.getApduEventCount());
        instance.putInt(jsonObject, "bytesReceived", nfcPerformanceMetric.getBytesReceived());
        instance.putInt(jsonObject, "bytesSent", nfcPerformanceMetric.getBytesSent());
        instance.putInt(jsonObject, "duration", nfcPerformanceMetric.getDuration());
        instance.putInt(jsonObject, "maxCommandAPDUSize", nfcPerformanceMetric.getMaxCommandAPDUSize());
        instance.putInt(jsonObject, "maxResponseAPDUSize", nfcPerformanceMetric.getMaxResponseAPDUSize());
        instance.putString(jsonObject, "readerStatus", nfcPerformanceMetric.getReaderStatus());
        return jsonObject;
    }

    /**
     * Writes metrics for access control, document, LDS buffering and verification; the object is
     * created even when all four are null, and serializeNfc adds it through
     * putJsonObjectIfNotEmpty.
     */
    @Nullable
    public final JSONObject serializePerformanceMetrics(@Nullable final NFCPerformanceMetrics nfcPerformanceMetrics) throws JSONException {
        if (nfcPerformanceMetrics == null) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putJsonObject(jsonObject, "accessControl", serializePerformanceMetric(nfcPerformanceMetrics.getAccessControl()));
        instance.putJsonObject(jsonObject, "document", serializePerformanceMetric(nfcPerformanceMetrics.getDocument()));
        instance.putJsonObject(jsonObject, "ldsBuffering", serializePerformanceMetric(nfcPerformanceMetrics.getLdsBuffering()));
        instance.putJsonObject(jsonObject, "verification", serializePerformanceMetric(nfcPerformanceMetrics.getVerification()));
        return jsonObject;
    }

    @Nullable
    public final JSONObject serializeNfcSession(@Nullable final NFCSession nfcSession) throws JSONException {
        // Only sessions implementing NfcSessionJson are written, and they fill a fresh object
        // themselves through fillJson. Any other NFCSession type yields null, and so does null
        // itself, because instanceof is false for null.
        if (!(nfcSession instanceof NfcSessionJson)) {
            return null;
        }
        final JSONObject jsonObject = new JSONObject();
        ((NfcSessionJson)nfcSession).fillJson(jsonObject);
        return jsonObject;
    }

    /**
     * Writes the OCR diligence, focus and scale modes, the default-correctness flag and the
     * allowed image sizes as text.
     */
    @Nullable
    public final JSONObject serializeOcrConfiguration(@Nullable final OCRConfiguration ocrConfiguration) throws JSONException {
        if (ocrConfiguration == null) {
            return null;
        }
        final JSONObject jsonOcrConfiguration = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putInt(jsonOcrConfiguration, "diligence", ocrConfiguration.getDiligence());
        instance.putString(jsonOcrConfiguration, "focusMode", ocrConfiguration.getFocusMode());
        instance.putString(jsonOcrConfiguration, "scaleMode", ocrConfiguration.getScaleMode());
        instance.putBoolean(jsonOcrConfiguration, "defaultCorrectnessCriterionUsed", ocrConfiguration.getDefaultCorrectnessCriterionUsed());
        final Iterable<Dimension> allowedSizes = ocrConfiguration.getAllowedSizes();
        if (allowedSizes != null) {
            final JSONArray allowedSizesArray = new JSONArray();
            // Null sizes are skipped. A size with a null side still gets an element, because
            // dimensionToString returns null for it and that null is put into the array.
            for (final Dimension dimension : allowedSizes) {
                if (dimension != null) {
                    final Dimension dimension2 = dimension;
                    allowedSizesArray.put((Object)dimensionToString(dimension2));
                }
            }
            instance.putArray(jsonOcrConfiguration, "allowedSizes", allowedSizesArray);
        }
        return jsonOcrConfiguration;
    }

    /**
     * Writes the recognized MRZ text and its type. Like serializeVizOcrSession, it returns null
     * when options are present with isOcrCommit() false, and null options allow output.
     */
    @Nullable
    public final JSONObject serializeOcrSession(@Nullable final OCRSession ocrSession, @Nullable final SerializationOptions serializationOptions) throws JSONException {
        if (ocrSession == null || (serializationOptions != null && !serializationOptions.isOcrCommit())) {
            return null;
        }
        final JSONObject jsonOcrSession = new JSONObject();
        final JsonUtils instance = JsonUtils.instance;
        instance.putString(jsonOcrSession, "mrz", ocrSession.getMRZ());
        // mrzType is written with toString and only when present, unlike the image OCR helper,
        // which passes its type through enumName.
        if (ocrSession.getMRZType() != null) {
            instance.putString(jsonOcrSession, "mrzType", ocrSession.getMRZType().toString());
        }
        return jsonOcrSession;
    }

}
