/*
 * Builds the perspective transform that straightens a photographed document into an upright
 * rectangle. computeHomographyFromBorder only unpacks a quadrilateral's corners into
 * computeHomography. That method sizes the output to fit the image at the requested aspect ratio
 * and solves for the homography taking the four corners to the output rectangle's corners. It
 * returns the inverse of that matrix in an ImageTransform of the output size, so the stored matrix
 * maps output (document) coordinates back into image coordinates.
 */
package app.camera;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import app.mrz.FloatPoint;
import app.mrz.Matrix2;
import app.mrz.Quadrilateral;

public final class DocumentHomographyFactory {
    /**
     * Shared stateless instance; the private constructor leaves it the only one.
     */
    public static final DocumentHomographyFactory instance = new DocumentHomographyFactory();

    private DocumentHomographyFactory() {
    }

    public final ImageTransform computeHomographyFromBorder(final double aspectRatio, final Quadrilateral documentBorder, int imageWidth, int imageHeight) {
        Intrinsics.checkNotNullParameter(documentBorder, "documentBorder");
        return computeHomography(aspectRatio, documentBorder.getTopLeft(), documentBorder.getTopRight(), documentBorder.getBottomRight(), documentBorder.getBottomLeft(), imageWidth, imageHeight);
    }

    public final ImageTransform computeHomography(double aspectRatio, FloatPoint leftTop, FloatPoint rightTop, FloatPoint rightBottom, FloatPoint leftBottom, int imageWidth, int imageHeight) {
        Intrinsics.checkNotNullParameter(leftTop, "leftTop");
        Intrinsics.checkNotNullParameter(rightTop, "rightTop");
        Intrinsics.checkNotNullParameter(rightBottom, "rightBottom");
        Intrinsics.checkNotNullParameter(leftBottom, "leftBottom");
        float docWidth;
        float docHeight;
        // The output fills the image's limiting side at the given ratio. A 1000×500 image with
        // ratio 1.42 is relatively wider, so the height is 500 and the width 710. A 500×1000 image
        // keeps width 500 and gets height 500/1.42 ≈ 352.1, which is truncated to 352 in the
        // result.
        if ((double) imageWidth / imageHeight > aspectRatio) {
            docHeight = imageHeight;
            docWidth = (float) aspectRatio * docHeight;
        } else {
            docWidth = imageWidth;
            docHeight = docWidth / (float) aspectRatio;
        }
        // Each corner gives two rows of the eight-unknown system with the last coefficient fixed
        // at 1: a row [x, y, 1, 0, 0, 0, -u·x, -u·y] for target u and its counterpart for v. The
        // -u and -v terms drop out where the target coordinate is 0. The corners go to (0,0),
        // (docWidth,0), (docWidth,docHeight) and (0,docHeight), matching the right-hand side
        // below.
        Matrix2 rs = Matrix2.factory.create(8, 8);
        rs.setRow(0, new double[]{leftTop.getCoordX(), leftTop.getCoordY(), 1.0, 0.0, 0.0, 0.0, 0.0, 0.0});
        rs.setRow(1, new double[]{0.0, 0.0, 0.0, leftTop.getCoordX(), leftTop.getCoordY(), 1.0, 0.0, 0.0});
        rs.setRow(2, new double[]{rightTop.getCoordX(), rightTop.getCoordY(), 1.0, 0.0, 0.0, 0.0, (-docWidth) * rightTop.getCoordX(), (-docWidth) * rightTop.getCoordY()});
        rs.setRow(3, new double[]{0.0, 0.0, 0.0, rightTop.getCoordX(), rightTop.getCoordY(), 1.0, 0.0, 0.0});
        rs.setRow(4, new double[]{rightBottom.getCoordX(), rightBottom.getCoordY(), 1.0, 0.0, 0.0, 0.0, (-docWidth) * rightBottom.getCoordX(), (-docWidth) * rightBottom.getCoordY()});
        rs.setRow(5, new double[]{0.0, 0.0, 0.0, rightBottom.getCoordX(), rightBottom.getCoordY(), 1.0, (-docHeight) * rightBottom.getCoordX(), (-docHeight) * rightBottom.getCoordY()});
        rs.setRow(6, new double[]{leftBottom.getCoordX(), leftBottom.getCoordY(), 1.0, 0.0, 0.0, 0.0, 0.0, 0.0});
        rs.setRow(7, new double[]{0.0, 0.0, 0.0, leftBottom.getCoordX(), leftBottom.getCoordY(), 1.0, (-docHeight) * leftBottom.getCoordX(), (-docHeight) * leftBottom.getCoordY()});
        Matrix2 ss = Matrix2.factory.wrap(8, 1, new double[]{0.0, 0.0, docWidth, 0.0, docWidth, docHeight, 0.0, docHeight});
        // Least-squares solution of the eight homography coefficients: (A^T A)^-1 A^T b
        Matrix2 hh = rs.transpose().multiply(rs).inverse();
        // A null inverse means the normal matrix is singular, for example when corners coincide,
        // and the method then throws.
        Matrix2 hh2 = hh != null ? hh.multiply(rs.transpose().multiply(ss)) : null;
        if (hh2 == null) {
            String message = "matrix 'hh' should not be null".toString();
            throw new IllegalArgumentException(message);
        }
        // Appends the fixed ninth coefficient 1 so the eight solved values fill the 3×3 matrix.
        double[] data = Arrays.copyOf(hh2.getData(), hh2.getData().length + 1);
        Intrinsics.checkNotNullExpressionValue(data, "copyOf(this, newSize)");
        data[hh2.getData().length] = 1.0d;
        Matrix2 hT = Matrix2.factory.wrap(3, 3, data);
        // Inverted so the transform maps output pixels back into the source image; checkNotNull
        // rejects a singular result.
        Matrix2 homography = hT.inverse();
        Intrinsics.checkNotNull(homography);
        return new ImageTransform(homography, (int) docWidth, (int) docHeight);
    }
}
