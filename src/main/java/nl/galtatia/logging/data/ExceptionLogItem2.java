/*
 * Records one logged exception as its category, java.util.logging level, message and stack trace
 * text, on top of the Timestamped base, which receives this class's own type token.
 */
package nl.galtatia.logging.data;

import java.util.logging.Level;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is set, equality also depends on the Timestamped state and not only on the
 * four fields declared here.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExceptionLogItem2 extends Timestamped<ExceptionLogItem2> {

    private static final long serialVersionUID = 509500L;

    private String category;
    private Level level;
    private String message;
    private String stackTrace;

    public ExceptionLogItem2() {
        super(ExceptionLogItem2.class);
    }

    public String getCategory()
    {
        return category;
    }

    public Level getLevel()
    {
        return level;
    }

    public String getMessage()
    {
        return message;
    }

    public String getStackTrace()
    {
        return stackTrace;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setLevel(Level level)
    {
        this.level = level;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setStackTrace(String stackTrace)
    {
        this.stackTrace = stackTrace;
    }

    @Override
    public String toString() {
        // Lists only the four fields declared here; inherited state is not printed.
        return "ExceptionLogItem(category=" + getCategory() + ", level=" + getLevel() + ", message=" + getMessage()
                + ", stackTrace=" + getStackTrace() + ")";
    }
}
