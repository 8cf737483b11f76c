/*
 * Turns camera frames into page captures. Camera callbacks arrive through CameraEventListener. The
 * first image builds a FrameProcessor sized to it. Each later frame goes through detection, then
 * selection of the best matching page configuration, then quality evaluation. When auto-capture is
 * on, an accepted frame is captured at full resolution right away and frame processing stops.
 * Otherwise candidates are offered to a BestFramePicker, and its best frame is delivered once it
 * reports ready. A pending manual request takes the next frame instead. Overlay and preview
 * updates are posted to the main thread, while capture results go to the listener on the frame
 * thread. Every processed frame is recorded in the TraceRecorder.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.RenderScript;
import android.util.Log;
import android.util.SizeF;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import app.mrz.CaptureSettings;
import app.mrz.OverlayStyle;
import app.mrz.ScanResult;
import app.mrz.UptimeClock;

import document.trace.DetectionFrame;
import document.trace.EvaluationFrame;
import document.trace.TraceFrame;
import document.trace.TraceRecorder;

import extensions.DisplayUtilsKt;

import app.overlay.TouchToFocusOverlayView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.QualityCriterion;
import nl.galtatia.ocr.vizcapture.api.MRZValidation;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption;
import nl.galtatia.ocr.vizcapture.api.PageMetrics;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

/**
 * Registers itself with the CameraPreview built in the constructor, so images, preview sizes,
 * errors and release notices all come back through the overridden callbacks.
 */
public final class VizProcessor implements CameraController.CameraEventListener {
   public static final Companion Companion = new Companion();
   private final Context appContext;
   /**
    * Holds full-resolution candidates when auto-capture is off; captureBuffered takes its best
    * frame and empties it.
    */
   private final BestFramePicker captureTracker;
   /**
    * Number of accepted preview frames since the last setActive call, reported with each
    * onPageCaptured; it also counts accepted frames whose capture did not produce an image.
    */
   private int captureCount;
   private CameraController cameraController;
   /**
    * Time source for the timestamp handed to the frame processor in processFrame.
    */
   private Clock clock;
   /**
    * Set by updateCurrentConfiguration on the calling thread before any UI work is posted.
    * processFrame prefers its page metrics, and refreshOverlay reapplies it.
    */
   private PageCaptureConfiguration currentConfiguration;
   /**
    * Frames are processed only while this is true. setActive sets it, and a successful
    * auto-capture clears it, so nothing more is processed until the caller reactivates.
    */
   private boolean running;
   private View documentOverlay;
   private final int displayRotation;
   private final Handler mainHandler;
   /**
    * Set by requestManualCapture and cleared by the next frame that gets a VizFrame, which then
    * goes through processManualPhoto instead of preview processing.
    */
   private boolean manualCaptureRequested;
   /**
    * Candidates matched against each frame. When both driving licence fronts were configured, this
    * list starts without DRIVING_LICENCE_FRONT.
    */
   private List<PageCaptureConfiguration> pageConfigurations;
   /**
    * Full configuration list waiting to replace pageConfigurations once the document has been
    * stable for more than 3000 ms; empty when nothing is pending.
    */
   private List<PageCaptureConfiguration> alternateConfigurations;
   private final PreviewView previewView;
   private final ImageView replayView;
   private final TextureView overlayView;
   private final TouchToFocusOverlayView touchToFocusOverlay;
   private PageCaptureListener listener;
   private FrameProcessor processor;
   /**
    * Marks the first frame after activation that matched a configuration. It drives configuration
    * promotion and is passed to the quality evaluator. setActive(true) clears it.
    */
   private UptimeClock.TimeMark stableSince;
   private boolean useTorch;
   private boolean soundEnabled;
   private final MediaActionSound shutterSound;
   /**
    * Set by setSensorOrientation so that ensureProcessor stops and rebuilds the processor on the
    * next image.
    */
   private boolean rendererNeedsRecreate;
   private OverlayStyle overlaySettings;
   private final FrameResultEvaluator qualityEvaluator;
   private final TraceRecorder resultReporter;
   private CaptureSettings captureSettings;
   /**
    * Recomputed for every frame that matches a configuration, and passed to the full-resolution
    * and manual processing calls.
    */
   private boolean retryRequired;
   private int sensorOrientation;
   /**
    * Uptime of the last frame that had matching page metrics. It is null after a timeout
    * reselection, or before any document has been seen.
    */
   private UptimeClock.TimeMark noDocumentSince;

   public VizProcessor(Context context, PreviewView previewView, ImageView replayView, TextureView overlayView, int displayRotation, TouchToFocusOverlayView touchToFocusOverlay) {
      this.appContext = context;
      this.previewView = previewView;
      this.replayView = replayView;
      this.overlayView = overlayView;
      this.displayRotation = displayRotation;
      this.touchToFocusOverlay = touchToFocusOverlay;
      this.cameraController = new CameraPreview(previewView, touchToFocusOverlay, this);
      this.clock = SystemClock.INSTANCE;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.pageConfigurations = CollectionsKt.emptyList();
      this.alternateConfigurations = CollectionsKt.emptyList();
      // Every boolean option off and MRZ validation disabled until setCaptureSettings supplies
      // real settings.
      this.captureSettings = new CaptureSettings(false, false, false, false, false, false, false, null, null, null, null, null, MRZValidation.NO_VALIDATION, 4095, null);
      this.overlaySettings = new OverlayStyle();
      this.soundEnabled = true;
      MediaActionSound sound = new MediaActionSound();
      // Preloads the shutter click sound so that playShutterSound can play it without waiting for
      // a load.
      sound.load(0);
      this.shutterSound = sound;
      this.resultReporter = new TraceRecorder();
      this.captureTracker = new BestFramePicker();
      this.qualityEvaluator = new FrameResultEvaluator();
   }

   @Override
   public void onCameraReleased() {
      // Stopping and clearing happen under the instance lock, the same lock playShutterSound
      // holds. processFrame reads the field once into a local without the lock.
      synchronized (this) {
         FrameProcessor processor = this.processor;
         if (processor != null) {
            processor.stop();
         }

         this.processor = null;
      }

      // RenderScript.releaseAllContexts exists only from API 23 (M), so older devices skip it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         RenderScript.releaseAllContexts();
      }

   }

   /**
    * The processor is read once into a local, so a concurrent clear in onCameraReleased cannot null
    * it in the middle of a frame. A null from acquireFrame drops the frame.
    */
   private final void processFrame(ImageProxy image) {
      FrameProcessor frames = this.processor;
      if (frames == null) {
         return;
      }

      // Runs before the frame is processed, so a promoted list already supplies this frame's page
      // metrics.
      this.promotePendingConfigurations();
      VizFrame frame = frames.acquireFrame();
      if (frame != null) {
         // The image is loaded before the branch, so both the manual path and the preview path see
         // the same pixels.
         frame.getOverlayProcessor().loadImage(image);
         if (this.manualCaptureRequested) {
            this.manualCaptureRequested = false;
            Log.d("VIZProcessor", "Taking manual picture");
            this.processManualPhoto(frame);
         } else {
            // Background processing runs only when auto-capture is off, which is the path that
            // buffers candidates through processFullResPhoto.
            if (!this.captureSettings.isAutoCapture()) {
               frames.processBackground(frame);
            }

            // One metrics entry per configuration. The preferred metrics come from
            // currentConfiguration; if it or its metrics are null, the first entry is used, and an
            // empty list gives null.
            List<PageMetrics> pageMetrics = this.toPageMetrics(this.pageConfigurations);
            long timestamp = this.clock.currentTimeMillis();
            PageCaptureConfiguration configuration = this.currentConfiguration;
            PageMetrics metrics;
            if (configuration == null || (metrics = configuration.getPageMetrics()) == null) {
               metrics = (PageMetrics) CollectionsKt.firstOrNull(pageMetrics);
            }

            this.processPreviewFrame(frame, frames.processFrame(timestamp, frame, pageMetrics, metrics, this.captureSettings.isFaceDetectionEnabled(), this.useTorch));
         }

         // Returned to the processor on both the manual and the preview path, once that frame's
         // processing has finished.
         frames.resetBusy(frame);
      }

   }

   /**
    * Example: a document is last seen at uptime 0. A frame without one at 2001 ms selects the
    * first configuration and clears the mark. Later frames without a document then measure 0 ms,
    * so they trigger nothing until a document is seen again.
    */
   private final void updateNoDocumentTimer(boolean hasDocument) {
      if (hasDocument) {
         this.noDocumentSince = UptimeClock.instance.now();
      } else {
         UptimeClock.TimeMark since = this.noDocumentSince;
         long elapsedMs = since != null ? UptimeClock.instance.now().elapsedSince(since) : 0L;
         if (elapsedMs > 2000L) {
            this.selectFirstConfiguration();
            this.noDocumentSince = null;
         }
      }

   }

   /**
    * Synchronized on the same lock as onCameraReleased. soundEnabled is read under that lock.
    */
   private final synchronized void playShutterSound() {
      if (this.soundEnabled) {
         this.shutterSound.play(0);
      }

   }

   /**
    * Sizes the document overlay to the preview. Width and height swap when the normalized
    * difference between display rotation and sensor orientation is a right angle. The overlay is
    * then handed to the current processor. Nothing happens without an overlay view or layout
    * params.
    */
   private final void updateOverlayLayout() {
      View overlay = this.documentOverlay;
      if (overlay != null) {
         ViewGroup.LayoutParams layout = overlay.getLayoutParams();
         if (layout == null) {
            return;
         }

         if (DisplayUtilsKt.isRightAngle(DisplayUtilsKt.normalizeAngle(this.displayRotation - this.sensorOrientation))) {
            layout.width = this.getPreviewHeight();
            layout.height = this.getPreviewWidth();
         } else {
            layout.width = this.getPreviewWidth();
            layout.height = this.getPreviewHeight();
         }

         overlay.setLayoutParams(layout);
         overlay.invalidate();
         // The overlay is attached only after its new size is set, so the processor receives the
         // resized view.
         FrameProcessor processor = this.processor;
         if (processor != null) {
            processor.attachOverlay(overlay);
         }
      }

   }

   /**
    * Returns Unit when a first configuration exists and null for an empty list. Callers ignore the
    * return value.
    */
   private final Unit selectFirstConfiguration() {
      PageCaptureConfiguration fallback = (PageCaptureConfiguration) CollectionsKt.firstOrNull(this.pageConfigurations);
      if (fallback != null) {
         this.updateCurrentConfiguration(fallback);
         return Unit.INSTANCE;
      } else {
         return null;
      }
   }

   /**
    * Example: stableSince is set at uptime 10000 and alternates are pending. At 13001 ms the full
    * list becomes active and the alternates are emptied, so the swap happens once per
    * setConfigurations call.
    */
   private final void promotePendingConfigurations() {
      UptimeClock.TimeMark since = this.stableSince;
      if (since != null && !this.alternateConfigurations.isEmpty() && UptimeClock.instance.now().elapsedSince(since) > 3000L) {
         this.pageConfigurations = this.alternateConfigurations;
         this.alternateConfigurations = CollectionsKt.emptyList();
      }
   }

   /**
    * Builds the processor from the image size and rotation plus the stored display and sensor
    * orientation. It also gives the trace recorder the sizes that its detection, face and MRZ
    * coordinates refer to.
    */
   private final FrameProcessor createProcessor(int previewW, int previewH, int rotation) {
      FrameProcessor processor = new FrameProcessor(this.appContext, previewW, previewH, rotation, this.displayRotation, this.sensorOrientation);
      processor.setOverlaySettings(this.overlaySettings);
      processor.setTextureView(this.overlayView);
      this.resultReporter.setDocumentSize(previewW, previewH);
      this.resultReporter.setFaceSize(processor.getPreviewWidth(), processor.getPreviewHeight());
      this.resultReporter.setMrzSize(processor.getFullWidth(), processor.getFullHeight());
      return processor;
   }

   /**
    * Keeps the order and count of the configurations, including null metrics, so indexes line up
    * with the configuration list. collectionSizeOrDefault presizes the list.
    */
   private final List<PageMetrics> toPageMetrics(List<PageCaptureConfiguration> configurations) {
      ArrayList<PageMetrics> metrics = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(configurations, 10));
      Iterator<PageCaptureConfiguration> iterator = configurations.iterator();

      while (iterator.hasNext()) {
         metrics.add(iterator.next().getPageMetrics());
      }

      return metrics;
   }

   /**
    * Reads the listener once, so the posted task uses the listener present when the frame
    * finished. The configuration may be null when nothing matched.
    */
   private final void notifyPreviewResult(FrameResult result, PageCaptureConfiguration configuration) {
      PageCaptureListener delegate = this.listener;
      if (delegate != null) {
         VizProcessor vizProcessor = this;
         this.mainHandler.post(() -> deliverPreviewResult(configuration, vizProcessor, result, delegate));
      }

   }

   /**
    * Runs on the frame thread, not posted. A result without a bitmap is dropped silently, as is
    * any result when no listener is set.
    */
   private final void notifyResult(ScanResult scanResult, PageCaptureConfiguration configuration, QualityCriteria criteria, Features features, boolean flagged, boolean doFlush) {
      if (scanResult.getBitmap() != null) {
         PageCaptureListener listener = this.listener;
         if (listener != null) {
            listener.onPageCaptured(configuration, scanResult.getBitmap(), criteria, features, scanResult.getZone(), scanResult.getRawText(), flagged, doFlush, this.captureCount);
         }
      }

   }

   /**
    * Fits the preview into the view while keeping its aspect ratio. Example: a 1080x1920 preview
    * in a 540x1200 view gives a scale of min(0.5, 0.625) = 0.5, and a reported size of 540x960.
    */
   private final void updateOverlaySize(PageCaptureConfiguration configuration) {
      if (this.listener == null) {
         return;
      }

      float previewWidth = this.getPreviewWidth();
      float previewHeight = this.getPreviewHeight();
      // A zero dimension means no size has been reported yet, so the divisions and the listener
      // call are skipped.
      if (previewWidth != 0.0F && previewHeight != 0.0F) {
         float scale = Math.min(this.previewView.getWidth() / previewWidth, this.previewView.getHeight() / previewHeight);
         SizeF size = new SizeF(previewWidth * scale, previewHeight * scale);
         PageCaptureListener listener = this.listener;
         if (listener != null) {
            listener.onPageReady(size, configuration);
         }

      }
   }

   /**
    * The field changes immediately, but layout and listener updates run later on the main thread.
    */
   private final void updateCurrentConfiguration(PageCaptureConfiguration pageConfiguration) {
      this.currentConfiguration = pageConfiguration;
      VizProcessor vizProcessor = this;
      this.mainHandler.post(() -> applyConfigurationUpdate(vizProcessor, pageConfiguration));
   }

   /**
    * Example: [DRIVING_LICENCE_FRONT, EU_DRIVING_LICENCE_FRONT, X] makes the active list
    * [EU_DRIVING_LICENCE_FRONT, X] and keeps the full list pending for promotion. Any other list
    * becomes active directly and clears pending alternates. stableSince is not reset here.
    */
   public final VizProcessor setConfigurations(List<PageCaptureConfiguration> config) {
      if (config.contains(PageCaptureConfiguration.DRIVING_LICENCE_FRONT) && config.contains(PageCaptureConfiguration.EU_DRIVING_LICENCE_FRONT)) {
         this.alternateConfigurations = config;
         ArrayList<PageCaptureConfiguration> filtered = new ArrayList<>();
         Iterator<PageCaptureConfiguration> iterator = config.iterator();

         while (iterator.hasNext()) {
            PageCaptureConfiguration item = iterator.next();
            if (!Objects.equals(item, PageCaptureConfiguration.DRIVING_LICENCE_FRONT)) {
               filtered.add(item);
            }
         }

         config = filtered;
      } else {
         this.alternateConfigurations = CollectionsKt.emptyList();
      }

      this.pageConfigurations = config;
      return this;
   }

   /**
    * Returns true when a usable processor exists. Otherwise it builds one sized to this image,
    * first stopping the old one if a rebuild was requested. A failure is reported through onError
    * on the camera thread and returns false. The processor then stays null, so the next image
    * tries again.
    */
   private final boolean ensureProcessor(ImageProxy image) {
      if (this.rendererNeedsRecreate) {
         FrameProcessor processor = this.processor;
         if (processor != null) {
            processor.stop();
         }

         this.processor = null;
         this.rendererNeedsRecreate = false;
      } else if (this.processor != null) {
         return true;
      }

      int width = image.getWidth();
      int height = image.getHeight();
      int rotation = image.getImageInfo().getRotationDegrees();

      try {
         Log.i("VIZProcessor", "Initializing Renderscript");
         PageCaptureListener delegate = this.listener;
         if (delegate != null) {
            // Width and height are copied into locals so the posted task reports this image's
            // size.
            this.mainHandler.post(() -> deliverPreviewSize(delegate, width, height));
         }

         this.processor = this.createProcessor(width, height, rotation);
         // Chooses an initial configuration, and starts the overlay update, as soon as a processor
         // exists.
         this.selectFirstConfiguration();
         return true;
      } catch (Throwable t) {
         PageCaptureListener errorDelegate = this.listener;
         if (errorDelegate != null) {
            errorDelegate.onError(t);
         }

         return false;
      }
   }

   @Override
   public void onImageCaptured(ImageProxy image) {
      // ensureProcessor runs even while inactive, so the processor is ready before
      // setActive(true). Frames are analysed only while running.
      if (this.ensureProcessor(image) && this.running) {
         this.processFrame(image);
      }

   }

   /**
    * Stored for processors built later, and pushed into the current one if it exists.
    */
   public final VizProcessor setOverlaySettings(OverlayStyle overlaySettings) {
      this.overlaySettings = overlaySettings;
      FrameProcessor processor = this.processor;
      if (processor != null) {
         processor.setOverlaySettings(overlaySettings);
      }

      return this;
   }

   /**
    * captureCount is reset on both activation and deactivation. stableSince is cleared only on
    * activation, so stability is measured afresh for each session.
    */
   public final VizProcessor setActive(boolean running) {
      this.running = running;
      if (running) {
         this.stableSince = null;
      }

      this.captureCount = 0;
      return this;
   }

   /**
    * Example: success gives PASSED whatever the support. A failure gives DEGRADED when the feature
    * is supported and FAILED when it is not.
    */
   private final Feature.Result toFeatureResult(boolean supported, boolean success) {
      return success ? Feature.Result.PASSED : (supported ? Feature.Result.DEGRADED : Feature.Result.FAILED);
   }

   /**
    * Converts a left/top/right/bottom rect into left, top, width and height. Example: Rect(10, 20,
    * 110, 70) becomes (10, 20, 100, 50). A null rect maps to null.
    */
   private final nl.galtatia.mrtd.model.Rect toModelRect(Rect area) {
      return area != null ? new nl.galtatia.mrtd.model.Rect(area.left, area.top, area.width(), area.height()) : null;
   }

   /**
    * The document feature is always reported as supported and passed, because only frames with a
    * recognised page reach feature building.
    */
   private final Feature buildDocumentFeature(Rect previewRect) {
      return new Feature(true, this.toModelRect(previewRect), Feature.Result.PASSED);
   }

   /**
    * Supported only when the page has an MRZ and MRZ reading is enabled. The accepted flag decides
    * between PASSED and the fallback result.
    */
   private final Feature buildMrzFeature(PageCaptureConfiguration configuration, boolean accepted, Rect mrzRect) {
      boolean isSupported = configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ) && this.captureSettings.isMrzEnabled();
      Feature.Result result = this.toFeatureResult(isSupported, accepted);
      return new Feature(isSupported, this.toModelRect(mrzRect), result);
   }

   /**
    * A QR feature passes when a rect is present. When it is unsupported and absent, it is FAILED.
    */
   private final Feature buildQrFeature(PageCaptureConfiguration configuration, Rect qrRect) {
      boolean isSupported = configuration.hasPageCaptureOption(PageCaptureOption.HAS_QR_CODE) && this.captureSettings.isBarcodeEnabled();
      Feature.Result result = this.toFeatureResult(isSupported, qrRect != null);
      return new Feature(isSupported, this.toModelRect(qrRect), result);
   }

   @SuppressLint({"CheckResult"})
   private final Feature buildFaceFeature(PageCaptureConfiguration configuration, Rect faceRect, Rect previewRect) {
      boolean detected = faceRect != null;
      boolean supported = configuration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE) && this.captureSettings.isFullPageOnly();
      Feature.Result result = this.toFeatureResult(supported, detected);
      Rect area = null;
      // A degraded face falls back to the expected face zone of the page, clipped to the preview
      if (result == Feature.Result.DEGRADED && previewRect != null) {
         area = configuration.getPageMetrics().getFaceImageZone(previewRect);
         if (area != null) {
            // The boolean returned by intersect is ignored, hence the lint suppression. When there
            // is no overlap, Android leaves the zone unclipped.
            area.intersect(previewRect);
         }
      }

      nl.galtatia.mrtd.model.Rect faceRectMapped = this.toModelRect(faceRect != null ? faceRect : area);
      return new Feature(supported, faceRectMapped, result);
   }

   private final Features buildFeatures(PageCaptureConfiguration configuration, ScanResult outcome, boolean accepted) {
      Feature mrzFeature = this.buildMrzFeature(configuration, accepted, outcome.getCropRect());
      Feature faceFeature = this.buildFaceFeature(configuration, outcome.getMrzRect(), outcome.getPreviewRect());
      Feature qrFeature = this.buildQrFeature(configuration, outcome.getFaceRect());
      Feature documentFeature = this.buildDocumentFeature(outcome.getPreviewRect());
      return new Features(documentFeature, faceFeature, mrzFeature, qrFeature);
   }

   /**
    * Example: ok gives PASSED. Not ok while the check is enabled gives DEGRADED, and not ok while
    * it is disabled gives FAILED.
    */
   private final QualityCriterion buildQualityCriterion(boolean enabled, boolean ok) {
      boolean degradedState = enabled && !ok;
      QualityCriterion.Result result = ok ? QualityCriterion.Result.PASSED : (degradedState ? QualityCriterion.Result.DEGRADED : QualityCriterion.Result.FAILED);
      return new QualityCriterion(enabled, result);
   }

   /**
    * With no frame quality, finger and glare count as absent and sharpness as false. Those two
    * criteria then pass, and the sharpness criterion does not.
    */
   private final QualityCriteria buildQualityCriteria(CaptureSettings settings, FrameQuality frameQuality) {
      boolean fingerDetected = frameQuality != null ? Objects.equals(frameQuality.getFinger(), Boolean.TRUE) : false;
      boolean hasGlare = frameQuality != null && frameQuality.isGlare();
      boolean isSharp = frameQuality != null && frameQuality.isSharp();
      QualityCriterion sharpCriterion = this.buildQualityCriterion(settings.isQrCodeEnabled(), isSharp);
      QualityCriterion glareCriterion = this.buildQualityCriterion(settings.isFlashEnabled(), !hasGlare);
      QualityCriterion fingerCriterion = this.buildQualityCriterion(settings.isFaceDetectionEnabled(), !fingerDetected);
      return new QualityCriteria(glareCriterion, sharpCriterion, fingerCriterion);
   }

   /**
    * Any single DEGRADED criterion is enough to flag a capture.
    */
   private final boolean hasDegradedQuality(QualityCriteria quality) {
      return quality.getNoGlare().getResult() == QualityCriterion.Result.DEGRADED || quality.getNoFinger().getResult() == QualityCriterion.Result.DEGRADED || quality.getSharpImage().getResult() == QualityCriterion.Result.DEGRADED;
   }

   private final PageCaptureConfiguration findConfiguration(List<PageCaptureConfiguration> candidates, ScanResult outcome) {
      return PageConfigSelector.INSTANCE.selectBestConfiguration(candidates, outcome.getPageMetrics(), outcome.getMrz(), outcome.getMrzRect() != null, outcome.getFaceRect() != null);
   }

   /**
    * Full-resolution path used when auto-capture is off. It needs a mapped document border,
    * processes the frame, matches the result against the active configurations and evaluates it.
    * Accepted results are offered to the buffer. The pair holds whether the buffer took the frame
    * and the updated trace frame, which is null when no evaluation happened.
    */
   private final Pair<Boolean, EvaluationFrame> processFullResPhoto(long timestamp, VizFrame frameState, FrameResult result, EvaluationFrame statusBefore, QualityCriteria qualityBefore) {
      if (!(result.getDocumentResult() instanceof BorderMatchResult.MappedBorder)) {
         return TuplesKt.to(Boolean.FALSE, null);
      }

      FrameProcessor frames = this.processor;
      if (frames == null) {
         return TuplesKt.to(Boolean.FALSE, null);
      }

      long time = System.currentTimeMillis();
      // retryRequired comes from the preview evaluation of this same frame in processPreviewFrame.
      ScanResult image = frames.processPreview(frameState, this.retryRequired, result);
      Log.d("VIZProcessor", "processPhoto took: " + (System.currentTimeMillis() - time) + " ms");
      PageCaptureConfiguration matching = this.findConfiguration(this.pageConfigurations, image);
      if (matching != null) {
         // The evaluation starts from the preview frame's trace state, and the final false
         // distinguishes it from the manual call.
         FrameResultEvaluator.EvaluationResult status = this.qualityEvaluator.evaluatePreview(image, matching, this.captureSettings, this.stableSince, statusBefore, false);
         boolean bufferAccepted = false;
         if (status.isAccepted()) {
            boolean flagged = this.hasDegradedQuality(qualityBefore) || status.shouldRetry();
            Features features = this.buildFeatures(matching, image, status.getMrz());
            CaptureFrame captureFrame = new CaptureFrame(timestamp, image, result, matching, qualityBefore, features, flagged);
            // offer may decline a frame, so bufferAccepted reflects the picker's decision and not
            // just acceptance.
            bufferAccepted = this.captureTracker.offer(captureFrame);
         } else {
            Log.d("VIZProcessor", "Full-res picture rejected");
         }

         DetectionFrame rawScan = image.getConfig();
         if (rawScan != null) {
            this.resultReporter.addFrame(new TraceFrame(rawScan, status.getTraceFrame(), bufferAccepted));
         }

         return TuplesKt.to(bufferAccepted, status.getTraceFrame());
      }

      DetectionFrame rawScan = image.getConfig();
      if (rawScan != null) {
         // The frame is recorded without an evaluation because no configuration matched it.
         this.resultReporter.addFrame(new TraceFrame(rawScan, null, false, 6, null));
      }

      Log.d("VIZProcessor", "Full-res picture rejected, No matching configuration could be found");
      return TuplesKt.to(Boolean.FALSE, null);
   }

   /**
    * Auto-capture path. It needs a mapped document border, and either a valid full-resolution MRZ
    * or a face from the preview evaluation. A capture with a bitmap stops processing, plays the
    * shutter sound and notifies the listener.
    */
   private final boolean captureFullResolution(FrameResult result, VizFrame frameState, PageCaptureConfiguration matching, FrameResultEvaluator.EvaluationResult status, QualityCriteria qualityBefore) {
      if (!(result.getDocumentResult() instanceof BorderMatchResult.MappedBorder)) {
         return false;
      }

      boolean hasValidMrz = this.qualityEvaluator.evaluateFullResMrz(result, matching, this.captureSettings);
      if (!hasValidMrz && !status.getFace()) {
         return false;
      }

      // The cast is guarded by the instanceof check at the top of the method.
      ImageTransform mapping = ((BorderMatchResult.MappedBorder) result.getDocumentResult()).getMapping();
      if (result.isMrzUpsideDown()) {
         // When the MRZ was found upside down, the mapping turned 180 degrees is used instead of the
         // raw one.
         mapping = mapping.rotate180();
      }

      FrameProcessor processor = this.processor;
      ScanResult image;
      if (processor != null) {
         image = processor.captureFrame(frameState, matching.getPageMetrics(), mapping, result.getOcrResult());
      } else {
         image = null;
      }

      if (image != null && image.getBitmap() != null) {
         // Cleared before notifying, so later frames are ignored until setActive(true) is called
         // again.
         this.running = false;
         this.playShutterSound();
         boolean flagged = this.hasDegradedQuality(qualityBefore) || status.shouldRetry();
         this.notifyResult(image, matching, qualityBefore, this.buildFeatures(matching, image, hasValidMrz), flagged, false);
         return true;
      }

      return false;
   }

   /**
    * Order per frame: pick a configuration, update the no-document timer, post preview feedback,
    * evaluate and maybe capture, record the trace, then check the buffer. Nothing is traced when
    * there is no processor or no configuration.
    */
   private final void processPreviewFrame(VizFrame frameState, FrameResult result) {
      FrameProcessor frames = this.processor;
      if (frames == null) {
         return;
      }

      if (this.pageConfigurations.isEmpty()) {
         return;
      }

      // Returns null when no configuration fits. That case still reaches the listener and the
      // trace below.
      PageCaptureConfiguration configuration = PageConfigSelector.INSTANCE.selectBestConfiguration(this.pageConfigurations, result.getDocumentResult().getMatchingPageMetrics(), result.getOcrResult(), result.getFaceQRCodeResult().isFaceFound(), result.getFaceQRCodeResult().isFaceCentered());
      this.updateNoDocumentTimer(!result.getDocumentResult().getMatchingPageMetrics().isEmpty());
      // Posted even for a null configuration, so the UI can show that nothing matched.
      this.notifyPreviewResult(result, configuration);
      if (configuration != null) {
         // Set only on the first match, so time accumulates across matching frames until
         // setActive(true) clears it.
         if (this.stableSince == null) {
            this.stableSince = UptimeClock.instance.now();
         }

         // MRZ processing in the frame processor is switched on only for pages that carry an MRZ.
         frames.setEnabled(configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ));
         FrameResultEvaluator.EvaluationResult status = this.qualityEvaluator.evaluate(result, configuration, this.captureSettings, this.stableSince);
         boolean mrzUpsideDown = result.isMrzUpsideDown();
         boolean captured = false;
         // Example: an upside-down MRZ satisfies both groups, so a retry is required. Null OCR
         // with a face that is not sharp, eyes closed and the MRZ upright satisfies only the first
         // group, so no retry is required.
         this.retryRequired = (mrzUpsideDown || result.getOcrResult() == null || result.getFaceQRCodeResult().isFaceFound() && !result.getFaceQRCodeResult().isFaceSharp())
               && (result.getFaceQRCodeResult().isFaceSharp() || result.isMrzUpsideDown() || result.getFaceQRCodeResult().isEyesOpen());
         EvaluationFrame traceFrame = status.getTraceFrame();
         if (status.isAccepted()) {
            QualityCriteria qualityBefore = this.buildQualityCriteria(this.captureSettings, result.getFaceResult());
            // Counted before capture, so it includes accepted frames whose capture fails.
            ++this.captureCount;
            if (this.captureSettings.isAutoCapture()) {
               captured = this.captureFullResolution(result, frameState, configuration, status, qualityBefore);
            } else {
               Log.d("VIZProcessor", "Taking full picture");
               Pair<Boolean, EvaluationFrame> outcome = this.processFullResPhoto(result.getTimestamp(), frameState, result, status.getTraceFrame(), qualityBefore);
               captured = outcome.getFirst().booleanValue();
               EvaluationFrame updatedFrame = outcome.getSecond();
               if (updatedFrame != null) {
                  traceFrame = updatedFrame;
               }
            }
         }

         // Records the full-resolution evaluation when one replaced the preview evaluation.
         this.resultReporter.addFrame(new TraceFrame(result.getVizTraceFrame(), traceFrame, captured));
      } else {
         this.resultReporter.addFrame(new TraceFrame(result.getVizTraceFrame(), null, false, 6, null));
      }

      // Checked for every frame, matched or not, so a ready buffer still delivers after the
      // document leaves the view.
      this.maybeCaptureBuffered(result);
   }

   private final void maybeCaptureBuffered(FrameResult result) {
      if (this.captureTracker.isReady(result.getTimestamp())) {
         this.captureBuffered();
      }

   }

   /**
    * The picker is reset before notifying, so the next candidates start a new selection. Unlike
    * the auto-capture path, running stays true.
    */
   private final void captureBuffered() {
      CaptureFrame bestFrame = this.captureTracker.getBestFrame();
      this.captureTracker.reset();
      this.playShutterSound();
      this.notifyResult(bestFrame.getPhotoResult(), bestFrame.getConfig(), bestFrame.getQuality(), bestFrame.getFeatures(), bestFrame.isFlagged(), false);
   }

   /**
    * Processes the frame against every active configuration. A match that passes evaluation is
    * delivered flagged, with flush requested and no quality criteria. A frame that matches nothing
    * but has a bitmap is still delivered, with no configuration or features. Anything else is only
    * logged.
    */
   private final void processManualPhoto(VizFrame frameState) {
      FrameProcessor processor = this.processor;
      if (processor != null) {
         long time = System.currentTimeMillis();
         List<PageCaptureConfiguration> configurations = this.pageConfigurations;
         ScanResult image = processor.processForCapture(frameState, this.toPageMetrics(configurations), this.retryRequired);
         Log.d("VIZProcessor", "processPhoto took: " + (System.currentTimeMillis() - time) + " ms");
         PageCaptureConfiguration configuration = this.findConfiguration(configurations, image);
         if (configuration != null) {
            // Starts from an empty trace state; the trailing true marks the manual evaluation.
            FrameResultEvaluator.EvaluationResult status = this.qualityEvaluator.evaluatePreview(image, configuration, this.captureSettings, this.stableSince, EvaluationFrame.Companion.getEmpty(), true);
            DetectionFrame rawScan = image.getConfig();
            if (rawScan != null) {
               this.resultReporter.addFrame(new TraceFrame(rawScan, status.getTraceFrame(), status.isAccepted()));
            }

            // With no listener set, nothing is delivered and no sound plays, though the trace is
            // still recorded.
            if (status.isAccepted() && this.listener != null) {
               this.playShutterSound();
               Features features = this.buildFeatures(configuration, image, status.getMrz());
               this.notifyResult(image, configuration, null, features, true, true);
            } else {
               Log.d("VIZProcessor", "Full-res picture rejected");
            }
         } else {
            if (this.listener != null && image.getBitmap() != null) {
               this.playShutterSound();
               this.notifyResult(image, null, null, null, false, true);
            } else {
               Log.d("VIZProcessor", "Full-res picture rejected, No matching configuration could be found");
            }

            DetectionFrame rawScan = image.getConfig();
            if (rawScan != null) {
               this.resultReporter.addFrame(new TraceFrame(rawScan, null, false, 6, null));
            }

         }
      }
   }

   /**
    * Read under the instance lock in playShutterSound; takes effect on the next capture.
    */
   public final VizProcessor setSoundEnabled(boolean play) {
      this.soundEnabled = play;
      return this;
   }

   public final int getPreviewHeight() {
      return this.cameraController.getRotation();
   }

   public final void setTorch(boolean flash) {
      this.cameraController.setPaused(flash);
   }

   public final int getPreviewWidth() {
      return this.cameraController.getOrientation();
   }

   public final VizProcessor setFocusEnabled(boolean focus) {
      this.cameraController.setTorch(focus);
      return this;
   }

   /**
    * The same recorder receives every frame's trace and the processor sizes set in
    * createProcessor.
    */
   public final TraceRecorder getResultReporter() {
      return this.resultReporter;
   }

   /**
    * Posted because the overlay view must be changed on the main thread; it is aspect-fitted to
    * the reported size.
    */
   @Override
   public void onPreviewSize(int width, int height) {
      VizProcessor vizProcessor = this;
      this.mainHandler.post(() -> resizeOverlay(vizProcessor, width, height));
   }

   /**
    * Errors are only logged; the listener is not told.
    */
   @Override
   public void onError(CameraController.CameraError error, String message) {
      Log.e("VIZProcessor", "A preview error occurred:" + error + '\n' + message);
   }

   public final boolean isFlashOn() {
      return this.cameraController.isRunning();
   }

   public final boolean isPreviewRunning() {
      return this.cameraController.isTorchOn();
   }

   /**
    * Consumed only when a frame is processed, which requires running to be true and a processor to
    * be present.
    */
   public final void requestManualCapture() {
      this.manualCaptureRequested = true;
   }

   /**
    * Posted to the main thread, where refreshOverlay re-fits the overlay and re-applies the
    * configuration.
    */
   public final void requestOverlayRefresh() {
      VizProcessor vizProcessor = this;
      this.mainHandler.post(() -> refreshOverlay(vizProcessor));
   }

   public final void bindLifecycle(LifecycleOwner lifecycleOwner) {
      this.cameraController.bindLifecycle(lifecycleOwner);
   }

   /**
    * The view is sized and attached only by the next configuration update.
    */
   public final VizProcessor setDocumentOverlay(View view) {
      this.documentOverlay = view;
      return this;
   }

   /**
    * Releases the processor's tracker but keeps the processor. It returns null when no processor
    * exists.
    */
   public final Unit releaseProcessor() {
      FrameProcessor processor = this.processor;
      if (processor != null) {
         processor.releaseTracker();
         return Unit.INSTANCE;
      } else {
         return null;
      }
   }

   /**
    * The listener is read at each call site, so a change applies to the next notification. Results
    * already posted keep the listener captured at posting time.
    */
   public final VizProcessor setListener(PageCaptureListener delegate) {
      this.listener = delegate;
      return this;
   }

   public final VizProcessor stopCamera() {
      this.cameraController.startCamera();
      return this;
   }

   /**
    * Read on every frame, so new settings take effect on the next frame.
    */
   public final VizProcessor setCaptureSettings(CaptureSettings settings) {
      this.captureSettings = settings;
      return this;
   }

   /**
    * The orientation feeds createProcessor, so the processor is rebuilt on the next image.
    */
   public final void setSensorOrientation(int orientation) {
      this.sensorOrientation = orientation;
      this.rendererNeedsRecreate = true;
   }

   public final void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
      // CameraConfiguration carries no camera setting yet, so there is nothing to override.
   }

   /**
    * Runs on the main thread, posted from onPreviewSize.
    */
   private static final void resizeOverlay(VizProcessor vizProcessor, int width, int height) {
      PreviewTransformer.INSTANCE.applyAspectFit(vizProcessor.overlayView, width, height);
   }

   /**
    * Runs on the main thread, posted from ensureProcessor before the processor is built.
    */
   private static final void deliverPreviewSize(PageCaptureListener delegate, int width, int height) {
      delegate.onSizeChanged(new SizeF(width, height));
   }

   /**
    * After re-fitting, it re-posts the current configuration or selects the first one, which
    * triggers another layout and size update.
    */
   private static final void refreshOverlay(VizProcessor vizProcessor) {
      PreviewTransformer.INSTANCE.applyAspectFit(vizProcessor.overlayView, vizProcessor.cameraController.getOrientation(), vizProcessor.cameraController.getRotation());
      PageCaptureConfiguration configuration = vizProcessor.currentConfiguration;
      if (configuration != null) {
         vizProcessor.updateCurrentConfiguration(configuration);
      } else {
         vizProcessor.selectFirstConfiguration();
      }
   }

   /**
    * Runs on the main thread: the overlay is resized first, and the listener then receives the
    * fitted preview size.
    */
   private static final void applyConfigurationUpdate(VizProcessor vizProcessor, PageCaptureConfiguration pageConfiguration) {
      Log.i("VIZProcessor", "Update indicator");
      vizProcessor.updateOverlayLayout();
      vizProcessor.updateOverlaySize(pageConfiguration);
   }

   /**
    * Runs on the main thread. faceDetected is null when a face check does not apply to this page
    * or these settings. A true answer from onQualityChecked for a matched configuration makes it
    * current, which posts another layout update.
    */
   private static final void deliverPreviewResult(PageCaptureConfiguration configuration, VizProcessor vizProcessor, FrameResult result, PageCaptureListener delegate) {
      boolean mrzEnabled = configuration != null && configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ);
      Boolean faceDetected = vizProcessor.captureSettings.isFullPageOnly() && configuration != null && configuration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE)
            ? Boolean.valueOf(result.getFaceQRCodeResult().isFaceFound()) : null;
      FrameQuality faceResult = result.getFaceResult();
      boolean finger = faceResult != null ? Objects.equals(faceResult.getFinger(), Boolean.TRUE) : false;
      boolean glare = faceResult != null && faceResult.isGlare();
      boolean sharp = faceResult != null && faceResult.isSharp();
      boolean border = result.getDocumentResult() instanceof BorderMatchResult.MappedBorder;
      if (delegate.onQualityChecked(configuration, border, sharp, glare, finger, faceDetected, mrzEnabled, result.getOcrResult() != null, vizProcessor.captureSettings.isBarcodeEnabled(), result.getFaceQRCodeResult().isFaceCentered()) && configuration != null) {
         vizProcessor.updateCurrentConfiguration(configuration);
      }

   }

   /**
    * Time source behind the clock field, used for frame timestamps in processFrame.
    */
   private interface Clock {
      long currentTimeMillis();
   }

   public static final class Companion {
      private Companion() {
      }
   }

   /**
    * Wall-clock implementation used by default.
    */
   private static final class SystemClock implements VizProcessor.Clock {
      public static final SystemClock INSTANCE = new SystemClock();

      @Override
      public long currentTimeMillis() {
         return System.currentTimeMillis();
      }
   }
}
