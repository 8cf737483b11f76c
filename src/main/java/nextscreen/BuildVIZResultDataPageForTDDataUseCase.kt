package nextscreen

import app.res.ViewIds
import app.result.pages.Correctness
import app.result.pages.ResultPageItems
import com.pelmelin.core.configuration.VIZResultDataMode
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import nl.galtatia.ocr.engine.mrz.icao.TDData

/**
 * The VIZ data page of a passport, ID card or visa MRZ: each field with the colour of how far it
 * can be trusted (a wrong check digit is incorrect, a low OCR score uncertain), then the MRZ lines
 * in the colour of the worst field.
 */
class BuildVIZResultDataPageForTDDataUseCase {

    fun build(flow: Flow, data: TDData): MutableList<ResultPageItem> {
        val items = mutableListOf<ResultPageItem>()
        val documentNumber = checked(data.isDocumentNumberCheckDigitCorrect, data.isDocumentNumberScoreHigh)
        val dateOfBirth = checked(data.isDateOfBirthCheckDigitCorrect, data.isDateOfBirthScoreHigh)
        val dateOfExpiry = checked(data.isDateOfExpiryCheckDigitCorrect, data.isDateOfExpiryScoreHigh)
        if (showsFields(flow)) {
            items.add(ResultPageSectionHeader(flow.uiResources, ViewIds.documentHeader))
            ResultPageItems.addMaskedField(items, flow, ViewIds.documentCode, data.documentCode, data.documentCodeBitmap, scored(data.isDocumentCodeScoreHigh))
            ResultPageItems.addMaskedField(items, flow, ViewIds.issuingCountry, data.issuingCountry, data.issuingCountryBitmap, scored(data.isIssuingCountryScoreHigh))
            ResultPageItems.addMaskedField(items, flow, ViewIds.documentNumber, data.documentNumber, data.documentNumberBitmap, documentNumber)
            ResultPageItems.addMaskedField(items, flow, ViewIds.primaryIdentifier, data.lastName, data.lastNameBitmap, scored(data.isLastNameScoreHigh))
            ResultPageItems.addMaskedField(items, flow, ViewIds.secondaryIdentifier, data.firstName, data.firstNameBitmap, scored(data.isFirstNameScoreHigh))
            ResultPageItems.addMaskedField(items, flow, ViewIds.nationality, data.nationality, data.nationalityBitmap, scored(data.isNationalityScoreHigh))
            ResultPageItems.addMaskedField(items, flow, ViewIds.dateOfBirth, data.dateOfBirth, data.dateOfBirthBitmap, dateOfBirth)
            ResultPageItems.addMaskedField(items, flow, ViewIds.gender, data.gender, data.genderBitmap, scored(data.isGenderScoreHigh))
            ResultPageItems.addMaskedField(items, flow, ViewIds.dateOfExpiry, data.dateOfExpiry, data.dateOfExpiryBitmap, dateOfExpiry)
        }
        ResultPageItems.addMrzTextIfValid(items, flow, data, ResultPageItems.worstCorrectness(documentNumber, dateOfBirth, dateOfExpiry))
        return items
    }
}

/** Data fields are listed unless the flow's VIZ result screen is set to leave them out. */
internal fun showsFields(flow: Flow): Boolean =
    flow is VIZFlowInterface && flow.vizResultScreenConfiguration.vizResultDataMode != VIZResultDataMode.NONE

/** A wrong check digit makes the value incorrect; a right one read with a low score, uncertain. */
internal fun checked(checkDigitCorrect: Boolean, scoreHigh: Boolean): Correctness = when {
    !checkDigitCorrect -> Correctness.INCORRECT
    !scoreHigh -> Correctness.UNCERTAIN
    else -> Correctness.CORRECT
}

/** A field without its own check digit is only as sure as its OCR score. */
internal fun scored(scoreHigh: Boolean): Correctness = if (scoreHigh) Correctness.CORRECT else Correctness.UNCERTAIN
