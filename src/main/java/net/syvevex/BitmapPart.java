/*
 * Decodes an image body into an Android Bitmap, choosing the decoder from the part's Content-Type,
 * compared ignoring case: JPEG 2000 types go to a J2K decoder, WSQ to JNBIS, and anything else to
 * BitmapFactory. J2K and WSQ failures are logged and leave the bitmap null.
 */
package net.syvevex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import j2k.J2kDecoder;
import j2k.J2kImage;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import org.jnbis.api.Jnbis;

public final class BitmapPart extends MimePart {
    public static final Companion COMPANION2 = new Companion(null);

    private Bitmap bitmap;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public BitmapPart(Map<String, ? extends List<String>> map, InputStream inputStream) {
        super(map);
        String contentType = getContentType();
        // getContentType has already cut off parameters, so "image/JP2; x=1" becomes "image/JP2"
        // and still reaches the J2K branch.
        if (!StringsKt.equals("image/jp2", contentType, true) && !StringsKt.equals("image/jpeg2000", contentType, true)) {
            if (StringsKt.equals("image/x-wsq", contentType, true)) {
                try {
                    org.jnbis.api.model.Bitmap b = Jnbis.wsq().decode(inputStream).asBitmap();
                    this.bitmap = toGrayBitmap(b);
                    return;
                } catch (Exception e) {
                    Log.e("BitmapResponsePart", "Caught during WSQ decode", e);
                    return;
                }
            }
            // BitmapFactory returns null for data it cannot decode, so getBitmap can return null
            // on this path too.
            this.bitmap = BitmapFactory.decodeStream(inputStream);
            return;
        }
        try {
            J2kImage j2kImage = J2kDecoder.decode(inputStream);
            this.bitmap = toBitmap(j2kImage);
        } catch (Exception e2) {
            Log.e("BitmapResponsePart", "Caught during J2K decode", e2);
        }
    }

    private final Bitmap toBitmap(J2kImage image) {
        // Offset 0 and a stride equal to the width mean the pixel array is read row after row with
        // no padding.
        Bitmap createBitmap = Bitmap.createBitmap(image.getPixels(), 0, image.getWidth(), image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        return createBitmap;
    }

    // Expands each 8-bit gray sample into an opaque ARGB pixel
    private final Bitmap toGrayBitmap(org.jnbis.api.model.Bitmap image) {
        byte[] pixels = image.getPixels();
        int[] iArr = new int[pixels.length];
        int length = pixels.length - 1;
        // An empty sample array skips the loop and yields an empty int array.
        if (length >= 0) {
            int i = 0;
            while (true) {
                int i2 = i + 1;
                // Masking with 255 turns the signed byte into 0..255; for example, byte -128
                // becomes 128 (0x80).
                int i3 = pixels[i] & 255;
                // The gray value is copied into red, green and blue with alpha 0xFF, so 0x80 gives
                // 0xFF808080.
                iArr[i] = (i3 << 16) | i3 | (-16777216) | (i3 << 8);
                if (i == length) {
                    break;
                }
                i = i2;
            }
        }
        Bitmap createBitmap = Bitmap.createBitmap(iArr, 0, image.getWidth(), image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        return createBitmap;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
