/*
 * Runs the NFC chip-reading screen of a document flow, with a view switcher whose child 0 plays an
 * instruction animation and whose child 1 shows the read screen. onStart registers an
 * adapter-state receiver and schedules startNfcReader. startNfcReader checks the adapter, waits
 * while a session is being requested, checks chip support unless that check is marked done, and
 * builds a read request that MRTDManager runs with this fragment as the progress callback. The
 * callbacks switch to the read screen and drive the progress bar, and onDocumentFinished commits
 * the session, downloads images, shows an error dialog or retries. Four pending flags jointly
 * decide the wait spinner, and almost every view update is posted through runOnUiThread and
 * returns early once the binding is gone.
 */
package app.nfc

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels

import common.AsyncBase
import app.databinding.NfcFragmentBinding
import app.nfc.animation.NfcAnimationInstructionView
import app.passport.ReadingState
import app.res.R
import app.clientsession.ClientServerSession as WrappedReadIDSession

import com.pelmelin.core.ReadIDData
import com.pelmelin.core.activities.BaseActivity
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.events.NFCAnimationFinished
import com.pelmelin.core.events.NFCAnimationStarted
import com.pelmelin.core.events.NFCDisabled
import com.pelmelin.core.events.NFCEnabled
import com.pelmelin.core.events.NFCFinished
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.events.NFCReadProcessFinished
import com.pelmelin.core.events.NFCReadProcessStarted
import com.pelmelin.core.events.NFCSkipClicked
import com.pelmelin.core.events.NFCStarted
import com.pelmelin.core.events.NFCTagFound
import com.pelmelin.core.events.NFCVerificationProcessFinished
import com.pelmelin.core.events.NFCVerificationProcessStarted
import com.pelmelin.core.events.VIZProcessStarted
import com.pelmelin.core.events.VIZSecondCaptureReason
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.RotatableFragment
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.Failure
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.ChipUtils
import com.pelmelin.core.utils.ColorUtils
import com.pelmelin.core.utils.InstructionsUtils
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import app.readid.mapping.NfcViewModel as NFCViewModel

import java.security.spec.KeySpec

import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.nfcjmrtd.MRTDManager
import nl.galtatia.nfcjmrtd.MRTDProgressCallback
import nl.galtatia.nfcjmrtd.MRTDReadRequest

/**
 * The fragment is also the MRTDProgressCallback handed to MRTDManager.readDocument, so every
 * reading callback below arrives on this instance and must cope with the view already being
 * destroyed.
 */
class NfcReadFragment : ScreenFragment(), RotatableFragment, MRTDProgressCallback {
    private val viewModel: NFCViewModel by viewModels()
    private var _binding: NfcFragmentBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView; code that can run after the view is
     * gone (posted runnables, reader callbacks) checks _binding first.
     */
    private val binding: NfcFragmentBinding
        get() = _binding!!

    /**
     * Mirrors the switcher's child, 0 for the animation and 1 for the read screen. It selects
     * screen names and analytics events and gates the animation and carousel, and it is kept
     * across recreation through the saved instance state.
     */
    private var displayedChild = 0
    /**
     * Set by onTagFound and cleared at the start of every startNfcReader. While true, the read
     * screen shows progress instead of the instruction text, carousel and skip button.
     */
    private var tagDetected = false
    /**
     * Created lazily in initViews and reused until onDestroyView, so later animation data goes to
     * the same view.
     */
    private var instructionView: InstructionView<NFCAnimationViewData>? = null

    private var actionCooldown = false
    /**
     * Only trackReadCancelled sets this, and nothing in this class clears it, so it becomes true
     * at most once per fragment instance and then suppresses the later finish events.
     */
    private var processFinished = false
    /**
     * Read by onReadIDSessionCommitted and getFailure to treat a commit or failure that follows
     * Skip as a skip.
     */
    private var skipClicked = false
    private var verificationPending = false // waiting for the ReadIDSession to be retrieved or committed
    private var chipSupportPending = false // nfc chip support pending
    private var readRequestPending = false // waiting for createReadRequest callback
    private var waitProgressShown = false // waiting for the animation data

    /**
     * Becomes true only when the user taps try-again in the no-chip dialog; from then on
     * startNfcReader skips the chip-support lookup.
     */
    private var chipCheckDone = false
    private var nfcStateReceiver: BroadcastReceiver? = null
    /**
     * Holds the task returned by MRTDManager.readDocument; stopNfcReader cancels it and clears the
     * field.
     */
    private var readTask: AsyncBase? = null
    private var fragmentStarted = false // between onStart and onStop

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The wait spinner stays on until the first animationData delivery reaches
        // updateAnimations, which clears this flag.
        setWaitProgressFlag(true)
        viewModel.animationData.observe(viewLifecycleOwner) { data -> updateAnimations(data) }
        viewModel.uiStateData.observe(viewLifecycleOwner) { uiState -> updateUi(uiState) }
        observeNavigation(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Skip state and attempt count restart with each new view, so the skip-button threshold
        // counts attempts made on this view only.
        skipClicked = false
        nfcAttempts = 0
        _binding = NfcFragmentBinding.inflate(inflater, container, false)

        // A restored child wins. Otherwise the screen opens on the animation (0) when instructions
        // apply for this flow and document type, else straight on the read screen (1).
        displayedChild = savedInstanceState?.getInt(INSTANCE_STATE_DISPLAYED_CHILD) ?: if (shouldShowNfcInstructions(flow)) 0 else 1
        val root = binding.root

        initViews(root, 0, 0)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The animation is stopped before the binding is dropped, because the binding getter
        // cannot reach it afterwards.
        binding.animation.animationView.stopAnimation()

        // Cleared so the next initViews builds a fresh instruction view with the new view's
        // context.
        instructionView = null
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(INSTANCE_STATE_DISPLAYED_CHILD, displayedChild)
    }

    override fun trackFragmentPausedEvent() {
        // Sends the pause event that matches the visible child: the animation one for child 0, the
        // reading one for child 1.
        if (displayedChild == 0) {
            trackEvent(NFCAnimationFinished("paused"))
        } else {
            trackEvent(NFCFinished("paused"))
        }

        super.trackFragmentPausedEvent()
    }

    /**
     * The passed view and resource ids are ignored; the base initViews is called once per switcher
     * child by initChildViews instead.
     */
    @SuppressLint("MissingSuperCall")
    override fun initViews(view: View, instructionRes: Int, titleRes: Int) {
        // Returns silently without a context or flow. It runs from onCreateView, onStart, the
        // state receiver and the no-chip retry, and each call repeats the full setup.
        val context = context ?: return
        val flow = flow ?: return

        val animationView = binding.animation.animationView
        animationView.setTitle(R.string.readid_nfc_animation_title)
        animationView.setText(0)

        // An existing instruction view is reused, so animation data it already received is not
        // lost when initViews runs again.
        var instructionView = instructionView
        if (instructionView == null) {
            instructionView = NfcAnimationInstructionView(context).also {
                this.instructionView = it
            }
        }

        animationView.setInstructionView(instructionView)
        animationView.setPlayCount(flow.instructionsPlayCount)
        // Fires when the animation has played its configured count; the screen then advances to
        // the read child as an automatic success.
        animationView.setListener {
            trackFragmentAutoSucceededEvent()
            updateDisplayedChildNow(1, true)
        }

        // This only starts the animation when displayedChild is 0; on the read child it stops and
        // hides it.
        setAnimationVisible(true)

        updateSkipButton(true)

        initChildViews()

        val uiResources = flow.uiResources

        binding.nfcFragment.tvInstruction.setTextColor(uiResources.get(context, ReadIDColor.TEXT_COLOR))

        val progressPrimary = uiResources.get(context, ReadIDColor.LOADING_COLOR)

        val indeterminateDrawable = binding.nfcFragment.pbReadProgress.indeterminateDrawable
        // SRC_IN paints the theme colour over the drawable's own shape and keeps its transparency.
        indeterminateDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            progressPrimary,
            BlendModeCompat.SRC_IN
        )

        val progressDrawable = binding.nfcFragment.pbReadProgress.progressDrawable
        // The determinate drawable gets the same loading colour as the indeterminate one, so both
        // modes look alike.
        progressDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            uiResources.get(context, ReadIDColor.LOADING_COLOR),
            BlendModeCompat.SRC_IN
        )

        binding.nfcFragment.tvReadProgress.setTextColor(uiResources.get(context, ReadIDColor.TEXT_COLOR))

        binding.nfcFragment.ivSuccess.drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            uiResources.get(context, ReadIDColor.SUCCESS_COLOR),
            BlendModeCompat.SRC_IN
        )

        binding.nfcFragment.tvError.setTextColor(uiResources.get(context, ReadIDColor.ERROR_COLOR))

        // Index 1 of compoundDrawablesRelative is the top drawable (start, top, end, bottom).
        val errorDrawable = binding.nfcFragment.tvError.compoundDrawablesRelative[1]
        errorDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            uiResources.get(context, ReadIDColor.ERROR_COLOR),
            BlendModeCompat.SRC_IN
        )

        // A colour state list covering normal, pressed and disabled text for the secondary-style
        // skip button.
        val secondaryButtonText = ColorUtils.getColorStateList(
            context,
            uiResources,
            ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR,
            ReadIDColor.SECONDARY_BUTTON_PRESSED_TEXT_COLOR,
            ReadIDColor.SECONDARY_BUTTON_DISABLED_TEXT_COLOR
        )

        binding.nfcFragment.tvSkipReading.setTextColor(secondaryButtonText)
        binding.nfcFragment.tvSkipReading.setOnClickListener {
            showSkipReadingDialog()
        }

        // Applies the stored child without animation. applyDisplayedChild also refreshes the
        // animation, carousel, instruction text and progress for that child, even when the
        // switcher already shows it.
        updateDisplayedChildNow(displayedChild, false)
    }

    // Initializes both children of the view switcher; displayedChild is switched temporarily while doing so.
    private fun initChildViews() {
        val currentChild = displayedChild
        displayedChild = 1
        super.initViews(binding.vsAnimationVsRead.getChildAt(displayedChild), 0, 0)
        // Child 1 is initialised without an instruction or title resource and gets its title here;
        // child 0 receives the animation title through initViews.
        setTitle(R.string.readid_title_nfc)
        displayedChild = 0
        super.initViews(binding.vsAnimationVsRead.getChildAt(displayedChild), R.string.readid_title_nfc_animation, 0)
        displayedChild = currentChild
    }

    private fun showSkipReadingDialog() {
        // Only the confirm button gets a listener, which skips reading; the cancel button just
        // dismisses the dialog.
        showDialog(
            R.string.readid_button_nfc_skip_reading,
            R.string.readid_dialog_nfc_skip_reading_message,
            R.string.readid_button_nfc_skip_reading_confirm,
            { dialog, which -> onSkipConfirmed(dialog, which) },
            R.string.readid_button_nfc_skip_reading_cancel
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // After a configuration change both children are set up again, the animation and carousel
        // adapter are torn down, and the current animation data is re-applied, which makes them
        // visible again.
        initChildViews()

        binding.animation.animationView.stopAnimation()
        binding.nfcFragment.instructionCarousel.detachAdapter()

        updateAnimations(viewModel.animationData.value)
    }

    override fun onStart() {
        super.onStart()
        fragmentStarted = true

        // The casts to NFCFlowInterface in applySkipVisibility and showNoChipOrUnsupported rely on
        // this check having passed.
        if (flow !is NFCFlowInterface) {
            LogUtils.e(TAG, "Flow needs to be an instance of NFCFlowInterface!")
            cancelWithSessionExpired()
            return
        }

        // Set while this screen runs; cleared again in backButtonPressed,
        // startVizDocumentSelection and both restartVizFlow handlers before leaving for the VIZ
        // part of the flow.
        ReadIDData.setShouldPreventRemoveDocumentDialog(true)

        // registerNfcStateReceiver first removes any earlier receiver, so repeated starts never
        // leave two registered.
        registerNfcStateReceiver()

        view?.let { initViews(it, 0, 0) }

        // Posts startNfcReader to the UI thread instead of starting it inline.
        scheduleNfcReader()
    }

    override fun onResume() {
        super.onResume()
        // Resume re-shows the animation and carousel; their apply methods still show them only
        // when the current child and state allow it.
        setAnimationVisible(true)
        setCarouselVisible(true)
    }

    override fun onPause() {
        super.onPause()
        setAnimationVisible(false)
        setCarouselVisible(false)
    }

    override fun onStop() {
        super.onStop()
        fragmentStarted = false

        // Stopping removes the receiver and cancels the read task; the next onStart registers and
        // schedules everything again.
        unregisterNfcStateReceiver()
        stopNfcReader()
    }

    override fun onReadIDSessionRetrieved(readIDSession: ReadIDSession?) {
        super.onReadIDSessionRetrieved(readIDSession)

        // startNfcReader waits on a session request by setting verificationPending; once the
        // session arrives the reader is scheduled again so the start is re-evaluated.
        scheduleNfcReader()
    }

    override fun onReadIDSessionCommitted(readIDSession: ReadIDSession?) {
        super.onReadIDSessionCommitted(readIDSession)

        // A commit comes after a successful read or after Skip. With skipClicked set the view
        // model is cancelled; otherwise the images are downloaded.
        if (!processFinished) {
            trackEvent(NFCVerificationProcessFinished("succeeded", "remote"))
            trackEvent(NFCFinished("succeeded"))
        }

        if (skipClicked) {
            viewModel.cancel()
        } else {
            viewModel.downloadImages()
        }
    }

    override fun onRequestError(error: Throwable?) {
        // Failure events are sent only if trackReadCancelled has not already closed the process.
        if (!processFinished) {
            trackEvent(NFCVerificationProcessFinished("failed", "remote"))
            trackEvent(NFCFinished("failed"))
        }

        super.onRequestError(error)

        // Clears the verification part of the spinner; the other pending flags may still keep it
        // shown.
        setVerificationPending(false)
    }

    override fun onAccessControlStart(session: ReadIDSession?, keySpec: KeySpec) {
        LogUtils.i(TAG, "onAccessControlStart")
    }

    override fun onAccessControlFinished(session: ReadIDSession?, accessKey: KeySpec, accessControlStatus: AccessControlStatus, readerStatus: ReadingState) {
        LogUtils.i(TAG, "onAccessControlFinished: $accessControlStatus")
    }

    /**
     * A tag being found ends the animation as an automatic success and switches to the read screen
     * with animation.
     */
    override fun onTagFound(session: ReadIDSession?, tag: Tag) {
        LogUtils.i(TAG, "onTagFound: $tag")

        trackEvent(NFCTagFound())
        trackEvent(NFCReadProcessStarted())
        trackFragmentAutoSucceededEvent()

        tagDetected = true

        updateDisplayedChildNow(1, true)
    }

    override fun onDocumentStart(session: ReadIDSession?, documentType: DocumentType) {
        LogUtils.i(TAG, "onDocumentStart: $documentType")
    }

    override fun onDocumentFinished(session: ReadIDSession?, documentRead: ByteArray?, dataGroups: Map<Int, ByteArray>?, readerStatus: ReadingState) {
        LogUtils.i(TAG, "onDocumentFinished: $readerStatus")

        // The failure is cleared and the session state saved before the result is examined; the
        // generic error branch restores that state with restoreReadIDSessionState(false).
        ReadIDData.setFailure(null)
        ReadIDData.saveReadIDSessionState()

        // The reader stops after every document, successful or not; only the generic error branch
        // reschedules it.
        stopNfcReader()

        // Success needs a session and a READING or FAILED_CAN_CONTINUE status; any other status
        // falls through to the error branches.
        if (session != null && (readerStatus == ReadingState.READING || readerStatus == ReadingState.FAILED_CAN_CONTINUE)) {
            trackEvent(NFCReadProcessFinished("succeeded"))

            // When commitReadIDSessionIfNeeded returns true, the images are downloaded later from
            // onReadIDSessionCommitted; when it returns false they are downloaded now.
            if (!commitReadIDSessionIfNeeded()) {
                if (!processFinished) {
                    trackEvent(NFCFinished("succeeded"))
                }
                viewModel.downloadImages()
            } else {
                trackEvent(NFCVerificationProcessStarted("remote"))
            }

            // Records for this internal document type that the NFC instructions were understood.
            InstructionsUtils.INSTANCE.markNfcInstructionsUnderstood(context, ReadIDData.getInternalDocumentType())
        } else if (readerStatus.error == ReadingState.ReadError.COULD_NOT_SELECT_AID) {
            // COULD_NOT_SELECT_AID is reported as a wrong document type.
            if (!processFinished) {
                trackEvent(NFCReadProcessFinished("failed", "wrong_document_type"))
                trackEvent(NFCFinished("failed"))
            }
            showWrongDocumentTypeError()
        } else if (readerStatus.error == ReadingState.ReadError.ACCESS_DENIED) {
            // ACCESS_DENIED is reported as an access-control error, and that dialog depends on the
            // flow type.
            if (!processFinished) {
                trackEvent(NFCReadProcessFinished("failed", "nfc_access_control_error"))
                trackEvent(NFCFinished("failed"))
            }
            showAccessControlError()
        } else {
            // Any other failure is treated as a transient NFC error and retried.
            if (!processFinished) {
                trackEvent(NFCReadProcessFinished("failed", "nfc_error"))
                trackEvent(NFCFinished("failed"))
            }
            ReadIDData.restoreReadIDSessionState(false)

            // The error is shown and reading rescheduled only while the fragment is added and
            // visible; otherwise the next onStart schedules the reader.
            if (isAdded && isVisible) {
                showNfcError()
                scheduleNfcReader()
            }
        }
    }

    override fun onLDSStart(session: ReadIDSession?, dgLengths: Map<Int, Int>, totalDocumentBytes: Int, bytesDG14: ByteArray?, mrzInfo: Any?, bytesSOD: ByteArray?, esDocSOD: Any?, accessControlStatus: AccessControlStatus, verificationStatus: VerificationStatus) {
        LogUtils.i(TAG, "onLDSStart")

        // Sets up a determinate bar at 0 out of the total document bytes.
        updateProgress(true, false, 0, totalDocumentBytes, R.string.readid_text_gen_reading_personal)
    }

    override fun onDGStart(session: ReadIDSession?, dgNumber: Int) {
        LogUtils.i(TAG, "onDGStart $dgNumber")
    }

    override fun onDGProgress(session: ReadIDSession?, dgNumber: Int, current: Int, total: Int, blockOffset: Int, blockLength: Int) {
        LogUtils.i(TAG, "onDGProgress $dgNumber")
        LogUtils.i(TAG, "Total bytes: $current/$total")

        // Progress can arrive while the animation is still showing, so the read screen is forced
        // here.
        if (_binding != null && binding.vsAnimationVsRead.displayedChild == 0) {
            updateDisplayedChildNow(1, true)
        }

        // Only data groups 1, 2 and 6 move the bar; for example DG2 with current 3000 of total
        // 12000 shows a quarter-filled bar with the face text. Other groups leave the bar
        // unchanged.
        when (dgNumber) {
            1 -> updateProgress(true, false, current, total, R.string.readid_text_gen_reading_personal)
            2, 6 -> updateProgress(true, false, current, total, R.string.readid_text_gen_reading_face)
        }
    }

    override fun onDGFinished(session: ReadIDSession?, dgNumber: Int, dgRead: ByteArray?, readerStatus: ReadingState) {
        LogUtils.i(TAG, "onDGFinished $dgNumber: $readerStatus")
    }

    override fun onLDSFinished(session: ReadIDSession?, document: ByteArray?, dataGroups: Map<Int, ByteArray>?, readerStatus: ReadingState) {
        LogUtils.i(TAG, "onLDSFinished: $readerStatus")

        // One out of one fills the bar completely in determinate mode.
        updateProgress(true, false, 1, 1, R.string.readid_text_gen_reading_personal)
    }

    override fun onVerificationStart(session: ReadIDSession?) {
        LogUtils.i(TAG, "onVerificationStart")

        // For WrappedReadIDSession sessions no local verification events are sent; remote
        // verification is tracked around the session commit instead.
        if (session !is WrappedReadIDSession) {
            trackEvent(NFCVerificationProcessStarted("local"))
        }

        // Passing a max of 0 makes the bar indeterminate while verifying.
        updateProgress(true, false, 0, 0, R.string.readid_text_gen_verifying_document)
    }

    override fun onVerificationFinished(session: ReadIDSession?, readerStatus: ReadingState) {
        LogUtils.i(TAG, "onVerificationFinished: $readerStatus")

        if (session !is WrappedReadIDSession) {
            // Local verification counts as succeeded only when the reader status is READING.
            if (readerStatus == ReadingState.READING) {
                trackEvent(NFCVerificationProcessFinished("succeeded", "local"))
            } else {
                trackEvent(NFCVerificationProcessFinished("failed", "local"))
            }
        }
    }

    override fun trackFragmentStartedEvent() {
        if (displayedChild == 0) {
            trackEvent(NFCAnimationStarted())
        } else {
            trackEvent(NFCStarted())
        }

        super.trackFragmentStartedEvent()
    }

    override fun trackFragmentAutoSucceededEvent() {
        if (displayedChild == 0) {
            trackEvent(NFCAnimationFinished("succeeded", "auto"))
        }

        super.trackFragmentAutoSucceededEvent()
    }

    override fun trackFragmentButtonSucceededEvent() {
        if (displayedChild == 0) {
            trackEvent(NFCAnimationFinished("succeeded", "button"))
        }

        super.trackFragmentButtonSucceededEvent()
    }

    override fun backButtonPressed() {
        // From the read screen, back returns to the animation when instructions apply; otherwise,
        // and from the animation, it leaves for the VIZ fragment.
        if (displayedChild == 1 && shouldShowNfcInstructions(flow)) {
            updateDisplayedChildNow(0, true)
        } else {
            ReadIDData.setShouldPreventRemoveDocumentDialog(false)
            viewModel.openVizFragment()
        }
    }

    override fun primaryButtonPressed() {
        // The primary button advances from the animation to the read screen and animates the
        // switch.
        updateDisplayedChildNow(1, true)
    }

    override fun trackFragmentCancelledEvent() {
        // Calls the private trackReadCancelled instead of super; trackReadCancelled calls the
        // super method itself, which avoids recursion.
        trackReadCancelled(displayedChild == 0 || shouldShowNfcInstructions(flow))
    }

    // Returns true while a previous call within the last 500 ms is still cooling down.
    private fun tryAcquireCooldown(): Boolean {
        if (actionCooldown) return true
        actionCooldown = true
        handler.postDelayed({ actionCooldown = false }, 500L)
        return false
    }

    private fun updateUi(nfcUiState: NFCViewModel.UiState) {
        // The state is reset first so a repeated delivery does not run this again, and the
        // cooldown drops a second trigger within 500 ms.
        if (nfcUiState.hasFullyReadDocument) {
            viewModel.resetUiState()
            if (tryAcquireCooldown()) return

            interruptAccessibilityServices()

            setTitleRowVisible(false)
            // Hides the bar and shows the animated success icon with the finished text.
            updateProgress(false, true, 0, 0, R.string.readid_text_nfc_reading_finished)

            // The success state stays visible for 2000 ms when an accessibility service is on and
            // 1000 ms otherwise, before the flow proceeds.
            val delay = if (isAccessibilityServiceEnabled) 2000L else 1000L
            handler.postDelayed({ viewModel.proceed() }, delay)
        }
    }

    override fun getScreen(): Screen {
        // Child 0 reports the animation screen and child 1 the read screen.
        return if (displayedChild == 0) Screen.NFC_ANIMATION else Screen.NFC_READ
    }

    /** After Skip, every failure stored here tells the host the user skipped, the cancel that ends the flow too. */
    override fun getFailure(reason: FailureReason?, didUserSkip: Boolean): Failure {
        return super.getFailure(reason, didUserSkip || skipClicked)
    }

    override fun getScreenName(): String {
        // For example: child 1, no tag yet and a play count of 0 gives "nfc_start"; a non-zero
        // play count gives "nfc_help"; after a tag it is "nfc_read".
        return if (displayedChild == 0) {
            "nfc_animation"
        } else if (!tagDetected) {
            val flow = flow
            if (flow == null || flow.instructionsPlayCount == 0) "nfc_start" else "nfc_help"
        } else {
            "nfc_read"
        }
    }

    private fun shouldShowNfcInstructions(flow: Flow?): Boolean {
        return InstructionsUtils.INSTANCE.shouldShowNfcInstructions(context, flow, ReadIDData.getInternalDocumentType())
    }

    private fun onSkipConfirmed(_dialog: DialogInterface, _which: Int) {
        skipNfcReading()
    }

    private fun retryAfterNoChip(_dialog: DialogInterface, _which: Int) {
        // Try-again marks the chip check done, so startNfcReader goes straight to beginReadSession
        // instead of looking up chip support again.
        chipCheckDone = true

        view?.let { initViews(it, 0, 0) }

        scheduleNfcReader()
    }

    private fun onChipSupportResolved(session: ReadIDSession, nfcChipSupport: NFCChipSupport) {
        // The chip-support part of the spinner clears before the outcome is handled, so
        // read-request pending can take over without a gap.
        chipSupportPending = false
        refreshProgress()

        // NO_NFC_CHIP and UNSUPPORTED open the no-chip dialog in its two variants; every other
        // result starts reading.
        when (nfcChipSupport) {
            NFCChipSupport.NO_NFC_CHIP -> showNoChipOrUnsupported(true)
            NFCChipSupport.UNSUPPORTED -> showNoChipOrUnsupported(false)
            else -> beginReadSession(session)
        }
    }

    private fun beginReadSession(session: ReadIDSession) {
        // The spinner stays on until readDocumentWith receives the request. If startMrtdRead fails
        // at once, the flag is cleared and the session is treated as expired.
        setReadRequestPending(true)

        if (startMrtdRead(session)) {
            // Analytics for the session are restarted only in flows that are not VIZ flows.
            if (flow !is VIZFlowInterface) {
                restartReadIDAnalytics(session)
            }
        } else {
            setReadRequestPending(false)

            cancelWithSessionExpired()
        }
    }

    private fun onNoChipDialogClick(@StringRes buttonLabel: Int, _dialog: DialogInterface, _which: Int) {
        // The label decides the action: the skip label skips reading, and any other label (the
        // cancel button) ends the flow as user cancelled.
        if (buttonLabel == R.string.readid_button_nfc_skip_reading) {
            skipNfcReading()
        } else {
            cancelWithFailure(FailureReason.USER_CANCELLED)
        }
    }

    private fun onReadRequestReady(mrtdReadRequest: MRTDReadRequest) {
        readDocumentWith(mrtdReadRequest)
    }

    private fun updateAnimations(data: NFCAnimationViewData?) {
        // Every delivery clears the wait flag, even a null one, and the animation and carousel are
        // shown again.
        setWaitProgressFlag(false)
        if (data != null) {
            initAnimation(data)
            updateCarousel(data)
        }
        setAnimationVisible(true)
        setCarouselVisible(true)
    }

    private fun updateCarousel(data: NFCAnimationViewData) {
        if (_binding != null) {
            binding.nfcFragment.instructionCarousel.setAnimationData(data)
        }
    }

    private fun initAnimation(data: NFCAnimationViewData) {
        instructionView?.initAnimation(data)
    }

    private fun openNfcSettings(context: Context?) {
        LogUtils.i(TAG, "Open NFC settings")

        if (context == null) {
            return
        }

        try {
            // If no NFC settings screen exists, the ActivityNotFoundException sends the user to
            // the wireless settings.
            context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
        } catch (ignored: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    private fun isNfcEnabledFor(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        // getDefaultAdapter returns null on devices without NFC, which counts as disabled; each
        // call tracks an enabled or disabled event.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        if (nfcAdapter == null || !nfcAdapter.isEnabled) {
            trackEvent(NFCDisabled())
            return false
        }

        trackEvent(NFCEnabled())
        return true
    }

    private fun showNfcDisabledDialog() {
        LogUtils.i(TAG, "Show NFC not enabled error")

        // No dialog is shown without a context or while another dialog is already up.
        if (context == null || isDialogShowing) {
            return
        }

        // Instruction text, animation and carousel are cleared so nothing behind the dialog asks
        // for a scan.
        setInstructionText(0)

        setAnimationVisible(false)
        setCarouselVisible(false)

        showDialog(
            R.string.readid_dialog_nfc_disabled_title,
            R.string.readid_dialog_nfc_disabled_message,
            R.string.readid_open_settings,
            { dialog, which -> onOpenSettingsClicked(dialog, which) },
            R.string.readid_button_dialog_gen_cancel,
            { dialog, which -> cancelOnDialogCancel(dialog, which) }
        )
    }

    private fun registerNfcStateReceiver() {
        LogUtils.i(TAG, "Register NFC state receiver")

        unregisterNfcStateReceiver()
        nfcStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The extra defaults to STATE_OFF when missing; the adapter itself is queried
                // again below.
                val nfcState = intent.getIntExtra("android.nfc.extra.ADAPTER_STATE", NfcAdapter.STATE_OFF)

                // Enabled: the dialog is closed and the screen and reader are started again.
                // Disabled in any state other than STATE_ON, turning on or off included, brings up
                // the disabled dialog.
                if (isNfcEnabledFor(context)) {
                    hideDialog()
                    view?.let { initViews(it, 0, 0) }
                    scheduleNfcReader()
                } else if (nfcState != NfcAdapter.STATE_ON) {
                    showNfcDisabledDialog()
                }
            }
        }

        // The filter action is the adapter state-change broadcast; registration is skipped
        // silently without an activity.
        activity?.registerReceiver(nfcStateReceiver, IntentFilter("android.nfc.action.ADAPTER_STATE_CHANGED"))
    }

    private fun unregisterNfcStateReceiver() {
        LogUtils.i(TAG, "Unregister NFC state receiver")

        val activity = activity
        if (activity != null) {
            val receiver = nfcStateReceiver
            if (receiver != null) {
                // The reference is cleared only after unregistering, so without an activity it is
                // kept for a later attempt.
                activity.unregisterReceiver(receiver)
                nfcStateReceiver = null
            }
        }
    }

    private fun showWrongDocumentTypeError() {
        LogUtils.w(TAG, "Show wrong document type error")

        val flow = flow
        // With a VIZ flow that offers document selection, the user may choose another document;
        // every other flow is cancelled with WRONG_DOCUMENT_TYPE.
        if (flow is VIZFlowInterface && flow.shouldShowDocumentSelection()) {
            ReadIDData.setFailure(getFailure(FailureReason.WRONG_DOCUMENT_TYPE, false))

            showDialog(
                R.string.readid_dialog_nfc_wrong_document_type_title,
                R.string.readid_dialog_nfc_wrong_document_type_message,
                R.string.readid_button_nfc_wrong_document_type,
                { dialog, which -> startVizDocumentSelection(dialog, which) },
                R.string.readid_button_dialog_gen_cancel,
                { dialog, which -> cancelAsUserCancelled(dialog, which) }
            )

            // Hides the bar and its text while the dialog is shown.
            updateProgress(false, false, 0, 0, 0)
        } else {
            trackReadCancelled(true)
            cancelWithFailure(FailureReason.WRONG_DOCUMENT_TYPE)
        }
    }

    private fun showNoChipOrUnsupported(hasNoChip: Boolean) {
        val flow = flow ?: return

        setInstructionText(0)
        setAnimationVisible(false)
        setCarouselVisible(false)

        @StringRes val nfcSectionTitle: Int
        @StringRes val nfcSectionMessage: Int
        @StringRes val negativeButtonText: Int
        if (hasNoChip) {
            LogUtils.w(TAG, "No chip warning")
            ReadIDData.setFailure(getFailure(FailureReason.NO_CHIP, false))
            nfcSectionTitle = R.string.readid_dialog_nfc_no_chip_title
            nfcSectionMessage = R.string.readid_dialog_nfc_no_chip_message
        } else {
            LogUtils.w(TAG, "Not supported document warning")
            ReadIDData.setFailure(getFailure(FailureReason.UNSUPPORTED_DOCUMENT, false))
            nfcSectionTitle = R.string.readid_dialog_nfc_not_supported_title
            nfcSectionMessage = R.string.readid_dialog_nfc_not_supported_message
        }
        // A skip threshold of -1 means skipping is not allowed and the button cancels instead; 0
        // or more offers Skip.
        negativeButtonText =
            if ((flow as NFCFlowInterface).allowSkipReadingAfterAttempts() >= 0) R.string.readid_button_nfc_skip_reading else R.string.readid_button_dialog_gen_cancel

        // The button built from negativeButtonText goes to onNoChipDialogClick; the try-again
        // button calls retryAfterNoChip.
        showDialog(
            nfcSectionTitle,
            nfcSectionMessage,
            negativeButtonText,
            { dialog, which -> onNoChipDialogClick(negativeButtonText, dialog, which) },
            R.string.readid_try_again,
            { dialog, which -> retryAfterNoChip(dialog, which) })
    }

    private fun showNfcError() {
        LogUtils.w(TAG, "Show NFC error")

        setTitleRowVisible(false)
        // The error text takes the place of the title row until retryNfcAfterDelay restores it.
        setErrorVisible(true)

        updateProgress(false, false, 0, 0, 0)

        ReadIDData.setFailure(getFailure(FailureReason.NFC_ERROR, false))

        // Reading is rescheduled right away by the caller; after 5 seconds only the title and
        // carousel come back, and only if the read screen is still shown and no tag has been
        // found.
        handler.postDelayed({ retryNfcAfterDelay() }, 5000L)
    }

    private fun retryNfcAfterDelay() {
        // If a new tag was detected or the user went back to the animation, the error view is left
        // as the later code set it.
        if (displayedChild == 1 && !tagDetected) {
            setTitleRowVisible(true)
            setErrorVisible(false)
            setCarouselVisible(true)

            trackScreenPresentedEvent()
        }
    }

    private fun onOpenSettingsClicked(dialog: DialogInterface, which: Int) {
        openNfcSettings(activity)
    }

    private fun cancelOnDialogCancel(dialog: DialogInterface, which: Int) {
        // Goes through the overridden cancelled event, which routes to trackReadCancelled.
        trackFragmentCancelledEvent()
        cancelWithFailure(FailureReason.USER_CANCELLED)
    }

    private fun cancelOnNfcErrorDialog(dialog: DialogInterface, which: Int) {
        trackReadCancelled(true)
        cancelWithFailure(FailureReason.USER_CANCELLED)
    }

    private fun startVizDocumentSelection(dialog: DialogInterface, which: Int) {
        trackReadCancelled(true)
        trackEvent(VIZProcessStarted())

        ReadIDData.setShouldPreventRemoveDocumentDialog(false)
        // Resets the stored read data before returning to the VIZ document selection fragment.
        ReadIDData.resetData(false, true)
        backTo(ReflectionUtils.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION))
    }

    private fun cancelAsUserCancelled(dialog: DialogInterface, _which: Int) {
        trackReadCancelled(true)
        cancelWithFailure(FailureReason.USER_CANCELLED)
    }

    private fun showAccessControlError() {
        LogUtils.w(TAG, "Show access control error")

        // Flows without VIZ cannot re-capture, so the access-control error ends the flow.
        if (flow !is VIZFlowInterface) {
            trackReadCancelled(true)
            cancelWithFailure(FailureReason.NFC_ACCESS_CONTROL_ERROR)
            return
        }

        ReadIDData.setFailure(getFailure(FailureReason.NFC_ACCESS_CONTROL_ERROR, false))

        @StringRes val messageRes = R.string.readid_dialog_nfc_access_control_error_message
        @StringRes val primaryButtonRes = R.string.readid_button_nfc_access_control_error

        // Fallback flows get a third Skip button next to restart and cancel; other VIZ flows offer
        // restart or cancel only.
        if (flow is NFCWithVIZFallbackFlowInterface) {
            showDialog(
                getString(R.string.readid_dialog_nfc_access_control_error_title),
                getString(messageRes),
                primaryButtonRes,
                { d, w -> restartVizFlow(d, w) },
                R.string.readid_button_dialog_gen_cancel,
                { d, w -> cancelOnDialogCancelTracked(d, w) },
                R.string.readid_button_nfc_skip_reading,
                { d, w -> onSkipDialogClick(d, w) })
        } else {
            showDialog(
                R.string.readid_dialog_nfc_access_control_error_title,
                messageRes,
                primaryButtonRes,
                { d, w -> restartVizFlowAfterError(d, w) },
                R.string.readid_button_dialog_gen_cancel,
                { d, w -> cancelOnNfcErrorDialog(d, w) })
        }
    }

    private fun cancelOnDialogCancelTracked(dialog: DialogInterface, _which: Int) {
        trackReadCancelled(true)
        cancelWithFailure(FailureReason.USER_CANCELLED)
    }

    private fun onSkipDialogClick(dialog: DialogInterface, _which: Int) {
        skipNfcReading()
    }

    /**
     * Leaves for the VIZ capture fragment with the stored data reset; unlike
     * restartVizFlowAfterError it sends no VIZProcessStarted event.
     */
    private fun restartVizFlow(d: DialogInterface, _w: Int) {
        ReadIDData.setShouldPreventRemoveDocumentDialog(false)
        trackReadCancelled(true)
        ReadIDData.resetData(false, false)
        backTo(ReflectionUtils.getFragmentClass(ReflectionUtils.VIZ.VIZ))
    }

    private fun restartVizFlowAfterError(dialog: DialogInterface, which: Int) {
        ReadIDData.setShouldPreventRemoveDocumentDialog(false)
        trackReadCancelled(true)
        trackEvent(VIZProcessStarted())
        ReadIDData.resetData(false, false)
        backTo(ReflectionUtils.getFragmentClass(ReflectionUtils.VIZ.VIZ))
    }

    private fun trackReadCancelled(shouldTrackFragmentFinished: Boolean) {
        // The guard makes every cancel path, however many fire, send the finish events once.
        if (!processFinished) {
            processFinished = true

            // A read-cancel event is sent only if a tag was found, and the event for the current
            // child follows.
            if (tagDetected) {
                trackEvent(NFCReadProcessFinished("cancelled"))
            }

            if (displayedChild == 0) {
                trackEvent(NFCAnimationFinished("cancelled"))
            } else {
                trackEvent(NFCFinished("cancelled"))
            }

            if (shouldTrackFragmentFinished) {
                trackEvent(NFCProcessFinished())
            }
            // Calls the base cancelled event directly; the override above would route back here.
            super.trackFragmentCancelledEvent()
        }
    }

    /**
     * Returns false synchronously when the context, flow or access key is missing. True only means
     * the request is being built; it arrives later through onReadRequestReady.
     */
    private fun startMrtdRead(session: ReadIDSession): Boolean {
        val context = context
        if (context == null) {
            LogUtils.w(TAG, "Unable to create MRTDReadRequest, because of context is null!")
            return false
        }

        val flow = flow
        if (flow == null) {
            LogUtils.w(TAG, "Unable to create MRTDReadRequest, because of flow is null!")
            return false
        }

        val nfcAccessKey = ReadIDData.getNFCAccessKey()
        if (nfcAccessKey == null) {
            LogUtils.w(TAG, "Unable to create MRTDReadRequest, because of nfcAccessKey is null!")
            return false
        }

        val documentInfo = ReadIDData.getDocumentInfo()

        // The factory receives the session, flow, access key and stored document info, and passes
        // the finished request to the lambda.
        MrtdReadRequestFactory(context)
            .createReadRequest(
                session,
                flow,
                nfcAccessKey,
                documentInfo
            ) {
                onReadRequestReady(it)
            }

        return true
    }

    private fun stopNfcReader() {
        LogUtils.i(TAG, "Stop reader")

        // Cancels the running read task, if any, and forgets it.
        val task = readTask
        if (task != null) {
            task.cancel()
            readTask = null
        }
    }

    private fun updateSkipButton(visible: Boolean) {
        // Posted to the UI thread, since reader callbacks may call this from elsewhere.
        runOnUiThread { applySkipVisibility(visible) }
    }

    private fun applySkipVisibility(visible: Boolean) {
        if (_binding != null) {
            val flow = flow
            if (flow != null) {
                val nfcSkipReadingAfterAttempts = (flow as NFCFlowInterface).allowSkipReadingAfterAttempts()

                // For example, with a threshold of 2 the button appears once nfcAttempts reaches
                // 3. With 0 it shows at once, with -1 never, and whenever visible is false it is
                // hidden.
                binding.nfcFragment.tvSkipReading.isVisible =
                    visible && nfcSkipReadingAfterAttempts != -1 && (nfcSkipReadingAfterAttempts == 0 || nfcAttempts > nfcSkipReadingAfterAttempts)
            }
        }
    }

    private fun setAnimationVisible(visible: Boolean) {
        runOnUiThread { applyAnimationVisibility(visible) }
    }

    private fun applyAnimationVisibility(visible: Boolean) {
        if (_binding != null) {
            // The animation runs only while the animation child is displayed; in every other case
            // it is stopped and removed from layout.
            if (visible && displayedChild == 0) {
                binding.animation.animationView.startAnimation()
                binding.animation.animationView.visibility = View.VISIBLE
            } else {
                binding.animation.animationView.stopAnimation()
                binding.animation.animationView.visibility = View.GONE
            }
        }
    }

    private fun setCarouselVisible(visible: Boolean) {
        runOnUiThread { applyCarouselVisibility(visible) }
    }

    private fun setWaitProgressFlag(visible: Boolean) {
        waitProgressShown = visible
        refreshProgress()
    }

    private fun setChipSupportPending(visible: Boolean) {
        chipSupportPending = visible
        refreshProgress()
    }

    private fun setReadRequestPending(visible: Boolean) {
        readRequestPending = visible
        refreshProgress()
    }

    /**
     * The base progress state is mirrored onto this screen's own wait progress bar.
     */
    override fun showProgress(show: Boolean) {
        super.showProgress(show)
        runOnUiThread { applyWaitProgressVisibility(show) }
    }

    private fun applyWaitProgressVisibility(visible: Boolean) {
        if (_binding != null) {
            binding.nfcFragment.progressBar.pbWaitProgress.isVisible = visible
        }
    }

    private fun refreshProgress() {
        // The spinner shows while any of the four flags is set; for example, when chip support
        // resolves while a session commit is still pending, it stays visible.
        val show = waitProgressShown || chipSupportPending || readRequestPending || verificationPending
        showProgress(show)
    }

    private fun applyCarouselVisibility(visible: Boolean) {
        if (_binding != null) {
            val flow = flow
            // The carousel appears only on the read screen before a tag is found, and only if the
            // flow asks for it; otherwise it is hidden and its adapter detached.
            if (visible && displayedChild == 1 && !tagDetected
                && flow is NFCFlowInterface && flow.shouldShowInstructionCarousel()
            ) {
                binding.nfcFragment.instructionCarousel.attachAdapter()
                binding.nfcFragment.instructionCarousel.isVisible = true
            } else {
                binding.nfcFragment.instructionCarousel.isVisible = false
                binding.nfcFragment.instructionCarousel.detachAdapter()
            }
        }
    }

    private fun updateProgress(visible: Boolean, success: Boolean, progress: Int, max: Int, @StringRes progressText: Int) {
        runOnUiThread { applyProgress(visible, success, progress, max, progressText) }
    }

    private fun applyProgress(
        visible: Boolean,
        success: Boolean,
        progress: Int,
        max: Int,
        @StringRes progressText: Int
    ) {
        if (_binding == null) {
            return
        }

        // A max of 0 switches the bar to indeterminate, as in the verifying and reading-started
        // states.
        binding.nfcFragment.pbReadProgress.isIndeterminate = max == 0
        // The max goes first: ProgressBar clamps a progress to the max it has at that moment.
        binding.nfcFragment.pbReadProgress.max = max
        binding.nfcFragment.pbReadProgress.progress = progress
        // Invisible rather than gone, so hiding the bar keeps its space in the layout.
        binding.nfcFragment.pbReadProgress.isInvisible = !visible
        binding.nfcFragment.ivSuccess.isVisible = success

        val image = binding.nfcFragment.ivSuccess.drawable

        // The success icon animates only if its drawable is Animatable.
        if (success && image is Animatable) {
            image.start()
        }

        if (progressText != 0) {
            // setText is skipped when the text already matches, since data-group progress calls
            // this with the same text again and again.
            if (binding.nfcFragment.tvReadProgress.text != getString(progressText)) {
                binding.nfcFragment.tvReadProgress.setText(progressText)
            }
            binding.nfcFragment.tvReadProgress.isVisible = true
        } else {
            binding.nfcFragment.tvReadProgress.isGone = true
        }
    }

    private fun setErrorVisible(visible: Boolean) {
        runOnUiThread { applyErrorVisibility(visible) }
    }

    private fun applyErrorVisibility(visible: Boolean) {
        if (_binding != null) {
            binding.nfcFragment.tvError.isVisible = visible
        }
    }

    private fun setInstructionText(@StringRes instructionText: Int) {
        runOnUiThread { applyInstructionText(instructionText) }
    }

    private fun applyInstructionText(@StringRes instructionText: Int) {
        if (_binding == null) {
            return
        }

        // A resource id of 0 clears the instruction text.
        if (instructionText == 0) {
            binding.nfcFragment.tvInstruction.text = null
        } else {
            binding.nfcFragment.tvInstruction.setText(instructionText)
        }
    }

    private fun setTitleRowVisible(visible: Boolean) {
        runOnUiThread { applyTitleVisibility(visible) }
    }

    private fun applyTitleVisibility(visible: Boolean) {
        if (_binding != null) {
            // Title and instruction alternate: exactly one of the two is visible at a time.
            binding.nfcFragment.tvTitle.isVisible = visible
            binding.nfcFragment.tvInstruction.isVisible = !visible
        }
    }

    private fun setVerificationPending(visible: Boolean) {
        verificationPending = visible
        refreshProgress()
    }

    private fun updateDisplayedChildNow(child: Int, animate: Boolean) {
        runOnUiThread { applyDisplayedChild(animate, child) }
    }

    private fun applyDisplayedChild(animate: Boolean, child: Int) {
        if (_binding != null) {
            // The direction picks the transition: back animations towards child 0 and forward ones
            // towards child 1. Without animation, transitions are removed.
            if (animate) {
                if (child == 0) {
                    binding.vsAnimationVsRead.setInAnimation(context, R.anim.readid_back_in)
                    binding.vsAnimationVsRead.setOutAnimation(context, R.anim.readid_back_out)
                } else {
                    binding.vsAnimationVsRead.setInAnimation(context, R.anim.readid_forward_in)
                    binding.vsAnimationVsRead.setOutAnimation(context, R.anim.readid_forward_out)
                }
            } else {
                binding.vsAnimationVsRead.setInAnimation(null)
                binding.vsAnimationVsRead.setOutAnimation(null)
            }
        }

        val activity = activity

        // The switch happens only when the child differs and the call is not animated, or the
        // activity is a BaseActivity that is not blocking navigation. An animated request while
        // navigation is blocked leaves displayedChild unchanged, but the visibility updates below
        // still follow the requested child.
        if (_binding != null && binding.vsAnimationVsRead.displayedChild != child
            && (!animate || activity is BaseActivity && !activity.isNavigationBlocked())
        ) {
            displayedChild = child
            binding.vsAnimationVsRead.displayedChild = displayedChild

            // Only animated, user-visible switches count as a new screen and start event; the
            // silent switch from initViews sends neither.
            if (animate) {
                trackScreenPresentedEvent()
                trackFragmentStartedEvent()
            }

            interruptAccessibilityServices()
        } else if (tagDetected) {
            // With a tag present and no switch, the presented event is sent again for the read
            // screen.
            trackScreenPresentedEvent()
        }

        if (child == 0) {
            setAnimationVisible(true)
            setCarouselVisible(false)
        } else {
            setAnimationVisible(false)
            // After a tag: reading text, indeterminate bar, no carousel or skip button. Before a
            // tag: scan instructions, carousel, no bar, and skip by threshold.
            if (tagDetected) {
                setInstructionText(R.string.readid_dialog_nfc_message_reading)
                setCarouselVisible(false)
                updateProgress(true, false, 0, 0, R.string.readid_text_nfc_reading_started)
                updateSkipButton(false)
            } else {
                setInstructionText(R.string.readid_dialog_nfc_message)
                setCarouselVisible(true)

                updateProgress(false, false, 0, 0, 0)

                updateSkipButton(true)
            }
            setErrorVisible(false)
            // Entering the read child always clears the verification part of the spinner.
            setVerificationPending(false)
        }
    }

    private fun startNfcReader() {
        LogUtils.i(TAG, "Start reader")

        // Every start clears the tag state, so the screen returns to its pre-tag layout.
        tagDetected = false

        updateProgress(false, false, 0, 0, 0)

        // With NFC off the disabled dialog is shown; the state receiver restarts reading once the
        // adapter is enabled.
        if (!isNfcEnabledFor(context)) {
            showNfcDisabledDialog()
            return
        }

        // True means a session request was started; reading resumes when onReadIDSessionRetrieved
        // schedules this method again.
        if (requestReadIDSession()) {
            setVerificationPending(true)
            setInstructionText(R.string.readid_dialog_gen_wait)
        } else {
            setVerificationPending(false)

            val session = ReadIDData.getReadIDSession()
            if (session == null) {
                LogUtils.e(TAG, "Unable to start NFC reading, because of ReadIDSession is null!")
                cancelWithSessionExpired()
                return
            }

            // Chip support is looked up unless the user already chose try-again after a no-chip or
            // unsupported result.
            if (chipCheckDone) {
                beginReadSession(session)
            } else {
                setChipSupportPending(true)

                ChipUtils.INSTANCE.getNFCChipSupport(
                    context,
                    session,
                    ReadIDData.getDocumentInfo()
                ) { nfcChipSupport: NFCChipSupport ->
                    this.onChipSupportResolved(session, nfcChipSupport)
                }
            }
        }
    }

    private fun readDocumentWith(mrtdReadRequest: MRTDReadRequest) {
        // The request has arrived, so the read-request part of the spinner ends.
        setReadRequestPending(false)

        setInstructionText(R.string.readid_dialog_nfc_message)

        // Each request counts as one attempt, and the skip button is re-evaluated against the
        // threshold with the new count.
        nfcAttempts++

        updateSkipButton(true)

        val activity = activity
        // No read task is started without an activity or while stopped; onStart schedules the
        // reader again. readTask then keeps its previous value.
        if (activity != null && fragmentStarted) {
            // The returned task is kept so stopNfcReader can cancel it; progress comes back
            // through the callback methods of this fragment.
            readTask = MRTDManager.readDocument(activity, mrtdReadRequest, this)
        }
    }

    private fun scheduleNfcReader() {
        // Every reader start goes through the UI thread, whether it comes from lifecycle calls,
        // callbacks or the receiver.
        runOnUiThread { startNfcReader() }
    }

    private fun skipNfcReading() {
        skipClicked = true
        trackEvent(NFCSkipClicked())
        // Reading is stopped before anything else, so no more document callbacks follow the skip.
        stopNfcReader()

        val flow = flow
        val isFallbackFlow = flow is NFCWithVIZFallbackFlowInterface
        // A fallback flow that needs no QR code continues to VIZ capture; every other case stays
        // in the NFC part and may commit.
        if (isFallbackFlow && !ReadIDData.isQRCodeRequired()) {
            ReadIDData.setFallbackRequired(true)
            // The earlier failure, such as NO_CHIP stored by the no-chip dialog, is read before it
            // is overwritten, so the second-capture reason names it; without an earlier failure it
            // counts as skip_reading.
            val reason = ReadIDData.getFailure()?.failureReason ?: FailureReason.USER_CANCELLED
            ReadIDData.setFailure(getFailure(FailureReason.USER_CANCELLED, true))

            when (reason) {
                FailureReason.USER_CANCELLED -> trackEvent(VIZSecondCaptureReason("skip_reading"))
                FailureReason.UNSUPPORTED_DOCUMENT -> trackEvent(VIZSecondCaptureReason("unsupported_document"))
                FailureReason.NO_CHIP -> trackEvent(VIZSecondCaptureReason("no_nfc_chip"))
                FailureReason.NFC_ACCESS_CONTROL_ERROR -> trackEvent(VIZSecondCaptureReason("nfc_access_control_error"))
                else -> trackEvent(VIZSecondCaptureReason("skip_reading"))
            }

            trackReadCancelled(true)
            trackEvent(VIZProcessStarted())

            // Goes to the VIZ animation when VIZ instructions apply, otherwise straight to VIZ
            // capture.
            if (InstructionsUtils.INSTANCE.shouldShowVizInstructions(context, flow, ReadIDData.getInternalDocumentType())) {
                nextTo(ReflectionUtils.getFragmentClass(ReflectionUtils.VIZ.VIZ_ANIMATION))
            } else {
                nextTo(ReflectionUtils.getFragmentClass(ReflectionUtils.VIZ.VIZ))
            }
        } else {
            // Fallback flows that require a QR code keep the failure already stored.
            if (!isFallbackFlow) {
                ReadIDData.setFailure(getFailure(FailureReason.USER_CANCELLED, true))
            }

            // A commit is tried only for NFC-with-VIZ flows that commit without NFC, or for
            // fallback flows. If it starts, the spinner waits and onReadIDSessionCommitted cancels
            // because skipClicked is set; otherwise the flow is cancelled right away.
            if ((flow is NFCWithVIZFlowInterface && flow.shouldCommitSessionWithoutNFC() || isFallbackFlow)
                && commitReadIDSessionIfNeeded()
            ) {
                setVerificationPending(true)
                updateSkipButton(false)

                if (!processFinished) {
                    trackEvent(NFCVerificationProcessStarted("remote"))
                }
            } else {
                if (!processFinished) {
                    trackEvent(NFCFinished("succeeded"))
                }

                viewModel.cancel()
            }
        }
    }

    companion object {
        /**
         * Log tag, and the bundle key under which displayedChild is saved and restored.
         */
        private const val TAG = "nfc_read"
        private const val INSTANCE_STATE_DISPLAYED_CHILD = "instance_state_displayed_child"
    }
}
