package nl.galtatia.mrtd.model;

import java.io.Serializable;
import nl.galtatia.mrtd.model.api.Metadata;

/**
 * The API call metadata recorded for a session.
 */
public class API implements Serializable {

    private static final long serialVersionUID = 1L;

    private Metadata metadata;

    public API() {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
