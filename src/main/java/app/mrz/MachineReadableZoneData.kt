/*
 * Holds the text lines of a machine readable zone with per-character rectangles and an image, and
 * cuts bitmap crops for any block of characters. The string constructor splits on newlines.
 * getCrop merges the rectangles of the chosen cells, shifts them up by verticalOffset and cuts
 * from vizImage. getMRZBitmap requests the whole grid, and no scores are kept.
 */
package app.mrz

import android.graphics.Bitmap
import android.graphics.Rect
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

class MachineReadableZoneData(
    private val lines: Array<String>,
    private val rows: List<List<Rect>>?,
    private val vizImage: Bitmap?,
    private val verticalOffset :Int
) : MachineReadableZone {
    constructor(mrz: String, rows: List<List<Rect>>?, vizImage: Bitmap?,verticalOffset:Int) : this(
        mrz.split("\n").toTypedArray(),
        rows,
        vizImage,verticalOffset
    )

    override fun getLines() = lines

    override fun getVIZImage() = vizImage

    override fun getLineCount() = lines.size

    /**
     * Width comes from the first line alone, so every line is taken to be that long.
     */
    override fun getLineWidth() = lines[0].length

    override fun getCrop(x: Int, y: Int, width: Int, height: Int): Bitmap? {
        // Bounds are in characters: x and width are columns, y and height are lines.
        if (x < 0 || y < 0 || x + width > getLineWidth() || y + height > lineCount || vizImage == null) {
            return null
        }

        val startingLine = y
        val endingLine = y + height

        var cropLeft = Integer.MAX_VALUE
        var cropTop = Integer.MAX_VALUE
        var cropRight = 0
        var cropBottom = 0

        for (i in startingLine until endingLine) {
            for (j in x until x + width) {
                rows?.getOrNull(i)?.getOrNull(j)?.let {
                    cropLeft = cropLeft.coerceAtMost(it.left)
                    cropTop = cropTop.coerceAtMost(it.top)
                    cropRight = cropRight.coerceAtLeast(it.right)
                    cropBottom = cropBottom.coerceAtLeast(it.bottom)
                }
            }
        }

        // Still MAX_VALUE means no cell had a rectangle, from null or short rows.
        if (cropLeft == Integer.MAX_VALUE) return null

        // Rectangle tops sit verticalOffset below image rows: a top of 130 with offset 100 starts
        // the crop at row 30.
        return Bitmap.createBitmap(vizImage, cropLeft, cropTop-verticalOffset, cropRight - cropLeft, cropBottom - cropTop)
    }

    override fun getScores(): Array<FloatArray>? {
        return null
    }

    override fun getMRZBitmap(): Bitmap? {
        return getCrop(0, 0, getLineWidth(), lineCount)
    }
}
