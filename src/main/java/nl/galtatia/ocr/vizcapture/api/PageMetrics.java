/*
 * Describes the physical layout of one identity document format (overall size, accepted image
 * aspect ratio, machine-readable zone and face image areas, allowed MRZ sizes and MRZ character
 * size bounds) and converts these physical values into pixel values for a detected document
 * rectangle. Seven shared instances cover the predefined formats. Each scaling method divides the
 * bounds' width and height by physicalSize separately, so x and y scale differently when the
 * bounds do not have the specification ratio. A scaling method returns null when the optional
 * field it needs was passed as null.
 */
package nl.galtatia.ocr.vizcapture.api;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Range;
import android.util.SizeF;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

/**
 * These are predefined metrics for a number of documents.
 */
@Keep
public final class PageMetrics {

    @Keep public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
    /**
     * Example: 85.6 / 54.0 gives a specAspectRatio of about 1.585, which lies inside this range of
     * 1.565 to 1.66, so an image cropped exactly to the specification still matches.
     */
    public static final PageMetrics ICAO_TD1 = new PageMetrics(
            "ICAO TD1",
            new Range<Double>(1.565d, 1.66d),
            new SizeF(85.6f, 54.0f),
            new RectF(2.0f, 36.0f, 83.6f, 51.0f),
            new SizeF(35.0f, 45.0f),
            new RectF(2.0f, 7.0f, 37.0f, 52.0f),
            new MRZSize[]{MRZSize.ICAO_TD1},
            new SizeF(0.6f, 1.3f),
            new SizeF(3.0f, 3.5f));
    public static final PageMetrics ICAO_TD2 = new PageMetrics(
            "ICAO TD2",
            new Range<Double>(1.4d, 1.44d),
            new SizeF(105.0f, 74.0f),
            new RectF(2.0f, 53.75f, 103.0f, 66.75f),
            new SizeF(35.0f, 45.0f),
            new RectF(2.0f, 5.8f, 37.0f, 50.8f),
            new MRZSize[]{MRZSize.ICAO_TD2},
            new SizeF(0.6f, 1.3f),
            new SizeF(3.0f, 3.5f));
    public static final PageMetrics ICAO_TD3 = new PageMetrics(
            "ICAO TD3",
            new Range<Double>(1.3d, 1.6d),
            new SizeF(125.0f, 88.0f),
            new RectF(2.0f, 64.0f, 123.0f, 87.5f),
            new SizeF(35.0f, 45.0f),
            new RectF(2.0f, 8.3f, 37.0f, 65.1f),
            new MRZSize[]{MRZSize.ICAO_TD3},
            new SizeF(0.6f, 1.3f),
            new SizeF(3.0f, 3.5f));
    /**
     * 120 / 80 gives exactly 1.5, the centre of this range of 1.48 to 1.52.
     */
    public static final PageMetrics ICAO_MRV_A = new PageMetrics(
            "ICAO Machine Readable Visa format A",
            new Range<Double>(1.48d, 1.52d),
            new SizeF(120.0f, 80.0f),
            new RectF(2.0f, 48.8f, 118.0f, 74.0f),
            new SizeF(32.0f, 40.0f),
            new RectF(1.5f, 10.0f, 33.5f, 50.0f),
            new MRZSize[]{MRZSize.ICAO_MRV_A},
            new SizeF(0.6f, 1.3f),
            new SizeF(3.0f, 3.5f));
    /**
     * Shares the aspect range, physical size and MRZ rectangle of ICAO_TD2; only the face image
     * size and zone differ.
     */
    public static final PageMetrics ICAO_MRV_B = new PageMetrics(
            "ICAO Machine Readable Visa format B",
            new Range<Double>(1.4d, 1.44d),
            new SizeF(105.0f, 74.0f),
            new RectF(2.0f, 53.75f, 103.0f, 66.75f),
            new SizeF(30.0f, 40.0f),
            new RectF(2.5f, 10.0f, 32.5f, 50.0f),
            new MRZSize[]{MRZSize.ICAO_MRV_B},
            new SizeF(0.6f, 1.3f),
            new SizeF(3.0f, 3.5f));
    public static final PageMetrics EU_EDL = new PageMetrics("EU Driving Licence",
                    new Range<Double>(1.565d, 1.66d),
                    new SizeF(85.6f, 54.0f),
                    new RectF(2.0f, 42.0f, 83.6f, 50.0f),
                    new SizeF(22.0f, 30.0f),
                    new RectF(7.5f, 13.0f, 29.5f, 43.0f),
                    new MRZSize[] { MRZSize.EU_EDL },
                    new SizeF(0.6f, 1.3f),
                    new SizeF(3.0f, 3.5f));
    /**
     * Has the same physical size and aspect range as ICAO_TD2, but the MRZ rectangle sits lower
     * (top 57 instead of 53.75).
     */
    public static final PageMetrics CNIS = new PageMetrics(
            "Carte nationale d’identité sécurisée",
            new Range<Double>(1.4d, 1.44d),
            new SizeF(105.0f, 74.0f),
            new RectF(2.0f, 57.0f, 103.0f, 69.0f),
            new SizeF(30.0f, 40.0f),
            new RectF(4.0f, 14.0f, 34.0f, 54.0f),
            new MRZSize[] { MRZSize.CNIS },
            new SizeF(0.6f, 1.3f),
            new SizeF(3.0f, 3.5f));
    private final String description;
    /**
     * Derived once in the constructor from physicalSize and never from the aspectRatio range, so
     * it is the single exact ratio of the specification.
     */
    private final double specAspectRatio;
    private final SizeF faceImageSize;
    private final RectF faceImageZone;
    private final SizeF minMRZCharacterSize;
    private final SizeF maxMRZCharacterSize;
    /**
     * Tolerance band that matchesRatio tests a measured image ratio against; it is set per format
     * and may be wider than the exact ratio, as with ICAO_TD3.
     */
    private final Range<Double> aspectRatio;
    /**
     * Given in the same physical units as physicalSize, relative to the document's top-left
     * corner; getMRZLocation turns it into pixels.
     */
    private final RectF mrzLocation;
    private final SizeF physicalSize;
    /**
     * Every predefined instance holds a one-element array naming its own format.
     */
    private final MRZSize[] allowedMRZSizes;

    public PageMetrics(String description, Range<Double> aspectRatio,
                       SizeF physicalSize, RectF mrzLocation,
                       SizeF faceImageSize, RectF faceImageZone,
                       MRZSize[] allowedMRZSizes,
                       SizeF minMRZCharacterSize,
                       SizeF maxMRZCharacterSize) {
        // Only description, aspectRatio and physicalSize are checked and throw
        // NullPointerException when null; the other parameters may be null, and the matching
        // getters then return null.
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(aspectRatio, "aspectRatio");
        Intrinsics.checkNotNullParameter(physicalSize, "physicalSize");
        this.description = description;
        this.aspectRatio = aspectRatio;
        this.physicalSize = physicalSize;
        this.mrzLocation = mrzLocation;
        this.faceImageSize = faceImageSize;
        this.faceImageZone = faceImageZone;
        this.allowedMRZSizes = allowedMRZSizes;
        this.minMRZCharacterSize = minMRZCharacterSize;
        this.maxMRZCharacterSize = maxMRZCharacterSize;

        // Float division widened to double; a physical height of zero gives an infinite or NaN
        // ratio instead of an exception.
        this.specAspectRatio = physicalSize.getWidth() / physicalSize.getHeight();
    }

    public final SizeF getFaceImageSize() {
        return faceImageSize;
    }

    public final RectF getFaceImageZone() {
        return faceImageZone;
    }

    /**
     * Maps the MRZ rectangle into the pixel space of documentBounds. Example: ICAO_TD1 with bounds
     * (0, 0, 856, 540) gives scaleX = 856 / 85.6 = 10 and scaleY = 540 / 54 = 10, so the rectangle
     * (2, 36, 83.6, 51) becomes (20, 360, 836, 510).
     */
    public final RectF getMRZLocation(Rect documentBounds) {
        Intrinsics.checkNotNullParameter(documentBounds, "documentBounds");
        if (this.mrzLocation == null) {
            return null;
        }
        // The int width is divided by a float, so this is floating-point division and small bounds
        // do not truncate to zero.
        float scaleX = documentBounds.width() / physicalSize.getWidth();
        float scaleY = documentBounds.height() / physicalSize.getHeight();
        float left = documentBounds.left + (scaleX * mrzLocation.left);
        float top = documentBounds.top + (scaleY * mrzLocation.top);
        // Adding the scaled width to the scaled left edge gives the same result as scaling the
        // right edge, because width() is right minus left.
        float right = left + (scaleX * mrzLocation.width());
        float bottom = top + (mrzLocation.height() * scaleY);
        return new RectF(left, top, right, bottom);
    }

    /**
     * Scales the largest allowed MRZ character size into pixels. Example: ICAO_TD1 bounds 856 x
     * 540 scale by 10 on both axes, so 3.0 x 3.5 becomes 30 x 35.
     */
    public final SizeF getMaxMRZCharacterSize(Rect documentBounds) {
        Intrinsics.checkNotNullParameter(documentBounds, "documentBounds");
        if (this.maxMRZCharacterSize == null) {
            return null;
        }
        float scaleX = documentBounds.width() / physicalSize.getWidth();
        float scaleY = documentBounds.height() / physicalSize.getHeight();
        return new SizeF(maxMRZCharacterSize.getWidth() * scaleX, maxMRZCharacterSize.getHeight() * scaleY);
    }

    /**
     * Same scaling as the maximum; with the same ICAO_TD1 bounds, 0.6 x 1.3 becomes 6 x 13 pixels.
     */
    public final SizeF getMinMRZCharacterSize(Rect documentBounds) {
        Intrinsics.checkNotNullParameter(documentBounds, "documentBounds");
        if (this.minMRZCharacterSize == null) {
            return null;
        }
        float scaleX = documentBounds.width() / this.physicalSize.getWidth();
        float scaleY = documentBounds.height() / this.physicalSize.getHeight();
        return new SizeF(this.minMRZCharacterSize.getWidth() * scaleX, this.minMRZCharacterSize.getHeight() * scaleY);
    }

    /**
     * Takes a plain size rather than a rectangle, because only a size is produced and no offset is
     * needed; the scaling is the same as in the other methods.
     */
    public final SizeF getFaceImageSize(SizeF size) {
        Intrinsics.checkNotNullParameter(size, "size");
        if (this.faceImageSize == null) {
            return null;
        }
        float scaleX = size.getWidth() / this.physicalSize.getWidth();
        float scaleY = size.getHeight() / this.physicalSize.getHeight();
        return new SizeF(this.faceImageSize.getWidth() * scaleX, this.faceImageSize.getHeight() * scaleY);
    }

    /**
     * Returns integer pixels: each value is rounded half up by adding 0.5 and truncating, which
     * holds for non-negative values. Example: ICAO_TD1 with bounds (100, 50, 956, 590) has scale
     * 10, so left = 20 + 100 = 120, top = 70 + 50 = 120, right = 120 + 350 = 470 and bottom = 120
     * + 450 = 570.
     */
    public final Rect getFaceImageZone(Rect documentBounds) {
        Intrinsics.checkNotNullParameter(documentBounds, "documentBounds");
        if (this.faceImageZone == null) {
            return null;
        }
        float scaleX = ((float) documentBounds.width()) / this.physicalSize.getWidth();
        float scaleY = ((float) documentBounds.height()) / this.physicalSize.getHeight();
        int left = (int) (0.5f + (this.faceImageZone.left * scaleX)) + documentBounds.left;
        int top = (int) (0.5f + (this.faceImageZone.top * scaleY)) + documentBounds.top;
        // Right and bottom come from the rounded origin plus a separately rounded extent, so they
        // can differ by one pixel from rounding the scaled right or bottom edge directly.
        int right = left + ((int) (0.5f + (this.faceImageZone.width() * scaleX)));
        int bottom = top + ((int) (0.5f + (this.faceImageZone.height() * scaleY)));
        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns the stored array itself, so every caller of a shared constant sees the same array.
     */
    public final MRZSize[] getAllowedMRZSizes() {
        return this.allowedMRZSizes;
    }

    public final Range<Double> getAspectRatio() {
        return this.aspectRatio;
    }

    public final String getDescription() {
        return this.description;
    }

    public final RectF getMrzLocation() {
        return this.mrzLocation;
    }

    public final SizeF getPhysicalSize() {
        return this.physicalSize;
    }

    /**
     * Example: ICAO_TD1 imaged at 856 pixels wide gives 856 / 85.6 = 10.
     */
    public final float getPixelsPerMillimeter(int widthInPixels) {
        return ((float) widthInPixels) / this.physicalSize.getWidth();
    }

    public final double getSpecAspectRatio() {
        return this.specAspectRatio;
    }

    /**
     * android.util.Range.contains includes both ends, so a ratio equal to either bound matches.
     */
    public final boolean matchesRatio(double imageAspectRatio) {
        return this.aspectRatio.contains(imageAspectRatio);
    }
}
