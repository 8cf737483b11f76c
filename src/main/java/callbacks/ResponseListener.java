package callbacks;

import app.identification.RequestResult;

/**
 * Receives the outcome of an ApiClient request on the main thread.
 */
public interface ResponseListener {
    void onRequestComplete(RequestResult result);

    void onRequestError(RequestResult result);
}
