/*
 * Status-stage response that adds three verification flags (face match, document validity,
 * liveness) and an optional detail text to the base token and attempt count. Every field is set
 * once in the constructor, and the getters here expose the detail and the document-validity flag.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JalleLorStatusResponse extends JalleLorResponse {

    private final String detail;
    private final boolean faceMatched;
    private final boolean documentValid;
    private final boolean livenessPassed;

    public JalleLorStatusResponse(@NotNull String verifyToken, int attemptsLeft, boolean faceMatched, boolean documentValid, boolean livenessPassed, @Nullable String detail) {
        super(verifyToken, attemptsLeft);
        this.faceMatched = faceMatched;
        this.documentValid = documentValid;
        this.livenessPassed = livenessPassed;
        this.detail = detail;
    }

    @Nullable
    public final String getDetail() {
        return this.detail;
    }

    public final boolean getDocumentValid() {
        return this.documentValid;
    }

}
