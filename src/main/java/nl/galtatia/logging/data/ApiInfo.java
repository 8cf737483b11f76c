package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The API data of a log message (LogMessage.api). Nothing fills it yet, so it has no fields.
 */
@EqualsAndHashCode
@ToString
public class ApiInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
