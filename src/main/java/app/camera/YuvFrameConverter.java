/*
 * Converts a two-dimensional RenderScript allocation into an NV21 ML Kit InputImage. convert sizes
 * a one-dimensional YUV allocation from the input's dimensions and has the viz script write into
 * it. It then copies the bytes out into a fresh buffer or array and destroys the temporary
 * allocation. The image is always built with rotation 0.
 */
package app.camera;

import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class YuvFrameConverter {
    private final RenderScript renderScript;
    private final VizScript viz;

    public YuvFrameConverter(RenderScript rs, VizScript viz) {
        Intrinsics.checkNotNullParameter(rs, "rs");
        Intrinsics.checkNotNullParameter(viz, "viz");
        this.renderScript = rs;
        this.viz = viz;
    }

    // NV21 buffer: full-size Y plane followed by interleaved half-resolution V/U samples.
    private final Allocation createYuvAllocation(int width, int height) {
        // Chroma dimensions round odd sizes up. A 641×481 frame gives 321×241 chroma samples,
        // hence 308,321 luma plus 154,722 chroma elements, 463,043 in total.
        int halfHeight = (height + (height & 1)) >> 1;
        int halfWidth = (width + (width & 1)) >> 1;
        int lumaSize = width * height;
        int chromaSize = (halfWidth * halfHeight) * 2;
        Allocation allocation = Allocation.createTyped(this.renderScript, Type.createX(this.renderScript, Element.YUV(this.renderScript), lumaSize + chromaSize));
        Intrinsics.checkNotNullExpressionValue(allocation, "createTyped(rs, Type.cre\u2026PlaneSize + uvPlaneSize))");
        return allocation;
    }

    private final void feedInput(Allocation src, int width, int height, Allocation dst) {
        // The destination and dimensions are set on the script before processU8Vec4Sixth is called
        // with the source, so the call sees this frame's buffer and size.
        this.viz.setBufferU0(dst);
        this.viz.setValueV0(width);
        this.viz.setValueW0(height);
        this.viz.processU8Vec4Sixth(src);
    }

    private final InputImage toInputImage(Allocation allocation, int width, int height) {
        // On API 24 and later the allocation's ByteBuffer is copied into a new buffer; older versions
        // copy it into a byte array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputImage inputImage = InputImage.fromByteBuffer(copyBuffer(allocation.getByteBuffer()), width, height, 0, InputImage.IMAGE_FORMAT_NV21);
            Intrinsics.checkNotNullExpressionValue(inputImage, "{\n            InputImage\u2026GE_FORMAT_NV21)\n        }");
            return inputImage;
        }
        // The array is sized from the allocation, so it holds the whole luma and chroma buffer.
        byte[] yuvBytes = new byte[allocation.getBytesSize()];
        allocation.copyTo(yuvBytes);
        InputImage inputImage = InputImage.fromByteArray(yuvBytes, width, height, 0, InputImage.IMAGE_FORMAT_NV21);
        Intrinsics.checkNotNullExpressionValue(inputImage, "{\n            val yuvByt\u2026GE_FORMAT_NV21)\n        }");
        return inputImage;
    }

    private static ByteBuffer copyBuffer(ByteBuffer source) {
        // Allocates a direct buffer of the remaining bytes. Copying from a duplicate leaves the
        // source position untouched, and rewind lets readers start at 0.
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source.duplicate());
        copy.rewind();
        return copy;
    }

    public final InputImage convert(Allocation input) {
        Intrinsics.checkNotNullParameter(input, "input");
        // The NV21 image takes its size from the input's X and Y dimensions.
        int width = input.getType().getX();
        int height = input.getType().getY();
        Allocation yuvRealloc = createYuvAllocation(width, height);
        feedInput(input, width, height, yuvRealloc);
        InputImage inputImage = toInputImage(yuvRealloc, width, height);
        // The returned image holds its own copy of the bytes, so destroying the temporary
        // allocation here does not affect it.
        yuvRealloc.destroy();
        return inputImage;
    }
}
