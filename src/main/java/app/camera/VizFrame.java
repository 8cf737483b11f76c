/*
 * Owns the RenderScript state for one frame geometry. It creates the shared VizScript, a
 * clamp-linear sampler, the mask, histogram, row-count, counter and four four-point rectangle
 * allocations, and every processor built on that same script. Shared buffers and the process size
 * are bound once, after all processors are built. Host copies are refreshed only on explicit
 * reads: isMasked sees new data only after copyMaskFromDevice, while getCounts and readCount copy
 * fresh each call. releaseAll frees the processors, then the buffers, then the script.
 */
package app.camera;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Sampler;
import android.renderscript.Type;
import android.util.Log;

public final class VizFrame {
   public static final Companion Companion = new Companion();
   private final int inputWidth;
   private final int inputHeight;
   private final int inputChannels;
   private final int inputDepth;
   private final int processWidth;
   private final int processHeight;
   private final int rotation;
   private final Sampler sampler;
   private final BlockStatsProcessor barcodeScript;
   private final BoxFinder ocrScript;
   private final FindBoxesScript findBoxesScript;
   private final ScriptFrameBuffers overlayProcessor;
   private final MrzZoneScript mrzProcessor;
   private final AllocationMapper qrScript;
   private final RsEdgeProcessor faceProcessor;
   private final Allocation maskAllocation;
   private final byte[] maskBuffer;
   private final int[] histogramValues;
   private final int[] histogramGridValues;
   private final Allocation rowCounts;
   private final Allocation outputAllocation;
   private final Allocation rectAllocation;
   private final Allocation countAllocation;
   private final Allocation histogramAllocation;
   private final Allocation histogramGridAllocation;
   private final Allocation rectAllocationU;
   private final Allocation rectAllocationT;
   private final Allocation rectAllocationV;
   private final VizScript viz;

   public VizFrame(RenderScript renderScript, int inputWidth, int inputHeight, int inputChannels, int inputDepth, int processWidth, int processHeight, int rotation) {
      this.inputWidth = inputWidth;
      this.inputHeight = inputHeight;
      this.inputChannels = inputChannels;
      this.inputDepth = inputDepth;
      this.processWidth = processWidth;
      this.processHeight = processHeight;
      this.rotation = rotation;
      Log.d("VIZFrame", "Frame created with inputWidth: " + inputWidth + " inputHeight: " + inputHeight + " processWidth: " + processWidth + " processHeight: " + processHeight);
      this.viz = new VizScript(renderScript);
      this.sampler = Sampler.CLAMP_LINEAR(renderScript);
      Element elementU8 = Element.U8(renderScript);
      Element elementU32 = Element.U32(renderScript);
      // One U8 per processed pixel; maskBuffer is its host copy of the same size.
      this.maskAllocation = Allocation.createTyped(renderScript, Type.createXY(renderScript, elementU8, processWidth, processHeight));
      this.maskBuffer = new byte[processWidth * processHeight];
      // One U32 per processed row.
      this.rowCounts = Allocation.createTyped(renderScript, Type.createX(renderScript, elementU32, processHeight));
      this.outputAllocation = Allocation.createTyped(renderScript, (new Type.Builder(renderScript, elementU8)).setX(processWidth).setY(processHeight).create());
      // 256 U32 bins, matching the 256-int host array that getCounts fills.
      this.histogramAllocation = Allocation.createTyped(renderScript, Type.createX(renderScript, elementU32, 256));
      this.histogramValues = new int[256];
      this.histogramGridAllocation = Allocation.createTyped(renderScript, Type.createXY(renderScript, elementU32, 256, processHeight));
      this.histogramGridValues = new int[processHeight * 256];
      // Four F32_2 points per allocation, and the four rectangle allocations share this one type.
      Type rectangleType = Type.createX(renderScript, Element.F32_2(renderScript), 4);
      this.rectAllocation = Allocation.createTyped(renderScript, rectangleType);
      this.rectAllocationT = Allocation.createTyped(renderScript, rectangleType);
      this.rectAllocationU = Allocation.createTyped(renderScript, rectangleType);
      this.rectAllocationV = Allocation.createTyped(renderScript, rectangleType);
      // A single U32 counter, read back by readCount.
      this.countAllocation = Allocation.createTyped(renderScript, Type.createX(renderScript, elementU32, 1));
      this.overlayProcessor = new ScriptFrameBuffers(renderScript, this.viz, inputWidth, inputHeight, inputChannels, inputDepth, processWidth, processHeight, rotation);
      this.findBoxesScript = new FindBoxesScript(renderScript, this.viz);
      this.faceProcessor = new RsEdgeProcessor(renderScript, this.viz, processWidth, processHeight);
      // The zone is sized from inputChannels rather than the process size: width inputChannels and
      // height inputChannels / 3, truncated, so 900 gives 900×300.
      this.mrzProcessor = new MrzZoneScript(renderScript, this.viz, inputChannels, inputChannels / 3, this.findBoxesScript);
      // This BoxFinder is built at the process size with false as its last argument, whereas
      // MrzZoneScript builds its own with true.
      this.ocrScript = new BoxFinder(renderScript, this.viz, processWidth, processHeight, false);
      this.barcodeScript = new BlockStatsProcessor(renderScript, this.viz, processWidth, processHeight);
      this.qrScript = new AllocationMapper(this.viz);
      // Called only after every processor constructor has run on the same VizScript.
      this.bindAllocations();
   }

   private final void bindAllocations() {
      this.viz.setValueM0Alt(this.processWidth);
      this.viz.setValueN2(this.processHeight);
      this.viz.setBufferZ(this.maskAllocation);
      this.viz.setBufferA2(this.histogramAllocation);
      this.viz.setBufferB(this.histogramGridAllocation);
      this.viz.setBufferO0(this.rectAllocation);
      this.viz.setBufferP0(this.rectAllocationT);
      this.viz.setBufferQ0(this.rectAllocationU);
      this.viz.setBufferR0(this.rectAllocationV);
      this.viz.setSampler(this.sampler);
      this.viz.setBufferC(this.countAllocation);
      this.viz.setBufferT0(this.rowCounts);
   }

   public final boolean isMasked(int x, int y) {
      // Row-major index: with processWidth 100, (5, 2) maps to 205. Only the flat index is
      // bounds-checked, so x must stay within [0, processWidth) or it reads a pixel from another
      // row.
      int index = y * this.processWidth + x;
      if (index >= 0 && index < this.maskBuffer.length) {
         // The mask flag is stored in bit 4 of each byte
         return ((this.maskBuffer[index] >> 4) & 1) == 1;
      } else {
         return false;
      }
   }

   /**
    * Processors go first, then the frame's own buffers, and the VizScript last, since every
    * processor uses it; nothing here may be used afterwards.
    */
   public final void releaseAll() {
      this.overlayProcessor.release();
      this.faceProcessor.release();
      this.mrzProcessor.release();
      this.findBoxesScript.release();
      this.ocrScript.releaseAllocations();
      this.barcodeScript.release();
      this.maskAllocation.destroy();
      this.rectAllocation.destroy();
      this.rectAllocationT.destroy();
      this.rectAllocationU.destroy();
      this.rectAllocationV.destroy();
      this.countAllocation.destroy();
      this.rowCounts.destroy();
      this.outputAllocation.destroy();
      this.histogramAllocation.destroy();
      this.histogramGridAllocation.destroy();
      this.viz.destroy();
   }

   /**
    * Copies the device histogram into the same internal array each time and returns it, so earlier
    * results are overwritten.
    */
   public final int[] getCounts() {
      this.histogramAllocation.copyTo(this.histogramValues);
      return this.histogramValues;
   }

   /**
    * Must be called after a kernel writes the mask and before isMasked is expected to see the
    * result.
    */
   public final void copyMaskFromDevice() {
      this.maskAllocation.copyTo(this.maskBuffer);
   }

   public final RsEdgeProcessor getFaceProcessor() {
      return this.faceProcessor;
   }

   public final FindBoxesScript getFindBoxesScript() {
      return this.findBoxesScript;
   }

   public final BoxFinder getOcrScript() {
      return this.ocrScript;
   }

   public final Allocation getOutputAllocation() {
      return this.outputAllocation;
   }

   /**
    * Each call allocates a one-element array and copies the device counter into it.
    */
   public final int readCount() {
      int[] counts = new int[1];
      this.countAllocation.copyTo(counts);
      return counts[0];
   }

   public final Allocation getCountAllocation() {
      return this.countAllocation;
   }

   public final Allocation getHistogramAllocation() {
      return this.histogramAllocation;
   }

   /**
    * Returns the input height given to the constructor.
    */
   public final int getProcessHeight() {
      return this.inputHeight;
   }

   public final int getRotation() {
      return this.rotation;
   }

   public final int getInputWidth() {
      return this.inputWidth;
   }

   public final Allocation getMaskAllocation() {
      return this.maskAllocation;
   }

   public final MrzZoneScript getMrzProcessor() {
      return this.mrzProcessor;
   }

   public final AllocationMapper getQrScript() {
      return this.qrScript;
   }

   public final ScriptFrameBuffers getOverlayProcessor() {
      return this.overlayProcessor;
   }

   public final Allocation getRectAllocation() {
      return this.rectAllocation;
   }

   public final Allocation getRectAllocationU() {
      return this.rectAllocationU;
   }

   public final Allocation getRectAllocationT() {
      return this.rectAllocationT;
   }

   public final Allocation getRectAllocationV() {
      return this.rectAllocationV;
   }

   public final BlockStatsProcessor getBarcodeScript() {
      return this.barcodeScript;
   }

   public final VizScript getViz() {
      return this.viz;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
