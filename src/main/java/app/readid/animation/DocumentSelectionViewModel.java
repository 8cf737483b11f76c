/*
 * View model for the document selection screen. On creation it reads the current flow from
 * ReadIDDataRepository and, if one exists, publishes the grouped document buttons and the flow's
 * UI resources as a State. Selecting a group stores its types in the repository, tracks a click
 * event and navigates to the instruction animation or the scan screen. Cancel navigates away with
 * a user-cancelled failure.
 */
package app.readid.animation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.result.pages.DocumentGroup;
import app.result.pages.DocumentGrouper;
import app.result.pages.VizFlowPolicy;
import app.screens.InstructionAnimationFragment;
import app.screens.VizScanFragment;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.events.DocumentSelectionClicked;
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface;
import com.pelmelin.core.repositories.InstructionsRepository;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.results.FailureReason;
import com.pelmelin.core.utils.NavigationRequest;
import com.pelmelin.core.viewmodels.NavigatableViewModel;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DocumentSelectionViewModel extends NavigatableViewModel {
    /**
     * Snapshot for the screen: the button groups to show, paired with the UIResources of the flow
     * they came from.
     */
    public static final class State {
        private final List<DocumentGroup> buttonModels;
        private final UIResources uiResources;

        public State(List<DocumentGroup> buttonModels, UIResources uiResources) {
            super();
            this.buttonModels = buttonModels;
            this.uiResources = uiResources;
        }

        public final List<DocumentGroup> getButtonModels() {
            return this.buttonModels;
        }

        public final UIResources getUiResources() {
            return this.uiResources;
        }
    }

    private final InstructionsRepository instructionsRepository;
    private final MutableLiveData<State> mutableState;
    private final ReadIDDataRepository readIDDataRepository;
    /**
     * Same object as mutableState, exposed only as read-only LiveData so observers can't set it.
     */
    private final LiveData<State> state;

    public DocumentSelectionViewModel() {
        // Mask 3 sets both bits, so both repositories come from ServiceLocator.
        this(null, null, 3, null);
    }

    public DocumentSelectionViewModel(ReadIDDataRepository readIDDataRepository, InstructionsRepository instructionsRepository) {
        super();
        this.readIDDataRepository = readIDDataRepository;
        this.instructionsRepository = instructionsRepository;
        MutableLiveData<State> mutableState = new MutableLiveData<>();
        this.mutableState = mutableState;
        this.state = mutableState;
        Flow flow = readIDDataRepository.getFlow();
        // With no flow, state is never set and observers get no value at all.
        if(flow != null) {
            this.mutableState.setValue(new State(this.buildDocumentTypeButtons(flow), flow.getUIResources()));
        }
    }

    // Fills in the default repositories for the bits set in the mask.
    public DocumentSelectionViewModel(ReadIDDataRepository readIDDataRepository, InstructionsRepository instructionsRepository, int mask, DefaultConstructorMarker marker) {
        // Bit 1 selects the data repository and bit 2 the instructions repository. For example,
        // mask 2 keeps the passed data repository and looks up the instructions repository.
        this((mask & 1) != 0 ? ServiceLocator.INSTANCE.getReadIDDataRepository() : readIDDataRepository,
                (mask & 2) != 0 ? ServiceLocator.INSTANCE.getInstructionsRepository() : instructionsRepository);
    }

    /**
     * Document-type flows are grouped from their allowed document types, and VIZ one-page flows
     * from their allowed page types. A flow that implements both takes the first branch. Any other
     * flow throws IllegalStateException, which surfaces from the constructor.
     */
    private final List<DocumentGroup> buildDocumentTypeButtons(Flow flow) {
        if(flow instanceof DocumentTypeFlowInterface) {
            List<DocumentType> allowedDocumentTypes = ((DocumentTypeFlowInterface)flow).getAllowedDocumentTypes();
            return DocumentGrouper.groupDocumentTypes(InternalDocumentType.Companion.fromDocumentTypes(allowedDocumentTypes));
        }

        if(flow instanceof VIZOnlyOnePageFlowInterface) {
            List<PageType> allowedPageTypes = ((VIZOnlyOnePageFlowInterface)flow).getAllowedPageTypes();
            return DocumentGrouper.groupDocumentTypes(InternalDocumentType.Companion.fromPageTypes(allowedPageTypes));
        }

        throw new IllegalStateException(("Unexpected flow: " + flow.getClass().getSimpleName()).toString());
    }

    public final LiveData<State> getState() {
        return this.state;
    }

    public final void onCancelClicked() {
        this.navigateTo(new NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED, false));
    }

    public final void onDocumentTypeSelected(DocumentGroup documentGroup) {
        // The flow is read again at selection time. If it is gone, the click is dropped with no
        // tracking and no navigation.
        Flow flow = this.readIDDataRepository.getFlow();
        if(flow == null) {
            return;
        }

        List<InternalDocumentType> types = documentGroup.getTypes();
        // The tracked event carries only the first type of the group. CollectionsKt.first throws
        // if the group's type list is empty.
        VizFlowPolicy.trackEvent(flow, new DocumentSelectionClicked(((InternalDocumentType)CollectionsKt.first(types))));
        // Both writes use the same list, and they happen before getInternalDocumentType is read
        // for the instructions check below.
        this.readIDDataRepository.setInternalDocumentTypes(types);
        this.readIDDataRepository.setSelectedInternalDocumentTypes(types);
        // Goes to the instruction animation when instructionsRepository asks for VIZ instructions
        // for this flow and type, and straight to VizScanFragment otherwise.
        NavigationRequest navigationRequest = this.instructionsRepository.shouldShowVizInstructions(flow, this.readIDDataRepository.getInternalDocumentType()) ? new NavigationRequest.ToFragment(InstructionAnimationFragment.class, false) : new NavigationRequest.ToFragment(VizScanFragment.class, false);
        this.navigateTo(navigationRequest);
    }

    public final void resetReadIdData() {
        this.readIDDataRepository.resetData(false, true);
    }
}
