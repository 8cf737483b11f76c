/*
 * Turns each camera frame into RenderScript buffers for later processing. loadImage packs the
 * frame into a YUV byte array and an input allocation. Lazy getters then build grayscale or RGBA
 * images at a "process" size and at a "large" size, plus a blurred copy of the processed
 * grayscale. Each getter does its work at most once per loaded frame, guarded by a flag that
 * loadImage clears. For a nonzero rotation, a result is first resized into an intermediate
 * allocation and then passed through a VizScript kernel into the final buffer. Call release once
 * when done.
 */
package app.camera;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import androidx.camera.core.ImageProxy;

import extensions.Yuv420Converter;

import org.jetbrains.annotations.NotNull;

public final class ScriptFrameBuffers {

    private final VizScript visualizer;
    private final int inputWidth, inputHeight;
    private final int largeWidth, largeHeight;
    private final int processWidth, processHeight;
    private final boolean sameSize;

    /**
     * Holds the Y plane of inputWidth*inputHeight bytes followed by half as many chroma bytes; the
     * gray paths read only the first part, straight from this array.
     */
    private final byte[] yuvData;
    private final Allocation yuvInput, rgbaInput, grayInput;
    /**
     * The rotation intermediates are null when rotation is 0, and then the getters write straight
     * into the final buffers.
     */
    private final Allocation rgbaProcessed, rgbaLarge;
    private final Allocation grayProcessed, grayLarge;
    private final Allocation rgbaTexture, rgbaLargeTexture;
    private final Allocation grayOutput, grayLargeOutput, blurOutput;

    private final ScriptIntrinsicBlur blurScript;
    private final ScriptIntrinsicResize resizeScript;
    private final ScriptIntrinsicYuvToRGB yuvToRgbScript;

    /**
     * These per-frame flags are cleared by loadImage. getTexture is guarded by blurReady, while
     * getBlurred uses blurredReady.
     */
    private boolean processedReady, largeReady, blurReady, largeTextureReady, blurredReady;


    public ScriptFrameBuffers(@NotNull RenderScript rs, @NotNull VizScript captureSession, int inputWidth, int inputHeight, int largeWidth, int largeHeight, int processWidth, int processHeight, int rotation){
        this.visualizer = captureSession;
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        this.largeWidth = largeWidth;
        this.largeHeight = largeHeight;
        this.processWidth = processWidth;
        this.processHeight = processHeight;
        // True when the large size equals the input size, possibly with width and height swapped
        sameSize = Math.max(inputWidth, inputHeight) == Math.max(largeWidth, largeHeight) && Math.min(inputWidth, inputHeight) == Math.min(largeWidth, largeHeight);

        // For example, a 640x480 input gives 307200 luma bytes plus 153600 chroma bytes, 460800 in
        // all.
        yuvData = new byte[inputWidth * inputHeight * 3 / 2];
        // A one-dimensional byte allocation holds the whole YUV array as input to the YUV to RGB
        // script.
        this.yuvInput = Allocation.createTyped(rs, Type.createX(rs, Element.U8(rs), yuvData.length));
        this.rgbaInput = Allocation.createTyped(rs, Type.createXY(rs, Element.RGBA_8888(rs), inputWidth, inputHeight), Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
        this.grayInput = Allocation.createTyped(rs, Type.createXY(rs, Element.U8(rs), inputWidth, inputHeight), Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
        // The intermediates depend on the rotation. At rotation 90 with a 320x240 process size
        // they are 240x320, while the final buffers below stay 320x240.
        this.rgbaProcessed = createAllocation(rs, Element.RGBA_8888(rs), rotation, processWidth, processHeight);
        this.rgbaLarge = createAllocation(rs, Element.RGBA_8888(rs), rotation, largeWidth, largeHeight);
        this.grayProcessed = createAllocation(rs, Element.U8(rs), rotation, processWidth, processHeight);
        this.grayLarge = createAllocation(rs, Element.U8(rs), rotation, largeWidth, largeHeight);

        Allocation rgbaTexture = Allocation.createTyped(
                rs,
                Type.createXY(rs, Element.RGBA_8888(rs), processWidth, processHeight),
                Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE
        );
        this.rgbaTexture = rgbaTexture;

        Allocation rgbaLargeTexture = Allocation.createTyped(
                rs,
                Type.createXY(rs, Element.RGBA_8888(rs), largeWidth, largeHeight),
                Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE
        );
        this.rgbaLargeTexture = rgbaLargeTexture;


        Allocation grayOutput = Allocation.createTyped(
                rs,
                Type.createXY(rs, Element.U8(rs), processWidth, processHeight),
                Allocation.USAGE_SCRIPT
        );
        this.grayOutput = grayOutput;

        Allocation grayLargeOutput = Allocation.createTyped(
                rs,
                Type.createXY(rs, Element.U8(rs), largeWidth, largeHeight),
                Allocation.USAGE_SCRIPT
        );
        this.grayLargeOutput = grayLargeOutput;

        Allocation blurOutput = Allocation.createTyped(
                rs,
                Type.createXY(rs, Element.U8(rs), processWidth, processHeight),
                Allocation.USAGE_SCRIPT
        );
        this.blurOutput = blurOutput;


        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8(rs));
        // The blur works on single-byte gray pixels with a radius of 3.
        blurScript.setRadius(3);
        this.blurScript = blurScript;

        this.resizeScript = ScriptIntrinsicResize.create(rs);

        ScriptIntrinsicYuvToRGB yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
        // The input is bound once here, so each forEach converts whatever loadImage last copied
        // into yuvInput.
        yuvToRgbScript.setInput(yuvInput);
        this.yuvToRgbScript = yuvToRgbScript;

        // The rotation is handed to the visualizer script once, before any bindOutput call runs
        // its kernels.
        captureSession.setValueU(rotation);
    }

    // Intermediate buffer for a rotated frame: none at 0 degrees, same dimensions at 180, swapped otherwise
    private Allocation createAllocation(RenderScript rs, Element element, int rotation, int processWidth, int processHeight) {
        Allocation result;
        switch (rotation) {
            case 0:
                result = null;
                break;
            case 180:
                result = Allocation.createTyped(
                        rs,
                        Type.createXY(rs, element, processWidth, processHeight),
                        Allocation.USAGE_SCRIPT
                );
                break;
            default:
                result = Allocation.createTyped(
                        rs,
                        Type.createXY(rs, element, processHeight, processWidth),
                        Allocation.USAGE_SCRIPT
                );
                break;
        }
        return result;
    }

    /**
     * Sets the intermediate as the script's R buffer and the final width and height as S2 and T,
     * then runs either the RGBA kernel or the U8 kernel over output.
     */
    private void bindOutput(Allocation input, Allocation output, int width, int height, boolean rgba){
        visualizer.setBufferR(input);
        visualizer.setValueS2(width);
        visualizer.setValueT(height);
        if(rgba) {
            visualizer.processU8Vec4Seventh(output);
        }else{
            visualizer.processU8Default(output);
        }
    }


    /**
     * Blurs the processed gray image. Calling getGray first means a blur on a fresh frame also
     * fills grayOutput and sets its flag.
     */
    public final Allocation getBlurred(){
        if(!blurredReady){
            blurScript.setInput(getGray());
            blurScript.forEach(blurOutput);
            blurredReady = true;
        }
        return blurOutput;
    }


    /**
     * Must run before any getter for a frame. Clearing every flag makes the next getter calls
     * recompute from the new data instead of returning the previous frame's buffers.
     */
    public final void loadImage(@NotNull ImageProxy image){
        Yuv420Converter.toNv21(image,yuvData);
        yuvInput.copyFrom(yuvData);
        processedReady = false;
        largeReady = false;
        blurReady = false;
        largeTextureReady = false;
        blurredReady = false;
    }


    /**
     * Converts the whole YUV input to RGBA at input size, then bicubic-resizes it to the large
     * size, through the intermediate when rotated. getTexture repeats the same conversion into the
     * same rgbaInput, so calling both converts twice.
     */
    public final Allocation getLargeTexture() {
        if (!largeTextureReady) {
            // The flag is set before the work, so if a script call throws, this buffer is still
            // treated as ready until the next loadImage.
            largeTextureReady = true;
            yuvToRgbScript.forEach(rgbaInput);
            // resizeScript is shared by all getters, so its input is set again on every use.
            resizeScript.setInput(rgbaInput);
            if (rgbaLarge == null) {
                resizeScript.forEach_bicubic(rgbaLargeTexture);
            } else {
                resizeScript.forEach_bicubic(rgbaLarge);
                bindOutput(rgbaLarge, rgbaLargeTexture, largeWidth, largeHeight, true);
            }
        }
        return rgbaLargeTexture;
    }

    public final Allocation getLargeGray() {
        if (!largeReady) {
            largeReady = true;
            if (sameSize) {
                // The large size matches the input, so the raw luminance plane is copied without resizing
                if (grayLarge == null) {
                    // Only the first inputWidth*inputHeight bytes, the luminance plane, are
                    // copied.
                    grayLargeOutput.copy1DRangeFrom(0, inputWidth * inputHeight, yuvData);
                } else {
                    grayLarge.copy1DRangeFrom(0, inputWidth * inputHeight, yuvData);
                    bindOutput(grayLarge,grayLargeOutput, largeWidth, largeHeight, false);
                }
            } else {
                // The large size differs from the input, so the luminance plane is resized
                grayInput.copy1DRangeFrom(0, inputWidth * inputHeight, yuvData);
                // Bicubic resizing scales grayInput to the dimensions of whichever allocation is
                // the target.
                resizeScript.setInput(grayInput);
                if (grayLarge == null) {
                    resizeScript.forEach_bicubic(grayLargeOutput);
                } else {
                    resizeScript.forEach_bicubic(grayLarge);
                    bindOutput(grayLarge,grayLargeOutput, largeWidth, largeHeight, false);
                }
            }
        }
        return grayLargeOutput;
    }

    /**
     * Works like getLargeTexture but at the process size, going through rgbaProcessed when
     * rotated.
     */
    public final Allocation getTexture(){
        if(!blurReady){
            blurReady = true;
            yuvToRgbScript.forEach(rgbaInput);
            resizeScript.setInput(rgbaInput);
            if (rgbaProcessed == null) {
                resizeScript.forEach_bicubic(rgbaTexture);
            } else {
                resizeScript.forEach_bicubic(rgbaProcessed);
                bindOutput(rgbaProcessed,rgbaTexture, processWidth, processHeight, true);
            }
        }
        return rgbaTexture;
    }

    /**
     * Copies the luminance plane into grayInput and resizes it to the process size, through
     * grayProcessed when rotated. getBlurred depends on this result.
     */
    public final Allocation getGray(){
        if(!processedReady){
            processedReady = true;
            grayInput.copy1DRangeFrom(0, inputWidth * inputHeight, yuvData);
            resizeScript.setInput(grayInput);
            if (grayProcessed == null) {
                resizeScript.forEach_bicubic(grayOutput);
            } else {
                resizeScript.forEach_bicubic(grayProcessed);
                bindOutput(grayProcessed,grayOutput, processWidth, processHeight, false);
            }
        }
        return grayOutput;
    }


    /**
     * Destroys every allocation and script. The intermediates are null-checked because rotation 0
     * never creates them. No getter may be called afterwards.
     */
    public final void release(){
        yuvInput.destroy();
        rgbaInput.destroy();
        grayInput.destroy();
        if(rgbaProcessed!=null) {
            rgbaProcessed.destroy();
        }
        if(rgbaLarge!=null) {
            rgbaLarge.destroy();
        }
        if(grayProcessed!=null) {
            grayProcessed.destroy();
        }
        if(grayLarge!=null) {
            grayLarge.destroy();
        }
        rgbaTexture.destroy();
        rgbaLargeTexture.destroy();
        grayOutput.destroy();
        grayLargeOutput.destroy();
        blurOutput.destroy();
        blurScript.destroy();
        resizeScript.destroy();
        yuvToRgbScript.destroy();
    }


    /**
     * Returns the internal array itself. Writes to it change what the gray getters read, but not
     * the RGBA getters, which use the copy made into yuvInput during loadImage.
     */
    public final byte[] getYuvData(){
        return yuvData;
    }

}
