package app.readid.animation

import app.result.pages.FlowStateHelper
import app.result.pages.VizFlowPolicy
import app.resources.viz.Strings
import app.screens.DataResultFragment
import app.screens.ResultPerformanceFragment
import app.screens.ResultPhotosFragment
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.events.NFCProcessStarted
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.fragments.BasePagerFragment
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.viewmodels.NavigatableViewModel

/**
 * The VIZ result pager: photos (id 1), data (id 2) and performance (id 3), each only when the
 * flow's policy shows it. After it the flow goes on to NFC, as NextScreenDeterminer does when no
 * result screen is shown, or finishes.
 */
class VizResultViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.INSTANCE.readIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.INSTANCE.fragmentClassRepository,
) : NavigatableViewModel() {

    val pages: List<BasePagerFragment.Page> = buildPages()

    private fun buildPages(): List<BasePagerFragment.Page> {
        val flow = readIDDataRepository.flow
        val vizResult = FlowStateHelper.getVizResult(readIDDataRepository)
        val pages = mutableListOf<BasePagerFragment.Page>()
        if (VizFlowPolicy.shouldShowResultImages(flow, vizResult)) {
            pages.add(BasePagerFragment.Page(Strings.vizResultPhotosPageTitle, ResultPhotosFragment::class.java, 1))
        }
        if (VizFlowPolicy.shouldShowVizData(flow, vizResult)) {
            pages.add(BasePagerFragment.Page(Strings.vizResultDataPageTitle, DataResultFragment::class.java, 2))
        }
        if (VizFlowPolicy.shouldShowPerformanceResult(flow)) {
            pages.add(BasePagerFragment.Page(Strings.vizResultPerformancePageTitle, ResultPerformanceFragment::class.java, 3))
        }
        return pages
    }

    fun onPrimary() = leave(false)

    /**
     * Back leaves the result the same way, as the NFC result screen does.
     */
    fun onBack() = leave(true)

    private fun leave(back: Boolean) {
        val flow = readIDDataRepository.flow
        VizFlowPolicy.trackEvent(flow, VIZProcessFinished())
        val next = if (flow is NFCFlowInterface && !readIDDataRepository.isFallbackRequired) {
            VizFlowPolicy.trackEvent(flow, NFCProcessStarted())
            fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC)
        } else {
            Finish::class.java
        }
        next?.let { navigateTo(NavigationRequest.ToFragment(it, back)) }
    }
}
