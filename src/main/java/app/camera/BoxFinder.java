/*
 * Owns a group of RenderScript allocations sized to one image and drives a shared VizScript over
 * them in two stages. runDetection binds the allocations and the image size to the script, runs
 * one of two row kernels chosen by the flipped flag, runs an init step, then reads back a one-byte
 * flag. findBoxes runs a kernel from sourceA into resultMap and a start step, reads back an
 * integer count and, when it is positive, hands resultMap to a FindBoxesScript. findBoxes binds
 * nothing itself, so its script calls rely on what the last configure bound. releaseAllocations
 * ends the object's use.
 */
package app.camera;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import kotlin.jvm.internal.Intrinsics;

public final class BoxFinder {
   private final RenderScript renderScript;
   private final VizScript viz;
   private final int width;
   private final int height;
   private final boolean flipped;
   /**
    * Six allocations hold unsigned 16-bit values: sourceA, sourceB, mask and resultMap cover width
    * x height, lineScores has one entry per row and boxes has 8000 entries; flagBuffer and
    * countBuffer each hold one value read back from the script.
    */
   private final Allocation sourceA;
   private final Allocation sourceB;
   private final Allocation lineScores;
   private final Allocation boxes;
   private final Allocation mask;
   private final Allocation resultMap;
   private final Allocation flagBuffer;
   private final Allocation countBuffer;

   public BoxFinder(RenderScript rs, VizScript viz, int width, int height, boolean flipped) {
      Intrinsics.checkNotNullParameter(rs, "rs");
      Intrinsics.checkNotNullParameter(viz, "viz");
      this.renderScript = rs;
      this.viz = viz;
      this.width = width;
      this.height = height;
      this.flipped = flipped;
      // Zero-filled host arrays; copyFrom loads them so each 16-bit allocation starts from zero,
      // and each array's length matches the allocation it fills.
      short[] image = new short[width * height];
      short[] lineData = new short[height * 1];
      short[] boxData = new short[8000 * 1];
      Element u16 = Element.U16(rs);
      Allocation sourceA = Allocation.createTyped(rs, Type.createXY(rs, u16, width, height));
      Intrinsics.checkNotNullExpressionValue(sourceA, "createTyped(rs, Type.cre…(rs, u16, width, height))");
      this.sourceA = sourceA;
      this.sourceA.copyFrom(image);
      Allocation sourceB = Allocation.createTyped(rs, Type.createXY(rs, u16, width, height));
      Intrinsics.checkNotNullExpressionValue(sourceB, "createTyped(rs, Type.cre…(rs, u16, width, height))");
      this.sourceB = sourceB;
      this.sourceB.copyFrom(image);
      Allocation lineScores = Allocation.createTyped(rs, Type.createX(rs, u16, height));
      Intrinsics.checkNotNullExpressionValue(lineScores, "createTyped(rs, Type.createX(rs, u16, height))");
      this.lineScores = lineScores;
      this.lineScores.copyFrom(lineData);
      Allocation boxes = Allocation.createTyped(rs, Type.createX(rs, u16, 8000));
      Intrinsics.checkNotNullExpressionValue(boxes, "createTyped(rs, Type.cre…xesScript.MAX_CCL_BOXES))");
      this.boxes = boxes;
      this.boxes.copyFrom(boxData);
      Allocation mask = Allocation.createTyped(rs, Type.createXY(rs, u16, width, height));
      Intrinsics.checkNotNullExpressionValue(mask, "createTyped(rs, Type.cre…(rs, u16, width, height))");
      this.mask = mask;
      this.mask.copyFrom(image);
      Allocation resultMap = Allocation.createTyped(rs, Type.createXY(rs, u16, width, height));
      Intrinsics.checkNotNullExpressionValue(resultMap, "createTyped(rs, Type.cre…(rs, u16, width, height))");
      this.resultMap = resultMap;
      this.resultMap.copyFrom(image);
      // flagBuffer and countBuffer get no initial copy here; they are only read after the script
      // has run.
      Allocation flagBuffer = Allocation.createTyped(rs, Type.createX(rs, Element.U8(rs), 1));
      Intrinsics.checkNotNullExpressionValue(flagBuffer, "createTyped(rs, Type.cre…X(rs, Element.U8(rs), 1))");
      this.flagBuffer = flagBuffer;
      Allocation countBuffer = Allocation.createTyped(rs, Type.createX(rs, Element.I32(rs), 1));
      Intrinsics.checkNotNullExpressionValue(countBuffer, "createTyped(rs, Type.cre…(rs, Element.I32(rs), 1))");
      this.countBuffer = countBuffer;
   }

   /**
    * Runs one of two kernels over lineScores, chosen by flipped; runDetection calls it after
    * configure so the kernel sees the buffers and sizes bound there.
    */
   private final void selectScanMode() {
      if (this.flipped) {
         this.viz.processU16Second(this.lineScores);
      } else {
         this.viz.processU16Default(this.lineScores);
      }
   }

   /**
    * Binds every allocation, resets value Z to 0 and sets the image size on viz, then runs a
    * kernel over boxes; this must come before selectScanMode and runInit, which use these
    * bindings.
    */
   private final void configure() {
      this.viz.setBufferE2(this.lineScores);
      this.viz.setBufferF(this.sourceB);
      this.viz.setBufferG(this.sourceA);
      this.viz.setBufferH(this.mask);
      this.viz.setBufferI(this.boxes);
      this.viz.setValueA0Alloc(this.flagBuffer);
      this.viz.setBufferD0(this.countBuffer);
      this.viz.setValueZ(0);
      this.viz.setImageWidth(this.width);
      this.viz.setImageHeight(this.height);
      this.viz.processU16Third(this.boxes);
   }

   /**
    * finish blocks until all queued kernels complete, so readCount sees what the scripts wrote
    * into countBuffer. resultMap is passed on only for a positive count; zero or a negative count
    * is returned as is.
    */
   public final int findBoxes(FindBoxesScript findBoxesScript) {
      Intrinsics.checkNotNullParameter(findBoxesScript, "findBoxesScript");
      this.viz.processU16PairDefault(this.sourceA, this.resultMap);
      this.viz.runStart();
      this.renderScript.finish();
      int count = readCount();
      if (count > 0) {
         findBoxesScript.process(this.resultMap, this.flipped);
      }

      return count;
   }

   /**
    * Destroys all eight allocations; any later call on this object would touch destroyed
    * allocations.
    */
   public final void releaseAllocations() {
      this.sourceA.destroy();
      this.sourceB.destroy();
      this.lineScores.destroy();
      this.boxes.destroy();
      this.resultMap.destroy();
      this.mask.destroy();
      this.flagBuffer.destroy();
      this.countBuffer.destroy();
   }

   /**
    * Order matters: bindings first, then the row scan, then the init step, then finish so the flag
    * read reflects all three.
    */
   public final boolean runDetection() {
      configure();
      selectScanMode();
      this.viz.runInit();
      this.renderScript.finish();
      return readFlag();
   }

   /**
    * Any non-zero byte counts as true.
    */
   private final boolean readFlag() {
      byte[] data = new byte[1];
      this.flagBuffer.copyTo(data);
      return data[0] != 0;
   }

   /**
    * Returns the single int the script stored in countBuffer.
    */
   private final int readCount() {
      int[] data = new int[1];
      this.countBuffer.copyTo(data);
      return data[0];
   }
}
