package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Collection;

/**
 * One VIZ page capture: what was asked, what came out and how it ended.
 */
public class VIZCapture implements Serializable {

    private static final long serialVersionUID = 1L;

    private Collection<String> allowedPageConfigurations;
    private Long cancelledAfter;
    private Completion completion;
    private String failureCause;
    private VIZCaptureRequest request;
    private VIZCaptureResult result;

    public VIZCapture() {
    }

    public Collection<String> getAllowedPageConfigurations() {
        return allowedPageConfigurations;
    }

    public void setAllowedPageConfigurations(Collection<String> allowedPageConfigurations) {
        this.allowedPageConfigurations = allowedPageConfigurations;
    }

    public Long getCancelledAfter() {
        return cancelledAfter;
    }

    public void setCancelledAfter(Long cancelledAfter) {
        this.cancelledAfter = cancelledAfter;
    }

    public Completion getCompletion() {
        return completion;
    }

    public void setCompletion(Completion completion) {
        this.completion = completion;
    }

    public String getFailureCause() {
        return failureCause;
    }

    public void setFailureCause(String failureCause) {
        this.failureCause = failureCause;
    }

    public VIZCaptureRequest getRequest() {
        return request;
    }

    public void setRequest(VIZCaptureRequest request) {
        this.request = request;
    }

    public VIZCaptureResult getResult() {
        return result;
    }

    public void setResult(VIZCaptureResult result) {
        this.result = result;
    }

    /**
     * How a capture ended.
     */
    public enum Completion {
        SUCCESS,
        CANCELLED,
        FAILURE
    }

}
