/*
 * Serializable record of one capture attempt: its request, allowed page configurations, result,
 * completion, failure cause, cancellation value and trace. Lombok generates getters and setters
 * for all of them.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class VizCapture implements Serializable {

    private static final long serialVersionUID = 1L;

    private CaptureRequest request;
    private String[] allowedPageConfigurations;
    private CaptureResult2 result;
    private String completion;
    private String failureCause;
    private Long cancelledAfter;
    private VizCaptureTrace captureTrace;

    @Override
    public String toString() {
        // Reads through the getters and uses Arrays.deepToString, so page configurations print as
        // contents rather than an array reference, and a null array prints as "null".
        return "VIZCapture(request=" + getRequest() + ", allowedPageConfigurations="
                + Arrays.deepToString(getAllowedPageConfigurations()) + ", result=" + getResult() + ", completion="
                + getCompletion() + ", failureCause=" + getFailureCause() + ", cancelledAfter=" + getCancelledAfter()
                + ", captureTrace=" + getCaptureTrace() + ")";
    }
}
