/*
 * Runs ML Kit face detection and barcode scanning on camera images and reduces their output to two
 * result types. detectFaceAndQr reports whether a face and a barcode were found, retries face
 * detection on a flipped image when the first pass finds none, checks the first barcode's edge
 * brightness, and turns face boxes into fractions of the image size. detectDocument takes the
 * largest barcode and the largest face whose centre lies in the left third of a document border,
 * then builds a face crop centred on the eyes and an enlarged barcode box, both clamped to the
 * border. Both public calls block on the ML Kit tasks and fall back to empty results when a task
 * fails, is cancelled or the thread is interrupted.
 */
package app.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SizeF;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.mrz.FaceDetectionResult;
import app.mrz.FaceRegions;
import document.trace.FaceBox;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceLandmark;
import kotlin.collections.CollectionsKt;

public final class FaceAndQrDetector {
   public static final FaceAndQrDetector.Companion Companion = new FaceAndQrDetector.Companion(null);
   private static final String TAG = "FaceAndQRCodeDetector";
   /**
    * Both clients are created once from the helper in the constructor and released together by
    * close.
    */
   private final FaceDetector faceDetector;
   private final BarcodeScanner barcodeScanner;
   private final VisionClients mlKitHelper;

   public FaceAndQrDetector(VisionClients mlKitHelper) {
      Intrinsics.checkNotNullParameter(mlKitHelper, "mlKitHelper");
      this.mlKitHelper = mlKitHelper;
      this.faceDetector = mlKitHelper.createFaceDetector();
      this.barcodeScanner = mlKitHelper.createBarcodeScanner();
   }

   /**
    * Sums the pixels in [startIndex, endIndex) of the list; a pixel whose index falls outside
    * imageData is skipped rather than failing. Each byte is read as unsigned, giving 0..255.
    */
   private final int sumBrightness(
      List<FaceAndQrDetector.Pixel> pixels, int startIndex, int endIndex, int rowStride, byte[] imageData
   ) {
      int sum = 0;

      for (int index = startIndex; index < endIndex; index++) {
         FaceAndQrDetector.Pixel pixel = pixels.get(index);
         // Row-major index with one byte per pixel: row 3, column 10 and rowStride 640 give 1930.
         int pixelIndex = pixel.getRow() * rowStride + pixel.getColumn();
         if (pixelIndex >= 0 && pixelIndex < imageData.length) {
            sum += imageData[pixelIndex] & 0xFF;
         }
      }

      return sum;
   }

   /**
    * With no arguments this returns Integer.MAX_VALUE.
    */
   private final int minOf(int... values) {
      int min = Integer.MAX_VALUE;

      for (int value : values) {
         min = Math.min(min, value);
      }

      return min;
   }

   /**
    * Float division, so a zero denominator gives Infinity or NaN rather than an exception.
    */
   private final float ratio(int numerator, int denominator) {
      return (float)numerator / denominator;
   }

   private final int area(Rect rect) {
      return rect.width() * rect.height();
   }

   /**
    * Grows the box on every side by 19% of its longer side: a 100x60 box at left 200, top 300
    * grows by 19 to 181,281 through 319,379. Returns null for a null box or when any grown edge is
    * negative; otherwise the result is clamped to documentBorder.
    */
   private final Rect expandBorder(Rect boundingBox, Rect documentBorder) {
      if (boundingBox == null) {
         return null;
      } else {
         float expandBy = Math.max(boundingBox.width(), boundingBox.height()) * 0.19F;
         RectF expandedBorderF = new RectF(
            boundingBox.left - expandBy,
            boundingBox.top - expandBy,
            boundingBox.right + expandBy,
            boundingBox.bottom + expandBy
         );
         if (expandedBorderF.left < 0.0F
            || expandedBorderF.top < 0.0F
            || expandedBorderF.right < 0.0F
            || expandedBorderF.bottom < 0.0F) {
            return null;
         } else {
            Rect expandedBorder = this.clampRect(
               expandedBorderF,
               documentBorder.left,
               documentBorder.top,
               documentBorder.right,
               documentBorder.bottom
            );
            return expandedBorder;
         }
      }
   }

   /**
    * Each limit is clamped into the rect's own span, so overlapping inputs give their
    * intersection: rect 10..50 with minX 20 and maxX 40 gives 20..40, while minX 0 and maxX 100
    * leave 10..50. Float edges are truncated by the int cast.
    */
   private final Rect clampRect(RectF rectF, int minX, int minY, int maxX, int maxY) {
      Rect clampedRect = new Rect();
      clampedRect.left = Math.max((int)rectF.left, Math.min((int)rectF.right, minX));
      clampedRect.right = Math.max((int)rectF.left, Math.min((int)rectF.right, maxX));
      clampedRect.top = Math.max((int)rectF.top, Math.min((int)rectF.bottom, minY));
      clampedRect.bottom = Math.max((int)rectF.top, Math.min((int)rectF.bottom, maxY));
      return clampedRect;
   }

   /**
    * Centres a crop on the midpoint of ML Kit's left and right eye landmarks, types 4 and 10. Its
    * size comes from scaleSize, capped at 1.5 times the face box width and at the border height.
    * Example: window 300x400 and a face 80 wide give a 120 cap, so a 0.4 scale and a 120x160 size,
    * under half the window in both dimensions, so null. A face 100 wide gives 150x200, which is
    * not under half the width, so a rect is built. Also null when the face, the window size or
    * either eye is missing.
    */
   private final Rect selectFaceRect(Face face, SizeF faceWindowSize, Rect documentBorder) {
      if (face != null && faceWindowSize != null) {
         FaceLandmark eyeLeft = face.getLandmark(4);
         FaceLandmark eyeRight = face.getLandmark(10);
         if (eyeLeft != null && eyeRight != null) {
            float eyeCenterX = (eyeLeft.getPosition().x + eyeRight.getPosition().x) / 2.0F;
            float eyeCenterY = (eyeLeft.getPosition().y + eyeRight.getPosition().y) / 2.0F;
            Rect bb = face.getBoundingBox();
            Intrinsics.checkNotNullExpressionValue(bb, "bestFace.boundingBox");
            SizeF allowedFaceSize = this.scaleSize(
               faceWindowSize, bb.width() * 1.5F, documentBorder.height()
            );
            float adjustedLeft;
            // No face rect when the allowed size is under half the window in both dimensions
            if (!(allowedFaceSize.getWidth() < faceWindowSize.getWidth() / 2.0F)
               || !(allowedFaceSize.getHeight() < faceWindowSize.getHeight() / 2.0F)) {
               adjustedLeft = eyeCenterX - allowedFaceSize.getWidth() / 2.0F;
               float adjustedTop = eyeCenterY - allowedFaceSize.getHeight() / 2.0F;
               RectF faceRectF = new RectF(
                  0.0F, 0.0F, allowedFaceSize.getWidth(), allowedFaceSize.getHeight()
               );
               faceRectF.offsetTo(adjustedLeft, adjustedTop);
               return this.clampRect(
                  faceRectF, documentBorder.left, documentBorder.top, documentBorder.right, documentBorder.bottom
               );
            } else {
               return null;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Height is scaled by maximumWidth over the current width even when the width itself is not
    * changed: 300x400 with maximumWidth 600 gives 300 wide and min(800, maximumHeight) high.
    */
   private final SizeF scaleSize(SizeF sizeF, float maximumWidth, float maximumHeight) {
      float multiplierToFitWidth = maximumWidth / sizeF.getWidth();
      return new SizeF(
         Math.min(sizeF.getWidth(), maximumWidth),
         Math.min(sizeF.getHeight() * multiplierToFitWidth, maximumHeight)
      );
   }

   // Bresenham-style rasterization of the line between two points, one pixel per column
   private final List<FaceAndQrDetector.Pixel> buildScanLines(int leftX, int leftY, int rightX, int rightY) {
      // Rising lines are walked from the lower y and each y is mirrored back, so y moves by at
      // most one per column. Example: (0,0) to (4,2) gives (0,0), (1,1), (2,1), (3,2). The end
      // column is excluded, and leftX >= rightX gives an empty list.
      boolean backward = leftY > rightY;
      int startY = backward ? rightY : leftY;
      int endY = backward ? leftY : rightY;
      List<FaceAndQrDetector.Pixel> line = new ArrayList();
      int y = startY;
      int width = rightX - leftX;
      int slope = 2 * (endY - startY);
      int error = slope - width;

      for (int x = leftX; x < rightX; x++) {
         line.add(new FaceAndQrDetector.Pixel(x, backward ? endY - (y - startY) : y));
         if (error >= 0) {
            y++;
            error = error + slope - 2 * width;
         } else {
            error += slope;
         }
      }

      return line;
   }

   /**
    * Edges are divided by the image width or height, so a box from 160 to 480 in a 640-wide image
    * gives 0.25 and 0.75; FaceBox gets left, right, top, bottom in that order.
    */
   private final List<FaceBox> toFaceBoxes(List<? extends Face> faces, int w, int h) {
      List<FaceBox> faceBoxes = new ArrayList(CollectionsKt.collectionSizeOrDefault(faces, 10));

      for (Face face : faces) {
         FaceBox faceBox = new FaceBox(
            this.ratio(face.getBoundingBox().left, w),
            this.ratio(face.getBoundingBox().right, w),
            this.ratio(face.getBoundingBox().top, h),
            this.ratio(face.getBoundingBox().bottom, h)
         );
         faceBoxes.add(faceBox);
      }

      return faceBoxes;
   }

   /**
    * Only the box centre is tested; Rect.contains counts the left and top edges as inside and the
    * right and bottom edges as outside.
    */
   private final List<Face> filterFacesInside(List<? extends Face> faces, Rect documentBorder) {
      List<Face> facesInside = new ArrayList();

      for (Face face : faces) {
         if (documentBorder.contains(face.getBoundingBox().centerX(), face.getBoundingBox().centerY())) {
            facesInside.add(face);
         }
      }

      return facesInside;
   }

   /**
    * Entries whose getBoundingBox() is null are dropped; on equal areas the earlier one wins. Empty or all-null
    * input gives null.
    */
   private final Barcode pickLargestBarcode(List<? extends Barcode> barcodes) {
      List<Barcode> barcodesWithBoundingBoxes = new ArrayList();

      for (Barcode barcode : barcodes) {
         if (barcode.getBoundingBox() != null) {
            barcodesWithBoundingBoxes.add(barcode);
         }
      }

      Iterator<Barcode> it = barcodesWithBoundingBoxes.iterator();
      if (!it.hasNext()) {
         return null;
      }

      Barcode largest = it.next();
      Rect largestBox = largest.getBoundingBox();
      int largestArea = largestBox != null ? this.area(largestBox) : 0;

      while (it.hasNext()) {
         Barcode candidate = it.next();
         Rect candidateBox = candidate.getBoundingBox();
         int candidateArea = candidateBox != null ? this.area(candidateBox) : 0;
         if (largestArea < candidateArea) {
            largest = candidate;
            largestArea = candidateArea;
         }
      }

      return largest;
   }

   private final boolean isValidDocument(Barcode barcode, InputImage inputImage) {
      Point[] cornerPoints = barcode.getCornerPoints();
      byte[] bytes = (byte[])null;
      ByteBuffer buffer = inputImage.getByteBuffer();
      if (buffer != null) {
         bytes = buffer.array();
      }

      if (cornerPoints != null && cornerPoints.length == 4 && bytes != null) {
         Point topLeft = cornerPoints[0];
         Point topRight = cornerPoints[1];
         Point bottomRight = cornerPoints[2];
         Point bottomLeft = cornerPoints[3];
         List<FaceAndQrDetector.Pixel> topSide = this.buildScanLines(
            topLeft.x + 2, topLeft.y + 2, topRight.x - 2, topRight.y + 2
         );
         List<FaceAndQrDetector.Pixel> bottomSide = this.buildScanLines(
            bottomLeft.x + 2, bottomLeft.y - 2, bottomRight.x - 2, bottomRight.y - 2
         );
         // The image width is used as the row stride, so the buffer's leading bytes are read as
         // one byte per pixel.
         int rowStride = inputImage.getWidth();
         // A quarter of the shorter line: lines of 40 and 36 pixels give 9. A line under 4 pixels
         // gives 0, every sum is then 0 and the total check returns false.
         int pixelsToUse = Math.min(topSide.size() / 4, bottomSide.size() / 4);
         int brightnessTopStart = this.sumBrightness(topSide, 0, pixelsToUse, rowStride, bytes);
         int brightnessTopEnd = this.sumBrightness(
            topSide, topSide.size() - pixelsToUse, topSide.size(), rowStride, bytes
         );
         int brightnessBottomStart = this.sumBrightness(bottomSide, 0, pixelsToUse, rowStride, bytes);
         int brightnessBottomEnd = this.sumBrightness(
            bottomSide, bottomSide.size() - pixelsToUse, bottomSide.size(), rowStride, bytes
         );
         int brightnessMin = this.minOf(
            brightnessTopStart, brightnessTopEnd, brightnessBottomStart, brightnessBottomEnd
         );
         int brightnessTotal = brightnessTopStart + brightnessTopEnd + brightnessBottomStart + brightnessBottomEnd;
         // The zero-total check comes first so the division never runs on 0.
         return brightnessTotal != 0
            && (float)brightnessMin / brightnessTotal < 0.22F
            && brightnessMin == brightnessTopStart;
      } else {
         return false;
      }
   }

   /**
    * Both tasks are started before waiting on either, so they can run together.
    */
   private final FaceDetectionResult detectFaceAndQrBlocking(
      InputImage inputImage, InputImage flippedImage
   ) throws InterruptedException, ExecutionException {
      Task<List<Face>> taskFace = this.faceDetector.process(inputImage);
      Intrinsics.checkNotNullExpressionValue(taskFace, "faceDetector.process(inputImage)");
      Task<List<Barcode>> taskBarcodes = this.barcodeScanner.process(inputImage);
      Intrinsics.checkNotNullExpressionValue(taskBarcodes, "barcodeScanner.process(inputImage)");
      List faces = this.mlKitHelper.awaitTask(taskFace);
      List barcodes = this.mlKitHelper.awaitTask(taskBarcodes);
      boolean faceFlipped;
      boolean validDocument = false;
      // Only when the upright image has no faces is the flipped image tried; its faces replace the
      // empty list, so later face boxes come from the flipped image but are still divided by
      // inputImage's size.
      if (faces.isEmpty()) {
         Task<List<Face>> taskFaceFlipped = this.faceDetector.process(flippedImage);
         Intrinsics.checkNotNullExpressionValue(taskFaceFlipped, "faceDetector.process(flippedImage)");
         faces = this.mlKitHelper.awaitTask(taskFaceFlipped);
         Intrinsics.checkNotNullExpressionValue(faces, "faces");
         faceFlipped = !faces.isEmpty();
      } else {
         faceFlipped = false;
      }

      Intrinsics.checkNotNullExpressionValue(barcodes, "barcodes");
      // Only the first barcode is checked here, not the largest one.
      if (!barcodes.isEmpty()) {
         Barcode firstBarcode = (Barcode)barcodes.get(0);
         Intrinsics.checkNotNullExpressionValue(firstBarcode, "barcodes[0]");
         validDocument = this.isValidDocument(firstBarcode, inputImage);
      }

      Intrinsics.checkNotNullExpressionValue(faces, "faces");
      boolean faceFound = !faces.isEmpty();
      boolean qrCodeFound = !barcodes.isEmpty();
      Intrinsics.checkNotNullExpressionValue(faces, "faces");
      List<FaceBox> faceLocations = this.toFaceBoxes(faces, inputImage.getWidth(), inputImage.getHeight());
      return new FaceDetectionResult(faceFound, qrCodeFound, faceFlipped, validDocument, faceLocations);
   }

   /**
    * Face detection runs only when faceWindowSize is given; without it faces stays empty and
    * faceRect ends up null.
    */
   private final FaceRegions detectDocumentBlocking(
      InputImage inputImage, Rect documentBorder, SizeF faceWindowSize
   ) throws InterruptedException, ExecutionException {
      Task<List<Face>> taskFace = null;
      if (faceWindowSize != null) {
         taskFace = this.faceDetector.process(inputImage);
      }

      Task<List<Barcode>> taskBarcodes = this.barcodeScanner.process(inputImage);
      Intrinsics.checkNotNullExpressionValue(taskBarcodes, "barcodeScanner.process(inputImage)");
      List faces = taskFace == null
         ? CollectionsKt.emptyList()
         : this.mlKitHelper.awaitTask(taskFace);
      List barcodes = this.mlKitHelper.awaitTask(taskBarcodes);
      Intrinsics.checkNotNullExpressionValue(barcodes, "barcodes");
      Barcode barcode = this.pickLargestBarcode(barcodes);
      // Faces are searched in the left third of the document
      Rect allowedFaceSearchArea = new Rect(
         documentBorder.left, documentBorder.top, documentBorder.left + (documentBorder.right - documentBorder.left) / 3, documentBorder.bottom
      );
      Intrinsics.checkNotNullExpressionValue(faces, "faces");
      List<Face> faceInside = this.filterFacesInside(faces, allowedFaceSearchArea);
      Face bestFace = this.largestFace(faceInside);
      Rect faceRect = this.selectFaceRect(bestFace, faceWindowSize, documentBorder);
      // Face boxes are built from every detected face, not just those in the search area.
      Rect qrCodeBoundingBox = this.expandBorder(barcode != null ? barcode.getBoundingBox() : null, documentBorder);
      // Barcode fields are filled only when a largest barcode exists and its grown box is not
      // pushed past zero; otherwise they are passed as null.
      return barcode != null && qrCodeBoundingBox != null
         ? new FaceRegions(
            faceRect, this.toFaceBoxes(faces, inputImage.getWidth(), inputImage.getHeight()), qrCodeBoundingBox, barcode.getRawValue()
         )
         : new FaceRegions(
            faceRect, this.toFaceBoxes(faces, inputImage.getWidth(), inputImage.getHeight()), null, null, 12, null
         );
   }

   /**
    * Null for an empty list; on equal areas the earlier face is kept.
    */
   private final Face largestFace(List<? extends Face> faces) {
      Iterator<? extends Face> it = faces.iterator();
      if (!it.hasNext()) {
         return null;
      }

      Face largest = it.next();
      Rect largestBox = largest.getBoundingBox();
      Intrinsics.checkNotNullExpressionValue(largestBox, "it.boundingBox");
      int largestArea = this.area(largestBox);

      while (it.hasNext()) {
         Face candidate = it.next();
         Rect candidateBox = candidate.getBoundingBox();
         Intrinsics.checkNotNullExpressionValue(candidateBox, "it.boundingBox");
         int candidateArea = this.area(candidateBox);
         if (largestArea < candidateArea) {
            largest = candidate;
            largestArea = candidateArea;
         }
      }

      return largest;
   }

   /**
    * Each failure is logged and gives a result with all four flags false.
    */
   public final FaceDetectionResult detectFaceAndQr(InputImage inputImage, InputImage flippedImage) {
      Intrinsics.checkNotNullParameter(inputImage, "inputImage");
      Intrinsics.checkNotNullParameter(flippedImage, "flippedImage");
      FaceDetectionResult result;
      try {
         result = this.detectFaceAndQrBlocking(inputImage, flippedImage);
      } catch (ExecutionException e) {
         Log.w(TAG, "Task to detect face failed", e);
         result = new FaceDetectionResult(false, false, false, false, null, 31, null);
      } catch (InterruptedException e) {
         Log.w(TAG, "Task to detect face failed", e);
         // Interruption is caught here, so the thread's interrupt flag is set again for callers to
         // see.
         Thread.currentThread().interrupt();
         result = new FaceDetectionResult(false, false, false, false, null, 31, null);
      } catch (CancellationException e) {
         Log.w(TAG, "Task to detect face failed", e);
         result = new FaceDetectionResult(false, false, false, false, null, 31, null);
      }

      return result;
   }

   /**
    * Each failure is logged and gives a FaceRegions built with every argument null.
    */
   public final FaceRegions detectDocument(InputImage inputImage, Rect documentBorder, SizeF faceWindowSize) {
      Intrinsics.checkNotNullParameter(inputImage, "inputImage");
      Intrinsics.checkNotNullParameter(documentBorder, "documentBorder");
      FaceRegions result;
      try {
         result = this.detectDocumentBlocking(inputImage, documentBorder, faceWindowSize);
      } catch (ExecutionException e) {
         Log.w(TAG, "Task to detect face failed", e);
         result = new FaceRegions(null, null, null, null, 15, null);
      } catch (InterruptedException e) {
         Log.w(TAG, "Task to detect face failed", e);
         Thread.currentThread().interrupt();
         result = new FaceRegions(null, null, null, null, 15, null);
      } catch (CancellationException e) {
         Log.w(TAG, "Task to detect face failed", e);
         result = new FaceRegions(null, null, null, null, 15, null);
      }

      return result;
   }

   /**
    * Closes both ML Kit clients; detection calls after this go to closed clients.
    */
   public final void close() {
      this.faceDetector.close();
      this.barcodeScanner.close();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

   /**
    * Column is the x coordinate and row the y coordinate; sumBrightness combines them into a
    * buffer index.
    */
   private static final class Pixel {
      private final int column;
      private final int row;

      public Pixel(int column, int row) {
         this.column = column;
         this.row = row;
      }

      public final int getColumn() {
         return this.column;
      }

      public final int getRow() {
         return this.row;
      }
   }
}
