/*
 * Checks whether a machine readable zone belongs to the document family named by each constant and
 * passes the requested level of validation. isValid builds MRZData from the zone with
 * AllDataFactory, then dispatches on MRZValidation. NO_VALIDATION only requires the data type to
 * match the constant. ACCESS_CONTROL adds the check digits each family needs for access. FULL adds
 * further check digits and assumptionsCorrect. A null zone, a zone the factory cannot create, or
 * an IllegalArgumentException from create all return false.
 */
package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.AllDataFactory
import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.cnis.CNISData
import nl.galtatia.ocr.engine.mrz.edl.EDLData
import nl.galtatia.ocr.engine.mrz.icao.TD1Data
import nl.galtatia.ocr.engine.mrz.icao.TD2Data
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import nl.galtatia.ocr.engine.mrz.icao.TDData

@Keep
enum class MRZValidator(private val description: String) {
    ICAO("ICAO compliant document"), EDL("Electronic driving licence"), CNIS("Carte nationale d’identité");

    private fun accessControlIsValid(data: MRZData): Boolean {
        // CNIS passes on type match alone, EDL needs only its composite digit, and ICAO needs the
        // date of birth, expiry and document number digits.
        return (this == EDL && data is EDLData && data.isCompositeCheckDigitCorrect || this == ICAO && data is TDData && data.isDateOfBirthCheckDigitCorrect && data.isDateOfExpiryCheckDigitCorrect && data.isDocumentNumberCheckDigitCorrect || this == CNIS && data is CNISData)
    }

    private fun fullValidationIsValid(data: MRZData): Boolean {
        return if (this == EDL && data is EDLData) {
            data.isCompositeCheckDigitCorrect && data.assumptionsCorrect()
        } else if (this == ICAO && data is TDData) {
            isCorrectICAO(data)
        } else if (this == CNIS && data is CNISData) {
            data.isDocumentNumberCheckDigitCorrect && data.isDateOfBirthCheckDigitCorrect && data.isCompositeCheckDigitCorrect && data.assumptionsCorrect()
        } else {
            false
        }
    }

    /**
     * Only reached after fullValidationIsValid has confirmed that data is TDData, so the cast
     * succeeds.
     */
    private fun isCorrectICAO(data: MRZData) = (data as TDData).run {
        // TD3 also needs its optional-data digit, while a TDData subtype not listed here needs no
        // composite digit.
        isDateOfBirthCheckDigitCorrect && isDateOfExpiryCheckDigitCorrect && isDocumentNumberCheckDigitCorrect && assumptionsCorrect() && when (data) {
            is TD1Data -> data.isCompositeCheckDigitCorrect
            is TD2Data -> data.isCompositeCheckDigitCorrect
            is TD3Data -> data.isCompositeCheckDigitCorrect && data.isOptionalDataCheckDigitCorrect
            else -> true
        }
    }

    private fun noValidationIsValid(data: MRZData): Boolean {
        return this == EDL && data is EDLData || this == ICAO && data is TDData || this == CNIS && data is CNISData
    }

    fun isValid(zone: MachineReadableZone?, validation: MRZValidation): Boolean {
        if (zone == null)
            return false
        val allDataFactory = AllDataFactory()
        // An unsupported zone returns false without attempting to create the data.
        if (!allDataFactory.canCreate(zone))
            return false
        try {
            val mrzData: MRZData = allDataFactory.create(zone)
            return when (validation) {
                MRZValidation.NO_VALIDATION -> noValidationIsValid(mrzData)
                MRZValidation.ACCESS_CONTROL -> accessControlIsValid(mrzData)
                MRZValidation.FULL -> fullValidationIsValid(mrzData)
            }
        } catch (e: IllegalArgumentException) {
            return false
        }
    }

    /**
     * For example, CNIS prints as "Carte nationale d’identité" rather than its constant name.
     */
    override fun toString(): String {
        return description
    }
}
