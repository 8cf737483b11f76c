package app.db;

import androidx.annotation.NonNull;

import app.session.SessionApi;
import common.ErrorHandler;
import common.SuccessHandler;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.nfclocation.DeviceNFCLocation;

/**
 * Looks a device's NFC antenna location up on the server through the session (client-server
 * sessions only). The server answers with the location's index, or null when it does not know the
 * device.
 */
public final class RemoteDeviceDB {

    @NonNull
    private final ReadIDSession readIDSession;

    public RemoteDeviceDB(@NonNull ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    public boolean isEnabled() {
        return readIDSession instanceof SessionApi;
    }

    public void lookupDevice(@NonNull String manufacturer, @NonNull String model,
                             SuccessHandler<DeviceNFCLocation> successHandler, ErrorHandler errorHandler) {
        ((SessionApi) readIDSession).requestDeviceLocation(manufacturer, model,
                index -> successHandler.onSuccess(index == null ? null : DeviceNFCLocation.Companion.locationAtIndex(index)),
                errorHandler);
    }
}
