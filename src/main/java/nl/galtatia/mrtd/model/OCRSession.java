package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Contains the state information of an ongoing or completed OCR session.
 */
public class OCRSession implements Serializable {

    private static final long serialVersionUID = -1L;
    MRZType mrzType;
    private String mrz;
    private Image mrzImage;

    /**
     * Creates an instance with the input MRZ characters.
     *
     * @param type  type of the MRZ, must not be {@code null}.
     * @param mrz   input MRZ characters, must not be {@code null}.
     * @param image image of parsed MRZ.
     * @return instance containing the input MRZ
     * @throws IllegalArgumentException if the MRZ, without newlines, does not have the proper length for the type
     */
    public static OCRSession withMRZ(MRZType type, String mrz, Image image) {
        // A null type or null MRZ fails here with NullPointerException, before any length check.
        Objects.requireNonNull(type, "Type should not be null.");
        Objects.requireNonNull(mrz, "The mrz should not be null.");

        // Only "\n" is removed, plus whitespace at either end. A "\r" between lines stays and
        // counts toward the length.
        String cleanedMrz = mrz.replace("\n", "").trim();

        if (!type.hasProperLength(cleanedMrz)) {
            throw new IllegalArgumentException("MRZ type " + type.name() + "Should be "+type.totalLength+" long excluding "+(type.lineCount - 1)+" newlines");
        }

        OCRSession result = new OCRSession();
        result.mrzType = type;
        // The MRZ is stored as given, newlines included, not in its cleaned form.
        result.mrz = mrz;
        result.mrzImage = image;
        return result;
    }

    OCRSession copy() {
        // The copy shares the same Image instance as this session.
        OCRSession copy = new OCRSession();
        copy.mrzType = mrzType;
        copy.mrz = mrz;
        copy.mrzImage = mrzImage;

        return copy;
    }

    /**
     * @return the MRZ characters.
     */
    public String getMRZ() {
        return mrz;
    }

    /**
     * @return the MRZ image.
     */
    public Image getMRZImage() {
        return mrzImage;
    }

    /**
     * Gets the MRZ type
     *
     * @return MRZ type
     */
    public MRZType getMRZType() {
        return mrzType;
    }

}
