package qrcode

import nl.galtatia.ocr.vizcapture.api.QRCodeValidation

/**
 * Checks the text read from a page's QR code against the page configuration's QRCodeValidation.
 */
fun interface QrCodeValidators {

    fun validate(value: String): Boolean

    companion object {
        @JvmStatic
        fun forValidation(validation: QRCodeValidation): QrCodeValidators = when (validation) {
            QRCodeValidation.NO_VALIDATION -> QrCodeValidators { true }
            QRCodeValidation.DUTCH_BSN -> QrCodeValidators { isDutchBsn(it) }
        }

        /** A BSN has 9 digits and passes the eleven test: 9·d1 + 8·d2 + … + 2·d8 − d9 ≡ 0 (mod 11). */
        private fun isDutchBsn(value: String): Boolean {
            if (value.length != 9 || !value.all { it in '0'..'9' }) return false
            var sum = 0
            for (i in 0 until 8) sum += (9 - i) * (value[i] - '0')
            sum -= value[8] - '0'
            return sum % 11 == 0
        }
    }
}
