/*
 * Hosts a camera preview and drives a VizProcessor to capture the visual pages of identity
 * documents, reporting outcomes to a VisualDocumentCaptureCallback and recording them in a
 * ReadIDSession. capturePage stores the session and callback, applies the capture options and
 * starts the processor with a de-duplicated list of page configurations. The processorDelegate
 * then receives quality checks, guidance geometry, captured pages and errors, and forwards them on
 * the main looper. Successful, cancelled and paused captures are written into the session's VIZ
 * and VIZImages objects by storeVIZData, which also sends analytics through a VizTraceLogger. A
 * lifecycle observer added on window attach rebinds the camera on resume and stops it on pause,
 * recording a cancellation if nothing was stored yet.
 */
package nl.galtatia.ocr.vizcapture.api

import android.content.Context
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.os.Handler
import android.renderscript.RSInvalidStateException
import android.renderscript.RenderScript
import android.util.AttributeSet
import android.util.Log
import android.util.SizeF
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.Keep
import androidx.camera.view.PreviewView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner

import app.camera.CameraConfiguration
import app.camera.OverlayLayout
import app.camera.PageCaptureListener
import app.camera.RsErrorLogger
import app.camera.VizProcessor
import app.camera.VizScript
import app.camera.VizTraceLogger

import app.mrz.CaptureResultImpl
import app.mrz.CaptureSettings
import app.mrz.OverlayStyle
import app.mrz.UptimeClock

import app.overlay.TouchToFocusOverlayView

import document.trace.TraceRecorder

import extensions.DisplayUtilsKt.getDisplayRotationDegrees
import extensions.DisplayUtilsKt.isOrientationSwapped
import extensions.DisplayUtilsKt.normalizeAngle
import extensions.MrzTypeKt.toMrzType

import java.io.ByteArrayOutputStream

import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.ConsolidatedVIZOCRMRZContributor
import nl.galtatia.mrtd.model.Dimension
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.QRCodeType
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VIZ
import nl.galtatia.mrtd.model.VIZCapture
import nl.galtatia.mrtd.model.VIZCaptureRequest
import nl.galtatia.mrtd.model.VIZCaptureResult
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VIZQRCodeSession
import nl.galtatia.ocr.engine.OCREngine
import nl.zalvotix.identificeren.R
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

/**
 * A high-level convenience class that wraps the [VizProcessor] for performing VIZ surface
 * captures.
 *
 *
 * An `VIZCaptureView` can be added to layout XML.
 *
 * @see VizProcessor
 *
 * @see CaptureResult
 *
 * @see PageCaptureConfiguration
 *
 * @see VisualDocumentCaptureCallback
 *
 * @see VisualDocumentCapture
 *
 * @see ReadIDSession
 */
@Keep class VIZCaptureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), VisualDocumentCapture {

    /**
     * Keeps the page size and configuration last reported by onPageReady, so showGuidanceViews can
     * lay the guidance views out again after they were hidden.
     */
    private class GuidanceFrameParameters(
        val size: SizeF,
        val pageConfiguration: PageCaptureConfiguration
    ) {
    }

    @Keep companion object {
        private const val TAG = "VIZCaptureView"

        /**
         * Time the indicator visibility should be kept constant to prevent jittering to and
         * fro between two states.
         */
        private const val GUIDANCE_INDICATOR_REVERT_DELAY = 500L

        /**
         * Initializes the render engine on a background thread by creating and destroying a
         * VizScript instance.
         */
        @JvmStatic fun initEngine(context: Context?) {
            // A null context makes the call a no-op, and no thread is started.
            if (context == null)
                return

            // The RenderScript context and a VizScript are built on a separate thread, and the
            // script is destroyed at once, so the caller's thread does none of this setup and
            // keeps no script.
            object : Thread() {
                override fun run() {
                    var script: RenderScript? = null
                    try {
                        script = RenderScript.create(
                            context,
                            RenderScript.ContextType.NORMAL,
                            2
                        )
                        script.setPriority(RenderScript.Priority.NORMAL)
                        script.errorHandler = RsErrorLogger()
                        VizScript(script).destroy()
                    } catch (e: RSInvalidStateException) {
                        Log.w(TAG, "Context is invalid", e)
                    }

                }
            }.start()
        }
    }

    /**
     * The page configurations the processor is searching for. It is emptied when capture stops or
     * is cancelled, and it is handed back to the callback with each result.
     */
    private var activeConfigurations = emptyList<PageCaptureConfiguration>()
    /**
     * Set by configureCaptureOptions and cleared only by cancelPageCapture. onPageCaptured,
     * cancelPageCapture and storeCancelledStatus do nothing when it is null.
     */
    private var activeRequest: CaptureRequestConfiguration? = null
    private var analyticsLogger: VizTraceLogger? = null
    private var callback: VisualDocumentCaptureCallback? = null
    /**
     * Set each time startPageCapture begins a search. It is the base for documentFirstSeenAfter
     * and for cancelledAfter.
     */
    private var captureStartTime: UptimeClock.TimeMark? = null
    /**
     * Reset to null by startPageCapture and set at the first quality check, so each capture has
     * its own first-sighting time.
     */
    private var documentFirstSeen: UptimeClock.TimeMark? = null
    private var documentOverlay: View? = null

    /**
     * Posts callbacks and button changes to the main looper, and serves as the handler for display
     * events.
     */
    private val mainHandler = Handler(context.mainLooper)

    /**
     * Stays 0 unless the XML attribute gives exactly 90, 180 or 270.
     */
    private var processRotation: Int = 0
    private lateinit var processor: VizProcessor
    private var readIDSession: ReadIDSession? = null
    /**
     * The minimum interval between captureStatusUpdated calls. It defaults to 1000 and can be
     * overridden from XML.
     */
    private var statusUpdateFrequency = 1000L

    /**
     * Read from the processor on every access, so it is only usable once the processor exists.
     */
    private val traceLog: TraceRecorder?
        get() = processor.resultReporter

    /**
     * Stacks four full-size children in the order they are added: the preview, a hidden still
     * image, a transparent TextureView overlay and the touch-to-focus view. Each child draws above
     * the ones added before it.
     */
    private fun createProcessor(context: Context): VizProcessor {
        val previewView = PreviewView(context)
        addView(previewView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER)

        val processedStillImageView = ImageView(context)
        processedStillImageView.visibility = View.GONE
        processedStillImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(
            processedStillImageView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )

        val overlay = TextureView(context)
        overlay.isOpaque = false
        addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val touchToFocusOverlayView = TouchToFocusOverlayView(context, null)
        addView(
            touchToFocusOverlayView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )

        // When the orientation is swapped, the value passed is 90 less than processRotation, and
        // it is not normalized. For example, 90 becomes 0 and 0 becomes -90.
        val processOrientation = if (isOrientationSwapped(this))
            processRotation - 90
        else
            processRotation
        // When init calls this, the overlay style and the focus and sound flags already hold their
        // XML values.
        return VizProcessor(
            context, previewView, processedStillImageView, overlay,
            processOrientation, touchToFocusOverlayView
        )
            .setOverlaySettings(overlaySettings)
            .setFocusEnabled(touchToFocusEnabled)
            .setSoundEnabled(shutterSoundEnabled)
    }

    private fun configureCaptureOptions(activeRequest: CaptureRequestConfiguration) {
        this.activeRequest = activeRequest
        // Configure the processor to use the given capture options
        processor.setCaptureSettings(toCaptureSettings(activeRequest))

        // Register a timer to allow for manual capture after some elapsed time
        val manualCaptureAfter = activeRequest.allowManualCaptureAfter
        // With no allowManualCaptureAfter, no timer is set. Otherwise captureButtonVisibleRunnable
        // shows the manual button after that delay in milliseconds, unless
        // showManualCaptureButton(false) removes the runnable first.
        if (manualCaptureAfter != null) {
            mainHandler.postDelayed(captureButtonVisibleRunnable, manualCaptureAfter)
        }
    }

    /**
     * Verifies that the barcode scanning dependency is available on the classpath.
     */
    private fun checkForMLKitDependencies() {
        // Checks for the class by name only. The resulting IllegalStateException is thrown from
        // init, so building the view outside edit mode fails when the dependency is absent.
        try {
            Class.forName("com.google.mlkit.vision.barcode.BarcodeScanner")
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException(
                "Could not find barcode-scanning dependency. Add dependency: com.google.mlkit:barcode-scanning " +
                        "or com.google.android.gms:play-services-mlkit-barcode-scanning"
            )
        }
    }

    /**
     * False while a capture is running and nothing has yet been written to the session.
     * storeVIZData sets it back to true, so storeCancelledStatus records a cancellation at most
     * once per startPageCapture.
     */
    private var captureResultStored: Boolean = true


    /**
     * Clearing guidanceVisible makes onPageReady only record the geometry instead of laying out
     * views that are hidden.
     */
    private fun hideGuidanceViews() {
        guidanceVisible = false
        guidanceIndicator?.visibility = View.GONE
        guidanceFaceImagePlaceholder?.visibility = View.GONE
        guidanceMRZPlaceholder?.visibility = View.GONE
    }

    /**
     * Removes the old view and adds the new one with zero width and height. A new view is first
     * detached from any current parent, because addView rejects a child that already has one.
     * Passing null removes the old view and returns null, which clears the caller's field.
     */
    private fun prepareGuidanceView(oldView: View?, newView: View?): View? {
        if (oldView != null) {
            removeView(oldView)
        }
        if (newView != null) {
            if (newView.parent is ViewGroup) {
                (newView.parent as ViewGroup).removeView(newView)
            }
            newView.layoutParams = LayoutParams(0, 0)
            addView(newView)
        }
        return newView
    }

    /**
     * Throws when no LifecycleOwner is attached to this view tree. capturePage and
     * onAttachedToWindow both depend on it to bind the camera.
     */
    private fun requireLifecycleOwner(): LifecycleOwner {
        ViewTreeLifecycleOwner.get(this)
            ?.let { return it }
            ?: throw IllegalStateException("VIZCaptureView requires a lifecycle-aware Fragment or Activity")
    }

    private fun setCustomAttributes(attrs: AttributeSet?, context: Context) {
        // A view created from code has no attributes, so the field defaults stay in place.
        if (attrs == null)
            return

        val xmlAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.VIZCaptureView, 0, 0)
        try {
            val rotation = xmlAttributes.getInteger(R.styleable.VIZCaptureView_processRotation, 0)
            // Any other value, for example 0 or 45, leaves processRotation at its current value.
            if (rotation == 90 || rotation == 180 || rotation == 270)
                this.processRotation = rotation

            val handleSize = xmlAttributes.getInt(
                R.styleable.VIZCaptureView_guidanceIndicatorPercentage,
                overlaySettings.handleSize
            )
            // Accepts 0 to 100 inclusive. Anything else keeps the existing handle size.
            if (handleSize >= 0 && handleSize < 101)
                overlaySettings.handleSize = handleSize

            // Unlike the other settings here, a missing attribute sets this to 0 rather than
            // keeping the current value.
            overlaySettings.strokeWidth = xmlAttributes.getDimensionPixelSize(
                R.styleable.VIZCaptureView_guidanceIndicatorCornerRadius,
                0
            )
            // Read as an int and widened to the Long field, with the current value as the default.
            statusUpdateFrequency =
                xmlAttributes.getInt(R.styleable.VIZCaptureView_statusUpdateFrequency, statusUpdateFrequency.toInt()).toLong()


            overlaySettings.isShowBorder = xmlAttributes.getBoolean(
                R.styleable.VIZCaptureView_showBoxes,
                overlaySettings.isShowBorder
            )
            overlaySettings.cornerColor = xmlAttributes.getColor(
                R.styleable.VIZCaptureView_boxColor,
                overlaySettings.cornerColor
            )
            overlaySettings.isShowGrid = xmlAttributes.getBoolean(
                R.styleable.VIZCaptureView_showOverallBox,
                overlaySettings.isShowGrid
            )
            overlaySettings.edgeColor = xmlAttributes.getColor(
                R.styleable.VIZCaptureView_overallBoxColor,
                overlaySettings.edgeColor
            )
            overlaySettings.isShowOverlay = xmlAttributes.getBoolean(
                R.styleable.VIZCaptureView_showLetters,
                overlaySettings.isShowOverlay
            )
            overlaySettings.fillColor = xmlAttributes.getColor(
                R.styleable.VIZCaptureView_letterColor,
                overlaySettings.fillColor
            )
            touchToFocusEnabled = xmlAttributes.getBoolean(
                R.styleable.VIZCaptureView_touchToFocusEnabled,
                touchToFocusEnabled
            )
            shutterSoundEnabled = xmlAttributes.getBoolean(
                R.styleable.VIZCaptureView_shutterSoundEnabled,
                shutterSoundEnabled
            )
        } finally {
            // Runs in finally, so the TypedArray is recycled even when reading an attribute
            // throws.
            xmlAttributes.recycle()
        }
    }

    /**
     * Sets no visibility directly. It re-runs updateGuidanceFrame with the geometry last reported
     * by onPageReady, and does nothing more if none has been reported yet.
     */
    private fun showGuidanceViews() {
        guidanceVisible = true
        lastGuidanceFrameParameters?.let { stateToRestore ->
            updateGuidanceFrame(stateToRestore.size, stateToRestore.pageConfiguration)
        }
    }

    /**
     * Start looking for pages. Overwrites any previous configurations.
     *
     * @param newConfigurations The new configurations to apply
     */
    private fun startPageCapture(newConfigurations: List<PageCaptureConfiguration>){
        when {
            // An empty list stops capture instead of starting it. capturePage always supplies at
            // least one configuration.
            newConfigurations.isEmpty() -> stopPageCapture()
            else -> {
                Log.i(TAG, "Configuring capture for page type: ${newConfigurations[0].description}")
                // Marks the new capture as not yet stored, so a later pause or cancel records a
                // cancellation for it.
                captureResultStored = false
                this.activeConfigurations = newConfigurations
                captureStartTime = UptimeClock.instance.now()
                documentFirstSeen = null
                // The listener is installed before the processor is activated and bound, so no
                // events are missed.
                processor
                    .setConfigurations(newConfigurations)
                    .setListener(processorDelegate)
                    .setActive(true)
                    .bindLifecycle(requireLifecycleOwner())
            }
        }
    }

    /**
     * Only deactivates the processor and clears the configurations. activeRequest, the callback
     * and the camera binding are left alone, unlike in cancelPageCapture.
     */
    private fun stopPageCapture() {
        Log.i(TAG, "Stop looking for pages")
        processor.setActive(false)
        activeConfigurations = emptyList()
    }

    /**
     * Stores the fact that the document capture session is cancelled. This can be done due to user cancellation or
     * because the life-cycle is paused.
     */
    private fun storeCancelledStatus() {
        // Writes nothing once a result was stored, or when the session, logger or request is
        // missing. The stored record has no result, so it has no image, MRZ or dimensions.
        if (!captureResultStored) {
            val session = readIDSession
            val analyticsLogger = analyticsLogger
            val request = activeRequest
            if (session != null && analyticsLogger != null && request != null) {
                storeVIZData(
                    session, analyticsLogger,
                    null,
                    request, activeConfigurations, CaptureCompletion.CANCELLED,
                    processor.resultReporter
                )
            }
        }
    }


    /**
     * Store the captured data and result.
     */
    private fun storeVIZData(
        session: ReadIDSession,
        logger: VizTraceLogger,
        result: CaptureResult?,
        configuration: CaptureRequestConfiguration,
        configurationList: List<PageCaptureConfiguration>,
        completion: CaptureCompletion,
        traceLog: TraceRecorder?
    ) {
        // Returns without writing anything, and captureResultStored keeps its value.
        if (context == null) return

        // This is null for cancellations, which have no result. The page slot is then chosen from
        // configurationList further down.
        val captureConfig = result?.pageCaptureConfiguration
        //Request data
        val vizRequest = VIZCaptureRequest()
        vizRequest.description = configuration.description
        vizRequest.setRequireSharpImage(configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_SHARP_IMAGE))
        vizRequest.setRequireNoGlareOnDocument(configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT))
        vizRequest.setRequireNoFingerOnDocument(configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT))
        vizRequest.setRequireMRZ(configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_MRZ))
        vizRequest.setRequireQRCode(configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_QR_CODE))
        vizRequest.setRequireFaceImage(configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_FACE_IMAGE))
        vizRequest.setAllowLoweringQualityRequirements(configuration.hasCaptureOption(CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS))
        vizRequest.setAllowDisregardingFaceImageRequirement(configuration.hasCaptureOption(
            CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT
        ))
        vizRequest.setAllowDisregardingMRZRequirement(configuration.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT))
        vizRequest.setAllowDisregardingQRCodeRequirement(configuration.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT))
        vizRequest.allowManualCaptureAfter = configuration.allowManualCaptureAfter
        // Maps each of the three validation levels onto the model enum of the same name.
        vizRequest.mrzValidation = when (configuration.mrzValidation) {
            MRZValidation.NO_VALIDATION -> VIZCaptureRequest.MRZValidation.NO_VALIDATION
            MRZValidation.ACCESS_CONTROL -> VIZCaptureRequest.MRZValidation.ACCESS_CONTROL
            MRZValidation.FULL -> VIZCaptureRequest.MRZValidation.FULL
        }

        // Records the description of every configuration that was allowed, not just the one that
        // matched.
        val valid = ArrayList<String>(configurationList.size)
        for (pc in configurationList) {
            valid.add(pc.description)
        }


        // Result data
        val vizResult = VIZCaptureResult()
        vizResult.pageCaptureConfigurationName = captureConfig?.description
        vizResult.documentFirstSeenAfter = result?.documentFirstSeenAfter
        vizResult.documentCapturedAfter = result?.documentCapturedAfter
        vizResult.numberOfFullResAttempts = result?.numberOfFullResAttempts
        // Dimensions are recorded only when there is a result image.
        if (result != null) {
            val image = result.documentImage
            val dimension = Dimension()
            dimension.width = image.width
            dimension.height = image.height
            vizResult.dimension = dimension
        }

        // VIZ Capture
        val vizCapture = VIZCapture()
        vizCapture.request = vizRequest
        vizCapture.allowedPageConfigurations = valid
        vizCapture.result = vizResult
        vizCapture.completion = toMRTDCompletion(completion)
        vizCapture.failureCause = null
        val startTime = captureStartTime
        // cancelledAfter is set only for cancellations, and only when a start time was recorded.
        if (startTime != null && completion == CaptureCompletion.CANCELLED) {
            val now = UptimeClock.instance.now()
            vizCapture.cancelledAfter = now.elapsedSince(startTime)
        }

        var ocrSession: VIZOCRSession? = null
        val machineReadableZone = result?.machineReadableZone
        if (machineReadableZone != null) {
            val mrz = StringBuilder()
            // Joins the MRZ lines with newlines and adds none after the last line. For example,
            // lines "A", "B", "C" give "A\nB\nC".
            for (x in 0 until machineReadableZone.lineCount) {
                mrz.append(machineReadableZone.getLines()[x])
                if (x != machineReadableZone.lineCount - 1) {
                    mrz.append('\n')
                }
            }
            ocrSession = VIZOCRSession.withMRZ(toMrzType(machineReadableZone), mrz.toString())

            // Creates the session's consolidated identity data when it is absent, then adds the
            // MRZ from this capture to it.
            var cid = session.consolidatedIdentityData
            if (cid == null) {
                cid = ConsolidatedIdentityData()
                session.consolidatedIdentityData = cid
            }
            ConsolidatedVIZOCRMRZContributor.contributeTo(cid, ocrSession)
        }

        // Only DUTCH_BSN validation gives a specific type; anything else, including no QR result,
        // gives UNKNOWN. A VIZQRCodeSession is built even when the value is null.
        var qrCodeType = QRCodeType.UNKNOWN
        if (result?.qrCodeResult?.validation == QRCodeValidation.DUTCH_BSN) {
            qrCodeType = QRCodeType.DUTCH_BSN
        }
        val qrCodeSession = VIZQRCodeSession(qrCodeType, result?.qrCodeResult?.value)
        var documentImage: Image? = null
        val documentImageBitmap = result?.documentImage
        if (documentImageBitmap != null) {
            val outputStream = ByteArrayOutputStream()
            // Encodes the bitmap as JPEG at quality 90 of 100 into an in-memory buffer, and the
            // Image keeps the resulting bytes.
            documentImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            documentImage = Image(
                documentImageBitmap.width, documentImageBitmap.height,
                Image.ImageDataType.TYPE_JPEG,
                outputStream.toByteArray()
            )
        }
        val vizImage = VIZImage(
            captureConfig?.description,
            result?.captureMode,
            result?.qualityCriteria,
            result?.features,
            documentImage,
            ocrSession,
            qrCodeSession
        )

        // Reuses the session's existing VIZ and VIZImages, so storing one page keeps what earlier
        // captures wrote for the other pages.
        var viz =
            session.viz
        if (viz == null) {
            viz = VIZ()
        }
        var vizImages =
            session.vizImages
        if (vizImages == null) {
            vizImages = VIZImages(null)
        }

        // When there is no result, the first allowed configuration decides the page slot. With
        // neither, no page data or trace is stored, but versions are still logged and the logger
        // still sends.
        val pageConfig = captureConfig ?: (if (configurationList.isNotEmpty()) configurationList[0] else null)
        if (pageConfig != null) {
            // Each page type has its own slot, so a second capture of the same side overwrites the
            // first.
            when (pageConfig.pageType) {
                PageType.FRONT -> {
                    viz.front = vizCapture
                    vizImages.frontVizImage = vizImage
                    logger.logPage(PageType.FRONT, vizCapture, vizImage)
                }
                PageType.BACK -> {
                    viz.back = vizCapture
                    vizImages.backVizImage = vizImage
                    logger.logPage(PageType.BACK, vizCapture, vizImage)
                }
                PageType.CUSTOM -> {
                    viz.custom = vizCapture
                    vizImages.customVizImage = vizImage
                    logger.logPage(PageType.CUSTOM, vizCapture, vizImage)
                }
            }
            // The completion is set on the trace before it is logged, so the trace carries this
            // capture's outcome.
            if (traceLog != null) {
                traceLog.setCompletion(completion)
                logger.logTrace(pageConfig.pageType, traceLog)
            }
        }

        logger.logVersions(
            OCREngine.getCoreVersionName(), OCREngine.getVersionName()
        )
        logger.send()
        // The session fields are assigned after the logger has sent its data, and only then is the
        // capture marked as stored.
        session.viz = viz
        session.vizImages = vizImages
        captureResultStored = true
    }

    /**
     * Turns each request option into a flag. For the lowering and disregarding options, a fixed
     * constant is passed when the option is set and null otherwise.
     * ALLOW_LOWERING_QUALITY_REQUIREMENTS drives two of these arguments.
     */
    private fun toCaptureSettings(configuration: CaptureRequestConfiguration): CaptureSettings {
        return CaptureSettings(
            configuration.hasCaptureOption(CaptureRequestOption.FAST_CAPTURE_MODE),
            configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT),
            configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT),
            configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_SHARP_IMAGE),
            configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_MRZ),
            configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_QR_CODE),
            configuration.hasCaptureOption(CaptureRequestOption.REQUIRE_FACE_IMAGE),
            if (configuration.hasCaptureOption(CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS)) 9000L else null,
            if (configuration.hasCaptureOption(CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS)) 5000L else null,
            if (configuration.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT)) 15000L else null,
            if (configuration.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT)) 15000L else null,
            if (configuration.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT)) 15000L else null,
            configuration.mrzValidation
        )
    }

    private fun toMRTDCompletion(completion: CaptureCompletion): VIZCapture.Completion {
        // Every completion other than SUCCESS and CANCELLED maps to FAILURE.
        return when (completion) {
            CaptureCompletion.SUCCESS -> VIZCapture.Completion.SUCCESS
            CaptureCompletion.CANCELLED -> VIZCapture.Completion.CANCELLED
            else -> VIZCapture.Completion.FAILURE
        }
    }

    private fun updateGuidanceFrame(size: SizeF, configuration: PageCaptureConfiguration) {
        // Does nothing until a guidance indicator has been set.
        guidanceIndicator?.let { indicator ->
            val deviceOrientationDegrees = getDisplayRotationDegrees(display)
            val processOrientation = if (isOrientationSwapped(this))
                // % binds tighter than -, so only the rotation term is reduced modulo 180.
                // Unswapped example: processRotation 90 and display 270 give 90 - (270 % 180) = 0.
                // Swapped example: processRotation 0 and display 90 give 0 - (180 % 180) = 0.
                normalizeAngle(processRotation - (deviceOrientationDegrees + 90) % 180)
            else
                normalizeAngle(processRotation - deviceOrientationDegrees % 180)

            // handleSize is passed as a fraction; for example, 80 becomes 0.8.
            OverlayLayout.layoutOverlays(
                indicator, guidanceFaceImagePlaceholder,
                guidanceMRZPlaceholder, width, height, size,
                overlaySettings.handleSize / 100.0f, processOrientation,
                configuration
            )
        }
    }

    /**
     * Cancels the current page capture and unbinds the camera.
     */
    override fun cancelPageCapture() {
        // Runs before activeRequest is cleared, because storeCancelledStatus writes nothing
        // without a request.
        storeCancelledStatus()
        // Without an active request, the method returns here and the callback is kept.
        val request = activeRequest ?: return
        // Captured before clearing, so the callback receives the configurations that were in
        // effect.
        val configurations = activeConfigurations

        processor.setActive(false)
            .stopCamera()
        showManualCaptureButton(false)
        activeConfigurations = emptyList()
        activeRequest = null
        // The callback is captured in the posted lambda, so clearing the field afterwards does not
        // stop delivery. Processor events that arrive later find no callback.
        callback?.let {
            mainHandler.post {
                it.result(
                    CaptureCompletion.CANCELLED,
                    null,
                    request,
                    configurations,
                    null
                )
            }
        }
        callback = null

    }

    override fun capturePage(
        configuration: PageCaptureConfiguration,
        configurations: Array<PageCaptureConfiguration>?,
        captureConfiguration: CaptureRequestConfiguration,
        readIDSession: ReadIDSession,
        callback: VisualDocumentCaptureCallback
    ) {
        // Each call replaces the session and callback, and creates a new logger tied to this
        // session.
        this.readIDSession = readIDSession
        this.callback = callback
        analyticsLogger = VizTraceLogger(context, readIDSession)
        val selectedPageConfigs = ArrayList<PageCaptureConfiguration>()
        selectedPageConfigs.add(configuration)
        // The primary configuration comes first, followed by any extra ones.
        configurations?.asIterable()?.let { selectedPageConfigs.addAll(it) }
        // The capture settings and the manual-capture timer are in place before the processor is
        // started.
        configureCaptureOptions(captureConfiguration)

        // LinkedHashSet drops duplicates but keeps first-occurrence order. The primary
        // configuration therefore stays first, which is the one startPageCapture logs and
        // storeVIZData falls back to.
        val configs = LinkedHashSet(selectedPageConfigs)

        startPageCapture(configs.toList())
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // In edit mode no processor exists, so no observer is added.
        if (isInEditMode) {
            return
        }

        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val lifecycleOwner = requireLifecycleOwner()
        // ON_RESUME rebinds the processor with its listener and document overlay. ON_PAUSE first
        // records a cancellation for an unstored capture, then stops the camera and detaches the
        // listener and overlay.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                processor
                    .setListener(processorDelegate)
                    .setDocumentOverlay(documentOverlay)
                    .bindLifecycle(lifecycleOwner)
                displayManager.registerDisplayListener(displayListener, mainHandler)
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                storeCancelledStatus()
                processor.stopCamera()
                    .setListener(null)
                    .setDocumentOverlay(null)
                displayManager.unregisterDisplayListener(displayListener)
            }
        }
        // Kept so onDetachedFromWindow can remove exactly this observer from the same lifecycle.
        lifecycleObserver = observer
        observedLifecycle = lifecycleOwner.lifecycle
        lifecycleOwner.lifecycle.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        // The display listener is unregistered only when an observer was added, which means only
        // outside edit mode.
        lifecycleObserver?.let { observer ->
            observedLifecycle?.removeObserver(observer)
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            displayManager.unregisterDisplayListener(displayListener)
        }
        lifecycleObserver = null
        observedLifecycle = null
        super.onDetachedFromWindow()
    }

    private var lifecycleObserver: LifecycleEventObserver? = null
    private var observedLifecycle: Lifecycle? = null

    /**
     * Reacts only to display changes. It passes this view's current display rotation to the
     * processor, whatever displayId changed.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            processor.setSensorOrientation(getDisplayRotationDegrees(display))
        }

        override fun onDisplayRemoved(displayId: Int) {
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // On every size change, the overlay is refreshed and the current display rotation is
        // passed to the processor again.
        processor.requestOverlayRefresh()
        processor.setSensorOrientation(getDisplayRotationDegrees(display))
    }


    /**
     * Sets the camera configuration. Allows to override the default camera capture settings.
     */
    fun setCameraConfiguration(cameraConfiguration: CameraConfiguration) {
        processor.setCameraConfiguration(cameraConfiguration)
        // Re-applies the stored touch-to-focus flag so it still holds under the new camera
        // configuration.
        processor.setFocusEnabled(touchToFocusEnabled)
    }


    fun setDocumentOverlay(view: View?) {
        // The view starts invisible. The same view is given to the processor here and again on
        // every ON_RESUME.
        documentOverlay = prepareGuidanceView(documentOverlay, view)
        view?.visibility = View.INVISIBLE
        processor.setDocumentOverlay(view)
    }

    /**
     * Set guidance face image placeholder.
     */
    fun setGuidanceFaceImagePlaceholder(newGuidanceFaceImagePlaceholder: View) {
        guidanceFaceImagePlaceholder =
                prepareGuidanceView(guidanceFaceImagePlaceholder, newGuidanceFaceImagePlaceholder)
    }

    fun setGuidanceIndicatorPercentage(value: Int) {
        // Throws IllegalArgumentException outside 0 to 100. The new size takes effect at the next
        // updateGuidanceFrame.
        require(!(value < 0 || value >= 101)) { "GuidanceIndicatorPercentage should be >= 0 && <= 100" }
        overlaySettings.handleSize = value
    }

    val isTorchAvailable: Boolean
        get() = processor.isFlashOn

    var isTorchOn: Boolean
        get() = processor.isPreviewRunning
        set(value) {
            processor.setTorch(value)
        }

    /**
     * The time of the last hide or show decision, used to debounce guidance visibility in
     * onQualityChecked.
     */
    private var lastGuidanceIndicatorVisibilityUpdate: UptimeClock.TimeMark? = null
    /**
     * The time of the last status update delivered, used to throttle captureStatusUpdated. It is
     * not reset between captures.
     */
    private var lastStatusUpdate: UptimeClock.TimeMark? = null
    private var lastGuidanceFrameParameters: GuidanceFrameParameters? = null
    private var guidanceIndicator: View? = null
    private var guidanceFaceImagePlaceholder: View? = null
    private var guidanceMRZPlaceholder: View? = null
    private var guidanceVisible: Boolean = true
    private val overlaySettings = OverlayStyle()
    private var touchToFocusEnabled: Boolean = false
    private var shutterSoundEnabled: Boolean = true

    /**
     * Refreshes the document overlay.
     */
    fun refreshDocumentOverlay() {
        processor.releaseProcessor()
    }

    /**
     * Receives the capture events of the processor.
     */
    private val processorDelegate = object : PageCaptureListener {

        // Called when the processor delivers a captured page. The capture stops before anything is
        // reported, so no further frames are handled.
        override fun onPageCaptured(
            configuration: PageCaptureConfiguration?, image: Bitmap,
            criteria: QualityCriteria?, features: Features?,
            mrz: MachineReadableZone?, qrCodeResult: String?,
            degradedResult: Boolean, manualResult: Boolean,
            numberOfFullResAttempts: Int
        ) {
            // A capture arriving after cancelPageCapture has no request and is ignored.
            val captureRequest = activeRequest ?: return
            val currentActiveConfigurations =
                activeConfigurations
            stopPageCapture()
            // Without a callback, capture still stops, but nothing is stored or reported.
            val completion = callback ?: return

            // A manual capture takes precedence over a degraded one.
            val captureMode = when {
                manualResult -> CaptureMode.MANUAL
                degradedResult -> CaptureMode.AUTOMATIC_DEGRADED
                else -> CaptureMode.AUTOMATIC
            }

            // documentCapturedAfter runs from the first sighting to now. documentFirstSeenAfter
            // runs from the capture start to the first sighting. Both are null when no quality
            // check happened.
            val documentCapturedAfter = documentFirstSeen?.let {
                UptimeClock.instance.now().elapsedSince(it)
            }
            val documentFirstSeenAfter = documentFirstSeen?.let {
                captureStartTime?.let { startTime -> it.elapsedSince(startTime) }
            }

            val qrCodeConfig = configuration?.qrCodeValidation
            // A QR result is built only when there is both a decoded value and a validation
            // configured for the page.
            val qrCodeResultImpl = if (qrCodeResult != null && qrCodeConfig != null)
                QRCodeResult(qrCodeConfig, qrCodeResult)
            else
                null
            val result: CaptureResult = CaptureResultImpl(
                captureMode, configuration, image, features,
                criteria, mrz, qrCodeResultImpl, documentFirstSeenAfter,
                documentCapturedAfter, numberOfFullResAttempts
            )

            // Stored before the callback is posted, so the session already holds the page when the
            // callback runs.
            readIDSession?.let { session ->
                analyticsLogger?.let { logger ->
                    storeVIZData(
                        session,
                        logger,
                        result,
                        captureRequest,
                        currentActiveConfigurations,
                        CaptureCompletion.SUCCESS,
                        traceLog
                    )
                }
            }

            mainHandler.post {
                showManualCaptureButton(false)
                completion.result(
                    CaptureCompletion.SUCCESS,
                    result,
                    captureRequest,
                    currentActiveConfigurations,
                    null
                )
            }
        }

        override fun onQualityChecked(
            configuration: PageCaptureConfiguration?,
            distanceOk: Boolean?, sharp: Boolean?, glare: Boolean?,
            finger: Boolean?, faceImage: Boolean?, requiresMRZ: Boolean,
            mrz: Boolean, requiresQRCode: Boolean, qrCode: Boolean
        ): Boolean {
            // Returns true only when a status update was delivered. Without a callback, nothing is
            // tracked.
            val callback = callback ?: return false
            // The first quality check of a capture counts as the first sighting, even when no
            // configuration matched.
            documentFirstSeen = documentFirstSeen ?: UptimeClock.instance.now()
            val now = UptimeClock.instance.now()
            val criteriaMRZ = if (requiresMRZ) mrz else null
            // A matching page hides the guidance at once, and a non-match shows it again only
            // after the delay. For example, after a hide at time 0, a non-match at 300 keeps the
            // views hidden, while one at 600 exceeds GUIDANCE_INDICATOR_REVERT_DELAY of 500 and
            // shows them.
            if (configuration != null) {
                hideGuidanceViews()
                lastGuidanceIndicatorVisibilityUpdate = now
            } else if (lastGuidanceIndicatorVisibilityUpdate != null) {
                if (now.elapsedSince(lastGuidanceIndicatorVisibilityUpdate!!) > GUIDANCE_INDICATOR_REVERT_DELAY) {
                    showGuidanceViews()
                    lastGuidanceIndicatorVisibilityUpdate = now
                }
            } else {
                showGuidanceViews()
                lastGuidanceIndicatorVisibilityUpdate = now
            }

            // Throttles updates: with the default of 1000, a check at exactly 1000 after the last
            // update is still suppressed.
            if (lastStatusUpdate != null
                && now.elapsedSince(lastStatusUpdate!!) <= statusUpdateFrequency
            ) {
                return false
            }

            // Reports only the first problem, in this order. A null configuration gives a null
            // assessment. When the MRZ is not required, criteriaMRZ is null, so NO_MRZ_FOUND is
            // never reported.
            val qualityProblem = configuration?.let {
                if (distanceOk == false) QualityAssessment.TOO_FAR_FROM_CAMERA
                else if (finger == true) QualityAssessment.FINGER_ON_DOCUMENT
                else if (glare == true) QualityAssessment.GLARE_ON_DOCUMENT
                else if (sharp == false) QualityAssessment.OUT_OF_FOCUS
                else if (criteriaMRZ == false) QualityAssessment.NO_MRZ_FOUND
                else if (faceImage == false) QualityAssessment.NO_FACE_IMAGE_FOUND
                else if (requiresQRCode && !qrCode) QualityAssessment.NO_QR_CODE_FOUND
                else QualityAssessment.NO_QUALITY_PROBLEMS
            }
            callback.captureStatusUpdated(
                configuration,
                qualityProblem
            )
            lastStatusUpdate = now
            return true
        }

        override fun onPageReady(
            size: SizeF,
            pageConfiguration: PageCaptureConfiguration
        ) {
            // The geometry is always recorded, but it is applied only while the guidance is
            // visible.
            lastGuidanceFrameParameters = GuidanceFrameParameters(size, pageConfiguration)
            if (guidanceVisible) {
                updateGuidanceFrame(size, pageConfiguration)
            }
        }

        override fun onError(error: Throwable) {
            // The error is logged and sent before the FAILURE result is posted. The capture state
            // and callback are left as they are.
            analyticsLogger?.let {
                it.logError(error)
                it.send()
            }
            mainHandler.post {
                callback?.result(
                    CaptureCompletion.FAILURE,
                    null,
                    activeRequest!!,
                    activeConfigurations,
                    error
                )
            }
        }

        override fun onSizeChanged(size: SizeF) {
            // Only redraws this view; nothing is laid out again here.
            invalidate()
        }
    }


    private fun showManualCaptureButton(visibility: Boolean) {
        if (!visibility) {
            // Hiding also removes the pending timer, so a capture that finishes early does not
            // show the button later.
            mainHandler.removeCallbacks(captureButtonVisibleRunnable)
        }
        manualCaptureButton?.visibility= if (visibility)  View.VISIBLE else View.GONE
        // Remembered so a button set later starts with the matching visibility.
        manualCaptureButtonVisible = visibility
    }

    private val captureButtonVisibleRunnable = Runnable {
        showManualCaptureButton(true)
    }
    private var manualCaptureButton: View? = null
    private var manualCaptureButtonVisible = false

    /**
     * Sets a manual capture button. The button is shown once manual capture is allowed and
     * triggers a capture when clicked.
     */
    fun setManualCaptureButton(button: View?) {
        manualCaptureButton = button
        button?.apply {
            visibility = if(manualCaptureButtonVisible) View.VISIBLE else View.GONE
            // A click asks the processor for a manual capture, whether or not a capture is active.
            setOnClickListener { processor.requestManualCapture() }
        }
    }

    fun getPreviewHeight():Int = processor.previewHeight

    fun getPreviewWidth():Int = processor.previewWidth

    fun isShutterSoundEnabled(): Boolean {
        return shutterSoundEnabled
    }


    fun isTouchToFocusEnabled(): Boolean {
        return touchToFocusEnabled
    }

    fun setTouchToFocusEnabled(touchToFocusEnabled: Boolean) {
        val processor = processor
        // The flag is stored so setCameraConfiguration can re-apply it later.
        this.touchToFocusEnabled = touchToFocusEnabled
        processor.setFocusEnabled(touchToFocusEnabled)
    }

    /**
     * Sets if a sound should play when the document is captured. The default value is true.
     */
    fun setShutterSoundEnabled(shutterSoundEnabled: Boolean) {
        this.shutterSoundEnabled = shutterSoundEnabled
        processor.setSoundEnabled(shutterSoundEnabled)
    }

    /**
     * These setters only write fields of overlaySettings, and their names differ from the fields
     * they set. For example, box color goes to cornerColor and overall box color to edgeColor, as
     * in setCustomAttributes.
     */
    fun setShowBoxes(showBoxes: Boolean) {
        overlaySettings.isShowBorder = showBoxes
    }

    fun setBoxColor(color: Int) {
        overlaySettings.cornerColor = color
    }

    fun setGuidanceIndicatorCornerRadius(radius: Int) {
        overlaySettings.strokeWidth = radius
    }

    fun setShowLetters(showLetters: Boolean) {
        overlaySettings.isShowOverlay = showLetters
    }

    fun setLetterColor(color: Int) {
        overlaySettings.fillColor = color
    }

    fun setShowOverallBox(showOverallBox: Boolean) {
        overlaySettings.isShowGrid = showOverallBox
    }

    fun setOverallBoxColor(color: Int) {
        overlaySettings.edgeColor = color
    }

    /**
     * Set guidance indicator.
     */
    fun setGuidanceIndicator(
        guidanceIndicator: View
    ) {
        this.guidanceIndicator = prepareGuidanceView(this.guidanceIndicator, guidanceIndicator)
    }

    /**
     * Set guidance MRZ placeholder.
     */
    fun setGuidanceMRZPlaceholder(
            guidanceMRZPlaceholder: View
    ) {
        this.guidanceMRZPlaceholder = prepareGuidanceView(this.guidanceMRZPlaceholder, guidanceMRZPlaceholder)
    }

    /**
     * Placed after every property initializer, so overlaySettings, the focus and sound flags, the
     * handlers and the delegate already exist. XML values set here are not overwritten by those
     * initializers, and createProcessor then reads them.
     */
    init {
        setCustomAttributes(attrs, context)

        if (!isInEditMode) {
            processor = createProcessor(context)
            // Runs only outside edit mode, after the processor is built, so the layout editor can
            // render the view without the dependency.
            checkForMLKitDependencies()
        }
    }
}
