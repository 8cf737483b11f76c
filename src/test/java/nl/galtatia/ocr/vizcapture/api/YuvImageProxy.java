package nl.galtatia.ocr.vizcapture.api;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.nio.ByteBuffer;

/** Test-side camera frame: a mid-grey YUV_420_888 image with three planes, as CameraX hands the analyzer. */
public final class YuvImageProxy implements ImageProxy {
    private final int width;
    private final int height;
    private final PlaneProxy[] planes;
    private Rect cropRect;

    public YuvImageProxy(int width, int height) {
        this.width = width;
        this.height = height;
        this.cropRect = new Rect(0, 0, width, height);
        this.planes = new PlaneProxy[]{plane(width, width * height), plane(width / 2, width * height / 4), plane(width / 2, width * height / 4)};
    }

    private static PlaneProxy plane(int rowStride, int size) {
        byte[] bytes = new byte[size];
        java.util.Arrays.fill(bytes, (byte) 128);
        return new PlaneProxy() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
    }

    @Override public void close() { }
    @Override public Rect getCropRect() { return cropRect; }
    @Override public void setCropRect(Rect rect) { cropRect = rect; }
    @Override public int getFormat() { return ImageFormat.YUV_420_888; }
    @Override public int getHeight() { return height; }
    @Override public int getWidth() { return width; }
    @Override public PlaneProxy[] getPlanes() { return planes; }
    @Override public Image getImage() { return null; }

    @Override
    public ImageInfo getImageInfo() {
        return new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            @Override public long getTimestamp() { return 0L; }
            @Override public int getRotationDegrees() { return 0; }
            @Override public void populateExifData(ExifData.Builder builder) { }
        };
    }
}
