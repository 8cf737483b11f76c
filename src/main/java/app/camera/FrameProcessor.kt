/*
 * Turns camera frames into document-border, MRZ, glare and face results on one shared RenderScript
 * pipeline, and draws guidance overlays from them. The constructor fixes the preview and full-size
 * dimensions and builds the single VizFrame, OverlayRenderer and FaceAndQrDetector that every
 * later call uses. Callers claim the VizFrame with acquireFrame and free it with resetBusy.
 * processFrame finds the border near a guide quad, matches its aspect ratio to page metrics,
 * searches for an MRZ both upright and turned 180 degrees, and rates glare. processBackground runs
 * face and QR detection on a separate thread whose faceResult later frames read, and stop waits
 * for that thread before releasing everything.
 */
package app.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.PowerManager
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type
import android.util.Log
import android.util.Range
import android.util.SizeF
import android.view.TextureView
import android.view.View
import extensions.DisplayUtilsKt.isRightAngle
import extensions.DisplayUtilsKt.normalizeAngle
import app.mrz.Edge
import app.mrz.EdgeSet
import app.mrz.EdgeSide
import app.mrz.FaceDetectionResult
import app.mrz.FaceRegions
import app.mrz.FloatPoint
import app.mrz.MrzData
import app.mrz.OverlayStyle
import app.mrz.PixelSum
import app.mrz.Quadrilateral
import app.mrz.ScanResult
import app.mrz.UptimeClock
import com.google.mlkit.vision.common.InputImage
import document.trace.DetectionFrame
import document.trace.PowerState
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import nl.galtatia.ocr.vizcapture.api.MRZSize
import nl.galtatia.ocr.vizcapture.api.PageMetrics

/**
 * rotation minus videoRotation decides whether processing width and height are swapped.
 * videoRotation minus displayRotation decides whether the overlay output is swapped. imageWidth
 * must be non-zero, because both size formulas in init divide by it.
 */
class FrameProcessor(
    context: Context,
    imageWidth: Int,
    imageHeight: Int,
    rotation: Int,
    videoRotation: Int,
    displayRotation: Int
) {
    /**
     * Replaced whole by setOverlaySettings. Its handleSize scales the guide quad in metricsToQuad,
     * and every overlay draw call receives it.
     */
    private var overlaySettings: OverlayStyle = OverlayStyle()
    /**
     * acquireFrame sets this with compareAndSet, so only one caller holds the pipeline until
     * resetBusy clears it.
     */
    private val frameClaimed: AtomicBoolean = AtomicBoolean(false)
    /**
     * processFrame reads this once at its start. When it is false, an MRZ found in that frame is
     * not drawn by notifyOverlay.
     */
    private var enabled: Boolean = true
    /**
     * Holds a reused copy of the latest frame's YUV bytes for background detection. It is
     * reallocated only when the frame's byte count changes.
     */
    private var byteBuffer: ByteArray = ByteArray(0)
    /**
     * Starts all-false with no locations. Each finished background detection replaces it, and
     * processFrame and scanCandidates read it, so it can describe an earlier frame than the
     * current one.
     */
    private var faceResult: FaceDetectionResult = FaceDetectionResult(false, false, false, false, emptyList())
    /**
     * Preview size used for border search, overlays and glare ratios. It is set once in init, with
     * one side equal to PREVIEW_TARGET_PX.
     */
    private var previewWidth: Int
    private var previewHeight: Int
    /**
     * Full-size dimensions, scaled the same way to VIDEO_TARGET_PX. They size the fallback bitmaps
     * copied from largeTexture.
     */
    private var fullWidth: Int
    private var fullHeight: Int
    private val appContext: Context
    private val renderScript: RenderScript
    private val pipeline: VizFrame
    private val overlayRenderer: OverlayRenderer
    private val stabilizer: FaceAndQrDetector
    /**
     * Holds the last mapped border and the time it was stored. currentDocument hands the border
     * back only while it is younger than DOCUMENT_PERSIST_MS.
     */
    private var documentQuad: Quadrilateral? = null
    private var documentTime: UptimeClock.TimeMark? = null
    /**
     * Background face/QR thread started by processBackground. It is joined by processFrame when
     * waitOcr is set and by stop.
     */
    private var processingThread: Thread? = null
    /**
     * Records which orientation last produced an MRZ, so scanCandidates tries that orientation
     * first on the next frame.
     */
    private var lastWasFlipped: Boolean = false

    init {
        // When the net turn is 0 or 180 degrees, width stays the long axis. For a 1280x720 image
        // this gives a preview of 960x540 and a full size of 1920x1080. Integer division truncates
        // any remainder.
        val combinedRotation: Int = normalizeAngle(rotation - videoRotation)
        if (combinedRotation != 90 && combinedRotation != 270) {
            this.previewWidth = PREVIEW_TARGET_PX
            this.previewHeight = imageHeight * PREVIEW_TARGET_PX / imageWidth
            this.fullWidth = VIDEO_TARGET_PX
            this.fullHeight = imageHeight * VIDEO_TARGET_PX / imageWidth
        } else {
            this.previewHeight = PREVIEW_TARGET_PX
            // With a 90 or 270 degree turn the axes swap. The same 1280x720 image gives a 540x960
            // preview and a 1080x1920 full size.
            this.previewWidth = imageHeight * PREVIEW_TARGET_PX / imageWidth
            this.fullHeight = VIDEO_TARGET_PX
            this.fullWidth = imageHeight * VIDEO_TARGET_PX / imageWidth
        }
        // The overlay output size is swapped again when the display differs from the video
        // orientation by a right angle.
        val displayAngle: Int = normalizeAngle(videoRotation - displayRotation)
        val (outW: Int, outH: Int) = if (isRightAngle(displayAngle)) {
            Pair(this.previewHeight, this.previewWidth)
        } else {
            Pair(this.previewWidth, this.previewHeight)
        }
        appContext = context.applicationContext
        // One RenderScript context is shared by the pipeline, the overlay renderer,
        // YuvFrameConverter and every Allocation this class creates. Errors are routed to
        // RsErrorLogger.
        renderScript = RenderScript.create(context, RenderScript.ContextType.NORMAL, 2).also {
            it.setErrorHandler(RsErrorLogger())
            it.setPriority(RenderScript.Priority.NORMAL)
        }
        // This is the only VizFrame. acquireFrame hands it out, buildBorder uses it directly, and
        // stop releases it.
        pipeline = VizFrame(
            renderScript, imageWidth, imageHeight,
            this.fullWidth, this.fullHeight, this.previewWidth, this.previewHeight,
            combinedRotation
        )
        overlayRenderer = OverlayRenderer(
            renderScript, pipeline.viz,
            outW, outH, displayAngle
        )
        stabilizer = FaceAndQrDetector(VisionClients())
    }

    /**
     * Builds an axis-aligned rectangle, centred in the preview, that has the page's physical
     * aspect ratio. The limiting dimension is fitted to the preview, and the result is scaled by
     * handleSize as a percentage. Example: a 90x54 page in a 960x540 preview has ratio 1.667,
     * which is below 1.778, so fit is 540/54 = 10. At handleSize 100 the quad is 900x540 with left
     * 30 and top 0. At handleSize 80 it is 720x432 at (120, 54).
     */
    private fun metricsToQuad(metrics: PageMetrics): Quadrilateral {
        val scale = overlaySettings.handleSize / 100f
        val width = metrics.physicalSize.width
        val height = metrics.physicalSize.height
        val frameWidth = previewWidth.toFloat()
        val frameHeight = previewHeight.toFloat()
        // Fit the physical page size into the preview, keeping its aspect ratio
        val fit = if (width / height > frameWidth / frameHeight) {
            frameWidth / width
        } else {
            frameHeight / height
        }
        val quadWidth = width * fit * scale
        val quadHeight = height * fit * scale
        val left = (frameWidth - quadWidth) / 2
        val right = quadWidth + left
        val top = (frameHeight - quadHeight) / 2
        val bottom = quadHeight + top
        return Quadrilateral(
            FloatPoint(left, top), FloatPoint(right, top),
            FloatPoint(left, bottom), FloatPoint(right, bottom)
        )
    }

    /**
     * Finds the MRZ text block for one page type. It filters the box finder's character boxes by
     * MRZ area and character size, chains them into lines, and requires line lengths and a line
     * count that match one of the page's allowed MRZ sizes. It returns null at any failed step.
     * threshold is the number of boxes to read and must also reach the smallest allowed MRZ area.
     */
    private fun detectMrzBlock(
        metrics: PageMetrics,
        sh: ImageTransform,
        vf: VizFrame,
        threshold: Int
    ): MrzData? {
        val sizes: Array<MRZSize> = metrics.allowedMRZSizes ?: return null
        if (threshold < minMrzSize(sizes)) return null
        val mrzBounds: RectF = metrics.getMRZLocation(sh.bounds) ?: return null
        // The MRZ processor's buffer may be taller than the transformed page. Its boxes are offset
        // by yOffset, so the expected location is moved down by the same amount, and blockBounds
        // is moved back afterwards.
        val yOffset = vf.mrzProcessor.height - sh.height
        mrzBounds.offset(0f, yOffset.toFloat())
        val boxes = mutableListOf<Rect>()
        val minCharSize: SizeF? = metrics.getMinMRZCharacterSize(sh.bounds)
        val maxCharSize: SizeF? = metrics.getMaxMRZCharacterSize(sh.bounds)
        if (minCharSize != null && maxCharSize != null) {
            // Each box occupies four ints, in the order left, right, top, bottom. The loop starts
            // at i = 1, so the entry at index 0 is never read, and threshold + 1 entries must
            // exist.
            val bounds: IntArray = vf.findBoxesScript.readCoords()
            for (i: Int in 1..threshold) {
                val idx = i * 4
                val l: Int = bounds[idx]
                val r: Int = bounds[idx + 1]
                val t: Int = bounds[idx + 2]
                val b: Int = bounds[idx + 3]
                val w: Int = r - l
                val h: Int = b - t
                // A box is kept only when it overlaps the expected MRZ area and its width and
                // height both lie within the page's minimum and maximum character sizes,
                // inclusive. When either size is null, no box is kept and the method returns null
                // below.
                if (mrzBounds.intersects(l.toFloat(), t.toFloat(), r.toFloat(), b.toFloat())
                    && w >= minCharSize.width && w <= maxCharSize.width
                    && h >= minCharSize.height && h <= maxCharSize.height
                ) {
                    boxes += Rect(l, t, r, b)
                }
            }
        }
        Log.d("VIZrs", "MRZ boxes found: ${boxes.size}")
        if (boxes.size < minMrzSize(sizes)) return null
        val rows = mutableListOf<MutableList<Rect>>()
        // Sorting by left edge lets one pass over the list grow a line strictly left to right.
        boxes.sortWith(Comparator { a: Rect, b: Rect -> compareLeft(a, b) })
        var current = mutableListOf<Rect>()
        // Chain boxes into text lines, left to right; keep lines of an allowed length
        while (boxes.isNotEmpty()) {
            // Each outer pass seeds a line with the leftmost remaining box. It then appends every
            // later box whose centre lies within half the last box's height vertically, and whose
            // left edge is past the last box's right edge by less than 2.8 of its widths. Each
            // pass removes at least one box, so the loop ends.
            for (rect in boxes) {
                if (current.isEmpty()) {
                    current += rect
                    continue
                }
                val last = current.last()
                val verticalOverlap = abs(rect.centerY() - last.centerY()) < last.height() / 2
                val horizontalGap = rect.left > last.right
                    && rect.left - last.right < last.width() * 2.8
                if (verticalOverlap && horizontalGap) current += rect
            }
            // Rect equality compares coordinates, so identical duplicate boxes are removed
            // together with the line.
            boxes.removeAll(current.toSet())
            // A line is kept only if its box count equals some allowed column count. Shorter or
            // longer lines are discarded, but their boxes have still been consumed.
            if (sizes.any { size: MRZSize -> size.columns == current.size }) rows += current
            current = mutableListOf()
        }
        // The number of kept lines must equal some allowed row count. Otherwise there is no MRZ
        // for this page type.
        if (!sizes.any { size: MRZSize -> size.rows == rows.size }) return null
        // Sorting rows top to bottom by the centre of their first box gives CharacterRecognizer
        // the lines in reading order.
        rows.sortWith { a: List<Rect>, b: List<Rect> -> compareCenterY(a, b) }
        // This starting rectangle has zero size. Rect.union replaces an empty rectangle with the
        // first box instead of extending it, so blockBounds ends as the union of all row boxes.
        val blockBounds = Rect(
            mrzBounds.centerY().toInt(), mrzBounds.centerX().toInt(),
            mrzBounds.centerY().toInt(), mrzBounds.centerX().toInt()
        )
        for (row in rows) {
            for (box in row) blockBounds.union(box)
        }
        blockBounds.offset(0, -yOffset)
        // Text is read from a copy of the MRZ processor's buffer, so later kernel runs cannot
        // change it. The text may be null while the boxes are still returned.
        val reader = CharacterRecognizer(
            vf.mrzProcessor.width,
            vf.mrzProcessor.height,
            vf.mrzProcessor.copyMrzBuffer()
        )
        val text: String? = reader.readText(rows)
        return MrzData(text, blockBounds, rows, yOffset)
    }

    /**
     * Runs only on the flipped pass, otherwise it returns null. If the grey histogram's median
     * exceeds DARK_THRESHOLD, it returns the glare-component check from sortByGlare, which may
     * itself be null. Otherwise it returns false.
     */
    private fun evaluateExposure(
        vf: VizFrame,
        flipped: Boolean,
        border: Quadrilateral
    ): Boolean? {
        if (!flipped) return null
        vf.viz.setInputAllocation(vf.overlayProcessor.gray)
        val median: Int = medianBrightness(vf)
        return if (median > DARK_THRESHOLD) sortByGlare(vf, border) else false
    }

    /**
     * Keeps, in their original order, the page types whose matchesRatio accepts the measured
     * ratio. An empty result tells callers that no page type fits.
     */
    private fun filterByRatio(
        metrics: List<PageMetrics>,
        aspectRatio: Double
    ): List<PageMetrics> {
        val out = mutableListOf<PageMetrics>()
        for (m in metrics) if (m.matchesRatio(aspectRatio)) out += m
        return out
    }

    /**
     * Prepares the render script for a glare pass on the given border. It sets four variants of
     * the zone and applies the barcode script to the zone shrunk by 9 percent. The count is zeroed
     * so that readCount does not carry a previous frame's total. The clockwise flag selects which
     * output setter receives outputAllocation.
     */
    private fun configureRenderer(
        vf: VizFrame,
        zone: Quadrilateral,
        clockwise: Boolean
    ) {
        val borderInset: Quadrilateral = zone.shrink(0.00360f)
        val textMaskZone: Quadrilateral = zone.shrink(0.09f)
        val rotAdjusted: Quadrilateral = zone.inflate(0.005f)
        val glareRadiusZone: Quadrilateral = zone.inflate(0.05f)
        vf.barcodeScript.process(vf.overlayProcessor.texture, textMaskZone)
        borderInset.copyToAllocation(vf.rectAllocation)
        textMaskZone.copyToAllocation(vf.rectAllocationT)
        rotAdjusted.copyToAllocation(vf.rectAllocationU)
        glareRadiusZone.copyToAllocation(vf.rectAllocationV)
        vf.viz.setOutput(vf.overlayProcessor.gray)
        vf.viz.setThreshold(BRIGHTNESS_THRESHOLD)
        vf.countAllocation.copyFrom(intArrayOf(0))
        if (clockwise) vf.viz.setFlippedOutput(vf.outputAllocation)
        else vf.viz.setNormalOutput(vf.outputAllocation)
    }

    /**
     * Tests whether the document is large enough to map. Margins are 5 percent of each side. For a
     * landscape 960x540 preview, the safe rectangle spans 48..864 by 27..486, so its height is
     * 459, and the border's left edge must be taller than 459 * 0.55, about 252. For a portrait
     * 540x960 preview, the top edge must be wider than the same 252.
     */
    private fun isLandscapeOverflow(zone: Quadrilateral): Boolean {
        val fw = previewWidth.toFloat()
        val fh = previewHeight.toFloat()
        val marginY = fh / 100f * 5f
        val marginX = fw / 100f * 5f
        val edge = SizeF(
            previewWidth - marginX * 2f,
            previewHeight - 2f * marginY
        )
        val safe = RectF(
            marginX, marginY, edge.width, edge.height
        )
        // A preview wider than tall is judged by the border's left-edge height, and any other
        // preview by its top-edge width.
        if (fw / fh > 1f) {
            if (zone.bottomLeft.coordY - zone.topLeft.coordY
                > safe.height() * SAFETY_FACTOR
            ) return true
        } else {
            if (zone.topRight.coordX - zone.topLeft.coordX
                > safe.width() * SAFETY_FACTOR
            ) return true
        }
        return false
    }

    /**
     * Runs the MRZ processor's final pass and returns its box count. selectResult uses this as a
     * second source of candidate boxes when the first search finds no MRZ.
     */
    private fun getSpotCount(vf: VizFrame): Int {
        vf.mrzProcessor.runFinalPass()
        return vf.mrzProcessor.boxCount
    }

    /**
     * Clears the claim so the next acquireFrame succeeds. The frame argument is not used.
     */
    public fun resetBusy(vf: VizFrame) {
        frameClaimed.set(false)
    }

    /**
     * Returns the shared VizFrame only to the first caller since the last resetBusy. It returns
     * null while the frame is claimed.
     */
    public fun acquireFrame(): VizFrame? {
        if (!frameClaimed.compareAndSet(false, true)) return null
        return pipeline
    }

    /**
     * Runs a glare pass over the border. It counts pixels above BRIGHTNESS_THRESHOLD, compares
     * their share of the preview area with GLARE_THRESHOLD, and adds the barcode script's stats
     * and the exposure check from evaluateExposure.
     */
    private fun detectGlare(
        vf: VizFrame,
        border: Quadrilateral,
        flipped: Boolean
    ): FrameQuality {
        configureRenderer(vf, border, flipped)
        vf.viz.resetGlare()
        val stats = vf.barcodeScript.readStats()
        val glarePixels = vf.readCount()
        Log.d("VIZrs", "Glare spots: $glarePixels")
        // Example: a 960x540 preview has 518400 pixels, so more than about 1970 bright pixels
        // exceeds 0.0038.
        val ratio = glarePixels.toFloat() / (previewWidth * previewHeight)
        val brightness = ratio > GLARE_THRESHOLD
        val dark = evaluateExposure(vf, flipped, border)
        return FrameQuality(stats.isFlagged, brightness, dark, stats.ratio)
    }

    /**
     * Decides whether any glare component sits near enough the masked area and is of a suitable
     * size. It returns null when detection is not ready, false when nothing is found, and
     * otherwise true if at least one component passes every filter.
     */
    private fun sortByGlare(vf: VizFrame, border: Quadrilateral): Boolean? {
        vf.viz.setGlareRadius(vf.overlayProcessor.blurred)
        vf.viz.setGlareScale(0.9f)
        vf.viz.setGlareMode(vf.maskAllocation)
        // Returns null when the box finder is not ready and false when it found no components.
        // Component 0 is skipped.
        if (!vf.ocrScript.runDetection()) return null
        val found = vf.ocrScript.findBoxes(vf.findBoxesScript)
        if (found <= 0) return false
        vf.copyMaskFromDevice()
        // counts holds two ints per component, and both must be 1 for the component to be kept.
        // bounds holds left, right, top, bottom per component, and is reordered here into Rect's
        // left, top, right, bottom.
        val counts = vf.findBoxesScript.readBounds()
        val bounds = vf.findBoxesScript.readCoords()
        val combined = mutableListOf<Rect>()
        val borderWidth = border.maxWidth()
        val borderHeight = border.maxHeight()
        for (x in 1..found) {
            if (counts[x * 2 + 0] != 1 || counts[x * 2 + 1] != 1) continue
            val spotBounds = Rect(
                bounds[x * 4 + 0],
                bounds[x * 4 + 2],
                bounds[x * 4 + 1],
                bounds[x * 4 + 3]
            )
            // Components narrower or shorter than FACE_SIZE_THRESHOLD of the border's largest
            // width or height are skipped.
            if (spotBounds.width() / borderWidth < FACE_SIZE_THRESHOLD) continue
            if (spotBounds.height() / borderHeight < FACE_SIZE_THRESHOLD) continue
            val blur = measureSharpness(vf, spotBounds, border)
            val area = border.area().toFloat()
            val spread = spotBounds.width().toFloat() * spotBounds.height() / area
            // A spot is kept when at least HOLOGRAM_BLUR_MIN of the sampled points near it are
            // masked, and it covers less than FACE_AREA_THRESHOLD of the border area.
            if (blur >= HOLOGRAM_BLUR_MIN && spread < FACE_AREA_THRESHOLD) {
                combined += spotBounds
            }
        }
        return combined.size > 0
    }

    /**
     * Orders page types so that those with MRZ sizes come first, and among those, the smallest
     * first MRZ area. For example, a first size of 2x44 (88) sorts before 3x30 (90).
     */
    private fun sortByMrzSizes(metrics: List<PageMetrics>): List<PageMetrics> {
        return metrics.sortedWith(
            FallbackSizeComparator(NullSizeComparator())
        )
    }

    private fun setDocumentQuad(quad: Quadrilateral) {
        documentQuad = quad
        documentTime = UptimeClock.instance.now()
    }

    /**
     * Returns the first histogram index at which the running count reaches half of the total.
     * Example: buckets [3, 2, 5] total 10, half 5, and the count reaches 5 at index 1. An all-zero
     * histogram returns 0, and only an empty array returns 255.
     */
    private fun medianBrightness(vf: VizFrame): Int {
        val buckets: IntArray = vf.counts
        val half = buckets.sum() / 2
        var cumulative = 0
        for (index in buckets.indices) {
            cumulative += buckets[index]
            if (cumulative >= half) return index
        }
        return 255
    }

    private fun updateOverlayTop(vf: VizFrame, border: Quadrilateral) {
        overlayRenderer.drawDocumentOverlay(
            vf.overlayProcessor.texture, border, overlaySettings,
            previewWidth, fullWidth
        )
    }

    private fun updateOverlayBottom(vf: VizFrame, border: Quadrilateral) {
        overlayRenderer.drawFaceOverlay(
            vf.overlayProcessor.texture, border, overlaySettings,
            previewWidth, fullWidth
        )
    }

    /**
     * A border stays usable for overlays for DOCUMENT_PERSIST_MS after it was last mapped. This
     * bridges frames in which buildBorder fails.
     */
    private fun currentDocument(): Quadrilateral? {
        val time: UptimeClock.TimeMark? = documentTime
        if (time != null && UptimeClock.instance.now().elapsedSince(time) < DOCUMENT_PERSIST_MS) {
            return documentQuad
        }
        return null
    }

    /**
     * Before Android Q, the thermal state is always NORMAL. From Q onward, NONE and LIGHT map to
     * NORMAL, MODERATE to ELEVATED, SEVERE to HIGH, the three top statuses to CRITICAL, and
     * anything unrecognised to NORMAL. Power-save mode is reported either way.
     */
    private fun thermalState(): PowerState {
        val pm: PowerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val state: PowerState.ThermalState
        state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            when (pm.currentThermalStatus) {
                PowerManager.THERMAL_STATUS_NONE ->
                    PowerState.ThermalState.NORMAL

                PowerManager.THERMAL_STATUS_LIGHT ->
                    PowerState.ThermalState.NORMAL

                PowerManager.THERMAL_STATUS_MODERATE ->
                    PowerState.ThermalState.ELEVATED

                PowerManager.THERMAL_STATUS_SEVERE ->
                    PowerState.ThermalState.HIGH

                PowerManager.THERMAL_STATUS_CRITICAL,
                PowerManager.THERMAL_STATUS_EMERGENCY,
                PowerManager.THERMAL_STATUS_SHUTDOWN ->
                    PowerState.ThermalState.CRITICAL

                else -> PowerState.ThermalState.NORMAL
            }
        } else PowerState.ThermalState.NORMAL
        return PowerState(pm.isPowerSaveMode, state)
    }

    /**
     * Returns the fraction of points visited by border.sampleEdges that fall inside the spot grown
     * by VERTEX_EXPAND_LOCAL pixels and are masked. sumX counts the points inside the rectangle
     * and sumY the masked ones among them. If no point falls inside, 0f/0 gives NaN, which fails
     * the >= comparison in sortByGlare.
     */
    private fun measureSharpness(
        vf: VizFrame,
        bounds: Rect,
        border: Quadrilateral
    ): Float {
        val padded = insetRect(bounds, VERTEX_EXPAND_LOCAL)
        val stats: PixelSum = border.sampleEdges { x: Int, y: Int ->
            if (padded.contains(x, y)) {
                if (vf.isMasked(x, y)) PixelSum(1, 1) else PixelSum(1, 0)
            } else PixelSum(0, 0)
        }
        return stats.sumY.toFloat() / stats.sumX
    }

    /**
     * Runs the MRZ processor over the union of all candidate MRZ locations and returns how many
     * boxes it found. It returns 0 when no page type has an MRZ location.
     */
    private fun findMrzRegion(
        metrics: List<PageMetrics>,
        sh: ImageTransform,
        vf: VizFrame
    ): Int {
        val union = unionMrzLocation(metrics, sh) ?: return 0
        vf.mrzProcessor.process(vf.overlayProcessor.largeGray, sh, union)
        return vf.mrzProcessor.boxCount
    }

    /**
     * Returns the smallest columns-times-rows product among the allowed sizes, such as 88 for
     * sizes 2x44 and 3x30. first() throws on an empty array.
     */
    private fun minMrzSize(sizes: Array<MRZSize>): Int {
        var min = sizes.first().columns * sizes.first().rows
        for (s in sizes) {
            val area = s.columns * s.rows
            if (min > area) min = area
        }
        return min
    }

    /**
     * A negative inset grows a copy of the rectangle by padding on every side. The caller's Rect
     * is left untouched.
     */
    private fun insetRect(rect: Rect, padding: Int): Rect {
        return Rect(rect).apply { inset(-padding, -padding) }
    }

    /**
     * Folds the MRZ locations of every page type that has MRZ sizes into one RectF. The first
     * location seeds the accumulator, and later ones are unioned into it in place. Once seeded,
     * every further location is force-unwrapped with !!.
     */
    private fun unionMrzLocation(
        metrics: List<PageMetrics>,
        sh: ImageTransform
    ): RectF? {
        return metrics.fold(null as RectF?) { acc, m ->
            if (m.allowedMRZSizes == null) return@fold acc
            if (acc == null) {
                m.getMRZLocation(sh.bounds)
            } else {
                acc.union(m.getMRZLocation(sh.bounds)!!)
                acc
            }
        }
    }

    /**
     * Turns one edge profile into candidate lines. Entries are grouped into MAX_PROFILE_LENGTH_PX
     * bins, so profile.size must be at least 40 to keep binWidth non-zero. Entries scoring above
     * side.orientation.size become candidates. Otherwise, the highest-scoring non-candidate is
     * kept as a fallback.
     */
    private fun buildGuidanceLines(profile: IntArray, side: EdgeSide): GuidanceLineSet {
        val all = mutableListOf<Edge>()
        val binWidth = profile.size / MAX_PROFILE_LENGTH_PX
        var darkest: Edge? = null
        var darkestScore = 0
        for (index in profile.indices) {
            val bin = index / binWidth
            val depth = index % binWidth
            val score: Int = profile[index]
            if (score > side.orientation.size) {
                // Position is (bin - 20) / 2, so bins 0..39 map to -10..9.5. Example: a 400-entry
                // profile has binWidth 10, and index 257 gives bin 25, depth 7 and position 2.5.
                all += Edge(side, (bin - 20).toDouble() / 2, depth, score, true)
                if (score > darkestScore) darkestScore = score
            } else if (score > darkestScore) {
                darkestScore = score
                darkest = Edge(side, (bin - 20).toDouble() / 2, depth, score, false)
            }
        }
        if (all.isNotEmpty()) {
            // Candidates with thickness below 80 percent of the best score are dropped. With a
            // best score of 50, the cutoff is 40. Survivors are sorted thickest first.
            val cutoff = (darkestScore * QUALITY_CUTOFF).toInt()
            val strongEdges = mutableListOf<Edge>()
            for (e in all) {
                if (e.thickness >= cutoff) strongEdges += e
            }
            strongEdges.sortWith(Comparator { a: Edge, b: Edge -> compareLength(a, b) })
            return GuidanceLineSet(side, strongEdges, null)
        }
        return GuidanceLineSet(side, emptyList(), darkest)
    }

    /**
     * Runs the edge kernel on the grey preview, builds candidate lines for each side, and picks
     * the one closest to the guide quad. Corners are computed only when all four sides have a
     * line.
     */
    private fun findEdges(vf: VizFrame, guidance: Quadrilateral): EdgeSet {
        vf.faceProcessor.process(vf.overlayProcessor.gray)
        val top = buildGuidanceLines(vf.faceProcessor.cellIndices, EdgeSide.TOP)
        val topLine: Edge? = top.nearestLine(guidance)
        val left = buildGuidanceLines(vf.faceProcessor.cellOffsets, EdgeSide.LEFT)
        val leftLine: Edge? = left.nearestLine(guidance)
        val right = buildGuidanceLines(vf.faceProcessor.cellCounts, EdgeSide.RIGHT)
        val rightLine: Edge? = right.nearestLine(guidance)
        val bottom = buildGuidanceLines(vf.faceProcessor.cellSums, EdgeSide.BOTTOM)
        val bottomLine: Edge? = bottom.nearestLine(guidance)
        // Each corner is the intersection of two chosen lines, computed within the preview size.
        val details: Quadrilateral? =
            if (topLine != null && leftLine != null && rightLine != null && bottomLine != null) {
                Quadrilateral(
                    topLine.intersect(leftLine, previewWidth, previewHeight),
                    topLine.intersect(rightLine, previewWidth, previewHeight),
                    bottomLine.intersect(leftLine, previewWidth, previewHeight),
                    bottomLine.intersect(rightLine, previewWidth, previewHeight)
                )
            } else null
        // A side with no candidate lines falls back to its strongest below-threshold entry, so
        // EdgeSet can still report it even though details stays null.
        return EdgeSet(
            top.orDefault(topLine),
            left.orDefault(leftLine),
            right.orDefault(rightLine),
            bottom.orDefault(bottomLine),
            details
        )
    }

    /**
     * Converts the straightened allocation to an ML Kit InputImage, derives the expected
     * face-image size from the page metrics, and passes both, with bounds, to the detector.
     */
    private fun extractFace(
        vf: VizFrame,
        allocation: Allocation,
        metrics: PageMetrics,
        bounds: Rect
    ): FaceRegions {
        val image: InputImage = YuvFrameConverter(renderScript, vf.viz).convert(allocation)
        val faceImageSize = metrics.getFaceImageSize(
            SizeF(image.width.toFloat(), image.height.toFloat())
        )
        return stabilizer.detectDocument(image, bounds, faceImageSize)
    }

    /**
     * Holds one side's candidate lines, sorted thickest first, together with the fallback line
     * used when no candidates exist.
     */
    private class GuidanceLineSet(
        private val side: EdgeSide,
        private val lines: List<Edge>,
        private val fallbackLine: Edge?
    ) {
        public fun nearestLine(guidanceQuad: Quadrilateral): Edge? {
            if (lines.isEmpty()) return null
            // TOP and LEFT target the guide's top-left corner. BOTTOM targets the midpoint of the
            // left edge, and RIGHT the midpoint of the top edge. For example, a guide spanning y
            // 0..540 gives a bottom target of 270.
            val target = when (side) {
                EdgeSide.TOP -> guidanceQuad.topLeft.coordY
                EdgeSide.LEFT -> guidanceQuad.topLeft.coordX
                EdgeSide.BOTTOM -> guidanceQuad.bottomLeft.coordY -
                        (guidanceQuad.bottomLeft.coordY - guidanceQuad.topLeft.coordY) / 2
                EdgeSide.RIGHT -> guidanceQuad.topRight.coordX -
                        (guidanceQuad.topRight.coordX - guidanceQuad.topLeft.coordX) / 2
            }
            var best: Edge = lines[0]
            var bestDist = Float.MAX_VALUE
            for (line in lines) {
                val dist = abs(line.position - target)
                // Because the comparison is strict, ties keep the earlier line, which is the
                // thicker one given the sort order.
                if (dist < bestDist) {
                    best = line
                    bestDist = dist
                }
            }
            return best
        }

        public fun orDefault(best: Edge?): Edge? = best ?: fallbackLine
    }

    /**
     * false sorts before true, so page types with at least one MRZ size come before those with
     * none.
     */
    private class NullSizeComparator : Comparator<PageMetrics> {
        override fun compare(o1: PageMetrics, o2: PageMetrics): Int {
            return o1.allowedMRZSizes.isNullOrEmpty()
                .compareTo(o2.allowedMRZSizes.isNullOrEmpty())
        }
    }

    /**
     * Runs only when the primary comparator ties. It then compares the area of each type's first
     * MRZ size. A null sizes array counts as smallest under compareValues.
     */
    private class FallbackSizeComparator(
        private val primary: Comparator<PageMetrics>
    ) : Comparator<PageMetrics> {
        override fun compare(o1: PageMetrics, o2: PageMetrics): Int {
            var cmp: Int = primary.compare(o1, o2)
            if (cmp == 0) {
                val o1sizes: Int? = o1.allowedMRZSizes?.let { it[0].columns * it[0].rows }
                val o2sizes: Int? = o2.allowedMRZSizes?.let { it[0].columns * it[0].rows }
                cmp = compareValues(o1sizes, o2sizes)
            }
            return cmp
        }
    }

    /**
     * Searches for an MRZ in both orientations and returns the first result that has one, updating
     * lastWasFlipped. If neither orientation succeeds, it returns the upright result and leaves
     * lastWasFlipped unchanged.
     */
    private fun scanCandidates(
        metrics: List<PageMetrics>,
        sh: ImageTransform,
        vf: VizFrame
    ): DetectionResult {
        val primary: DetectionResult
        // Try the last successful orientation first
        if (!lastWasFlipped && !faceResult.isFaceSharp && !faceResult.isEyesOpen) {
            // The upright search goes first only when the last hit was upright and the latest
            // background result reports neither a sharp face nor open eyes.
            primary = selectResult(metrics, sh, vf, false)
            if (primary.mrzBlock != null) {
                lastWasFlipped = false
                return primary
            }
            val fallback: DetectionResult = selectResult(metrics, sh.rotate180(), vf, true)
            if (fallback.mrzBlock != null) {
                lastWasFlipped = true
                return fallback
            }
        } else {
            // Otherwise the 180-degree transform goes first, and the upright search is kept as the
            // fallback result.
            val fallback: DetectionResult = selectResult(metrics, sh.rotate180(), vf, true)
            if (fallback.mrzBlock != null) {
                lastWasFlipped = true
                return fallback
            }
            primary = selectResult(metrics, sh, vf, false)
            if (primary.mrzBlock != null) {
                lastWasFlipped = false
            }
        }
        return primary
    }

    /**
     * First tries the box count from the MRZ region search against each page type in order. If
     * none yields an MRZ, it runs the final pass and tries again with that count. The first
     * success wins.
     */
    private fun selectResult(
        metrics: List<PageMetrics>,
        sh: ImageTransform,
        vf: VizFrame,
        isFlipped: Boolean
    ): DetectionResult {
        val mrzCount: Int = findMrzRegion(metrics, sh, vf)
        if (mrzCount > 0) {
            for (m in metrics) {
                val mrz: MrzData? = detectMrzBlock(m, sh, vf, mrzCount)
                if (mrz != null) return DetectionResult(mrzCount, mrz, isFlipped)
            }
        }
        val spots: Int = getSpotCount(vf)
        if (spots > 0) {
            for (m in metrics) {
                val mrz: MrzData? = detectMrzBlock(m, sh, vf, spots)
                if (mrz != null) return DetectionResult(spots, mrz, isFlipped)
            }
        }
        // A miss always reports isFlipped false, whatever orientation was searched. rowCount is
        // the final-pass box count.
        return DetectionResult(spots, null, false)
    }

    /**
     * rowCount is the number of boxes passed to detectMrzBlock, not a count of text lines.
     */
    private class DetectionResult(
        val rowCount: Int,
        val mrzBlock: MrzData? = null,
        val isFlipped: Boolean = false
    )

    /**
     * Pads the transform by MRZ_PADDING_MM converted to pixels. With no metrics, the density
     * defaults to 5 pixels per millimetre, giving a 25-pixel margin.
     */
    private fun scaleParams(metrics: PageMetrics?, sh: ImageTransform): ImageTransform {
        val pixelDensity: Float = metrics?.getPixelsPerMillimeter(sh.bounds.width()) ?: 5f
        val padding: Float = pixelDensity * MRZ_PADDING_MM
        return sh.withMargin(padding)
    }

    /**
     * Finds the border near the first page type's guide quad. It returns BorderOnly when there are
     * no corners, when a corner lies outside the preview, or when no page type matches the ratio.
     * It returns MatchedPages when the border is too small to map, and MappedBorder with a ready
     * transform otherwise. acceptableMetrics must not be empty.
     */
    private fun buildBorder(
        acceptableMetrics: List<PageMetrics>
    ): BorderMatchResult {
        val guidance: Quadrilateral = metricsToQuad(acceptableMetrics[0])
        val edges: EdgeSet = findEdges(pipeline, guidance)
        val border: Quadrilateral? = edges.details
        if (border != null && border.isInside(fullFrameRect())) {
            val ratio = border.estimateAspectRatio(previewWidth, previewHeight)
            val ratioMatch = filterByRatio(acceptableMetrics, ratio)
            if (ratioMatch.isEmpty()) {
                return BorderMatchResult.BorderOnly(edges)
            } else {
                if (isLandscapeOverflow(border)) {
                    return BorderMatchResult.MappedBorder(
                        edges, border, ratioMatch,
                        buildScanParams(ratio, border, ratioMatch.first())
                    )
                } else return BorderMatchResult.MatchedPages(edges, ratioMatch)
            }
        } else return BorderMatchResult.BorderOnly(edges)
    }

    /**
     * Builds the crop transform in three steps: a homography from the border at preview scale,
     * then padding and fitting to the preview, then scaling by HOMOGRAPHY_SCALE. The factor 2
     * equals 1920 / 960, the ratio of VIDEO_TARGET_PX to PREVIEW_TARGET_PX.
     */
    private fun buildScanParams(
        aspectRatio: Double,
        border: Quadrilateral,
        metrics: PageMetrics?
    ): ImageTransform {
        return scaleParams(
            metrics,
            DocumentHomographyFactory.instance.computeHomographyFromBorder(
                aspectRatio, border, previewWidth, previewHeight
            )
        ).fitToDocument(
            border, fullFrameRect()
        ).scale(HOMOGRAPHY_SCALE)
    }

    private fun fullFrameRect(): RectF {
        return RectF(0f, 0f, previewWidth.toFloat(), previewHeight.toFloat())
    }

    /**
     * Warps the full-size texture through sh into a bitmap. When some page type ranked, it also
     * searches for the MRZ and extracts the face regions. edges.details must be non-null.
     */
    private fun buildResult(
        edges: EdgeSet,
        ranked: List<PageMetrics>,
        sh: ImageTransform,
        vf: VizFrame,
        matching: List<PageMetrics>,
        flipped: Boolean
    ): ScanResult {
        if (edges.details == null) throw IllegalStateException("Document border must be non-null here")
        val type: Type = Type.createXY(
            renderScript, Element.RGBA_8888(renderScript), sh.width, sh.height
        )
        val straightened: Allocation = Allocation.createTyped(renderScript, type)
        vf.qrScript.applyMapping(vf.overlayProcessor.largeTexture, straightened, sh)
        // finish blocks until the mapping kernel has completed, so copyTo reads the finished
        // pixels.
        renderScript.finish()
        val bitmap: Bitmap = Bitmap.createBitmap(sh.width, sh.height, Bitmap.Config.ARGB_8888)
        straightened.copyTo(bitmap)
        val detection: DetectionResult?
        val faceRegions: FaceRegions?
        val mrz: MrzData?
        if (ranked.isNotEmpty()) {
            // The MRZ search covers every ratio match, in MRZ-size order, while face extraction
            // uses the closest-ratio page type.
            detection = selectResult(sortByMrzSizes(matching), sh, vf, flipped)
            mrz = detection.mrzBlock
            faceRegions = extractFace(vf, straightened, ranked[0], sh.bounds)
        } else {
            faceRegions = null
            detection = null
            mrz = null
        }
        val quality = DetectionFrame(
            UptimeClock.instance.now(),
            edges,
            true,
            false,
            false,
            true,
            mrz != null,
            detection != null && detection.isFlipped,
            faceRegions?.faceRect != null,
            faceRegions != null && faceResult.isFaceSharp,
            faceRegions?.mrzRect != null,
            detection?.rowCount ?: 0,
            faceRegions?.allFaceLocations ?: emptyList(),
            thermalState()
        )
        val result = ScanResult(
            ranked, bitmap, faceRegions?.faceRect, mrz?.bounds, mrz,
            faceRegions?.mrzRect, sh.bounds, faceRegions?.mrzText, quality
        )
        // The bitmap already holds its own copy of the pixels, so the temporary allocation is
        // destroyed before returning.
        straightened.destroy()
        return result
    }

    /**
     * Produces a full-size result from a FrameResult that already holds a mapped border. It reuses
     * that frame's MRZ and face sharpness instead of searching again, and warps and extracts the
     * face only. It throws if the border was not mapped or no page type matched.
     */
    public fun processPreview(
        vf: VizFrame,
        flipped: Boolean,
        previewResult: FrameResult
    ): ScanResult {
        val documentResult: BorderMatchResult = previewResult.documentResult
        if (documentResult !is BorderMatchResult.MappedBorder)
            throw IllegalStateException("Must have document here")
        val sh: ImageTransform = documentResult.mapping.let { mapping ->
            if (flipped) mapping.rotate180() else mapping
        }
        val metrics: List<PageMetrics> = previewResult.documentResult.matchingPageMetrics
        if (metrics.isEmpty()) throw IllegalStateException("Metrics must be non-empty here")
        val type: Type = Type.createXY(
            renderScript, Element.RGBA_8888(renderScript), sh.width, sh.height
        )
        val out: Allocation = Allocation.createTyped(renderScript, type)
        vf.qrScript.applyMapping(vf.overlayProcessor.largeTexture, out, sh)
        renderScript.finish()
        val bitmap: Bitmap = Bitmap.createBitmap(sh.width, sh.height, Bitmap.Config.ARGB_8888)
        out.copyTo(bitmap)
        val allocFace: FaceRegions = extractFace(vf, out, metrics.first(), sh.bounds)
        out.destroy()
        val now: UptimeClock.TimeMark = UptimeClock.instance.now()
        val edges: EdgeSet = previewResult.documentResult.documentBorderResult
        val vizMrz: MrzData? = previewResult.ocrResult
        // Counts every box across all MRZ lines. Two lines of 44 give 88, and a missing OCR result
        // gives 0.
        val mrzCharCount = previewResult.ocrResult?.lineRects?.sumOf { it.size } ?: 0
        val quality = DetectionFrame(
            now,
            edges,
            true,
            false,
            false,
            true,
            vizMrz != null,
            previewResult.isMrzUpsideDown(),
            allocFace.faceRect != null,
            previewResult.faceQRCodeResult.isFaceSharp,
            allocFace.mrzRect != null,
            mrzCharCount,
            allocFace.allFaceLocations,
            thermalState()
        )
        return ScanResult(
            previewResult.documentResult.matchingPageMetrics, bitmap, allocFace.faceRect,
            previewResult.ocrResult?.bounds, previewResult.ocrResult, allocFace.mrzRect,
            sh.bounds, allocFace.mrzText, quality
        )
    }

    /**
     * Handles one preview frame. It draws the settings overlay, then finds and maps the border,
     * searches for the MRZ and rates glare when the border maps. Otherwise it keeps a recent or
     * guide overlay on screen. It then pushes the overlay and reports everything with the latest
     * background face result.
     */
    public fun processFrame(
        timestamp: Long,
        image: VizFrame,
        guidance: List<PageMetrics>,
        metrics: PageMetrics?,
        flipped: Boolean,
        waitOcr: Boolean
    ): FrameResult {
        val startedAt = System.currentTimeMillis()
        overlayRenderer.drawSettingsOverlay(overlaySettings)
        // Snapshotting enabled means a setEnabled call during this frame cannot change whether its
        // MRZ is drawn.
        val faceReady = enabled
        val documentResult: BorderMatchResult
        var frameQuality: FrameQuality? = null
        var detection: DetectionResult? = null
        if (guidance.isNotEmpty()) {
            documentResult = buildBorder(guidance)
            if (documentResult is BorderMatchResult.MappedBorder) {
                val border = documentResult.documentBorder
                setDocumentQuad(border)
                updateOverlayTop(image, border)
                val sorted = sortByMrzSizes(
                    documentResult.matchingPageMetrics
                )
                detection = scanCandidates(sorted, documentResult.mapping, image)
                notifyOverlay(detection.mrzBlock, faceReady)
                frameQuality = detectGlare(image, border, flipped)
            } else {
                // Without a border seen in the last DOCUMENT_PERSIST_MS, the guide quad for
                // metrics, or else for the first guidance entry, is drawn with the bottom overlay.
                // With a recent border, a matched page's guide quad is drawn if available, and
                // otherwise the remembered border itself.
                val persisted = currentDocument()
                if (persisted == null) {
                    updateOverlayBottom(
                        image, metricsToQuad(
                            metrics ?: guidance.first()
                        )
                    )
                } else if (documentResult is BorderMatchResult.MatchedPages) {
                    val boxAsBorder = metricsToQuad(
                        documentResult.matchingPageMetrics.first()
                    )
                    updateOverlayTop(image, boxAsBorder)
                } else {
                    updateOverlayTop(image, persisted)
                }
            }
        } else {
            documentResult = BorderMatchResult.BorderOnly(EdgeSet.empty())
        }
        onFrameEnd()
        overlayRenderer.pushFrame()
        // Joining here makes faceResult, read just below, reflect the background detection started
        // for an earlier frame.
        if (waitOcr) {
            processingThread?.join()
        }
        // The document-found flag is true for MatchedPages as well as MappedBorder. Glare and
        // sharpness flags stay false when no glare pass ran.
        val quality = DetectionFrame(
            UptimeClock.instance.now(),
            documentResult.documentBorderResult,
            documentResult !is BorderMatchResult.BorderOnly,
            frameQuality != null && frameQuality.isGlare,
            frameQuality?.finger == true,
            frameQuality != null && frameQuality.isSharp,
            detection?.mrzBlock != null,
            detection?.isFlipped ?: false,
            faceResult.isFaceFound,
            faceResult.isFaceSharp,
            faceResult.isFaceCentered,
            detection?.rowCount ?: 0,
            faceResult.faceLocations,
            thermalState()
        )
        Log.d("VIZrs", "Process frame took: ${System.currentTimeMillis() - startedAt} ms")
        return FrameResult(
            timestamp,
            documentResult,
            frameQuality,
            detection?.mrzBlock,
            detection?.isFlipped ?: false,
            quality,
            faceResult
        )
    }

    /**
     * Builds a capture result straight from the given frame. It finds the border around the first
     * page type's guide, ranks ratio matches by closeness, and warps when it has a match or a
     * plausible ratio. Otherwise it returns only a full-size copy of the texture.
     */
    public fun processForCapture(
        vf: VizFrame,
        guidance: List<PageMetrics>,
        flipped: Boolean
    ): ScanResult {
        val guideQuad: Quadrilateral = metricsToQuad(guidance[0])
        val drawnEdges: EdgeSet = findEdges(vf, guideQuad)
        val details: Quadrilateral? = drawnEdges.details
        return if (details != null) {
            val ratio: Double = details.estimateAspectRatio(previewWidth, previewHeight)
            val matching: List<PageMetrics> =
                filterByRatio(guidance, ratio)
            // Page types whose nominal ratio is closest to the measured one come first. Gaps
            // smaller than 0.001 compare as equal.
            val ranked: List<PageMetrics> =
                matching.sortedWith { a: PageMetrics, b: PageMetrics ->
                    compareAspectDistance(ratio, a, b)
                }
            // Even with no matching page type, a ratio inside ASPECT_RANGE, 0.57 to 1.75
            // inclusive, still gets a straightened crop, built with default padding.
            if (ranked.isNotEmpty() || ASPECT_RANGE.contains(ratio)) {
                val sh: ImageTransform = buildScanParams(ratio, details, ranked.firstOrNull())
                buildResult(
                    drawnEdges, ranked,
                    if (flipped) sh.rotate180() else sh, vf, matching, flipped
                )
            } else {
                val empty: Bitmap = Bitmap.createBitmap(
                    fullWidth, fullHeight, Bitmap.Config.ARGB_8888
                )
                vf.overlayProcessor.largeTexture.copyTo(empty)
                ScanResult(
                    emptyList(), empty, null, null, null,
                    null, null, null, null
                )
            }
        } else {
            val empty: Bitmap = Bitmap.createBitmap(
                fullWidth, fullHeight, Bitmap.Config.ARGB_8888
            )
            vf.overlayProcessor.largeTexture.copyTo(empty)
            ScanResult(
                emptyList(), empty, null, null, null,
                null, null, null, null
            )
        }
    }

    /**
     * Warps the frame with a transform supplied by the caller and extracts the face for the given
     * page type. No quality frame is attached. With no transform, it returns only the page type,
     * with no bitmap.
     */
    public fun captureFrame(
        vf: VizFrame,
        metrics: PageMetrics,
        sh: ImageTransform?,
        mrzBlock: MrzData?
    ): ScanResult {
        if (sh != null) {
            val type: Type = Type.createXY(
                renderScript, Element.RGBA_8888(renderScript), sh.width, sh.height
            )
            val cropAlloc: Allocation = Allocation.createTyped(
                renderScript, type
            )
            vf.qrScript.applyMapping(vf.overlayProcessor.largeTexture, cropAlloc, sh)
            renderScript.finish()
            val bitmap: Bitmap = Bitmap.createBitmap(
                sh.width, sh.height, Bitmap.Config.ARGB_8888
            )
            cropAlloc.copyTo(bitmap)
            val allocFace: FaceRegions = extractFace(vf, cropAlloc, metrics, sh.bounds)
            val result = ScanResult(
                listOf(metrics), bitmap, allocFace.faceRect, mrzBlock?.bounds, mrzBlock,
                allocFace.mrzRect, sh.bounds, allocFace.mrzText, null
            )
            cropAlloc.destroy()
            return result
        } else {
            val matching: List<PageMetrics> = listOf(metrics)
            return ScanResult(
                matching, null, null, null, null, null,
                null, null, null
            )
        }
    }

    public fun setOverlaySettings(settings: OverlayStyle) {
        overlaySettings = settings
    }

    public fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    public fun setTextureView(surface: TextureView?) {
        overlayRenderer.setTextureView(surface)
    }

    public fun attachOverlay(view: View) {
        overlayRenderer.attachView(view)
    }

    /**
     * Waits up to OCR_JOIN_TIMEOUT_MS for background detection before releasing the pipeline, the
     * overlay and the detector that thread may still be using.
     */
    public fun stop() {
        val ocrThread: Thread? = processingThread
        if (ocrThread != null && ocrThread.isAlive) {
            try {
                ocrThread.join(OCR_JOIN_TIMEOUT_MS)
            } catch (e: InterruptedException) {
                Log.i("VIZrs", "Extract face and QR code interrupted", e)
                // The interrupt flag is restored so that callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt()
            }
        }
        processingThread = null
        pipeline.releaseAll()
        overlayRenderer.release()
        stabilizer.close()
    }

    /**
     * Draws OCR boxes only when an MRZ was found and processing was enabled at the start of the
     * frame.
     */
    private fun notifyOverlay(mrzBlock: MrzData?, faceReady: Boolean) {
        if (mrzBlock != null && faceReady) {
            overlayRenderer.drawOcrResult(mrzBlock, overlaySettings)
        }
    }

    private fun onFrameEnd() {

    }

    /**
     * Starts face and QR detection on a copy of the frame, and skips the call while the previous
     * detection is still running. At most one detection thread therefore exists, and byteBuffer is
     * never overwritten while that thread reads it.
     */
    public fun processBackground(fullFrame: VizFrame) {
        val running: Thread? = processingThread
        if (running != null && running.isAlive) {
            return
        }
        val bytes: ByteArray = fullFrame.overlayProcessor.yuvData
        // The copy detaches the detector from the pipeline's YUV array, which the next frame
        // overwrites.
        if (byteBuffer.size != bytes.size) {
            byteBuffer = ByteArray(bytes.size)
        }
        System.arraycopy(bytes, 0, byteBuffer, 0, bytes.size)
        // The same frame is analysed both as captured and turned by 180 degrees
        val inputImage: InputImage = InputImage.fromByteArray(
            byteBuffer, fullFrame.inputWidth, fullFrame.processHeight,
            fullFrame.rotation, InputImage.IMAGE_FORMAT_NV21
        )
        // Both images share byteBuffer and differ only in their declared rotation, which is 180
        // degrees more here and normalised.
        val flippedImage: InputImage = InputImage.fromByteArray(
            byteBuffer, fullFrame.inputWidth, fullFrame.processHeight,
            normalizeAngle(fullFrame.rotation + 180), InputImage.IMAGE_FORMAT_NV21
        )
        // The result is written to faceResult only when detection finishes. processFrame with
        // waitOcr, or a later frame, picks it up.
        val thread = Thread {
            faceResult = runFaceAndQrDetection(inputImage, flippedImage)
        }
        thread.start()
        processingThread = thread
    }

    private fun runFaceAndQrDetection(
        image: InputImage,
        flippedImage: InputImage
    ): FaceDetectionResult {
        return stabilizer.detectFaceAndQr(image, flippedImage)
    }

    public fun getFullHeight(): Int {
        return fullHeight
    }

    public fun getFullWidth(): Int {
        return fullWidth
    }

    public fun getPreviewHeight(): Int {
        return previewHeight
    }

    public fun getPreviewWidth(): Int {
        return previewWidth
    }

    public fun releaseTracker() {
        overlayRenderer.markDirty()
    }

    public companion object {
        private const val PREVIEW_TARGET_PX = 960
        private const val VIDEO_TARGET_PX = 1920
        private const val DARK_THRESHOLD = 128f
        private const val BRIGHTNESS_THRESHOLD: Short = 242
        private const val SAFETY_FACTOR = 0.55f
        private const val GLARE_THRESHOLD = 0.0038f
        private const val FACE_SIZE_THRESHOLD = 0.297f
        private const val HOLOGRAM_BLUR_MIN = 0.2f
        private const val FACE_AREA_THRESHOLD = 0.4f
        private const val DOCUMENT_PERSIST_MS = 500L
        private const val VERTEX_EXPAND_LOCAL = 5
        private const val MAX_PROFILE_LENGTH_PX = 40
        private const val QUALITY_CUTOFF = 0.8
        private const val MRZ_PADDING_MM = 5f
        private const val HOMOGRAPHY_SCALE = 2f
        private const val OCR_JOIN_TIMEOUT_MS = 1000L

        /**
         * Inclusive range of measured aspect ratios that processForCapture accepts for cropping
         * when no page type matches.
         */
        private val ASPECT_RANGE: Range<Double> = Range(
            0.57, 1.75
        )

        /**
         * Orders by distance to the measured ratio, in thousandths, truncated to Int. With a
         * measured ratio of 1.60, spec ratios of 1.585 and 1.42 give 15 - 180 = -165, so the first
         * sorts ahead.
         */
        private fun compareAspectDistance(
            aspectRatio: Double,
            o1: PageMetrics,
            o2: PageMetrics
        ): Int {
            return (abs(o1.specAspectRatio - aspectRatio) * 1000 -
                    abs(o2.specAspectRatio - aspectRatio) * 1000).toInt()
        }

        private fun compareLeft(o1: Rect, o2: Rect): Int {
            return o1.left - o2.left
        }

        /**
         * Reversed subtraction, so thicker edges sort first.
         */
        private fun compareLength(o1: Edge, o2: Edge): Int {
            return o2.thickness - o1.thickness
        }

        /**
         * Compares rows by the vertical centre of their first box. Rows are never empty here,
         * because each row holds at least one box.
         */
        private fun compareCenterY(o1: List<Rect>, o2: List<Rect>): Int {
            return o1[0].centerY() - o2[0].centerY()
        }
    }
}
