/*
 * Runs the document capture screen: it makes sure the camera permission is held, starts page
 * capture on the capture view, shows quality hints and alternating page labels, and passes capture
 * results to VIZViewModel. onCreateView inflates both bindings and builds OrientationViews, then
 * initViews styles the guidance frame, overlay, capture view, buttons and torch. The view model's
 * uiState drives updateUi, which asks for permission, starts the capture, shows success and routes
 * the chip status to continue or to a no-chip dialog. Delayed work runs on the shared handler, and
 * stopCapture clears it. The bindings are null between onDestroyView and the next onCreateView.
 */
package app.screens

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.createViewModelLazy

import com.pelmelin.core.ReadIDData
import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.VIZCameraPermissionDeclined
import com.pelmelin.core.events.VIZCameraPermissionGranted
import com.pelmelin.core.events.VIZManualInputClicked
import com.pelmelin.core.events.VIZScanFinished
import com.pelmelin.core.events.VIZScanStarted
import com.pelmelin.core.events.VIZTorchClicked
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.RotatableFragment
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.LogUtils

import resources.Dimens
import resources.Fonts
import resources.ImageResIds
import resources.Strings

import databinding.GuidanceIndicatorBinding
import databinding.VizScanBinding

import pages.PageCaptureConfigurations

import viewmodels.VIZViewModel

import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.CaptureResult
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.QualityAssessment
import nl.galtatia.ocr.vizcapture.api.VisualDocumentCaptureCallback

/**
 * VIZ scan screen. Shows the document capture view and guides the user through capturing the
 * pages of the document.
 */
internal class VizScanFragment : ScreenFragment(), RotatableFragment, VisualDocumentCaptureCallback {
    private var binding: VizScanBinding? = null
    private var guidanceBinding: GuidanceIndicatorBinding? = null
    private var orientationViews: OrientationViews? = null
    /**
     * Resolves the lazy view model on each read, so the first use creates it in this fragment's
     * store.
     */
    private val getViewModel: VIZViewModel get() = viewModel.value
    /**
     * Throws while no view exists. Code that can run after onDestroyView checks binding == null
     * first instead.
     */
    private val getBinding: VizScanBinding get() = binding!!
    private val getGuidanceBinding: GuidanceIndicatorBinding get() = guidanceBinding!!
    private val getOrientationViews: OrientationViews get() = orientationViews!!
    /**
     * Kept across recreation through onSaveInstanceState, and applied to the camera again by
     * setupTorch.
     */
    private var torchOn = false
    /**
     * Set just before the system permission request is launched. trackFragmentStartedEvent reads
     * it once to skip the VIZScanStarted event, then clears it.
     */
    private var cameraPermissionRequested = false
    /**
     * Built in setupDocumentOverlay, which must run before setupCaptureView passes it to the
     * capture view.
     */
    private var documentOverlay: View? = null
    /**
     * Scoped to this fragment's own viewModelStore and default factory, so the view model lives as
     * long as this fragment's store.
     */
    private val viewModel = createViewModelLazy(
        VIZViewModel::class, { viewModelStore }, { this.defaultViewModelProviderFactory }
    )

    /**
     * Holds references to all orientation-dependent views and moves their state over when the
     * orientation changes.
     */
    private class OrientationViews(private val binding: VizScanBinding, landscape: Boolean) {
        // Starts false, but init sets it at once. Setting it to portrait copies landscape to
        // portrait and hides the landscape set, so only one set of views shows from the start.
        private var isLandscape = false

        init {
            setOrientation(landscape)
        }

        // Moves the text and then the visibility, so the new view takes over what the old one
        // showed.
        private fun copyText(oldView: TextView, view: TextView) {
            view.text = oldView.text
            copyVisibility(oldView, view)
        }

        // Any state other than VISIBLE (INVISIBLE or GONE) becomes GONE on the new view. The old
        // view is always hidden, which keeps exactly one variant on screen.
        private fun copyVisibility(oldView: View, view: View) {
            view.visibility = if (oldView.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            view.contentDescription = oldView.contentDescription
            oldView.visibility = View.GONE
        }

        // Copies state from the inactive set into the set for the new orientation. It is called
        // from init and again on each configuration change.
        fun setOrientation(newLandscape: Boolean) {
            isLandscape = newLandscape
            if (isLandscape) {
                // Copy from portrait (old) to landscape (new).
                copyText(binding.tvDocumentPagePortrait, binding.tvDocumentPageLandscape)
                copyText(binding.tvStatusPortrait, binding.tvStatusLandscape)
                copyText(binding.btnManualCapturePortrait, binding.btnManualCaptureLandscape)
                copyVisibility(binding.llManualInputPortrait, binding.llManualInputLandscape)
                copyVisibility(binding.llTorchPortrait, binding.llTorchLandscape)
                copyText(binding.tvTorchPortrait, binding.tvTorchLandscape)
            } else {
                // Copy from landscape (old) to portrait (new).
                copyText(binding.tvDocumentPageLandscape, binding.tvDocumentPagePortrait)
                copyText(binding.tvStatusLandscape, binding.tvStatusPortrait)
                copyText(binding.btnManualCaptureLandscape, binding.btnManualCapturePortrait)
                copyVisibility(binding.llManualInputLandscape, binding.llManualInputPortrait)
                copyVisibility(binding.llTorchLandscape, binding.llTorchPortrait)
                copyText(binding.tvTorchLandscape, binding.tvTorchPortrait)
            }
            // The active manual capture button changes with orientation, so the capture view must
            // be pointed at the current one after every switch.
            binding.vizCaptureView.setManualCaptureButton(manualCaptureButton)
        }

        // Each getter picks its variant at the moment it is read. Callers should not keep the
        // result across a rotation.
        val manualCaptureButton: Button
            get() = if (isLandscape) binding.btnManualCaptureLandscape else
                binding.btnManualCapturePortrait
        val manualInputLayout: LinearLayout
            get() = if (isLandscape) binding.llManualInputLandscape else
                binding.llManualInputPortrait
        val torchLayout: LinearLayout
            get() = if (isLandscape) binding.llTorchLandscape else binding.llTorchPortrait
        val documentPageLabel: TextView
            get() = if (isLandscape) binding.tvDocumentPageLandscape else
                binding.tvDocumentPagePortrait
        val statusText: TextView
            get() = if (isLandscape) binding.tvStatusLandscape else binding.tvStatusPortrait
        val torchLabel: TextView
            get() = if (isLandscape) binding.tvTorchLandscape else binding.tvTorchPortrait
    }

    /**
     * Permission launcher for requesting the CAMERA permission. The permission must be granted
     * before VIZ scanning can start.
     */
    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // On grant, capture starts directly. On denial, showCameraPermissionError chooses
            // between a rationale dialog and a settings dialog.
            if (it) {
                LogUtils.i(LOG_TAG, "Camera permission granted")
                trackEvent(VIZCameraPermissionGranted())
                getViewModel.startVizCapture()
            } else {
                LogUtils.w(LOG_TAG, "Camera permission denied")
                trackEvent(VIZCameraPermissionDeclined())
                showCameraPermissionError()
            }
        }

    /**
     * Runs from onCreateView with zero insets. The capture view, the status text and the manual
     * capture button stay hidden, and progress shows, until a capture request arrives through
     * updateUi.
     */
    override fun initViews(rootView: View, topInset: Int, bottomInset: Int) {
        super.initViews(rootView, topInset, bottomInset)

        showProgress(true)
        getBinding.vizCaptureView.visibility = View.GONE
        getOrientationViews.statusText.visibility = View.GONE
        getOrientationViews.manualCaptureButton.visibility = View.GONE

        // Without a flow nothing is styled or wired, and the screen keeps its loading state.
        val flow = this.flow ?: return
        setupPageLabels(flow)
        setupGuidanceFrame(flow)
        // Must come before setupCaptureView, which hands documentOverlay to the capture view;
        // otherwise null would be passed.
        setupDocumentOverlay(flow)
        setupCaptureView(flow)
        setupButtons(flow)
        setupTorch()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // The safe call skips the move when no view exists yet or any more.
        orientationViews?.setOrientation(newLandscape)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View {
        // Restored before initViews, so setupTorch applies the saved torch state to the new
        // capture view.
        if (savedInstanceState != null) {
            torchOn = savedInstanceState.getBoolean(INSTANCE_STATE_TORCH_WAS_ON)
        }
        binding = VizScanBinding.inflate(inflater, container, false)
        // Must exist before initViews, which reads getOrientationViews. The current configuration
        // picks the starting variant.
        orientationViews = OrientationViews(getBinding, requireContext().resources.configuration
            .orientation == Configuration.ORIENTATION_LANDSCAPE)
        // Inflated before initViews, because setupGuidanceFrame and setupCaptureView read its
        // views.
        guidanceBinding = GuidanceIndicatorBinding.inflate(inflater, container, false)
        val view = getBinding.root
        initViews(view, 0, 0)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this the get* accessors throw. Later callbacks rely on the binding == null checks
        // in the show and update methods.
        binding = null
        guidanceBinding = null
        orientationViews = null
        documentOverlay = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(INSTANCE_STATE_TORCH_WAS_ON, torchOn)
    }

    /**
     * The personal number attempt count starts over each time the screen becomes visible.
     */
    override fun onStart() {
        super.onStart()
        getViewModel.resetPersonalNumberAttempts()

        // Prepare for capture shortly after the fragment becomes visible.
        handler.postDelayed({ getViewModel.prepareForCapture() }, 500L)
    }

    override fun onStop() {
        super.onStop()
        // Cancels the capture and all delayed work whenever the screen leaves view.
        stopCapture()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so updateUi
        // only runs while the bindings exist.
        getViewModel.uiState.observe(viewLifecycleOwner) { updateUi(it) }
        observeNavigation(getViewModel)
    }

    override fun captureStatusUpdated(
        pageCaptureConfiguration: PageCaptureConfiguration?, qualityAssessment: QualityAssessment?
    ) {
        LogUtils.d(LOG_TAG, "captureStatusUpdated")
        LogUtils.d(LOG_TAG, "- Page capture configuration: "
                + pageCaptureConfiguration?.description)
        LogUtils.d(LOG_TAG, "- Quality assessment: $qualityAssessment")
        // With no page configuration the hint is forced to null, which hides the status text
        // whatever the assessment says.
        showQualityAssessment(if (pageCaptureConfiguration == null) null else qualityAssessment)
    }

    override fun result(
        captureCompletion: CaptureCompletion,
        captureResult: CaptureResult?,
        captureRequestConfiguration: CaptureRequestConfiguration,
        allowedPageConfigurations: List<PageCaptureConfiguration>,
        error: Throwable?
    ) {
        LogUtils.d(LOG_TAG, "result")
        LogUtils.d(LOG_TAG, "- Capture completion: $captureCompletion")
        when (captureCompletion) {
            CaptureCompletion.SUCCESS -> {
                // Only a successful completion with a result reaches the view model. FAILURE and
                // CANCELLED are only logged, and any other value is ignored.
                if (captureResult != null) {
                    getViewModel.onCaptureCompleted(captureResult)
                }
            }

            CaptureCompletion.FAILURE -> LogUtils.e(LOG_TAG, "Failure: ${error?.message}")
            CaptureCompletion.CANCELLED -> LogUtils.i(LOG_TAG, "Cancelled")
            else -> {}
        }
    }

    override fun getScreen() = Screen.VIZ_SCAN

    /**
     * The view model decides where back leads from this screen.
     */
    override fun backButtonPressed() = getViewModel.navigateFromVizScan()

    override fun getScreenName() = LOG_TAG

    override fun trackFragmentCancelledEvent() {
        // The view model is told before the base class records the cancellation.
        getViewModel.onScanCancelled()
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentPausedEvent() {
        trackEvent(VIZScanFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    override fun trackFragmentStartedEvent() {
        // Right after a permission request, this skips VIZScanStarted once. The flag is cleared
        // either way, so later starts are tracked again.
        if (!cameraPermissionRequested) trackEvent(VIZScanStarted())
        cameraPermissionRequested = false
        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentSucceededEvent() {
        // The view model is notified first, then the base success tracking runs.
        getViewModel.onScanSucceeded()
        super.trackFragmentSucceededEvent()
    }

    override fun trackScreenPresentedEvent() = getViewModel.onScreenPresented(getScreenName())

    /**
     * Returns early when the fragment is detached. With rationale shown, it offers another in-app
     * request. Otherwise it sends the user to the app's system settings. Cancel in both dialogs
     * records a cancellation and fails with CAMERA_PERMISSION_DENIED.
     */
    private fun showCameraPermissionError() {
        val context = this.context ?: return
        if (!isAdded) return
        if (shouldShowRequestPermissionRationale(CAMERA_PERMISSION)) {
            val titleResId = Strings.CAMERA_PERMISSION_TITLE
            val messageResId = Strings.CAMERA_PERMISSION_MESSAGE
            showDialog(titleResId, messageResId,
                Strings.CONTINUE, DialogInterface.OnClickListener { _, _ ->
                    cameraPermissionRequested = true
                    cameraPermissionLauncher.launch(CAMERA_PERMISSION)
                }, Strings.CANCEL, DialogInterface.OnClickListener { _, _ ->
                    trackFragmentCancelledEvent().also {
                        cancelWithFailure(FailureReason.CAMERA_PERMISSION_DENIED)
                    }
                })
            LogUtils.i(LOG_TAG, context.getString(messageResId))
        } else {
            // Adds the settings hint to the usual message, because in this branch the user is sent
            // to settings instead of being asked again.
            val message = "${context.getString(Strings.CAMERA_PERMISSION_MESSAGE)} " +
                    context.getString(Strings.CAMERA_PERMISSION_SETTINGS_HINT)
            showDialog(context.getString(Strings.CAMERA_PERMISSION_TITLE),
                message,
                Strings.OPEN_SETTINGS,
                DialogInterface.OnClickListener { _, _ ->
                    activity?.let {
                        // The "package:" URI opens the details page of this app in the system
                        // settings.
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:${it.packageName}")
                        )
                        startActivity(intent)
                    }
                }, Strings.CANCEL, DialogInterface.OnClickListener { _, _ ->
                    trackFragmentCancelledEvent().also {
                        cancelWithFailure(FailureReason.CAMERA_PERMISSION_DENIED)
                    }
                })
            LogUtils.i(LOG_TAG, message)
        }
    }

    /**
     * The guidance views from the separate guidance binding are handed to the capture view here.
     * Touch-to-focus and shutter sound are set only for VIZFlowInterface flows; other flows keep
     * the capture view's own defaults.
     */
    private fun setupCaptureView(flow: Flow) {
        val context = this.context ?: return
        getBinding.vizCaptureView.let {
            // This is the button for the current orientation; OrientationViews.setOrientation
            // replaces it after a rotation.
            it.setManualCaptureButton(getOrientationViews.manualCaptureButton)
            it.setLetterColor(flow.uiResources.get(context,
                UIResources.ReadIDColor.SUCCESS_COLOR))
            it.setGuidanceIndicator(getGuidanceBinding.guidanceIndicator)
            it.setGuidanceFaceImagePlaceholder(getGuidanceBinding.faceImage)
            it.setGuidanceMRZPlaceholder(getGuidanceBinding.mrz)
            it.setGuidanceIndicatorCornerRadius(
                context.resources.getDimensionPixelSize(Dimens.CORNER_RADIUS))
            it.setDocumentOverlay(documentOverlay)
            if (flow is VIZFlowInterface) {
                it.setTouchToFocusEnabled(flow.isTouchToFocusEnabled)
                it.setShutterSoundEnabled(flow.shouldPlayShutterSound())
            }
        }
    }

    /**
     * One listener serves both orientation buttons. Only the active layout's visibility is set
     * here, and a rotation carries it over through OrientationViews.
     */
    private fun setupButtons(flow: Flow) {
        val manualInputClickListener = View.OnClickListener {
            trackEvent(VIZManualInputClicked())
            openManualInput()
        }
        getBinding.btnManualInputLandscape.setOnClickListener(manualInputClickListener)
        getBinding.btnManualInputPortrait.setOnClickListener(manualInputClickListener)
        // Visible only for NFC access-control flows whose manual input mode is not NONE; every
        // other flow hides it.
        getOrientationViews.manualInputLayout.visibility =
            if (flow is NFCWithAccessControlFlowInterface &&
                flow.manualInputMode != ManualInputMode.NONE
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Builds a plain view whose background is the guidance frame stroked in the success colour.
     */
    private fun setupDocumentOverlay(flow: Flow) {
        val context = this.context ?: return
        val overlay = View(context)
        // mutate() lets the stroke change apply to this copy only, not to other drawables loaded
        // from the same resource.
        val drawable = context.getDrawable(ImageResIds.GUIDANCE_FRAME)?.mutate()
        (drawable as GradientDrawable).setStroke(
            overlay.resources.getDimensionPixelSize(Dimens.STROKE_WIDTH),
            flow.uiResources.get(context, UIResources.ReadIDColor.SUCCESS_COLOR)
        )
        overlay.background = drawable
        documentOverlay = overlay
    }

    /**
     * The wireframe colour is used for both the frame stroke and the face placeholder, so the two
     * match.
     */
    private fun setupGuidanceFrame(flow: Flow) {
        val context = this.context ?: return
        val frameStrokeColor =
            flow.uiResources.get(context, UIResources.ReadIDColor.VIZ_WIREFRAME_COLOR)
        getGuidanceBinding.guidanceIndicator.background.mutate().let {
            (it as GradientDrawable).setStroke(
                resources.getDimensionPixelSize(Dimens.STROKE_WIDTH),
                frameStrokeColor
            )
        }
        // SRC_IN keeps the image's alpha and replaces its colours with the wireframe colour.
        getGuidanceBinding.faceImage.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                frameStrokeColor, BlendModeCompat.SRC_IN
            )
        )
        // The MRZ placeholder is drawn in the OCR-B font.
        getGuidanceBinding.mrz.typeface = ResourcesCompat.getFont(context, Fonts.OCR_B)
    }

    /**
     * Tints both label variants and clears their text. updatePageLabel toggles by comparing
     * against the current text, so a blank start makes the real label appear first.
     */
    private fun setupPageLabels(flow: Flow) {
        val context = this.context ?: return
        getBinding.tvDocumentPagePortrait.background =
            getBinding.tvDocumentPagePortrait.background.tintBackground(context, flow)
        getBinding.tvDocumentPageLandscape.background =
            getBinding.tvDocumentPageLandscape.background.tintBackground(context, flow)
        getBinding.tvDocumentPagePortrait.text = null
        getBinding.tvDocumentPageLandscape.text = null
        val documentTypes = ReadIDData.getInternalDocumentTypes()
        val lastPageType = ReadIDData.getLastPageType()
        // Uses the first configuration for the stored document types and last page type. first()
        // throws if the list is empty.
        val pageConfiguration =
            PageCaptureConfigurations.pageCaptureConfigurations(flow, documentTypes, lastPageType).first()
        // Without a delay the label is set once and does not alternate yet.
        updatePageLabel(pageConfiguration, false)
    }

    /**
     * Hides any pending quality hint first, then shows the success badge in the same status text.
     */
    private fun showSuccessStatus() {
        LogUtils.d(LOG_TAG, "Show success status")
        showQualityAssessment(null)
        showStatusIndicator()
    }

    /**
     * Each guard returns quietly once the fragment has lost its context, flow or view.
     */
    private fun showStatusIndicator() {
        val context = this.context ?: return
        val flow = this.flow ?: return
        if (binding == null) return
        interruptAccessibilityServices()
        getOrientationViews.statusText.let {
            it.setText(Strings.STATUS_SUCCESS)
            it.setTextColor(flow.uiResources.get(context,
                UIResources.ReadIDColor.STATUS_TEXT_COLOR))
            // Sets the left icon, so compoundDrawables[0] on the next line is that icon.
            it.setCompoundDrawablesWithIntrinsicBounds(ImageResIds.STATUS_ICON, 0, 0, 0)
            it.compoundDrawables[0].colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    flow.uiResources.get(context, UIResources.ReadIDColor.STATUS_TEXT_COLOR),
                    BlendModeCompat.SRC_IN
                )
            // The icon takes the status text colour, while the background is tinted with the
            // success colour to mark completion.
            it.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                flow.uiResources.get(context, UIResources.ReadIDColor.SUCCESS_COLOR),
                BlendModeCompat.SRC_IN
            )
            it.visibility = View.VISIBLE
        }
    }

    private fun showQualityAssessment(qualityAssessment: QualityAssessment?) {
        val context = this.context ?: return
        val flow = this.flow ?: return
        if (binding == null) return
        // Each known assessment maps to a hint string. Null or any other value gives 0, which
        // hides the status text.
        val message = when (qualityAssessment) {
            QualityAssessment.TOO_FAR_FROM_CAMERA -> Strings.QUALITY_TOO_FAR
            QualityAssessment.FINGER_ON_DOCUMENT -> Strings.QUALITY_FINGER_ON_DOCUMENT
            QualityAssessment.GLARE_ON_DOCUMENT -> Strings.QUALITY_GLARE
            QualityAssessment.OUT_OF_FOCUS -> Strings.QUALITY_OUT_OF_FOCUS
            QualityAssessment.NO_MRZ_FOUND -> Strings.QUALITY_NO_MRZ
            QualityAssessment.NO_FACE_IMAGE_FOUND -> Strings.QUALITY_NO_FACE
            QualityAssessment.NO_QR_CODE_FOUND -> Strings.QUALITY_NO_QR
            else -> 0
        }
        getOrientationViews.statusText.let {
            if (message != 0) {
                it.setText(message)
                // Removes the success icon that showStatusIndicator may have left on the same
                // view.
                it.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0
                )
                it.setTextColor(
                    flow.uiResources.get(context,
                        UIResources.ReadIDColor.STATUS_TEXT_COLOR)
                )
                val background = it.background
                // The background goes back to the plain status colour, replacing the success tint.
                background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    flow.uiResources.get(context,
                        UIResources.ReadIDColor.STATUS_BACKGROUND_COLOR),
                    BlendModeCompat.SRC_IN
                )
                it.background = background
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * The listeners are installed even when the torch row is hidden. This runs from initViews and
     * again at each capture start, both times applying the current torchOn.
     */
    private fun setupTorch() {
        val context = this.context
        val flow = flow
        val clickListener = View.OnClickListener {
            trackEvent(VIZTorchClicked())
            setTorch(!torchOn)
            updateTorchLabel(torchOn)
        }
        getBinding.torchButtonPortrait.setOnClickListener(clickListener)
        getBinding.torchButtonLandscape.setOnClickListener(clickListener)
        // The torch row shows only with a context, a VIZFlowInterface flow that wants the button,
        // and a capture view that reports a torch.
        if (context == null || flow !is VIZFlowInterface || !flow.shouldShowTorchButton() ||
            !getBinding.vizCaptureView.isTorchAvailable) {
            getOrientationViews.torchLayout.visibility = View.GONE
            return
        }
        // Applies the saved or current state to the camera, so a torch that was on before
        // recreation comes back on.
        setTorch(torchOn)
        updateTorchLabel(torchOn)
        getOrientationViews.torchLayout.visibility = View.VISIBLE
    }

    /**
     * The field, the camera and the active label are updated together, so they match after each
     * call.
     */
    private fun setTorch(on: Boolean) {
        LogUtils.i(LOG_TAG, if (on) "Set torch on" else "Set torch off")
        torchOn = on
        getBinding.vizCaptureView.isTorchOn = torchOn
        getOrientationViews.torchLabel.setText(if (torchOn) Strings.TORCH_ON
        else Strings.TORCH_OFF)
    }

    private fun updateTorchLabel(torchOn: Boolean) {
        getOrientationViews.torchLabel.setText(if (torchOn) Strings.TORCH_ON else Strings
            .TORCH_OFF)
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it either shows the
     * rationale dialog or launches the system request, returns false, and capture then starts from
     * the launcher callback.
     */
    private fun ensureCameraPermission(): Boolean {
        val context = this.context ?: return false
        if (ContextCompat.checkSelfPermission(context, CAMERA_PERMISSION) !=
            PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(CAMERA_PERMISSION)) {
                showCameraPermissionError()
            } else {
                // Marked before launching so the start tracking after the system dialog is skipped
                // once.
                cameraPermissionRequested = true
                cameraPermissionLauncher.launch(CAMERA_PERMISSION)
                LogUtils.i(LOG_TAG, "Requesting camera permission...")
            }
            return false
        }
        return true
    }

    /**
     * The first configuration is the page to capture, and the rest are passed as alternatives. For
     * example, [front, back, card] gives target front and alternatives [back, card]. An empty list
     * throws at first().
     */
    private fun startPageCapture(
        session: ReadIDSession,
        pageConfigurations: List<PageCaptureConfiguration>,
        captureRequestConfiguration: CaptureRequestConfiguration
    ) {
        getBinding.vizCaptureView.visibility = View.VISIBLE
        val targetPageConfiguration = pageConfigurations.first()
        getBinding.vizCaptureView.capturePage(
            targetPageConfiguration,
            pageConfigurations.subList(1, pageConfigurations.size).toTypedArray(),
            captureRequestConfiguration,
            session,
            this
        )
        LogUtils.i(LOG_TAG, "VIZ capture started")
        // Clears any hint left from an earlier attempt before new assessments arrive.
        showQualityAssessment(qualityAssessment = null)
        setupTorch()
        // Clearing the text makes the first toggle in updatePageLabel show the page label, not the
        // placeholder.
        getOrientationViews.documentPageLabel.text = null
        updatePageLabel(pageConfiguration = targetPageConfiguration, withDelay = true)
    }

    /**
     * Removes every pending handler task: the delayed prepare, the label alternation and the
     * delayed continue after success.
     */
    private fun stopCapture() {
        LogUtils.i(LOG_TAG, "Stop VIZ capture")
        handler.removeCallbacksAndMessages(null)
        // The capture view is cancelled only while a view exists.
        if (binding != null) getBinding.vizCaptureView.cancelPageCapture()
        LogUtils.i(LOG_TAG, "VIZ capture stopped")
    }

    private fun openManualInput() {
        LogUtils.i(LOG_TAG, "Show manual input")
        // Leaving for manual input is tracked as a cancellation of this scan.
        trackFragmentCancelledEvent()
        nextTo(VizManualInputFragment::class.java)
    }

    /**
     * Does nothing without a view or a configuration. Labels are matched by description, and back
     * pages of the listed card types share one label.
     */
    private fun updatePageLabel(
        pageConfiguration: PageCaptureConfiguration?, withDelay: Boolean
    ) {
        if (binding == null || pageConfiguration == null) return
        val pageLabelResId = when (pageConfiguration.description) {
            PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT.description -> Strings
                .PASSPORT_FRONT_LABEL
            PageCaptureConfiguration.PASSPORT_DATA_PAGE_BACK.description -> Strings
                .PASSPORT_BACK_LABEL
            PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK.description,
            PageCaptureConfiguration.IDENTITY_CARD_TD2_BACK.description,
            PageCaptureConfiguration.CNIS_BACK.description,
            PageCaptureConfiguration.DRIVING_LICENCE_BACK.description -> Strings
                .ID_BACK_LABEL
            else -> Strings.GENERIC_PAGE_LABEL
        }
        getOrientationViews.documentPageLabel.let { label ->
            label.text = if (label.text.toString() == getString(pageLabelResId)) {
                getString(Strings.PAGE_LABEL_PLACEHOLDER)
            } else {
                getString(pageLabelResId)
            }
            // With an accessibility service on, the text does not alternate. Both texts go into
            // the content description instead.
            if (isAccessibilityServiceEnabled()) {
                label.contentDescription = getString(pageLabelResId) + ". " +
                        getString(Strings.PAGE_LABEL_PLACEHOLDER)
            } else {
                if (withDelay) {
                    // Alternate the label text periodically.
                    handler.postDelayed({
                        updatePageLabel(
                            pageConfiguration,
                            true
                        )
                    }, 3000L)
                }
            }
        }
    }

    /**
     * OK continues after a one-second delay. Any other status shows the no-chip dialog, and only
     * NO_CHIP_WITH_FALLBACK adds the fallback choice.
     */
    private fun handleStateResult(result: VIZViewModel.ChipStatus) {
        // Continue the flow after a short delay.
        if (result == VIZViewModel.ChipStatus.OK) {
            handler.postDelayed({
                trackFragmentSucceededEvent()
                getViewModel.continueToNextScreen()
            }, 1000L)
        } else {
            showNoChipError(result == VIZViewModel.ChipStatus.NO_CHIP_WITH_FALLBACK)
        }
    }

    /**
     * The NO_CHIP failure is recorded before the dialog, whatever the user then chooses.
     */
    private fun showNoChipError(hasFallback: Boolean) {
        LogUtils.w(LOG_TAG, "Show no NFC chip error")
        ReadIDData.setFailure(getFailure(FailureReason.NO_CHIP, false))
        val messageArgument =
            if (hasFallback) "${getString(Strings.NO_CHIP_ERROR)} " +
                    getString(Strings.NO_CHIP_FALLBACK_HINT) else
                "${getString(Strings.NO_CHIP_ERROR)} " +
                        getString(Strings.NO_CHIP_RETRY_HINT)
        showDialog(getString(Strings.NO_CHIP_TITLE),
            messageArgument,
            Strings.RETRY,
            DialogInterface.OnClickListener { _, _ ->
                getViewModel.clearVizResult()
                getViewModel.prepareForCapture()
            }, Strings.CANCEL,
            DialogInterface.OnClickListener { _, _ ->
                cancelWithFailure(FailureReason.USER_CANCELLED)
            }, if (hasFallback) Strings.NO_CHIP_FALLBACK_LABEL else 0,
            if (hasFallback) DialogInterface.OnClickListener { _, _ ->
                trackFragmentSucceededEvent().also { getViewModel.continueToNextScreen() }
            } else null)
    }

    /**
     * Each one-shot flag is cleared on the view model right after it is handled, so the same state
     * is not acted on twice.
     */
    private fun updateUi(state: VIZViewModel.UiState) {
        showProgress(state.isLoading)
        if (state.isCameraPermissionRequested) {
            // Cleared before checking, so a denied or pending permission is not asked for again on
            // the next state update.
            getViewModel.clearCameraPermissionRequest()
            if (ensureCameraPermission()) {
                getViewModel.startVizCapture()
            }
        }
        if (state.hasValidatedVizResult) {
            // Stops capture before showing success, so no further quality hints replace the
            // success badge.
            stopCapture()
            showSuccessStatus()
            getViewModel.resetValidatedVizResult()
        }

        // Handle the stored VIZ result.
        if (state.storedVizResult != null) {
            handleStateResult(state.storedVizResult)
            getViewModel.resetStoredResult()
        }

        // Start pending page capture request.
        if (state.vizCaptureRequested != null) {
            state.vizCaptureRequested.let {
                startPageCapture(
                    session = it.readIDSession,
                    pageConfigurations = it.pageCaptureConfigurations,
                    captureRequestConfiguration = it.captureRequestConfiguration
                )
            }
            // Cleared after starting so the same request does not start a second capture.
            getViewModel.clearCaptureRequest()
        }
    }

    /**
     * Sets the colour filter on the receiver itself and returns that same instance, so assigning
     * the result back changes nothing but the tint.
     */
    private fun Drawable.tintBackground(context: Context, flow: Flow): Drawable {
        val drawable = this
        drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            flow.uiResources.get(context, UIResources.ReadIDColor.STATUS_BACKGROUND_COLOR),
            BlendModeCompat.SRC_IN
        )
        return drawable
    }

    private companion object {
        /**
         * Also returned as the screen name for tracking.
         */
        private const val LOG_TAG = "viz_scan"
        private const val INSTANCE_STATE_TORCH_WAS_ON =
            "instance_state_torch_was_on"
        /**
         * The platform's camera permission name, used for the check, the rationale query and the
         * request.
         */
        private const val CAMERA_PERMISSION = "android.permission.CAMERA"
    }
}
