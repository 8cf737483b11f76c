/*
 * Scales a TextureView about its centre so a frame of the given size keeps its aspect ratio: one
 * axis shrinks and the other stays at 1. A view that has not been laid out, with zero width or
 * height, is left untouched.
 */
package app.camera;

import android.graphics.Matrix;
import android.view.TextureView;

public final class PreviewTransformer {
   public static final PreviewTransformer INSTANCE = new PreviewTransformer();

   public final void applyAspectFit(TextureView overlayView, int frameWidth, int frameHeight) {
      if (overlayView.getWidth() != 0 && overlayView.getHeight() != 0) {
         float viewWidth = (float)overlayView.getWidth();
         float viewHeight = (float)overlayView.getHeight();
         float viewAspect = viewWidth / viewHeight;
         float frameAspect = (float)frameWidth / (float)frameHeight;
         Matrix matrix = new Matrix();
         // Example: a 1000×1000 view (aspect 1) and a 640×480 frame (aspect 1.333) take the else
         // branch, so y scales by 1 / 1.333 = 0.75, giving a centred 1000×750 image.
         if (frameAspect < viewAspect) {
            matrix.setScale(frameAspect / viewAspect, 1.0F, viewWidth / 2.0F, viewHeight / 2.0F);
         } else {
            matrix.setScale(1.0F, viewAspect / frameAspect, viewWidth / 2.0F, viewHeight / 2.0F);
         }

         overlayView.setTransform(matrix);
      }
   }

   private PreviewTransformer() {
   }
}
