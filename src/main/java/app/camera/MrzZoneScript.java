/*
 * Runs the MRZ-zone stage on a VizScript it is handed. The constructor builds row and column index
 * tables, two float2 and three U8 buffers of width by height, and binds them with the size and a
 * padding of 50 into the script. process must run first: prepareInput binds the input image and
 * homography, shifts and clamps the MRZ rectangle in place, and runs a kernel over the padded
 * area. findBoxes then runs the row, column and pair kernels and records the unpadded area that
 * runFinalPass later reuses. getBoxCount runs the BoxFinder, and copyMrzBuffer reads scratchC back
 * to the host.
 */
package app.camera;

import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;
import app.mrz.Matrix2;

public final class MrzZoneScript {
   private final VizScript viz;
   private final int width;
   private final int height;
   private final FindBoxesScript findBoxesScript;
   private final BoxFinder boxFinder;
   private final int padding;
   private final Allocation rowIndices;
   private final Allocation colIndices;
   private final Allocation xCoords;
   private final Allocation yCoords;
   private final Allocation scratchA;
   private final Allocation scratchB;
   private final Allocation scratchC;
   private final Script.LaunchOptions launchOptions;
   private final byte[] mrzBuffer;

   public MrzZoneScript(RenderScript rs, VizScript viz, int width, int height, FindBoxesScript findBoxesScript) {
      this.viz = viz;
      this.width = width;
      this.height = height;
      this.findBoxesScript = findBoxesScript;
      // Pixels added on each side of the MRZ rectangle when launch ranges are built; the same
      // value is also bound into the script.
      this.padding = 50;
      // Sized to match scratchC, which holds one U8 per pixel, so copyTo fills it exactly.
      this.mrzBuffer = new byte[width * height];
      // This BoxFinder owns its own allocations and is freed in release; the VizScript and
      // FindBoxesScript are passed in and destroyed by their owner instead.
      this.boxFinder = new BoxFinder(rs, viz, width, height, true);
      this.launchOptions = new Script.LaunchOptions();
      Element int32 = Element.I32(rs);
      this.rowIndices = Allocation.createTyped(rs, Type.createX(rs, int32, height));
      this.colIndices = Allocation.createTyped(rs, Type.createX(rs, int32, width));

      // Index tables 0..n-1 for the rows and columns of the zone
      int[] rows = new int[height];
      for (int i = 0; i < height; ++i) {
         rows[i] = i;
      }

      this.rowIndices.copyFrom(rows);
      int[] cols = new int[this.width];

      for (int i = 0; i < this.width; ++i) {
         cols[i] = i;
      }

      this.colIndices.copyFrom(cols);
      Element float2 = Element.F32_2(rs);
      this.xCoords = Allocation.createTyped(rs, Type.createXY(rs, float2, this.width, this.height));
      this.yCoords = Allocation.createTyped(rs, Type.createXY(rs, float2, this.width, this.height));
      Element u8 = Element.U8(rs);
      this.scratchA = Allocation.createTyped(rs, Type.createXY(rs, u8, this.width, this.height));
      this.scratchB = Allocation.createTyped(rs, Type.createXY(rs, u8, this.width, this.height));
      this.scratchC = Allocation.createTyped(rs, Type.createXY(rs, u8, this.width, this.height));
      // Buffers and sizes are bound once here, not on every call, so process relies on them
      // staying bound to this script.
      this.viz.setBufferN(this.yCoords);
      this.viz.setBufferM(this.xCoords);
      this.viz.setBufferJ(this.scratchA);
      this.viz.setBufferK(this.scratchB);
      this.viz.setBufferL(this.scratchC);
      this.viz.setValueO(this.width);
      this.viz.setValueS(this.height);
      this.viz.setValueN(this.padding);
   }

   private final void findBoxes(RectF mrzArea) {
      // Ranges are clamped to the zone and end-exclusive; the +1 keeps the right and bottom pixels
      // inside. For left 10.7, right 300.2 and width 320: x1 = max(0, 10 − 50) = 0 and x2 =
      // min(320, 300 + 50 + 1) = 320.
      int x1 = Math.max(0, (int)mrzArea.left - this.padding);
      int x2 = Math.min(this.width, (int)mrzArea.right + this.padding + 1);
      int y1 = Math.max(0, (int)mrzArea.top - this.padding);
      int y2 = Math.min(this.height, (int)mrzArea.bottom + this.padding + 1);
      this.viz.setValueA0(x1);
      this.viz.setValueB0(x2);
      this.viz.setValueC0(y1);
      this.viz.setValueD0Int(y2);
      // The row kernel runs over [y1, y2) of rowIndices, and only then does the column kernel run
      // over [x1, x2) of colIndices.
      Script.LaunchOptions launchRows = new Script.LaunchOptions();
      launchRows.setX(y1, y2);
      Script.LaunchOptions launchCols = new Script.LaunchOptions();
      launchCols.setX(x1, x2);
      this.viz.processI32Alt(this.rowIndices, launchRows);
      this.viz.processI32(this.colIndices, launchCols);
      // The unpadded rectangle is stored in the shared launchOptions for runFinalPass. The ends
      // are exclusive with no +1, so the right column and bottom row are left out.
      this.launchOptions.setX((int)mrzArea.left, (int)mrzArea.right);
      this.launchOptions.setY((int)mrzArea.top, (int)mrzArea.bottom);
      // The first kernel runs over all of scratchC with no bounds; the pair kernel that follows is
      // limited to the stored rectangle.
      this.viz.processU8Twelfth(this.scratchC);
      this.viz.processU8Pair(this.scratchA, this.scratchC, this.launchOptions);
   }

   /**
    * Changes the caller's RectF in place; findBoxes reads the shifted and clamped rectangle from
    * this call.
    */
   private final void prepareInput(Allocation input, ImageTransform homography, RectF mrzArea) {
      this.viz.setBufferL0Alt(input);
      this.viz.setValueM0(input.getType().getX());
      this.viz.setValueN0Alt(input.getType().getY());
      this.viz.setValueJ0(homography.getHeight());
      this.viz.setValueK0(this.height);
      Matrix2 matrix = homography.getHomography();
      this.viz.setMatrixI0(matrix.toMatrix3f());
      // The offset aligns the homography's rows with the bottom of the zone. With height 100 and
      // homography height 80 the rectangle moves down 20; a taller homography gives a negative
      // offset and moves it up.
      int verticalOffset = this.height - homography.getHeight();
      this.viz.setValueY0(verticalOffset);
      mrzArea.offset(0.0F, (float)verticalOffset);
      // Clamps to the last valid pixel, [0, width − 1] and [0, height − 1], before the float
      // values are truncated to ints for launch bounds.
      mrzArea.left = Math.max(0.0F, mrzArea.left);
      mrzArea.right = Math.min((float)this.width - 1.0F, mrzArea.right);
      mrzArea.top = Math.max(0.0F, mrzArea.top);
      mrzArea.bottom = Math.min((float)this.height - 1.0F, mrzArea.bottom);
      Script.LaunchOptions options = new Script.LaunchOptions();
      // Unlike findBoxes, these padded ends get no +1, so this pass stops one pixel short of
      // findBoxes' range on the right and bottom.
      options.setX(Math.max(0, (int)mrzArea.left - this.padding), Math.min(this.width, (int)mrzArea.right + this.padding));
      options.setY(Math.max(0, (int)mrzArea.top - this.padding), Math.min(this.height, (int)mrzArea.bottom + this.padding));
      this.viz.processU8Fifth(this.scratchA, options);
   }

   /**
    * Only allocations created here are destroyed; the shared VizScript and FindBoxesScript are
    * left for their owner.
    */
   public final void release() {
      this.rowIndices.destroy();
      this.colIndices.destroy();
      this.yCoords.destroy();
      this.xCoords.destroy();
      this.scratchA.destroy();
      this.scratchB.destroy();
      this.scratchC.destroy();
      this.boxFinder.releaseAllocations();
   }

   public final void process(Allocation input, ImageTransform mapping, RectF mrzArea) {
      this.prepareInput(input, mapping, mrzArea);
      this.findBoxes(mrzArea);
   }

   /**
    * Returns 0 when runDetection reports false; otherwise it returns the count from findBoxes.
    */
   public final int getBoxCount() {
      int boxCount = 0;
      if (this.boxFinder.runDetection()) {
         boxCount = this.boxFinder.findBoxes(this.findBoxesScript);
      }

      return boxCount;
   }

   /**
    * Returns the same internal array on every call, so the next call overwrites data the caller
    * still holds.
    */
   public final byte[] copyMrzBuffer() {
      this.scratchC.copyTo(this.mrzBuffer);
      return this.mrzBuffer;
   }

   public final void runFinalPass() {
      // Keep a one-pixel margin so neighbour lookups stay inside the zone
      Script.LaunchOptions options = new Script.LaunchOptions();
      // For a stored x range of [0, 320) with width 320, this becomes [1, 319); the order is
      // processU8 on scratchB, then processU8Eleventh on scratchC.
      options.setX(Math.max(1, this.launchOptions.getXStart()), Math.min(this.width - 1, this.launchOptions.getXEnd()));
      options.setY(Math.max(1, this.launchOptions.getYStart()), Math.min(this.height - 1, this.launchOptions.getYEnd()));
      this.viz.processU8(this.scratchB, options);
      this.viz.processU8Eleventh(this.scratchC, options);
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }
}
