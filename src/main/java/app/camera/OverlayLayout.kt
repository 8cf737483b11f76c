/*
 * Positions the page, face image and MRZ overlay views over a camera preview. layoutOverlays sizes
 * the page from its physical millimetre size and the preview size, then centres it in an upright
 * render area. The face and MRZ rectangles are derived from that page rectangle at the same
 * pixels-per-millimetre scale. Every rectangle then goes through placeView, which rotates it back
 * for the display rotation and writes it into the view's FrameLayout margins and size. The MRZ
 * view, when it is a visible TextView, is filled afterwards with filler text sized to the box just
 * applied.
 */
package app.camera

import android.graphics.Rect
import android.graphics.RectF
import android.util.SizeF
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import nl.galtatia.ocr.vizcapture.api.MRZSize
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption
import nl.galtatia.ocr.vizcapture.api.PageMetrics

/**
 * An helper class which implements the layout of the zone overlays.
 *
 *
 * Note that the layout has to be updated on changes of:
 *
 *  * size of the view finder,
 *  * size of the camera preview,
 *  * screen orientation, and
 *  * PageCaptureConfiguration.
 *
 */
object OverlayLayout {
    /**
     * Rotate the given rect according to the display rotation.
     */
    private fun rotateRect(rect: Rect, displayRotation: Int, frameWidth: Int, frameHeight: Int): Rect {
        // The returned rect keeps the original width and height but is centred on the rotated
        // centre point, because placeView also sets view.rotation and a view rotates about its own
        // centre.
        return when (displayRotation) {
            90 -> {
                // For 90 degrees the centre (cx, cy) moves to (frameHeight - cy, cx); left is that
                // x minus half the width. Example: rect (10,20,50,40) with frameHeight 100 gives
                // left 50, top 20 and size 40x20.
                val newCenterX = frameHeight - (rect.top + rect.bottom + rect.width()) / 2
                val newCenterY = (rect.left + rect.right - rect.height()) / 2
                Rect(
                    newCenterX, newCenterY,
                    newCenterX + rect.width(), newCenterY + rect.height()
                )
            }

            // 180 degrees mirrors the rect on both axes inside the frame.
            180 -> Rect(
                frameWidth - rect.right, frameHeight - rect.bottom,
                frameWidth - rect.left, frameHeight - rect.top
            )

            270 -> {
                // For 270 degrees the centre (cx, cy) moves to (cy, frameWidth - cx), offset by
                // half the size as in the 90-degree case.
                val newCenterX = (rect.top + rect.bottom - rect.width()) / 2
                val newCenterY = frameWidth - (rect.left + rect.right + rect.height()) / 2
                Rect(
                    newCenterX, newCenterY,
                    newCenterX + rect.width(), newCenterY + rect.height()
                )
            }

            else -> rect
        }
    }

    /**
     * Convert the given measurement in millimeter to the equivalent measurement in pixels.
     */
    private fun scaleRect(rect: RectF, renderScale: Float, renderOffsetX: Int, renderOffsetY: Int): Rect {
        // Adding 0.5 before toInt rounds non-negative values to the nearest pixel. Width and
        // height are rounded separately from the origin, so rounding never changes the size.
        // Example: left 3.2 mm at scale 10 with offset 100 gives 132.
        val left = renderOffsetX + (rect.left * renderScale + 0.5f).toInt()
        val top = renderOffsetY + (rect.top * renderScale + 0.5f).toInt()
        val width = (rect.width() * renderScale + 0.5f).toInt()
        val height = (rect.height() * renderScale + 0.5f).toInt()
        return Rect(
            left, top,
            left + width, top + height
        )
    }

    private fun faceImageRect(
        pageMetrics: PageMetrics,
        pageRectPx: Rect
    ): Rect? {
        val faceImageZone = pageMetrics.faceImageZone
        val faceImageSize = pageMetrics.faceImageSize

        if (faceImageZone == null || faceImageSize == null) {
            return null
        }

        // Pixels per millimetre come from the page's on-screen width, so the face zone is scaled
        // like the page itself.
        val scale = pageRectPx.width() / pageMetrics.physicalSize.width
        val scaledFaceImageZone = scaleRect(
            faceImageZone, scale,
            pageRectPx.left, pageRectPx.top
        )

        val faceWidth = (faceImageSize.width * scale + 0.5f).toInt()
        val faceHeight = (faceImageSize.height * scale + 0.5f).toInt()
        // The face box of faceImageSize is centred inside the scaled zone. Example: a 300 px zone
        // and a 260 px face put the face 20 px in from the zone's left.
        val faceLeft = scaledFaceImageZone.left + (scaledFaceImageZone.width() - faceWidth) / 2
        val faceTop = scaledFaceImageZone.top + (scaledFaceImageZone.height() - faceHeight) / 2

        return Rect(
            faceLeft, faceTop,
            faceLeft + faceWidth, faceTop + faceHeight
        )
    }

    /**
     * Build a string containing repeated filler characters.
     *
     * @param mrzSize the MRZ size.
     *
     * @return to string with filler characters.
     */
    private fun buildMrzText(mrzSize: MRZSize): String {
        // get string with filler characters for the lines
        val stringBuilder = StringBuilder()
        // One line is columns '<' characters; lines are joined with '\n' and no trailing newline,
        // so 2 rows of 3 give "<<<\n<<<", and 0 rows give an empty string.
        for (i in 0 until mrzSize.columns) {
            stringBuilder.append('<')
        }
        val line = stringBuilder.toString()

        // get string with lines
        stringBuilder.setLength(0)
        val numberOfLines = mrzSize.rows
        for (i in 0 until numberOfLines) {
            if (i > 0) {
                stringBuilder.append('\n')
            }
            stringBuilder.append(line)
        }

        return stringBuilder.toString()
    }

    private fun findLargestMrzSize(pageCaptureConfiguration: PageCaptureConfiguration): MRZSize? {
        val allowedMRZSizes = pageCaptureConfiguration.pageMetrics.allowedMRZSizes
        if (allowedMRZSizes == null) {
            return null
        }
        var max: MRZSize? = null
        for (size in allowedMRZSizes) {
            // Size is compared by rows * columns; on a tie the earlier entry is kept, and an empty
            // list returns null.
            if (max == null || (max.rows * max.columns) < (size.rows * size.columns)) {
                max = size
            }
        }
        return max
    }

    private fun placeView(
        view: View,
        rect: Rect?,
        displayRotation: Int,
        frameWidth: Int,
        frameHeight: Int,
    ) {
        // A null rect means the zone is absent, so the view is removed from layout rather than
        // only hidden.
        if (rect == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE

            // The cast requires the view's parent to be a FrameLayout; any other parameters type
            // throws.
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams

            val renderRect = rotateRect(
                rect, displayRotation, frameWidth, frameHeight,
            )

            layoutParams.leftMargin = renderRect.left
            layoutParams.topMargin = renderRect.top
            layoutParams.width = renderRect.width()
            layoutParams.height = renderRect.height()

            // Rotating the view about its centre turns the unrotated-size rect from rotateRect
            // into the correctly oriented box.
            view.rotation = displayRotation.toFloat()
            // Assigning layoutParams back makes the view pick up the changed margins and size.
            view.layoutParams = layoutParams
        }
    }

    private fun showFaceImage(
        view: View?,
        pageCaptureConfiguration: PageCaptureConfiguration?,
        pageRectPx: Rect,
        displayRotation: Int,
        frameWidth: Int,
        frameHeight: Int,
    ) {
        if (view == null) {
            return
        }

        // The face view is shown only when the configuration declares a face image; placeView
        // still hides it if the metrics lack a zone or size.
        if (pageCaptureConfiguration != null
            && pageCaptureConfiguration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE)
        ) {
            val faceRect = faceImageRect(
                pageCaptureConfiguration.pageMetrics,
                pageRectPx,
            )
            placeView(
                view, faceRect, displayRotation, frameWidth, frameHeight,
            )
        } else {
            view.visibility = View.GONE
        }
    }

    private fun fillMrzText(
        pageCaptureConfiguration: PageCaptureConfiguration,
        mrzView: TextView,
    ) {
        val largestMrzSize = findLargestMrzSize(pageCaptureConfiguration)
        if (largestMrzSize != null) {
            val mrzText = buildMrzText(largestMrzSize)
            TextFitter.instance.fitText(
                mrzView, mrzText,
                mrzView.layoutParams.width, mrzView.layoutParams.height
            )
        }
    }

    private fun mrzRect(pageMetrics: PageMetrics, pageRectPx: Rect): Rect? {
        val mrzLocation = pageMetrics.mrzLocation
        if (mrzLocation == null) {
            return null
        }

        // The MRZ location is in millimetres relative to the page, so it is scaled and offset by
        // the page rectangle.
        val scale = pageRectPx.width() / pageMetrics.physicalSize.width

        return scaleRect(
            mrzLocation, scale,
            pageRectPx.left, pageRectPx.top
        )
    }

    private fun showMrz(
        mrzView: View?,
        pageCaptureConfiguration: PageCaptureConfiguration?,
        pageRectPx: Rect,
        displayRotation: Int,
        frameWidth: Int,
        frameHeight: Int,
    ) {
        if (mrzView == null) {
            return
        }

        if (pageCaptureConfiguration != null
            && pageCaptureConfiguration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ)
        ) {
            placeView(
                mrzView,
                mrzRect(pageCaptureConfiguration.pageMetrics, pageRectPx),
                displayRotation,
                frameWidth,
                frameHeight,
            )
            // The text fit reads the width and height placeView just stored, so it must run after
            // placement, and only while the view is visible.
            if (mrzView.visibility == View.VISIBLE && mrzView is TextView) {
                fillMrzText(pageCaptureConfiguration, mrzView)
            }
        } else {
            mrzView.visibility = View.GONE
        }
    }

    /**
     * Layout the given zone overlays.
     *
     * The zone overlays will be resized, rotated, and positioned.
     *
     * @param indicator          the page indicator.
     * @param faceImageIndicator the face image indicator, or null if absent.
     * @param mrzIndicator       the MRZ indicator, or null if absent.
     * @param frameWidth         the width of the camera frame.
     * @param frameHeight        the height of the camera frame.
     * @param previewSizeInPixels the size of the camera preview, in pixels.
     * @param renderScale        the render scale applied to the page.
     * @param displayRotation    the rotation, in degrees, required to make the preview upright.
     * @param pageConfiguration  the configuration of the document.
     */
    fun layoutOverlays(
        indicator: View,
        faceImageIndicator: View?,
        mrzIndicator: View?,
        frameWidth: Int,
        frameHeight: Int,
        previewSizeInPixels: SizeF,
        renderScale: Float,
        displayRotation: Int,
        pageConfiguration: PageCaptureConfiguration,
    ) {
        // Both 90 and 270 give 90 here, which swaps width and height so the page is laid out in
        // upright coordinates.
        val normalizedDegrees = displayRotation % 180

        val renderAreaWidth = if (normalizedDegrees == 90) frameHeight else frameWidth
        val renderAreaHeight = if (normalizedDegrees == 90) frameWidth else frameHeight

        val imageWidth = if (normalizedDegrees == 90) previewSizeInPixels.height else previewSizeInPixels.width
        val imageHeight = if (normalizedDegrees == 90) previewSizeInPixels.width else previewSizeInPixels.height

        val pageWidthMm = pageConfiguration.pageMetrics.physicalSize.width
        val pageHeightMm = pageConfiguration.pageMetrics.physicalSize.height

        val renderScaleX = imageWidth / pageWidthMm
        val renderScaleY = imageHeight / pageHeightMm
        // Taking the smaller scale fits the whole page inside the preview. Example: a 1280x720
        // preview and a 125x88 mm page give 10.24 and 8.18, so 8.18 px/mm is used.
        val pixelsPerMillimeter = minOf(renderScaleX, renderScaleY)

        // renderScale then shrinks or enlarges the page: with 0.8 and 8.18 px/mm, the 125x88 mm
        // page becomes 818x576 px.
        val pageWidthPx = (pageWidthMm * renderScale * pixelsPerMillimeter).toInt()
        val pageHeightPx = (pageHeightMm * renderScale * pixelsPerMillimeter).toInt()

        // The page is centred in the render area; in a 1280x720 area the 818x576 page starts at
        // (231, 72).
        val pageLeft = (renderAreaWidth - pageWidthPx) / 2
        val pageTop = (renderAreaHeight - pageHeightPx) / 2
        val pageWidth = pageWidthPx
        val pageHeight = pageHeightPx

        val pageRectPx = Rect(
            pageLeft, pageTop, pageLeft + pageWidth, pageTop + pageHeight
        )

        // The page indicator always has a rect, so it is always made visible. It is given the
        // render-area size, which rotateRect uses as the frame bounds.
        placeView(indicator, pageRectPx, displayRotation, renderAreaWidth, renderAreaHeight)

        showFaceImage(
            faceImageIndicator,
            pageConfiguration,
            pageRectPx,
            displayRotation,
            renderAreaWidth,
            renderAreaHeight,
        )

        showMrz(
            mrzIndicator,
            pageConfiguration,
            pageRectPx,
            displayRotation,
            renderAreaWidth,
            renderAreaHeight,
        )
    }
}
