/*
 * Orchestration result whose response must be present: the constructor hands all values to the
 * base class, then reads the response back and rejects null.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * jalleLor result whose response is required, unlike the nullable response of the base class.
 */
public final class JalleLorResult<T extends  JalleLorResponse> extends OrchestrationResult<T> {

    private final T response;

    public JalleLorResult(@NotNull State state, @NotNull T orchestrationResponse, @Nullable ErrorResponse orchestrationError) {
        super(state, orchestrationResponse, orchestrationError);
        // A null response passed in despite the annotation throws IllegalArgumentException here,
        // so getResponse never returns null.
        T cResponse = super.getOrchestrationResponse();
        if (cResponse == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        this.response = cResponse;
    }

    @NotNull
    public final T getResponse() {
        return response;
    }

}
