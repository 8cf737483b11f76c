/*
 * Creates ML Kit face detector and barcode scanner clients with fixed options, and turns a Play
 * services Task into a blocking call. Each create call builds and returns a new client.
 */
package app.camera;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.concurrent.ExecutionException;

public final class VisionClients {
   public final FaceDetector createFaceDetector() {
      FaceDetectorOptions options = (new FaceDetectorOptions.Builder())
            .setPerformanceMode(1)
            .setLandmarkMode(2)
            .setContourMode(1)
            .setClassificationMode(1)
            .setMinFaceSize(0.15F)
            .build();
      // The options are built on every call, so each call returns a separate detector client.
      FaceDetector detector = FaceDetection.getClient(options);
      return detector;
   }

   public final BarcodeScanner createBarcodeScanner() {
      BarcodeScannerOptions options = (new BarcodeScannerOptions.Builder())
            .setBarcodeFormats(256)
            .build();
      BarcodeScanner scanner = BarcodeScanning.getClient(options);
      return scanner;
   }

   /**
    * Tasks.await blocks until the task completes and returns its result. A failed task surfaces as
    * ExecutionException, and the call is not allowed on the main thread.
    */
   public final <T> T awaitTask(Task<T> task) throws InterruptedException, ExecutionException {
      return Tasks.await(task);
   }
}
