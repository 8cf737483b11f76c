package app.camera;

import java.util.concurrent.ExecutionException;
import com.google.android.gms.tasks.Tasks;

/**
 * Factory for detection clients built from fixed option values.
 */
public final class VisionClients {
   public final v4.d_2 createFaceDetector() {
      v4.e_2 options = (new v4.e_2.a_2())
            .f(1)
            .d(2)
            .c(1)
            .b(1)
            .e(0.15F)
            .a();
      v4.d_2 detector = v4.c_2.a(options);
      return detector;
   }

   public final com.google.mlkit.vision.barcode.BarcodeScanner createBarcodeScanner() {
      com.google.mlkit.vision.barcode.BarcodeScannerOptions options = (new com.google.mlkit.vision.barcode.BarcodeScannerOptions.Builder())
            .setBarcodeFormats(256)
            .build();
      com.google.mlkit.vision.barcode.BarcodeScanner scanner = com.google.mlkit.vision.barcode.BarcodeScanning.getClient(options);
      return scanner;
   }

   /**
    * Failures and interruption reach the caller as checked exceptions; nothing is caught here.
    */
   public final <T> T awaitTask(com.google.android.gms.tasks.Task<T> task) throws InterruptedException, ExecutionException {
      return Tasks.await(task);
   }
}
