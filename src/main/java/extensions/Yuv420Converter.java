/*
 * Converts a three-plane camera image into an NV21 byte array: luma first, then V and U bytes
 * interleaved from offset width*height. Luma is copied in one piece when rows have no padding and
 * row by row otherwise. The chroma path is chosen by the V plane's pixel stride, either
 * interleaving two planes byte by byte or copying the V buffer whole. Each plane buffer is rewound
 * before reading, and output must hold at least width*height*3/2 bytes.
 */
package extensions;

import androidx.camera.core.ImageProxy;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;

import kotlin.collections.IntIterator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class Yuv420Converter {
    public static final void toNv21(ImageProxy image, byte[] output) {
        Intrinsics.checkNotNullParameter(image, "<this>");
        Intrinsics.checkNotNullParameter(output, "output");
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        Intrinsics.checkNotNullExpressionValue(planes, "planes");
        ImageProxy.PlaneProxy yPlane = planes[0];
        ImageProxy.PlaneProxy vPlane = planes[2];
        Intrinsics.checkNotNullExpressionValue(yPlane, "yPlane");
        ByteBuffer yBuffer = getRewoundBuffer(yPlane);
        int rowStride = yPlane.getRowStride();
        // Without row padding the whole buffer is copied at once. Otherwise each row starts at
        // row*rowStride in the buffer and at row*width in output; e.g. with width 640 and stride
        // 704, row 2 reads from 1408 into 1280.
        if (width == rowStride) {
            yBuffer.get(output, 0, yBuffer.remaining());
        } else {
            Iterator rows = RangesKt.until(0, height).iterator();
            while (rows.hasNext()) {
                int row = ((IntIterator) rows).nextInt();
                ((Buffer) yBuffer).position(row * rowStride);
                yBuffer.get(output, row * width, width);
            }
        }
        // pixel stride 1 means separate U and V planes that have to be interleaved
        if (vPlane.getPixelStride() == 1) {
            // Chroma starts right after the width*height luma bytes.
            interleaveVuPlanes(image, output, width * height);
        } else {
            copyPlanarChroma(image, output, width * height);
        }
    }

    /**
     * The V buffer is copied unchanged, so its bytes must already alternate V and U. Whether rows
     * are padded is judged from the Y plane's row stride, and each row copy takes min(remaining,
     * width) because the last row can end before a full stride.
     */
    private static final void copyPlanarChroma(ImageProxy image, byte[] output, int offset) {
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        Intrinsics.checkNotNullExpressionValue(planes, "planes");
        ImageProxy.PlaneProxy yPlane = planes[0];
        ImageProxy.PlaneProxy uPlane = planes[1];
        ImageProxy.PlaneProxy vPlane = planes[2];
        Intrinsics.checkNotNullExpressionValue(uPlane, "uPlane");
        ByteBuffer uBuffer = getRewoundBuffer(uPlane);
        Intrinsics.checkNotNullExpressionValue(vPlane, "vPlane");
        ByteBuffer vBuffer = getRewoundBuffer(vPlane);
        if (image.getWidth() == yPlane.getRowStride()) {
            vBuffer.get(output, offset, vBuffer.remaining());
        } else {
            int width = image.getWidth();
            Iterator rows = RangesKt.until(0, image.getHeight() / 2).iterator();
            while (rows.hasNext()) {
                int row = ((IntIterator) rows).nextInt();
                ((Buffer) vBuffer).position(vPlane.getRowStride() * row);
                vBuffer.get(output, (row * width) + offset, Math.min(vBuffer.remaining(), width));
            }
        }
        ((Buffer) uBuffer).position(uBuffer.remaining() - 1);
        output[output.length - 1] = uBuffer.get();
    }

    /**
     * Takes one V and one U byte per pair and writes them with V first.
     */
    private static final void interleaveVuPlanes(ImageProxy image, byte[] output, int offset) {
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        Intrinsics.checkNotNullExpressionValue(planes, "planes");
        ImageProxy.PlaneProxy uPlane = planes[1];
        ImageProxy.PlaneProxy vPlane = planes[2];
        Intrinsics.checkNotNullExpressionValue(uPlane, "uPlane");
        ByteBuffer uBuffer = getRewoundBuffer(uPlane);
        Intrinsics.checkNotNullExpressionValue(vPlane, "vPlane");
        ByteBuffer vBuffer = getRewoundBuffer(vPlane);
        int remaining = uBuffer.remaining();
        // Unpadded chroma holds exactly a quarter of the pixels, e.g. 640x480 gives 76800 bytes
        // per plane, so pair i goes straight to offset + 2i.
        if (remaining == (image.getWidth() * image.getHeight()) / 4) {
            Iterator indices = RangesKt.until(0, remaining).iterator();
            while (indices.hasNext()) {
                int outputStripeIndex = (((IntIterator) indices).nextInt() * 2) + offset;
                output[outputStripeIndex] = vBuffer.get();
                output[outputStripeIndex + 1] = uBuffer.get();
            }
            return;
        }
        // The U plane's row stride positions both buffers, so both planes must share it; each row
        // gives width/2 pairs.
        int rowStride = uPlane.getRowStride();
        int width = image.getWidth() / 2;
        // One pass per chroma row, height / 2; the last row may be shorter than the stride.
        Iterator rows = RangesKt.until(0, image.getHeight() / 2).iterator();
        while (rows.hasNext()) {
            int row = ((IntIterator) rows).nextInt();
            ((Buffer) vBuffer).position(rowStride * row);
            ((Buffer) uBuffer).position(rowStride * row);
            // Each chroma row fills width output bytes, e.g. row 3 of a 640-wide image starts at
            // offset + 1920.
            int outputOffset = (row * width * 2) + offset;
            Iterator columns = RangesKt.until(0, width).iterator();
            while (columns.hasNext()) {
                int outputStripeIndex2 = (((IntIterator) columns).nextInt() * 2) + outputOffset;
                output[outputStripeIndex2] = vBuffer.get();
                output[outputStripeIndex2 + 1] = uBuffer.get();
            }
        }
    }

    private static final ByteBuffer getRewoundBuffer(ImageProxy.PlaneProxy plane) {
        ByteBuffer buffer = plane.getBuffer();
        Intrinsics.checkNotNullExpressionValue(buffer, "buffer");
        ((Buffer) buffer).rewind();
        return buffer;
    }
}
