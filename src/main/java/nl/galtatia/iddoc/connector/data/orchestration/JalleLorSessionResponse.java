/*
 * Session-stage response that adds an optional URL, returned by getUrl, and an optional reason
 * string to the token and attempts-left pair held by the base class.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JalleLorSessionResponse extends JalleLorResponse {

    private final String reason;
    private final String url;

    public JalleLorSessionResponse(@NotNull String verifyToken, int attemptsLeft, @Nullable String url, @Nullable String reason) {
        super(verifyToken, attemptsLeft);
        this.url = url;
        this.reason = reason;
    }

    @Nullable
    public final String getUrl() {
        return url;
    }

}
