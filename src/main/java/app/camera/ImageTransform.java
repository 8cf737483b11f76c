/*
 * Describes a rectified view of a camera image. homography maps output coordinates (width ×
 * height) into source image coordinates, and bounds marks the document region within that output.
 * The public methods return new transforms instead of changing this one: withMargin pads around
 * bounds, fitToDocument crops the output so it stays inside the image, scale resizes both sides
 * and rotate180 turns the output. Private helpers convert rectangles and find where lines from the
 * document corners cross the image edges.
 */
package app.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SizeF;

import kotlin.jvm.internal.Intrinsics;

import app.mrz.FloatPoint;
import app.mrz.Line;
import app.mrz.Matrix2;
import app.mrz.Quadrilateral;

public final class ImageTransform {
    /**
     * Document region in output pixels; the short constructor makes it cover the whole output.
     */
    private final Rect bounds;
    private final int height;
    private final Matrix2 homography;
    private final int width;

    public ImageTransform(Matrix2 homography, Rect bounds, int width, int height) {
        Intrinsics.checkNotNullParameter(homography, "homography");
        Intrinsics.checkNotNullParameter(bounds, "bounds");
        this.homography = homography;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    public final Matrix2 getHomography() {
        return this.homography;
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public ImageTransform(Matrix2 homography, int width, int height) {
        this(homography, new Rect(0, 0, width, height), width, height);
    }

    private final FloatPoint firstNonNull(FloatPoint first, FloatPoint second, FloatPoint fallback) {
        if (first == null) {
            if (second == null) {
                first = fallback;
            } else {
                first = second;
            }
        }
        return first;
    }

    /**
     * Scales the origin and the size separately; the right and bottom edges are derived from the
     * scaled size.
     */
    private final RectF scaleRect(Rect rect, SizeF scale) {
        RectF rectF = new RectF();
        rectF.left = rect.left * scale.getWidth();
        rectF.top = rect.top * scale.getHeight();
        rectF.right = rectF.left + (rect.width() * scale.getWidth());
        rectF.bottom = rectF.top + (rect.height() * scale.getHeight());
        return rectF;
    }

    /**
     * Moves the output origin to rect's corner. The homography is translated by that corner,
     * bounds shift the opposite way, and the new size is rect's size truncated to ints.
     */
    private final ImageTransform cropTo(RectF rect) {
        Matrix2 translated = this.homography.translate(rect.left, rect.top);
        Rect offsetBounds = new Rect(this.bounds);
        offsetBounds.offset(-((int) rect.left), -((int) rect.top));
        return new ImageTransform(translated, offsetBounds, (int) rect.width(), (int) rect.height());
    }

    // Intersection of the two lines, only if it lies on the target segment and inside the image.
    private final FloatPoint intersectEdge(Line edge, Line target, RectF imageRect) {
        FloatPoint intersection = edge.intersect(target);
        RectF edgePerimiter = new RectF(Math.min((float) target.getX1(), (float) target.getX2()), Math.min((float) target.getY1(), (float) target.getY2()), Math.max((float) target.getX1(), (float) target.getX2()), Math.max((float) target.getY1(), (float) target.getY2()));
        if (edgePerimiter.contains(intersection.getCoordX(), intersection.getCoordY()) && imageRect.contains(intersection.getCoordX(), intersection.getCoordY())) {
            return intersection;
        }
        return null;
    }

    /**
     * Maps the output-space corners of rect into image coordinates through the homography, passed
     * in the order left-top, right-top, left-bottom, right-bottom.
     */
    private final Quadrilateral toDocumentBorder(RectF rect) {
        return new Quadrilateral(new FloatPoint(rect.left, rect.top).transform(this.homography), new FloatPoint(rect.right, rect.top).transform(this.homography), new FloatPoint(rect.left, rect.bottom).transform(this.homography), new FloatPoint(rect.right, rect.bottom).transform(this.homography));
    }

    /**
     * Truncates each edge with an int cast instead of rounding.
     */
    private final Rect toRect(RectF rect) {
        Rect result = new Rect();
        result.left = (int) rect.left;
        result.top = (int) rect.top;
        result.right = (int) rect.right;
        result.bottom = (int) rect.bottom;
        return result;
    }

    /**
     * Pads bounds by margin on every side and scales so the padded area fits an output that keeps
     * one old side length. Example: bounds 100×50 with margin 10 give 120×70 and aspect 1.71 < 2,
     * so s = 70/50 = 1.4 and the output is 85×50. bounds become (7, 7, 78, 42) after dividing by
     * 1.4 and offsetting by 10/1.4 ≈ 7.14.
     */
    public final ImageTransform withMargin(float margin) {
        float imageWidth = this.bounds.width() + (2 * margin);
        float imageHeight = this.bounds.height() + (2 * margin);
        float aspect = (float) this.bounds.width() / this.bounds.height();
        float paddedAspect = imageWidth / imageHeight;
        float s;
        float newWidth;
        float newHeight;
        // The side that grew relatively more sets the scale and keeps its old length in output
        // pixels.
        if (paddedAspect >= aspect) {
            s = imageWidth / this.bounds.width();
            newWidth = this.bounds.width();
            newHeight = this.bounds.width() / paddedAspect;
        } else {
            s = imageHeight / this.bounds.height();
            newHeight = this.bounds.height();
            newWidth = this.bounds.height() * paddedAspect;
        }
        double sX = this.bounds.left + (this.bounds.width() / 2.0d);
        double sY = this.bounds.top + (this.bounds.height() / 2.0d);
        // Composes the homography with a move to the centre of bounds, a scale by s and an offset
        // by half the new size, so the padded region centres on the old bounds.
        Matrix2 transform = this.homography.translate(sX, sY).scale(s).translate(-(double) newWidth / 2.0d, -(double) newHeight / 2.0d);
        RectF scaledBounds = scaleRect(new Rect(0, 0, this.bounds.width(), this.bounds.height()), new SizeF(1 / s, 1 / s));
        float m = margin / s;
        scaledBounds.offset(m, m);
        return new ImageTransform(transform, toRect(scaledBounds), (int) newWidth, (int) newHeight);
    }

    /**
     * Returns this unchanged when the whole output already maps inside imageRect, or when the
     * homography cannot be inverted.
     */
    public final ImageTransform fitToDocument(Quadrilateral document, RectF imageRect) {
        Intrinsics.checkNotNullParameter(document, "document");
        Intrinsics.checkNotNullParameter(imageRect, "imageRect");
        Quadrilateral imageBorder = toDocumentBorder(new RectF(0.0f, 0.0f, this.width, this.height));
        if (imageBorder.isInside(imageRect)) {
            return this;
        }
        Matrix2 inverse = this.homography.inverse();
        if (inverse == null) {
            return this;
        }
        // Each line runs from a document corner to the matching corner of the output's image-space
        // border. Where the line crosses a crop edge of imageRect, the border is pulled in to that
        // point.
        Line leftEdge = new Line(document.getTopLeft(), imageBorder.getTopLeft());
        Line topEdge = new Line(document.getTopRight(), imageBorder.getTopRight());
        Line rightEdge = new Line(document.getBottomRight(), imageBorder.getBottomRight());
        Line bottomEdge = new Line(document.getBottomLeft(), imageBorder.getBottomLeft());
        Line leftCrop = new Line(imageRect.left, imageRect.top, imageRect.left, imageRect.bottom - 0.01d);
        Line rightCrop = new Line(imageRect.right - 0.01d, imageRect.top, imageRect.right - 0.01d, imageRect.bottom - 0.01d);
        Line topCrop = new Line(imageRect.left, imageRect.top, imageRect.right - 0.01d, imageRect.top);
        Line bottomCrop = new Line(imageRect.left, imageRect.bottom - 0.01d, imageRect.right - 0.01d, imageRect.bottom - 0.01d);
        // The vertical crop edge is tried first, then the horizontal one, then the uncropped
        // corner; the chosen image point is mapped back into output coordinates.
        FloatPoint borderPointTopLeft = firstNonNull(intersectEdge(leftCrop, leftEdge, imageRect), intersectEdge(topCrop, leftEdge, imageRect), imageBorder.getTopLeft()).transform(inverse);
        FloatPoint borderPointTopRight = firstNonNull(intersectEdge(rightCrop, topEdge, imageRect), intersectEdge(topCrop, topEdge, imageRect), imageBorder.getTopRight()).transform(inverse);
        FloatPoint borderPointBottomRight = firstNonNull(intersectEdge(rightCrop, rightEdge, imageRect), intersectEdge(bottomCrop, rightEdge, imageRect), imageBorder.getBottomRight()).transform(inverse);
        FloatPoint borderPointBottomLeft = firstNonNull(intersectEdge(leftCrop, bottomEdge, imageRect), intersectEdge(bottomCrop, bottomEdge, imageRect), imageBorder.getBottomLeft()).transform(inverse);
        // Takes the innermost mapped corner value on each side, so the crop is an axis-aligned
        // rectangle inside all four points.
        RectF croppedRect = new RectF(Math.max(borderPointTopLeft.getCoordX(), borderPointBottomLeft.getCoordX()), Math.max(borderPointTopLeft.getCoordY(), borderPointTopRight.getCoordY()), Math.min(borderPointTopRight.getCoordX(), borderPointBottomRight.getCoordX()), Math.min(borderPointBottomLeft.getCoordY(), borderPointBottomRight.getCoordY()));
        return cropTo(croppedRect);
    }

    /**
     * Equivalent to S·H·S⁻¹ with S = diag(scale, scale, 1), taking the data as a row-major 3×3:
     * entries 2 and 5 are multiplied, entries 6 and 7 divided and the rest kept. Output and image
     * coordinates therefore scale by the same factor, while bounds and size are truncated to ints.
     */
    public final ImageTransform scale(float scale) {
        // Cloned so the matrix held by this transform keeps its values.
        double[] data = (double[]) this.homography.getData().clone();
        data[2] = data[2] * scale;
        data[5] = data[5] * scale;
        data[6] = data[6] / scale;
        data[7] = data[7] / scale;
        return new ImageTransform(Matrix2.factory.wrap(3, 3, data), new Rect((int) (this.bounds.left * scale), (int) (this.bounds.top * scale), (int) (this.bounds.right * scale), (int) (this.bounds.bottom * scale)), (int) (this.width * scale), (int) (this.height * scale));
    }

    public final ImageTransform rotate180() {
        // Rotates about the output centre; bounds are kept as given.
        return new ImageTransform(this.homography.rotate180Around(new PointF(this.width / 2.0f, this.height / 2.0f)), this.bounds, this.width, this.height);
    }
}
