/*
 * Bridges CameraX image analysis to CameraPreview: each frame given to analyze is forwarded
 * together with the stored listener to CameraPreview.AnalyzerSupplier.analyze, and the target
 * resolution is left to the interface default.
 */
package app.camera;

import android.util.Size;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

public final class ImageAnalyzerAdapter implements ImageAnalysis.Analyzer {
   public final CameraPreview listener;

   public ImageAnalyzerAdapter(CameraPreview listener) {
      this.listener = listener;
   }

   @Override
   public Size getDefaultTargetResolution() {
      return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
   }

   @Override
   public final void analyze(ImageProxy image) {
      CameraPreview.AnalyzerSupplier.analyze(this.listener, image);
   }
}
