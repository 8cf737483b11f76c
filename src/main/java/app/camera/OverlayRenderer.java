/*
 * Draws overlays through a shared VizScript into two targets: an RGBA allocation tied to the
 * TextureView's surface, made lazily and sent with pushFrame, and an OverlayTexture into which an
 * Android View is drawn. attachView supplies that texture; without one, updateOverlayState returns
 * early and drawFaceOverlay does nothing. markDirty makes the next drawDocumentOverlay redraw the
 * view into the texture before its kernel runs. drawOcrResult packs the MRZ line rectangles into
 * an int buffer for the script, and release frees the allocations, surface and texture.
 */
package app.camera;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.Short4;
import android.renderscript.Type;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import app.mrz.Matrix2;
import app.mrz.MrzData;
import app.mrz.OverlayStyle;
import app.mrz.Quadrilateral;
import java.util.List;

public final class OverlayRenderer {
   private final RenderScript renderScript;
   private final VizScript viz;
   private final int width;
   private final int height;
   private final Allocation ocrAllocation;
   private final int[] ocrBuffer;
   private Surface surface;
   private Allocation overlayAllocation;
   private OverlayTexture overlayTexture;
   private boolean dirty;
   private TextureView textureView;

   public OverlayRenderer(RenderScript rs, VizScript viz, int width, int height, int boxCount) {
      this.renderScript = rs;
      this.viz = viz;
      this.width = width;
      this.height = height;
      // 800 ints hold 200 rectangles of four ints. drawOcrResult writes (rows × cols + 1) × 4
      // ints, so rows × cols must stay at or below 199.
      this.ocrAllocation = Allocation.createTyped(rs, Type.createX(rs, Element.I32(rs), 800));
      this.ocrBuffer = new int[800];
      viz.setBufferZ0(this.ocrAllocation);
      viz.setValueU0(width);
      viz.setValueV2(height);
      viz.setValueT2(boxCount);
   }

   private final OverlayTexture getOrCreateTexture(View view) {
      // Uses the layout-param size, not the measured size; this must be a positive pixel count for
      // Type.createXY, and it is compared on later calls to decide reuse.
      int width = view.getLayoutParams().width;
      int height = view.getLayoutParams().height;
      OverlayTexture texture = this.overlayTexture;
      // Reuses the texture only for the same view with an unchanged layout size; otherwise the old
      // one is destroyed first.
      if ((texture != null ? texture.getTexture() : null) != null && texture.getView() == view && texture.getWidth() == width && texture.getHeight() == height) {
         return texture;
      }

      if (texture != null) {
         texture.release();
      }

      RenderScript rs = this.renderScript;
      Type type = Type.createXY(rs, Element.RGBA_8888(rs), width, height);
      // drawToSurface calls getSurface and ioReceive on this allocation, so its usage flags must
      // allow surface input.
      Allocation allocation = Allocation.createTyped(this.renderScript, type, 35);
      return new OverlayTexture(view, allocation, width, height);
   }

   /**
    * Builds a homography from the four document corners to the texture size, then binds the
    * texture, its size, a stroke width, the inverse matrix and inputHeight / inputWidth. With
    * scale true, a 400-wide texture, an inputWidth of 800 and stroke 4, the stroke becomes 0.5 × 4
    * = 2; with scale false it stays 4.
    */
   private final void updateOverlayState(Quadrilateral document, boolean scale, OverlayStyle overlaySettings, int inputWidth, int inputHeight) {
      OverlayTexture texture = this.overlayTexture;
      if (texture == null) {
         return;
      } else {
         float aspectRatio = (float)texture.getWidth() / (float)texture.getHeight();
         ImageTransform homography = DocumentHomographyFactory.instance.computeHomography(aspectRatio, document.getTopLeft(), document.getTopRight(), document.getBottomRight(), document.getBottomLeft(), texture.getWidth(), texture.getHeight());
         this.viz.setBufferO2(texture.getTexture());
         this.viz.setValueP0(texture.getWidth());
         this.viz.setValueQ0(texture.getHeight());
         float widthScale = scale ? (float)texture.getWidth() / inputWidth : 1.0F;
         this.viz.setValueR0(widthScale * overlaySettings.getStrokeWidth());
         Matrix2 inverse = homography.getHomography().inverse();
         this.viz.setMatrixW0(inverse.toMatrix3f());
         this.viz.setValueX0((float)inputHeight / (float)inputWidth);
      }
   }

   /**
    * The view is drawn through the surface's canvas and posted, then ioReceive copies the posted
    * frame into the allocation, so it must come after unlockCanvasAndPost. An
    * IllegalArgumentException is logged and the frame is skipped.
    */
   private final void drawToSurface() {
      OverlayTexture overlayTexture = this.overlayTexture;
      if (overlayTexture == null) return;
      try {
         Surface surface = overlayTexture.getTexture().getSurface();
         Canvas canvas = surface.lockCanvas((Rect)null);
         overlayTexture.getView().draw(canvas);
         surface.unlockCanvasAndPost(canvas);
         overlayTexture.getTexture().ioReceive();
      } catch (IllegalArgumentException ex) {
         Log.w("OverlayScript", "Failed to lock canvas and update inputTexture", (Throwable)ex);
      }
   }

   /**
    * The flag is cleared even when drawToSurface fails, so the view is not redrawn again until the
    * next markDirty.
    */
   private final void flushPendingDraw() {
      if (this.dirty) {
         this.drawToSurface();
         this.dirty = false;
      }
   }

   /**
    * Returns null while no TextureView is set or it is not yet available, and callers then skip
    * drawing. On the first available call it wraps the SurfaceTexture in a Surface and creates an
    * allocation of the constructor's size on it; later calls return that same allocation.
    */
   private final Allocation getOrCreateAllocation() {
      TextureView textureView = this.textureView;
      if (textureView != null && textureView.isAvailable()) {
         if (this.overlayAllocation == null) {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            this.surface = new Surface(surfaceTexture);
            RenderScript rs = this.renderScript;
            Type type = Type.createXY(rs, Element.RGBA_8888(rs), this.width, this.height);
            Allocation allocation = Allocation.createTyped(this.renderScript, type, 65);
            allocation.setSurface(this.surface);
            this.overlayAllocation = allocation;
         }

         return this.overlayAllocation;
      } else {
         return null;
      }
   }

   /**
    * A destroy failure on the overlay allocation is logged rather than thrown, so the surface and
    * texture are still released afterwards.
    */
   public final void release() {
      this.ocrAllocation.destroy();
      Allocation allocation = this.overlayAllocation;
      if (allocation != null) {
         try {
            allocation.destroy();
         } catch (RSInvalidStateException ex) {
            Log.w("OverlayScript", "Failed to destroy the overlay", (Throwable)ex);
         }
      }

      Surface surface = this.surface;
      if (surface != null) {
         surface.release();
      }

      this.surface = null;
      OverlayTexture texture = this.overlayTexture;
      if (texture != null) {
         texture.release();
      }

      this.overlayTexture = null;
   }

   /**
    * The width and height parameters are the input size for updateOverlayState, not the fields.
    * Order matters: bind the output, flush any pending view draw so the texture is current, update
    * the state, then run the kernel on the input.
    */
   public final void drawDocumentOverlay(Allocation input, Quadrilateral document, OverlayStyle overlaySettings, int width, int height) {
      Allocation maybeNull = this.getOrCreateAllocation();
      if (maybeNull != null) {
         this.viz.setBufferS0(maybeNull);
         this.flushPendingDraw();
         this.updateOverlayState(document, false, overlaySettings, width, height);
         this.viz.processU8Thirteenth(input);
      }
   }

   /**
    * The mask colour is converted to an (r, g, b, a) vector, and the kernel runs over the output
    * allocation itself rather than over an input image.
    */
   public final void drawSettingsOverlay(OverlayStyle overlaySettings) {
      Allocation maybeNull = this.getOrCreateAllocation();
      if (maybeNull != null) {
         this.viz.setBufferS0(maybeNull);
         this.viz.setOverlayColor(this.colorToShort4(overlaySettings.getMaskColor()));
         this.viz.processU8Vec4Fourth(maybeNull);
      }
   }

   /**
    * The list must be non-empty, since get(0) throws on an empty one. Each rectangle goes at (row
    * × numCols + column) × 4, with numCols taken from the first row, so a shorter later row leaves
    * stale slots and a longer one spills into the next row.
    */
   public final void drawOcrResult(MrzData ocrResult, OverlayStyle overlaySettings) {
      // Starts inverted and so empty; Rect.union then copies the first non-empty rectangle, and
      // empty rectangles add nothing.
      Rect borderRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
      List<List<Rect>> ocrRects = ocrResult.getLineRects();
      int numRows = ocrRects.size();
      int numCols = ocrRects.get(0).size();
      int row = 0;

      for (List<Rect> rowRects : ocrRects) {
         int column = 0;

         for (Rect rect : rowRects) {
            int offset = (row * numCols + column) * 4;
            this.ocrBuffer[offset] = rect.left;
            this.ocrBuffer[offset + 1] = rect.top;
            this.ocrBuffer[offset + 2] = rect.right;
            this.ocrBuffer[offset + 3] = rect.bottom;
            borderRect.union(rect);
            column++;
         }

         row++;
      }

      // The slot after the line rects holds their common bounding rect
      int totalRects = numRows * numCols;
      int borderOffset = totalRects * 4;
      this.ocrBuffer[borderOffset] = borderRect.left;
      this.ocrBuffer[borderOffset + 1] = borderRect.top;
      this.ocrBuffer[borderOffset + 2] = borderRect.right;
      this.ocrBuffer[borderOffset + 3] = borderRect.bottom;
      // Example: 2 rows of 3 rectangles fill ints 0..23, the border goes at 24..27, and (6 + 1) ×
      // 4 = 28 ints are copied.
      this.ocrAllocation.copy1DRangeFrom(0, (totalRects + 1) * 4, this.ocrBuffer);
      // The rectangle count passed is totalRects, without the border slot; each flag travels with
      // its colour as an (r, g, b, a) vector.
      this.viz.invokeFlags(
            overlaySettings.isShowOverlay(), this.colorToShort4(overlaySettings.getFillColor()),
            overlaySettings.isShowBorder(), this.colorToShort4(overlaySettings.getCornerColor()),
            overlaySettings.isShowGrid(), this.colorToShort4(overlaySettings.getEdgeColor()),
            totalRects
      );
   }

   /**
    * Unlike drawDocumentOverlay, this does not flush a pending view draw, and it scales the stroke
    * to the texture width.
    */
   public final void drawFaceOverlay(Allocation input, Quadrilateral document, OverlayStyle overlaySettings, int width, int height) {
      if (this.overlayTexture != null) {
         Allocation maybeNull = this.getOrCreateAllocation();
         if (maybeNull != null) {
            this.viz.setBufferS0(maybeNull);
            this.updateOverlayState(document, true, overlaySettings, width, height);
            this.viz.processU16Sixth(input);
         }

      }
   }

   /**
    * Reuses or replaces the texture for this view, then marks it dirty so the next
    * drawDocumentOverlay draws the view into it.
    */
   public final void attachView(View view) {
      this.overlayTexture = this.getOrCreateTexture(view);
      this.markDirty();
   }

   // ARGB color int to an (r, g, b, a) vector
   private final Short4 colorToShort4(int color) {
      // Example: 0x80FF0000 gives (255, 0, 0, 128); masking with 255 after each shift discards the
      // sign bits of a negative ARGB int.
      return new Short4((short)(color >> 16 & 255), (short)(color >> 8 & 255), (short)(color & 255), (short)(color >> 24 & 255));
   }

   public final void setTextureView(TextureView textureView) {
      this.textureView = textureView;
   }

   public final void markDirty() {
      this.dirty = true;
   }

   /**
    * ioSend pushes the allocation's content to the TextureView's surface; before the first
    * allocation exists this does nothing.
    */
   public final void pushFrame() {
      Allocation allocation = this.overlayAllocation;
      if (allocation != null) {
         allocation.ioSend();
      }
   }

   /**
    * Pairs a view with the allocation it is drawn into, along with the layout size used for the
    * reuse check in getOrCreateTexture.
    */
   private static final class OverlayTexture {
      private final View view;
      private final Allocation texture;
      private final int width;
      private final int height;

      public OverlayTexture(View view, Allocation texture, int width, int height) {
         this.view = view;
         this.texture = texture;
         this.width = width;
         this.height = height;
      }

      public final void release() {
         this.texture.destroy();
      }

      public final Allocation getTexture() {
         return this.texture;
      }

      public final int getHeight() {
         return this.height;
      }

      public final int getWidth() {
         return this.width;
      }

      public final View getView() {
         return this.view;
      }
   }
}
