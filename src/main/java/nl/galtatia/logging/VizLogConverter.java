/*
 * Maps VIZ capture model objects (features, quality criteria, capture requests and results, OCR
 * sessions) onto the logging data classes. Each convert method makes a fresh target and hands it
 * to the matching fill method. fillCapture ties them together: it converts the request and result
 * and, when a result exists, attaches the session's MRZ summary to it. Enum values become their
 * names, and parsing work goes to the shared LogConverter. One shared instance is reached through
 * getInstance.
 */
package nl.galtatia.logging;

import nl.galtatia.logging.data.CaptureRequest;
import nl.galtatia.logging.data.CaptureResult2;
import nl.galtatia.logging.data.DimensionLog;
import nl.galtatia.logging.data.Feature2;
import nl.galtatia.logging.data.Features2;
import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.logging.data.QualityCriteria2;
import nl.galtatia.logging.data.QualityCriterion2;
import nl.galtatia.logging.data.VizCapture;
import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.QualityCriterion;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZCaptureRequest;
import nl.galtatia.mrtd.model.VIZCaptureResult;
import nl.galtatia.mrtd.model.VIZOCRSession;

public class VizLogConverter {

  /**
   * The feature's result is stored by its enum name, or null when there is no result.
   */
  public OptionalRef<Feature2> convertFeature(final Feature feature) {

    if (feature == null) {
      return OptionalRef.empty();
    }

    final String state = converter.enumName(feature.getResult());
    return OptionalRef.of(Feature2.of(feature.isRequired(), state));
  }

  /**
   * Fills the given object, or a new one when it is null; each missing sub-feature becomes null.
   */
  public OptionalRef<Features2> fillFeatures(final Features features,
      final Features2 state) {
    if (features == null) {
      return OptionalRef.empty();
    }

    Features2 stateUsed = state;
    if (stateUsed == null) {
      stateUsed = new Features2();
    }

    // face image
    final OptionalRef<Feature2> image = convertFeature(features.getFaceImage());
    stateUsed.setFaceImage(image.orElseNull());

    final OptionalRef<Feature2> mrz = convertFeature(features.getMrz());
    stateUsed.setMrz(mrz.orElseNull());

    final OptionalRef<Feature2> qrCode = convertFeature(features.getQRCode());
    stateUsed.setQrCode(qrCode.orElseNull());

    return OptionalRef.of(stateUsed);
  }

  /**
   * Same pattern as fillFeatures: a null state is replaced by a new one, and missing criteria
   * become null.
   */
  public OptionalRef<QualityCriteria2> fillQualityCriteria(final QualityCriteria qc,
      final QualityCriteria2 state) {
    if (qc == null) {
      return OptionalRef.empty();
    }

    QualityCriteria2 stateUsed = state;
    if (stateUsed == null) {
      stateUsed = new QualityCriteria2();
    }

    final OptionalRef<QualityCriterion2> noFinger =
        convertCriterion(qc.getNoFinger());

    stateUsed.setNoFinger(noFinger.orElseNull());

    final OptionalRef<QualityCriterion2> noGlare =
        convertCriterion(qc.getNoGlare());
    stateUsed.setNoGlare(noGlare.orElseNull());

    final OptionalRef<QualityCriterion2> sharpImage =
        convertCriterion(qc.getSharpImage());
    stateUsed.setSharpImage(sharpImage.orElseNull());

    return OptionalRef.of(stateUsed);
  }

  public OptionalRef<QualityCriterion2> convertCriterion(final QualityCriterion criterion) {
    if (criterion == null) {
      return OptionalRef.empty();
    }

    final String methodName = converter.enumName(criterion.getResult());

    final QualityCriterion2 result = QualityCriterion2.create(
        criterion.isRequired(), methodName);
    return OptionalRef.of(result);
  }

  /**
   * Unlike fillFeatures, a null state gives empty instead of a new object. Page configurations are
   * copied without nulls, and an empty failure cause is stored as null.
   */
  public OptionalRef<VizCapture> fillCapture(final VIZCapture capture,
      final VIZOCRSession session, final VizCapture state) {
    if (capture == null) {
      return OptionalRef.empty();
    }

    if (state == null) {
      return OptionalRef.empty();
    }

    final String[] configs = converter.toStringArray(
        capture.getAllowedPageConfigurations());
    state.setAllowedPageConfigurations(configs);

    state.setCancelledAfter(capture.getCancelledAfter());

    final String completionName = converter.enumName(capture.getCompletion());
    state.setCompletion(completionName);

    final String cause = capture.getFailureCause();
    if (converter.isNullOrEmpty(cause)) {
      state.setFailureCause(null);
    } else {
      state.setFailureCause(cause);
    }

    final VIZCaptureRequest oldRequest = capture.getRequest();
    final OptionalRef<CaptureRequest> newRequest =
        convertCaptureRequest(oldRequest);
    state.setRequest(newRequest.orElseNull());

    final VIZCaptureResult oldResult = capture.getResult();
    final OptionalRef<CaptureResult2> newResult =
        convertCaptureResult(oldResult);
    final CaptureResult2 newNonNilResult = newResult.orElseNull();
    state.setResult(newNonNilResult);

    // The session summary is stored on the result, so there is nowhere to put it without one.
    if (!newResult.isPresent()) {
      // without a result there is nothing to attach the session to
      return OptionalRef.of(state);
    }

    if (session != null) {
      final MrzOcrResult sessionResult = convertSession(
          session).orElseNull();
      newNonNilResult.setMrzOcrResult(sessionResult);
    }

    return OptionalRef.of(state);
  }

  /**
   * Copies each flag and limit as it is; an empty description is stored as null, and the MRZ
   * validation is stored by its enum name.
   */
  public OptionalRef<CaptureRequest> fillCaptureRequest(final VIZCaptureRequest req,
      final CaptureRequest result) {
    if (req == null) {
      return OptionalRef.empty();
    }

    if (result == null) {
      return OptionalRef.empty();
    }

    result.setAllowLoweringQualityRequirements(
        req.getAllowLoweringQualityRequirements());

    result.setAllowDisregardingFaceImageRequirement(
        req.getAllowDisregardingFaceImageRequirement());

    result.setAllowDisregardingMRZRequirement(
        req.getAllowDisregardingMRZRequirement());

    result.setAllowDisregardingQRCodeRequirement(
        req.getAllowDisregardingQRCodeRequirement());

    result.setAllowManualCaptureAfter(req.getAllowManualCaptureAfter());

    final String description = req.getDescription();
    if (converter.isNullOrEmpty(description)) {
      result.setDescription(null);
    } else {
      String descriptionValue = req.getDescription();
      result.setDescription(descriptionValue);
    }

    final String methodName = converter.enumName(req.getMrzValidation());
    result.setMrzValidation(methodName);

    result.setRequireNoFingerOnDocument(req.getRequireNoFingerOnDocument());

    result.setRequireNoGlareOnDocument(req.getRequireNoGlareOnDocument());

    result.setRequireFaceImage(req.getRequireFaceImage());
    result.setRequireMRZ(req.getRequireMRZ());

    result.setRequireQRCode(req.getRequireQRCode());

    result.setRequireSharpImage(req.getRequireSharpImage());

    return OptionalRef.of(result);
  }

  /**
   * Copies the timings and sizes, maps the dimension through MrtdLogMapper, and stores an empty
   * page configuration name as null.
   */
  public OptionalRef<CaptureResult2> fillCaptureResult(final VIZCaptureResult input,
      final CaptureResult2 result) {
    if (input == null) {
      return OptionalRef.empty();
    }
    if (result == null) {
      return OptionalRef.empty();
    }

    result.setDocumentCapturedAfter(input.getDocumentCapturedAfter());

    result.setDocumentFirstSeenAfter(input.getDocumentFirstSeenAfter());

    result.setNumberOfFullResAttempts(input.getNumberOfFullResAttempts());

    final OptionalRef<DimensionLog> newDims =
        MrtdLogMapper.getInstance().mapDimension(input.getDimension());
    result.setDimension(newDims.orElseNull());

    result.setFileSize(input.getFileSize());

    final String pageCaptureName = input.getPageCaptureConfigurationName();
    if (converter.isNullOrEmpty(pageCaptureName)) {
      result.setPageCaptureConfigurationName(null);
    } else {
      String pageCaptureNameValue = input.getPageCaptureConfigurationName();
      result.setPageCaptureConfigurationName(pageCaptureNameValue);
    }

    return OptionalRef.of(result);
  }

  /**
   * The state passed to parseMrz is never null here, so get() always has a value. The MRZ type's
   * name then overwrites any document type that parseMrz set.
   */
  public OptionalRef<MrzOcrResult> fillSession(final VIZOCRSession session,
      final MrzOcrResult state) {
    if (session == null) {
      return OptionalRef.empty();
    }

    MrzOcrResult stateUsed = state;
    if (stateUsed == null) {
      stateUsed = new MrzOcrResult();
    }

    MRZType mrzType = session.getMrzType();

    final String mrz = session.getMRZ();
    stateUsed = converter.parseMrz(mrz, stateUsed).get();

    String mrzTypeName = converter.enumName(mrzType);
    stateUsed.setDocumentType(mrzTypeName);

    return OptionalRef.of(stateUsed);
  }

  /**
   * Private, so the holder builds the only instance; it shares the LogConverter singleton.
   */
  private VizLogConverter(final LogConverter convert) {
    converter = convert;
  }

  public static VizLogConverter getInstance() {
    return VizLogConverterHolder.INSTANCE;
  }

  public OptionalRef<Features2> convertFeatures(final Features features) {
    return fillFeatures(features, new Features2());
  }

  public OptionalRef<QualityCriteria2> convertQualityCriteria(final QualityCriteria qc) {
    return fillQualityCriteria(qc, new QualityCriteria2());
  }

  public OptionalRef<CaptureRequest> convertCaptureRequest(final VIZCaptureRequest req) {
    final CaptureRequest result = new CaptureRequest();
    return fillCaptureRequest(req, result);
  }

  public OptionalRef<CaptureResult2> convertCaptureResult(final VIZCaptureResult input) {
    final CaptureResult2 result = new CaptureResult2();
    return fillCaptureResult(input, result);
  }

  public OptionalRef<MrzOcrResult> convertSession(final VIZOCRSession session) {
    final MrzOcrResult state = new MrzOcrResult();
    return fillSession(session, state);
  }

  /**
   * Created once, when getInstance first loads this holder class, by JVM class initialisation.
   */
  static private class VizLogConverterHolder {
    static final VizLogConverter INSTANCE =
        new VizLogConverter(LogConverter.getInstance());
  }

  private final LogConverter converter;
}
