/*
 * Orchestration result for Veriff responses that republishes the base class's protected response
 * through a public getter.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class VerifyVeriffResponse extends OrchestrationResult<VeriffResponse> {

    /**
     * Initialized after the super constructor returns, so it copies the response the base class
     * already stored, which may be null.
     */
    private final VeriffResponse veriffResponse = super.getOrchestrationResponse();

    public VerifyVeriffResponse(@NotNull OrchestrationResult.State state, @Nullable VeriffResponse orchestrationResponse, @Nullable ErrorResponse orchestrationError) {
        super(state, orchestrationResponse, orchestrationError);
    }

    @Nullable
    public final VeriffResponse getVeriffResponse() {
        return veriffResponse;
    }

}
