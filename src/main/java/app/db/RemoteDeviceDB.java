package app.db;

import androidx.annotation.NonNull;

import app.session.SessionApi;

import common.ErrorHandler;
import common.SuccessHandler;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.nfclocation.DeviceNFCLocation;

/**
 * Device NFC location look-ups on the server, through a session that talks to the connector.
 */
public final class RemoteDeviceDB {

    @NonNull
    private final ReadIDSession readIDSession;

    public RemoteDeviceDB(@NonNull ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    /** Only a client-server session can ask the server. */
    public boolean isEnabled() {
        return readIDSession instanceof SessionApi;
    }

    /** The server answers the location's index; an unknown device or index gives null. */
    public void lookupDevice(@NonNull String manufacturer, @NonNull String model,
                             SuccessHandler<DeviceNFCLocation> successHandler, ErrorHandler errorHandler) {
        ((SessionApi) readIDSession).requestDeviceLocation(manufacturer, model,
                index -> successHandler.onSuccess(index == null ? null
                        : DeviceNFCLocation.Companion.locationAtIndex(index)),
                errorHandler);
    }
}
