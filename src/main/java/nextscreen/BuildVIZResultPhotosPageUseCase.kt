package nextscreen

import app.result.pages.FlowStateHelper
import app.result.pages.ResultPageItems
import app.result.pages.VizFlowPolicy
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageItem

/**
 * The VIZ photos page: per captured side, front first, the document image, the face and the QR
 * code, each as far as the flow's VIZ result screen shows it.
 */
class BuildVIZResultPhotosPageUseCase(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.INSTANCE.readIDDataRepository,
) {

    fun build(): MutableList<ResultPageItem> {
        val items = mutableListOf<ResultPageItem>()
        val flow = readIDDataRepository.flow ?: return items
        val vizResult = FlowStateHelper.getVizResult(readIDDataRepository) ?: return items
        for ((captureResult, forFront) in listOf(vizResult.frontCaptureResult to true, vizResult.backCaptureResult to false)) {
            if (captureResult == null) continue
            if (VizFlowPolicy.shouldShowVizImageOnResult(flow, vizResult) && captureResult.documentImage != null) {
                ResultPageItems.addVizImageSection(items, flow.uiResources, captureResult, forFront)
            }
            if (VizFlowPolicy.hasFaceImageOnResult(flow, vizResult)) {
                ResultPageItems.addFaceImage(items, captureResult, forFront)
            }
            if (VizFlowPolicy.shouldShowQrCodeImageOnResult(flow, vizResult)) {
                ResultPageItems.addQrCodeImage(items, captureResult, forFront)
            }
        }
        return items
    }
}
