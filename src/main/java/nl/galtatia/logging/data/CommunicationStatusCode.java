package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * How often the chip answered with one status word.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CommunicationStatusCode implements Serializable {

    private static final long serialVersionUID = 1L;

    public static CommunicationStatusCode create(String statusCode, int count) {
        return new CommunicationStatusCode(statusCode, count);
    }

    private String statusCode;
    private int count;
}
