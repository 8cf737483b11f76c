/*
 * Recognizes characters in a one-byte-per-pixel image buffer. Each character rectangle is
 * resampled onto a 16x16 grid of foreground weights. That grid is scored against every row of
 * CoefficientTable.coefficients, and the best-scoring entry of CoefficientTable.symbols is taken.
 * readText runs one coroutine per text line on the default dispatcher and joins the results in
 * input order.
 */
package app.camera

import android.graphics.Rect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * The buffer is read row-major at index y * rowstride + x, so every rectangle passed in must lie
 * inside it.
 */
class CharacterRecognizer(
    private val rowstride: Int,
    private val height: Int,
    private val data: ByteArray
) {


    private fun matchCharacter(rect: Rect): Char {
        // Cells 0..255 hold the 16x16 grid in row order. Cell 256 stays 1.0, so each symbol's
        // coefficient at index 256 is added to its score as a constant term.
        val accumulated = FloatArray(257)
        accumulated[256] = 1.0f

        // The longer side of the rectangle spans all 16 cells and the shorter side is centred; for
        // example, a 16x32 rectangle gets scale 0.5, offsetX 4 and offsetY 0.
        val scaleXY = 16.0f / maxOf(rect.width(), rect.height())
        val offsetX = (16.0f - scaleXY * rect.width()) / 2.0f
        val offsetY = (16.0f - scaleXY * rect.height()) / 2.0f


        for (dy in 0 until rect.height()) {
            val imgY = dy * scaleXY + offsetY
            val gridY = imgY.toInt()
            val fracY = imgY - gridY
            // A pixel covers scaleXY of a cell, so it straddles into the next cell when its
            // fractional start plus that width exceeds 1.
            val doubleY = fracY + scaleXY > 1
            for (dx in 0 until rect.width()) {
                val rawPixel = data[(dy + rect.top) * rowstride + rect.left + dx]
                if (rawPixel < 0) { // the most significant bit is set, so assume the pixel is foreground
                    val imgX = dx * scaleXY + offsetX
                    val gridX = imgX.toInt()
                    val fracX = imgX - gridX
                    val doubleX = fracX + scaleXY > 1
                    if (!doubleX && !doubleY) {
                        accumulated[gridX + gridY * 16] += 1.0f
                    } else {
                        // A straddling pixel splits its unit weight by the share lying in each
                        // cell: with scaleXY 0.5 and fracX 0.75, leftWeight and rightWeight are
                        // both 0.5. The gridX/gridY < 15 checks drop any share that would fall
                        // past the last column or row.
                        val leftWeight = if (doubleX) (1.0f - fracX) / scaleXY else 1.0f
                        val rightWeight = 1.0f - leftWeight
                        val bottomWeight = if (doubleY) (1.0f - fracY) / scaleXY else 1.0f
                        val topWeight = 1.0f - bottomWeight
                        val offset = gridY * 16
                        accumulated[offset + gridX] += leftWeight * bottomWeight
                        if (gridX < 15 && doubleX) {
                            accumulated[offset + gridX + 1] += rightWeight * bottomWeight
                        }
                        if (gridY < 15 && doubleY) {
                            val offset = (gridY + 1) * 16
                            accumulated[offset + gridX] += leftWeight * topWeight
                            if (gridX < 15 && doubleX) {
                                accumulated[offset + gridX + 1] += rightWeight * topWeight
                            }
                        }
                    }
                }
            }
        }

        var bestConfidence = 0.800000011920929.toFloat()
        var bestIndex = CoefficientTable.symbols[0]
        for (idx in CoefficientTable.symbols.indices) {
            // Each score is the dot product of the 257 accumulated values with that symbol's
            // coefficient row.
            val confidence = accumulated.mapIndexed { index, f -> f * CoefficientTable.coefficients[idx][index] }.sum()
            // Because the comparison is >=, a later symbol with an equal score wins; if no score
            // reaches the starting value, symbols[0] is returned.
            if (confidence >= bestConfidence) {
                bestIndex = CoefficientTable.symbols[idx]
                bestConfidence = confidence
            }
        }
        // respect a minimum threshold

        return bestIndex
    }

    /**
     * runBlocking holds the calling thread until every line is recognized. Awaiting in list order
     * keeps output lines in input order, and an empty list yields an empty string.
     */
    fun readText(lines: List<List<Rect>>): String = runBlocking {
        lines.map {
            async(Dispatchers.Default) {
                String(it.map { matchCharacter(it) }.toCharArray())
            }
        }.map { it.await() }.joinToString(System.lineSeparator())
    }

}
