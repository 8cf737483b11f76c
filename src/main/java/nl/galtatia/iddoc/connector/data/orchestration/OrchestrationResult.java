/*
 * Immutable holder that pairs an orchestration state with an optional typed response and an
 * optional error. The constructor requires neither, so callers must check both for null. The
 * response getter is protected, which leaves each subclass to decide how to expose it.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OrchestrationResult<T extends OrchestrationResponse> {

    /**
     * Kept so the constant names survive code shrinking.
     */
    @Keep
    public enum State {
        INIT,
        IN_PROGRESS,
        AWAITING_RESULT,
        COMPLETE,
        ERROR,
    }

    private final ErrorResponse orchestrationError;
    private final T orchestrationResponse;
    private final State state;

    public OrchestrationResult(@NotNull State state, @Nullable T orchestrationResponse, @Nullable ErrorResponse orchestrationError) {
        this.state = state;
        this.orchestrationResponse = orchestrationResponse;
        this.orchestrationError = orchestrationError;
    }

    @Nullable
    public final ErrorResponse getOrchestrationError() {
        return orchestrationError;
    }

    @Nullable
    protected final T getOrchestrationResponse() {
        return orchestrationResponse;
    }

    @NotNull
    public final State getState() {
        return state;
    }

}
