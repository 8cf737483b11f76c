/*
 * Answers three questions about NFC reading (chip support, document NFC location and device NFC
 * location) and delivers each answer through a callback. Each public method first runs
 * sanityChecks, then chooses a session. It uses the flow's existing ReadIDSession if there is one.
 * Otherwise, when the flow carries an access key or OAuth token, it requests a new session through
 * ReadIDSessionRepository. Failing both, it uses an empty new ReadIDSession. sanityChecks tells a
 * client-server setup from a client-only one by those credentials and rejects a setup that lacks
 * the connector class or the metadata asset it needs.
 */
package com.pelmelin.nfc.utils;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelmelin.core.repositories.ReadIDSessionRepository;
import com.pelmelin.core.results.DeviceNFCLocation;
import com.pelmelin.core.results.DocumentNFCLocation;
import com.pelmelin.core.results.NFCChipSupport;
import com.pelmelin.core.utils.ChipUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;
import com.pelmelin.nfc.flows.NFCOnlyFlow;

import java.io.IOException;

import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public final class NFCInfoProvider {
    private static final String METADATA_ASSET_FILENAME = "metadata.enc";
    private static final String TAG = "NFCInfoProvider";

    /**
     * Looks for an exact filename match among the entries at the root of the assets; an
     * IOException while listing counts as not found.
     */
    private static boolean existsMetadataFileInAssets(Context context) {
        try {
            String[] files = context.getAssets().list("");
            for (String filename : files) {
                if ("metadata.enc".equals(filename)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    @Keep
    public interface ResultCallback {
        void onResult(NFCChipSupport nFCChipSupport);
    }

    private NFCInfoProvider() {
    }

    @Keep
    public interface DocumentNFCLocationResultCallback {
        void onResult(DocumentNFCLocation documentNFCLocation);
    }

    @Keep
    public interface DeviceNFCLocationResultCallback {
        void onResult(DeviceNFCLocation deviceNFCLocation);
    }

    /**
     * Throws IllegalArgumentException before any lookup if the flow has no document info or its
     * setup fails the checks.
     */
    public static void getNFCChipSupport(Context context, NFCOnlyFlow flow, final ResultCallback callback) {
        LogUtils.i(TAG, "Requesting NFC chip support");
        sanityChecks(context, flow, true);
        if (flow.getReadIDSession() != null) {
            ChipUtils.INSTANCE.getNFCChipSupport(context, flow.getReadIDSession(), flow.getDocumentInfo(), callback::onResult);
        } else if (hasClientServerCredentials(flow)) {
            // If the session request fails, the caller gets no exception: a warning is logged and
            // the callback receives the default support value.
            new ReadIDSessionRepository().getNewReadIDSession(context, flow,
                    readIDSession -> ChipUtils.INSTANCE.getNFCChipSupport(context, readIDSession, flow.getDocumentInfo(), callback::onResult),
                    t -> {
                        // No session could be requested: answer with the default support value
                        NFCChipSupport support = ChipUtils.INSTANCE.getDefaultNFCChipSupport();
                        LogUtils.w(TAG, "Returning NFCChipSupport." + support + " because unable to request ReadIDSession: " + t.getMessage());
                        callback.onResult(support);
                    });
        } else {
            // This branch is the client-only case, where sanityChecks has already confirmed the
            // metadata asset exists.
            ChipUtils.INSTANCE.getNFCChipSupport(context, new ReadIDSession(), flow.getDocumentInfo(), callback::onResult);
        }
    }

    public static void getDocumentNFCLocation(Context context, NFCOnlyFlow flow, final DocumentNFCLocationResultCallback callback) {
        LogUtils.i(TAG, "Requesting document NFC location");
        sanityChecks(context, flow, true);
        if (flow.getReadIDSession() != null) {
            ChipUtils.INSTANCE.getDocumentNFCLocation(context, flow.getReadIDSession(), flow.getDocumentInfo(), callback::onResult);
        } else if (hasClientServerCredentials(flow)) {
            new ReadIDSessionRepository().getNewReadIDSession(context, flow,
                    readIDSession -> ChipUtils.INSTANCE.getDocumentNFCLocation(context, readIDSession, flow.getDocumentInfo(), callback::onResult),
                    t -> {
                        // Unlike the other fallbacks, the default document location depends on the
                        // flow's document info.
                        DocumentNFCLocation location = ChipUtils.INSTANCE.getDefaultDocumentNFCLocation(flow.getDocumentInfo());
                        LogUtils.w(TAG, "Returning DocumentNFCLocation." + location + " because unable to request ReadIDSession: " + t.getMessage());
                        callback.onResult(location);
                    });
        } else {
            ChipUtils.INSTANCE.getDocumentNFCLocation(context, new ReadIDSession(), flow.getDocumentInfo(), callback::onResult);
        }
    }

    public static void getDeviceNFCLocation(Context context, NFCOnlyFlow flow, final DeviceNFCLocationResultCallback callback) {
        LogUtils.i(TAG, "Requesting device NFC location");
        // Device location does not depend on the document, so document info is neither required
        // here nor passed to ChipUtils.
        sanityChecks(context, flow, false);
        if (flow.getReadIDSession() != null) {
            ChipUtils.INSTANCE.getDeviceNFCLocation(context, flow.getReadIDSession(), callback::onResult);
        } else if (hasClientServerCredentials(flow)) {
            new ReadIDSessionRepository().getNewReadIDSession(context, flow,
                    readIDSession -> ChipUtils.INSTANCE.getDeviceNFCLocation(context, readIDSession, callback::onResult),
                    t -> {
                        DeviceNFCLocation location = ChipUtils.INSTANCE.getDefaultDeviceNFCLocation();
                        LogUtils.w(TAG, "Returning DeviceNFCLocation." + location + " because unable to request ReadIDSession: " + t.getMessage());
                        callback.onResult(location);
                    });
        } else {
            ChipUtils.INSTANCE.getDeviceNFCLocation(context, new ReadIDSession(), callback::onResult);
        }
    }

    private static boolean hasClientServerCredentials(NFCOnlyFlow flow) {
        // True when at least one credential is set, so a null access key with a non-null OAuth
        // token still counts as client-server.
        return (flow.getAccessKey() == null && flow.getOAuthToken() == null) ? false : true;
    }

    /**
     * Checks run in a fixed order: document info, then the connector for client-server, then the
     * metadata asset for client-only. Only the final mismatch logs a warning instead of throwing.
     */
    private static void sanityChecks(Context context, NFCOnlyFlow flow, boolean isDocumentInfoRequired) {
        if (isDocumentInfoRequired && flow.getDocumentInfo() == null) {
            throw new IllegalArgumentException("Flow.documentInfo should not be null.");
        }
        boolean isClientServer = hasClientServerCredentials(flow);
        // The iddoc-connector dependency is detected by looking up one of its classes
        boolean isConnectorAvailable = true;
        // A null result from the lookup is taken to mean the connector dependency is absent.
        if (ReflectionUtils.getClassByName("app.clientsession.SessionManager", false) == null) {
            isConnectorAvailable = false;
        }
        if (isClientServer && !isConnectorAvailable) {
            throw new IllegalArgumentException("Detected Client-Server setup but iddoc-connector dependency was not found - please add it.");
        }
        if (!isClientServer && !existsMetadataFileInAssets(context)) {
            throw new IllegalArgumentException("Detected Client-Only setup but the metadata database was not found.");
        }
        // The call then continues as client-only, with the connector present but unused.
        if (!isClientServer && isConnectorAvailable) {
            LogUtils.w(TAG, "Flow.accessKey is not set but iddoc-connector dependency was found.");
        }
    }
}
