package app.camera;

import java.util.concurrent.ExecutionException;
import v2.m;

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

   public final p4.a_2 createBarcodeScanner() {
      p4.b_2 options = (new p4.b_2.a_2())
            .b(256)
            .a();
      p4.a_2 scanner = p4.c_2.a(options);
      return scanner;
   }

   /**
    * Failures and interruption reach the caller as checked exceptions; nothing is caught here.
    */
   public final <T> T awaitTask(v2.j_2<T> task) throws InterruptedException, ExecutionException {
      return m.a(task);
   }
}
