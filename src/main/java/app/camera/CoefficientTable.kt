package app.camera

/**
 * Holder of the MRZ character classifier that CharacterRecognizer scores glyphs against: the
 * symbols and, per symbol, 257 linear coefficients (16×16 coverage cells and a bias). The table
 * is not part of this source tree, so reading it throws until the data is supplied.
 */
internal object CoefficientTable {
    val symbols: CharArray
        get() = throw IllegalStateException("The MRZ OCR coefficient table is absent from this build")

    val coefficients: Array<FloatArray>
        get() = throw IllegalStateException("The MRZ OCR coefficient table is absent from this build")
}
