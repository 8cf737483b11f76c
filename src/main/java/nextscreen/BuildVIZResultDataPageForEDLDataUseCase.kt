package nextscreen

import app.res.ViewIds
import app.result.pages.ResultPageItems
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import nl.galtatia.ocr.engine.mrz.edl.EDLData

/**
 * The VIZ data page of a driving licence MRZ: the document code, then the MRZ line in the colour of
 * its composite check digit.
 */
class BuildVIZResultDataPageForEDLDataUseCase {

    fun build(flow: Flow, data: EDLData): MutableList<ResultPageItem> {
        val items = mutableListOf<ResultPageItem>()
        if (showsFields(flow)) {
            items.add(ResultPageSectionHeader(flow.uiResources, ViewIds.documentHeader))
            ResultPageItems.addMaskedField(items, flow, ViewIds.documentCode, data.documentCode, data.documentCodeBitmap, scored(data.isDocumentCodeScoreHigh))
        }
        ResultPageItems.addMrzTextIfValid(items, flow, data, checked(data.isCompositeCheckDigitCorrect, data.isCompositeCheckDigitScoreHigh))
        return items
    }
}
