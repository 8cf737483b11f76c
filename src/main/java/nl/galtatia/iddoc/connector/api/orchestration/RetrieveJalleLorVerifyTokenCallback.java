package nl.galtatia.iddoc.connector.api.orchestration;

import nl.galtatia.iddoc.connector.data.orchestration.JalleLorResult;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorSessionResponse;

/**
 * Receives the face-verification token the server issued for a session, on the main thread.
 */
public interface RetrieveJalleLorVerifyTokenCallback {
    void onRetrieveJalleLorVerifyTokenResult(JalleLorResult<JalleLorSessionResponse> result);

    void onRetrieveJalleLorVerifyTokenError(Throwable error);
}
