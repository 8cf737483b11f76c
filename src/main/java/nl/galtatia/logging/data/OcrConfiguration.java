package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * The OCR configuration of the library, as logged.
 */
@Data
public class OcrConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private DimensionLog[] allowedSizes;
    private Boolean defaultCorrectnessCriterionUsed;
    private Integer diligence;
    private String focusMode;
    private String scaleMode;
}
