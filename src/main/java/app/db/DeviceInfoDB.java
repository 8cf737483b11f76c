/*
 * Finds where a device's NFC antenna sits from its manufacturer and model. It asks the remote
 * device database when that is enabled, and otherwise a local table read from the bundled
 * ddata.csv asset. The answer reaches the caller through the success handler, with null meaning no
 * location, including after a remote error.
 */
package app.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.zalvotix.identificeren.R;
import nl.galtatia.nfclocation.DeviceNFCLocation;

import common.SuccessHandler;

public final class DeviceInfoDB {

    public static final Companion Companion = new Companion();

    @NonNull
    private final RemoteDeviceDB remoteDb;
    @Nullable
    private final LocalDeviceDB localDb;

    /**
     * Only one backend is set up. When the remote database is enabled, localDb stays null.
     * Otherwise a failure to open the asset becomes an IllegalArgumentException.
     */
    public DeviceInfoDB(@NonNull Context context, @NonNull ReadIDSession readIDSession) {
        remoteDb = new RemoteDeviceDB(readIDSession);
        if (remoteDb.isEnabled()) {
            localDb = null;
        } else {
            try {
                localDb = new LocalDeviceDB(context.getAssets().open("ddata.csv", AssetManager.ACCESS_BUFFER),
                        context.getString(R.string.readid_verifier_version));
            } catch (IOException e) {
                throw new IllegalArgumentException("No database available for device info. For Client-Server: pass a " +
                        "valid ClientServerReadIDSession. For Client-Only: make sure you have added " +
                        "galtatia-mrtd-verifier-android to your dependencies.");
            }
        }
    }

    public void lookupDeviceLocation(
            final @Nullable String manufacturer,
            final @Nullable String model,
            final SuccessHandler<DeviceNFCLocation> successHandler
    ) {
        // Neither path runs unless both names are present. If either is null, the handler gets
        // null without any lookup, even though LocalDeviceDB.findDevice could fall back to the
        // manufacturer alone.
        if (remoteDb.isEnabled() && manufacturer != null && model != null) {
            remoteDb.lookupDevice(manufacturer,
                    model,
                    successHandler,
                    onError -> {
                        Log.w("DeviceDB", "Failed to get device " +
                                "info from server, returning null", onError);
                        // A remote failure is logged and reported like an unknown device, so the
                        // caller always gets one callback with null.
                        successHandler.onSuccess(null);
                    }
            );
        } else {
            final DeviceNFCLocation location = manufacturer != null && model != null ?
                    lookupLocal(manufacturer, model) : null;
            successHandler.onSuccess(location);
        }
    }


    private DeviceNFCLocation lookupLocal(String manufacturer, String model) {
        return localDb != null ? localDb.findDevice(manufacturer, model) : null;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
