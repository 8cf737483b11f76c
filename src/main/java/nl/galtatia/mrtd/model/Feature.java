package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * One feature looked for on a captured page (the document, face image, MRZ or QR code): whether
 * it was required, where it was found and how the check on it came out.
 */
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean required;
    private final Rect coordinates;
    private final Result result;

    public Feature(boolean required, Rect coordinates, Result result) {
        this.required = required;
        this.coordinates = coordinates;
        this.result = result;
    }

    public boolean isRequired() {
        return required;
    }

    public Rect getCoordinates() {
        return coordinates;
    }

    public Result getResult() {
        return result;
    }

    /**
     * How the check on a feature came out.
     */
    public enum Result {
        PASSED,
        DEGRADED,
        FAILED
    }
}
