package nl.galtatia.mrtd.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import common.ErrorHandler;
import common.SuccessHandler;
import nl.galtatia.mrtd.util.Completable;

/**
 * An image held as its encoded bytes with their MIME type. Decoders registered with
 * {@link #addDecoder(Decoder)} turn the bytes into platform images on request.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final List<Decoder> decoders = new CopyOnWriteArrayList<>();

    private final int width;
    private final int height;
    private final String mimeType;
    private final byte[] imageData;
    /**
     * The result of an early decode, if one was made. Not serialized.
     */
    private transient Object decoded;

    /**
     * Creates an image without bytes, for subclasses that get their pixels elsewhere.
     */
    protected Image(int width, int height, String mimeType) {
        this(width, height, mimeType, (byte[]) null);
    }

    /**
     * Creates an image from the bytes read from the stream, which is read to its end.
     */
    public Image(int width, int height, String mimeType, InputStream in) {
        this(width, height, mimeType, readAll(in));
    }

    public Image(byte[] imageData, int width, int height, String mimeType) {
        this(width, height, mimeType, imageData);
    }

    public Image(int width, int height, ImageDataType dataType, byte[] imageData) {
        this(width, height, dataType.mimeType, imageData);
    }

    private Image(int width, int height, String mimeType, byte[] imageData) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.imageData = imageData;
    }

    /**
     * Reads a stream to its end. A null stream gives no bytes.
     */
    static byte[] readAll(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Registers a decoder. Decoders are tried in the order they were added.
     */
    public static void addDecoder(Decoder decoder) {
        decoders.add(decoder);
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Decodes the bytes now with the first registered decoder that can, and keeps the result.
     * When none can, nothing is kept and getImage decodes on request as usual.
     */
    protected void decodeNow() {
        if (imageData == null) {
            return;
        }
        for (Decoder decoder : decoders) {
            try {
                Object result = decoder.decode(new ByteArrayInputStream(imageData), mimeType);
                if (result != null) {
                    decoded = result;
                    return;
                }
            } catch (IOException e) {
                // This decoder cannot read it; the next one may.
            }
        }
    }

    /**
     * Decodes the bytes into an instance of the given class, using the first registered decoder
     * whose result is one.
     *
     * @return a completable for the decoded image, or null when this image holds no bytes
     */
    public <T> Completable<T> getImage(Class<T> clazz) {
        if (imageData == null) {
            return null;
        }
        return new DecodingCompletable<>(clazz);
    }

    /**
     * Turns encoded image bytes of a MIME type into a platform image, or null when it cannot.
     */
    public interface Decoder {
        Object decode(InputStream in, String mimeType) throws IOException;
    }

    /**
     * Decodes on subscribe, on the caller's thread. After cancel nothing is delivered.
     */
    private final class DecodingCompletable<T> implements Completable<T> {
        private final Class<T> clazz;
        private volatile boolean cancelled;

        DecodingCompletable(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public void subscribe(SuccessHandler<T> onSuccess, ErrorHandler onError) {
            if (clazz.isInstance(decoded)) {
                if (!cancelled) {
                    onSuccess.onSuccess(clazz.cast(decoded));
                }
                return;
            }
            Exception failure = null;
            for (Decoder decoder : decoders) {
                Object decoded;
                try {
                    decoded = decoder.decode(new ByteArrayInputStream(imageData), mimeType);
                } catch (IOException | RuntimeException e) {
                    // This decoder cannot read it; the next one may.
                    failure = e;
                    continue;
                }
                if (clazz.isInstance(decoded)) {
                    if (!cancelled) {
                        onSuccess.onSuccess(clazz.cast(decoded));
                    }
                    return;
                }
            }
            if (!cancelled) {
                onError.onError(failure != null ? failure
                        : new IOException("Cannot decode " + mimeType + " image to " + clazz.getName()));
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Encodings of image data, in the order of the ISO/IEC 19794-5 image data type codes.
     */
    public enum ImageDataType {
        TYPE_JPEG("image/jpeg"),
        TYPE_JPEG2000("image/jp2");

        private final String mimeType;

        ImageDataType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Color spaces, in the order of the ISO/IEC 19794-5 color space codes.
     */
    public enum ImageColorSpace {
        UNSPECIFIED,
        RGB24,
        YUV422,
        GRAY8,
        OTHER
    }
}
