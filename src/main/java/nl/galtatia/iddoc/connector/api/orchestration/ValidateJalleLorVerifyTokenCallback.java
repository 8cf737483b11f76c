package nl.galtatia.iddoc.connector.api.orchestration;

import nl.galtatia.iddoc.connector.data.orchestration.JalleLorResult;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorStatusResponse;

/**
 * Receives the server's verdict on a face-verification token, on the main thread.
 */
public interface ValidateJalleLorVerifyTokenCallback {
    void onValidateJalleLorVerifyTokenResult(JalleLorResult<JalleLorStatusResponse> result);

    void onValidateJalleLorVerifyTokenError(Throwable error);
}
