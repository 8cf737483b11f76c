package nextscreen

import app.res.ViewIds
import app.result.pages.Correctness
import app.result.pages.ResultPageItems
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import nl.galtatia.ocr.engine.mrz.cnis.CNISData

/**
 * The VIZ data page of a French national ID card (CNIS) MRZ. The CNIS data holds no field images
 * or scores, so only the check digits colour it: the date of birth its own, the MRZ lines the
 * worst of all three.
 */
class BuildVIZResultDataPageForCNISDataUseCase {

    fun build(flow: Flow, data: CNISData): MutableList<ResultPageItem> {
        val items = mutableListOf<ResultPageItem>()
        val dateOfBirth = checked(data.isDateOfBirthCheckDigitCorrect, true)
        if (showsFields(flow)) {
            items.add(ResultPageSectionHeader(flow.uiResources, ViewIds.documentHeader))
            ResultPageItems.addMaskedField(items, flow, ViewIds.documentCode, data.documentCode, null, Correctness.CORRECT)
            ResultPageItems.addMaskedField(items, flow, ViewIds.issuingCountry, data.issuingCountry, null, Correctness.CORRECT)
            ResultPageItems.addMaskedField(items, flow, ViewIds.primaryIdentifier, data.lastName, null, Correctness.CORRECT)
            ResultPageItems.addMaskedField(items, flow, ViewIds.secondaryIdentifier, data.firstName, null, Correctness.CORRECT)
            ResultPageItems.addMaskedField(items, flow, ViewIds.dateOfBirth, data.dateOfBirth, null, dateOfBirth)
            ResultPageItems.addMaskedField(items, flow, ViewIds.gender, data.gender, null, Correctness.CORRECT)
        }
        ResultPageItems.addMrzTextIfValid(items, flow, data, ResultPageItems.worstCorrectness(
            checked(data.isDocumentNumberCheckDigitCorrect, true), dateOfBirth, checked(data.isCompositeCheckDigitCorrect, true)))
        return items
    }
}
