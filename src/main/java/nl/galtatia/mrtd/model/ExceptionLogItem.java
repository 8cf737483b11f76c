package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * One entry of a session's exception log.
 */
public class ExceptionLogItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String category;
    private String message;
    private String stackTrace;
    private String level;
    private Long timestamp;

    public ExceptionLogItem() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
