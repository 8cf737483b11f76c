package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * One value of the consolidated identity data, with how confident its source is of it (0 to 1) and
 * where it came from.
 *
 * @param <T> the type of the value
 */
public class ConsolidatedValue<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T value;
    private final float confidence;
    private final Source source;

    public ConsolidatedValue(T value, float confidence, Source source) {
        this.value = value;
        this.confidence = confidence;
        this.source = source;
    }

    public T getValue() {
        return value;
    }

    float getConfidence() {
        return confidence;
    }

    /**
     * Where a value came from: the kind of source and its name.
     */
    public static class Source implements Serializable {

        private static final long serialVersionUID = 1L;

        private final SourceType type;
        private final String name;

        public Source(SourceType type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * The kinds of source a value can come from: the chip read over NFC, or the MRZ read by OCR
     * from a captured VIZ page.
     */
    public enum SourceType {
        NFC,
        VIZ_OCR_MRZ
    }
}
