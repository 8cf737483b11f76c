/*
 * Abstract base for orchestration responses that carry a verification token and a count of
 * remaining attempts. Both values are fixed at construction and read through final getters that
 * subclasses cannot override.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public abstract class JalleLorResponse implements OrchestrationResponse {

    private final int attemptsLeft;
    private final String verifyToken;

    public JalleLorResponse(@NotNull String verifyToken, int attemptsLeft) {
        this.verifyToken = verifyToken;
        this.attemptsLeft = attemptsLeft;
    }

    public final int getAttemptsLeft() {
        return attemptsLeft;
    }

    @NotNull
    public final String getVerifyToken() {
        return verifyToken;
    }

}
