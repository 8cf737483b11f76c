/*
 * Shows one styled button per document group from the view model's state and passes the user's
 * choice or cancellation back to the view model. Once the view is created it observes the view
 * model's state, and each emitted state rebuilds the whole button container, so the buttons match
 * the latest list. A click first informs the view model and then logs the success event. The
 * tracking overrides log this screen's own start, finish and process events before handing off to
 * the base class, and the binding exists only between onCreateView and onDestroyView.
 */
package app.screens

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.viewModels
import app.databinding.DocumentSelectionBinding
import app.resources.LayoutResources
import app.result.pages.DocumentGroup
import app.readid.animation.DocumentSelectionViewModel
import app.readid.animation.DocumentSelectionViewModel.State
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDBoolean
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.events.DocumentSelectionFinished
import com.pelmelin.core.events.DocumentSelectionStarted
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.ColorUtils.getButtonBackground
import com.pelmelin.core.utils.ColorUtils.getColorStateList

/**
 * Fragment for displaying a list of document types.
 * Each entry will show a button which the user can press to select that entry.
 */
class DocumentSelectionFragment : ScreenFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. The non-null assertions in updateButtons
     * depend on state updates arriving through viewLifecycleOwner, which stops delivering them
     * once the view is destroyed.
     */
    private var binding: DocumentSelectionBinding? = null

    private val viewModel by viewModels<DocumentSelectionViewModel>()

    override fun backButtonPressed() {
        viewModel.onCancelClicked()
    }

    override fun getScreen(): Screen {
        return Screen.DOCUMENT_SELECTION
    }

    override fun getScreenName(): String {
        return "document_selection"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The engine is initialised only on a fresh creation. When the fragment is restored from
        // saved state, savedInstanceState is non-null and this step is skipped.
        if (savedInstanceState == null) {
            ReadIDUI.initEngine(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DocumentSelectionBinding.inflate(inflater, container, false)
        val view = binding!!.root
        initViews(view, 0, 0)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // The view model is asked to reset its read data every time the fragment starts, not only
        // when it is first created.
        viewModel.resetReadIdData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties updates to the view's lifetime, so no update
        // reaches updateButtons after binding is set to null.
        viewModel.getState().observe(viewLifecycleOwner) { state ->
            updateButtons(state)
        }
        observeNavigation(viewModel)
    }

    override fun trackScreenPresentedEvent() {
        trackEvent(ScreenPresented(getScreenName()))
    }

    override fun trackFragmentStartedEvent() {
        trackEvent(DocumentSelectionStarted())
        super.trackFragmentStartedEvent()
    }

    public override fun trackFragmentSucceededEvent() {
        trackEvent(DocumentSelectionFinished("succeeded"))
        super.trackFragmentSucceededEvent()
    }

    /**
     * Cancelling on this screen also ends the VIZ process, so both finish events are logged before
     * the base class records the cancellation.
     */
    override fun trackFragmentCancelledEvent() {
        trackEvent(DocumentSelectionFinished("cancelled"))
        trackEvent(VIZProcessFinished())
        super.trackFragmentCancelledEvent()
    }

    override fun trackFragmentPausedEvent() {
        trackEvent(DocumentSelectionFinished("paused"))
        super.trackFragmentPausedEvent()
    }

    private fun updateButtons(state: State) {
        // All existing buttons are removed first, so a repeated state replaces the buttons instead
        // of adding to them. An empty buttonModels list leaves the container empty.
        binding!!.buttonContainer.removeAllViews()
        for(documentOption in state.buttonModels) {
            addDocumentButton(documentOption, state.uiResources, binding!!.buttonContainer)
        }
    }

    private fun addDocumentButton(documentOption: DocumentGroup, uiResources: UIResources, container: ViewGroup) {
        val context = requireContext()

        val button = layoutInflater.inflate(LayoutResources.documentButton, container, false) as Button
        // The button's view id comes from the group id, and its label is the group's string
        // resource.
        button.id = documentOption.getGroupId()
        button.setText(documentOption.getResourceId())
        button.setOnClickListener { button ->
            onButtonClick(documentOption, button)
        }
        // Each colour list pairs a normal, pressed and disabled colour from uiResources. The
        // background and border lists are merged into one drawable, and the text list is applied
        // on its own.
        val backgroundColorStateList: ColorStateList = getColorStateList(context, uiResources,
            ReadIDColor.PRIMARY_BUTTON_COLOR,
            ReadIDColor.PRIMARY_BUTTON_PRESSED_COLOR,
            ReadIDColor.PRIMARY_BUTTON_DISABLED_COLOR
        )
        val borderColorStateList: ColorStateList = getColorStateList(context, uiResources,
            ReadIDColor.PRIMARY_BUTTON_BORDER_COLOR,
            ReadIDColor.PRIMARY_BUTTON_PRESSED_BORDER_COLOR,
            ReadIDColor.PRIMARY_BUTTON_DISABLED_BORDER_COLOR
        )
        val background =
            getButtonBackground(context, backgroundColorStateList, borderColorStateList)
        val textColorStateList: ColorStateList = getColorStateList(context, uiResources,
            ReadIDColor.PRIMARY_BUTTON_TEXT_COLOR,
            ReadIDColor.PRIMARY_BUTTON_PRESSED_TEXT_COLOR,
            ReadIDColor.PRIMARY_BUTTON_DISABLED_TEXT_COLOR
        )
        button.background = background
        button.setTextColor(textColorStateList)
        // Whether the label is shown in all caps follows the configured boolean rather than the
        // inflated layout.
        button.isAllCaps = uiResources.get(context, ReadIDBoolean.BUTTON_ALL_CAPS)
        container.addView(button)
    }

    private fun onButtonClick(documentGroup: DocumentGroup, button: View?) {
        // The selection is sent to the view model before the success event is logged.
        viewModel.onDocumentTypeSelected(documentGroup)
        trackFragmentSucceededEvent()
    }
}
