package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The MRZ read by OCR from a captured VIZ page.
 */
public class VIZOCRSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MRZType mrzType;
    private final String mrz;

    public VIZOCRSession(MRZType mrzType, String mrz) {
        this.mrzType = mrzType;
        this.mrz = mrz;
    }

    /**
     * Creates an instance after checking the MRZ length, as {@link OCRSession#withMRZ} does.
     *
     * @param type type of the MRZ, must not be {@code null}
     * @param mrz  MRZ characters, lines separated by newlines, must not be {@code null}
     * @throws IllegalArgumentException if the MRZ, without newlines, does not have the proper
     *                                  length for the type
     */
    public static VIZOCRSession withMRZ(MRZType type, String mrz) {
        Objects.requireNonNull(type, "Type should not be null.");
        Objects.requireNonNull(mrz, "The mrz should not be null.");
        String cleanedMrz = mrz.replace("\n", "").trim();
        if (!type.hasProperLength(cleanedMrz)) {
            throw new IllegalArgumentException("MRZ type " + type.name() + "Should be " + type.totalLength
                    + " long excluding " + (type.lineCount - 1) + " newlines");
        }
        return new VIZOCRSession(type, mrz);
    }

    public String getMRZ() {
        return mrz;
    }

    public MRZType getMrzType() {
        return mrzType;
    }
}
