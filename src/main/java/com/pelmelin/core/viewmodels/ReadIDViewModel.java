/*
 * Chooses the first fragment for the current reading flow and can preload the device NFC location.
 * getStartingFragment resets the stored document types, reads the Flow from ReadIDDataRepository
 * and dispatches on its interface. VIZ flows go to document selection, an instructions animation
 * or the VIZ screen, while NFC-only flows go straight to the NFC screen. Each branch first sends a
 * process-started event to the flow's tracker when one is set. Repositories are injected, or taken
 * from ServiceLocator by the no-argument constructor.
 */
package com.pelmelin.core.viewmodels;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.events.NFCProcessStarted;
import com.pelmelin.core.events.ReadIDTracker;
import com.pelmelin.core.events.VIZProcessStarted;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface;
import com.pelmelin.core.flows.base.VIZFlowInterface;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.repositories.FragmentClassRepository;
import com.pelmelin.core.repositories.InstructionsRepository;
import com.pelmelin.core.repositories.NFCInfoRepository;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.utils.ReflectionUtils;

import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public final class ReadIDViewModel extends ViewModel {
    private final ReadIDDataRepository readIDDataRepository;
    private final FragmentClassRepository fragmentClassRepository;
    private final InstructionsRepository instructionsRepository;
    private final NFCInfoRepository nfcInfoRepository;

    public ReadIDViewModel(ReadIDDataRepository readIDDataRepository, FragmentClassRepository fragmentClassRepository, InstructionsRepository instructionsRepository, NFCInfoRepository nfcInfoRepository) {
        super();
        this.readIDDataRepository = readIDDataRepository;
        this.fragmentClassRepository = fragmentClassRepository;
        this.instructionsRepository = instructionsRepository;
        this.nfcInfoRepository = nfcInfoRepository;
    }

    public final Class<? extends Fragment> getStartingFragment() {
        Class fragmentClass;
        // Runs before the flow is inspected, so every start begins from reset document types.
        readIDDataRepository.resetInternalDocumentTypes();
        Flow flow = readIDDataRepository.getFlow();
        // VIZ is tested first, so a flow implementing both interfaces takes the VIZ path.
        if (flow instanceof VIZFlowInterface) {
            fragmentClass = getVizFragment(flow);
        } else if (flow instanceof NFCOnlyFlowInterface) {
            fragmentClass = getNfcFragment(flow);
        } else {
            // A null flow also lands here, and the message then reads "Unexpected flow: null".
            throw new IllegalStateException(("Unexpected flow: " + (flow != null ? flow.getClass().getSimpleName() : null)).toString());
        }
        // The raw Class cast bridges the BaseFragment-bounded helper result to the
        // Fragment-bounded return type without a generic check.
        return (Class)fragmentClass;
    }

    private final Class<? extends BaseFragment> getVizFragment(Flow flow) {
        // Repeats the caller's type check so the method holds its precondition on its own.
        if (flow instanceof VIZFlowInterface) {
            final ReadIDTracker readIDTracker = flow.getReadIDTracker();
            if (readIDTracker != null) {
                readIDTracker.trackEvent(new VIZProcessStarted());
            }
            // Order matters: document selection wins over instructions, which win over the plain
            // VIZ screen. For example, with selection enabled it returns DOCUMENT_SELECTION and
            // never consults the instructions repository.
            if (((VIZFlowInterface)flow).shouldShowDocumentSelection()) {
                return this.fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION);
            }
            if (this.instructionsRepository.shouldShowVizInstructions(flow, this.readIDDataRepository.getInternalDocumentType())) {
                return this.fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_ANIMATION);
            }
            return this.fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ);
        } else {
            throw new IllegalStateException("Flow needs to be an instance of VIZFlowInterface!".toString());
        }
    }

    private final Class<? extends BaseFragment> getNfcFragment(Flow flow) {
        if (flow instanceof NFCOnlyFlowInterface) {
            final ReadIDTracker readIDTracker = flow.getReadIDTracker();
            if (readIDTracker != null) {
                readIDTracker.trackEvent(new NFCProcessStarted());
            }
            return this.fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC);
        } else {
            throw new IllegalStateException("Flow needs to be an instance of NFCOnlyFlowInterface!".toString());
        }
    }

    /**
     * Does nothing while no session is stored; otherwise it hands the session to the NFC info
     * repository.
     */
    public final void preloadDeviceNFCLocation() {
        ReadIDSession session = readIDDataRepository.getReadIDSession();
        if (session != null) {
            nfcInfoRepository.preloadDeviceNFCLocation(session);
        }
    }

    /**
     * A no-argument constructor lets a default ViewModel factory build this class, with all four
     * repositories taken from the ServiceLocator singleton.
     */
    public ReadIDViewModel() {
        this(ServiceLocator.INSTANCE.getReadIDDataRepository(),
                ServiceLocator.INSTANCE.getFragmentClassRepository(),
                ServiceLocator.INSTANCE.getInstructionsRepository(),
                ServiceLocator.INSTANCE.getNFCInfoRepository());
    }
}
