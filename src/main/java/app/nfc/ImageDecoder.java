/*
 * Turns encoded image streams into Android ARGB bitmaps: JPEG 2000 through J2kDecoder, WSQ through
 * JNBIS, and everything else through BitmapFactory. decode marks the stream once, then rewinds it
 * before each attempt, trying the caller's MIME type first and the other known types after, and
 * returns the first non-null bitmap. The singleton holds no state.
 */
package app.nfc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import j2k.J2kDecoder;
import j2k.J2kImage;

import org.jnbis.api.Jnbis;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;

import nl.galtatia.mrtd.model.Image;

public final class ImageDecoder implements Image.Decoder {
    public static final ImageDecoder instance = new ImageDecoder();
    private ImageDecoder() {
    }

    private final Bitmap j2kToBitmap(J2kImage j2kImage) {
        // Width is passed as the stride, so the pixel array is read as tightly packed rows of ARGB
        // ints.
        Bitmap bitmapImage = Bitmap.createBitmap(j2kImage.getPixels(), 0, j2kImage.getWidth(),
                j2kImage.getWidth(), j2kImage.getHeight(), Bitmap.Config.ARGB_8888);
        return bitmapImage;
    }

    private final Bitmap decodeByMimeType(InputStream inputStream, String mimeType) {
        // MIME types compare case-insensitively; the two JPEG 2000 names go to the J2K branch
        // below, and any other type except WSQ, image/jpeg included, falls through to
        // BitmapFactory.
        if (!StringsKt.equals("image/jp2", mimeType, true)
                && !StringsKt.equals("image/jpeg2000", mimeType, true)) {
            if (StringsKt.equals("image/x-wsq", mimeType, true)) {
                try {
                    org.jnbis.api.model.Bitmap bitmap = Jnbis.wsq().decode(inputStream).asBitmap();
                    return grayToBitmap(bitmap);
                } catch (Exception wsqE) {
                    // Failures are logged and turned into null so decode moves on to the next
                    // type.
                    Log.e("ImageUtils", "Caught during WSQ decode", wsqE);
                    return null;
                }
            }
            // BitmapFactory returns null instead of throwing when it cannot decode, which also
            // lets the loop continue.
            return BitmapFactory.decodeStream(inputStream);
        }

        try {
            J2kImage j2kBitmap = J2kDecoder.decode(inputStream);
            return j2kToBitmap(j2kBitmap);
        } catch (Exception j2kE) {
            Log.e("ImageUtils", "Caught during J2K decode", j2kE);
            return null;
        }
    }

    // Expands 8-bit gray values into opaque ARGB pixels.
    private final Bitmap grayToBitmap(org.jnbis.api.model.Bitmap grayImage) {
        byte[] grayBytes = grayImage.getPixels();
        int[] argbPixels = new int[grayBytes.length];
        for (int i = 0; i < argbPixels.length; i++) {
            int pixel = grayBytes[i] & 255;
            // Gray 0x80 becomes 0xFF808080: -16777216 is 0xFF000000, full alpha, and the byte
            // fills red, green and blue; the & 255 stops sign extension, so byte -128 is read as
            // 128.
            argbPixels[i] = -16777216 | pixel | (pixel << 8) | (pixel << 16);
        }
        Bitmap bitmap = Bitmap.createBitmap(argbPixels, 0, grayImage.getWidth(),
                grayImage.getWidth(), grayImage.getHeight(), Bitmap.Config.ARGB_8888);
        return bitmap;
    }


    /**
     * Tries the given MIME type first, then the other supported ones, until one decodes.
     */
    public final Bitmap decode(InputStream inputStream, String mimeType) throws IOException {
        // The unlimited read limit lets reset rewind even after a decoder consumed the whole
        // stream; a stream without mark support makes reset throw IOException.
        inputStream.mark(Integer.MAX_VALUE);

        List<String> preferredMimeTypes = CollectionsKt.mutableListOf(
                new String[]{"image/jpeg", "image/jp2", "image/jpeg2000", "image/x-wsq"});
        // Removing then inserting at index 0 keeps each type once; for image/jp2 the order becomes
        // jp2, jpeg, jpeg2000, x-wsq, while an unlisted type is just prepended, giving five
        // attempts.
        preferredMimeTypes.remove(mimeType);
        preferredMimeTypes.add(0, mimeType);

        for (String preferredMimeType : preferredMimeTypes) {
            // Rewinding before every attempt, the first included, undoes whatever a failed decoder
            // read.
            inputStream.reset();
            Bitmap decodedImage = decodeByMimeType(inputStream, preferredMimeType);
            if (decodedImage != null) {
                return decodedImage;
            }
        }

        // Reached only when every attempt returned null.
        return null;
    }
}
