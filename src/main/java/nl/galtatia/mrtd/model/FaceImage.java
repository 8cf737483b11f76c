package nl.galtatia.mrtd.model;

import java.io.InputStream;

/**
 * A face image of the holder, with the color space and the kind of source it was taken with.
 */
public class FaceImage extends Image {

    private static final long serialVersionUID = 1L;

    private final ImageColorSpace colorSpace;
    private final SourceType sourceType;

    public FaceImage(int width, int height, String mimeType, ImageColorSpace colorSpace, SourceType sourceType,
            InputStream in) {
        super(width, height, mimeType, in);
        this.colorSpace = colorSpace;
        this.sourceType = sourceType;
    }

    /**
     * @param decode when true, the image is decoded right away and the result kept for
     *               {@link #getImage(Class)}
     */
    public FaceImage(int width, int height, ImageDataType dataType, ImageColorSpace colorSpace, SourceType sourceType,
            InputStream in, boolean decode) {
        super(width, height, dataType, readAll(in));
        this.colorSpace = colorSpace;
        this.sourceType = sourceType;
        if (decode) {
            decodeNow();
        }
    }

    /**
     * Kinds of source, in the order of the ISO/IEC 19794-5 source type codes.
     */
    public enum SourceType {
        UNSPECIFIED,
        STATIC_PHOTO_UNKNOWN_SOURCE,
        STATIC_PHOTO_DIGITAL_CAM,
        STATIC_PHOTO_SCANNER,
        VIDEO_FRAME_UNKNOWN_SOURCE,
        VIDEO_FRAME_ANALOG_CAM,
        VIDEO_FRAME_DIGITAL_CAM,
        UNKNOWN
    }
}
