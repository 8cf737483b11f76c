package app.camera;

import android.util.Size;
import androidx.camera.core.o1_2;

/**
 * Bridges the camera library's analyzer callback to CameraPreview; every image goes to the
 * listener's analyzer.
 */
public final class ImageAnalyzerAdapter implements androidx.camera.core.q0_2.a_2 {
   public final CameraPreview listener;

   public ImageAnalyzerAdapter(CameraPreview listener) {
      this.listener = listener;
   }

   @Override
   public Size a() {
      return androidx.camera.core.p0_2.a(this);
   }

   @Override
   public final void b(o1_2 image) {
      CameraPreview.AnalyzerSupplier.analyze(this.listener, image);
   }
}
