package metadata;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Log side of one API call: its duration and whether it timed out.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ApiCallMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    public static ApiCallMetadata create(Long duration, Boolean timeout) {
        return new ApiCallMetadata(duration, timeout);
    }

    private Long duration;
    private Boolean timeout;
}
