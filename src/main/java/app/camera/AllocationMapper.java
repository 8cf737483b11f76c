/*
 * Binds the input allocation, its X and Y sizes and the mapping's homography as a 3x3 matrix onto
 * the shared VizScript, then runs a kernel over the output allocation.
 */
package app.camera;

import android.renderscript.Allocation;

import kotlin.jvm.internal.Intrinsics;

public final class AllocationMapper {
   private final VizScript viz;

   public AllocationMapper(VizScript viz) {
      Intrinsics.checkNotNullParameter(viz, "viz");
      this.viz = viz;
   }

   public final void applyMapping(Allocation input, Allocation output, ImageTransform mapping) {
      Intrinsics.checkNotNullParameter(input, "input");
      Intrinsics.checkNotNullParameter(output, "output");
      Intrinsics.checkNotNullParameter(mapping, "mapping");
      // Every value is set before processU8Vec4Fifth because the kernel reads what is bound on viz
      // when it launches.
      this.viz.setBufferE0Alt(input);
      this.viz.setValueF0Int(input.getType().getX());
      this.viz.setValueG0(input.getType().getY());
      this.viz.setMatrixH0(mapping.getHomography().toMatrix3f());
      this.viz.processU8Vec4Fifth(output);
   }
}
