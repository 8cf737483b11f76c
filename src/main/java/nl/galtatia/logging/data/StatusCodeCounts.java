package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Counts per status word, per reader phase.
 */
@Data
public class StatusCodeCounts implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CommunicationStatusCode> accessControl;
    private List<CommunicationStatusCode> ldsBuffering;
    private List<CommunicationStatusCode> verification;
    private List<CommunicationStatusCode> document;
}
