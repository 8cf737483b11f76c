package app.session;

import common.ErrorHandler;
import common.SuccessHandler;

/**
 * Metadata look-ups a session makes on the server.
 */
public interface SessionApi {
    /** The NFC antenna location of a device model; null when the server does not know it. */
    void requestDeviceLocation(String manufacturer, String deviceModel, SuccessHandler<Integer> successHandler, ErrorHandler errorHandler);

    void requestEdlInformation(String documentNumber, String dateOfBirth, String dateOfExpiry, SuccessHandler<byte[]> successHandler, ErrorHandler errorHandler);

    void requestIcaoInformation(String documentNumber, String dateOfBirth, String dateOfExpiry, String state, SuccessHandler<byte[]> successHandler, ErrorHandler errorHandler);
}
