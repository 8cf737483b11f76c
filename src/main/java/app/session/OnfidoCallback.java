package app.session;

import nl.galtatia.iddoc.connector.data.OnfidoCheck;
import nl.galtatia.iddoc.connector.data.OnfidoReport;

/**
 * Receives the outcome of one Onfido check request on the main thread.
 */
public interface OnfidoCallback {
    void onResult(OnfidoCheck check, OnfidoReport report);

    void onError(Throwable error);
}
