package com.pelmelin.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import androidx.annotation.Keep;

import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.ManualInputMode;
import com.pelmelin.core.exceptions.NFCNotSupportedException;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCFlowInterface;
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface;
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface;
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface;
import com.pelmelin.core.flows.base.VIZFlowInterface;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.Failure;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;


/**
 * UI class to start the ReadID session and receive the results from the Intent from the ReadID session
 */
@Keep
public class ReadIDUI {

    private static final String TAG = "ReadIDUI";

    /**
     * Clear the ReadID data
     */
    public static void clearAllData() {
        // Clearing the session first also empties the saved states, so the reset below has nothing
        // to restore.
        ReadIDData.setReadIDSession(null);
        ReadIDData.resetData(true, true);
    }

    /**
     * Create the Intent to start the ReadID session
     * @param flow The flow of the session to start
     * @param context Context of the application
     * @return The Intent to start
     */
    public static Intent createIntent(Context context, final Flow flow) {
        // Validate context
        if (context == null) {
            // All checks run before any stored data is touched, so a rejected flow leaves the
            // previous data in place. Flows with VIZ fallback skip the NFC adapter check and can
            // start on devices without NFC.
            throw new IllegalArgumentException("Context cannot be null!");
        // Validate flow
        } else if (flow == null) {
            throw new IllegalArgumentException("Flow cannot be null!");
        // Validate that iddoc-connector is added
        } else if (flow.getAccessKey() != null || flow.getOAuthToken() != null) {
            // Only flows carrying an access key or an OAuth token need the iddoc-connector.
            try {
                Class.forName("app.clientsession.SessionManager");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Could not find iddoc-connector dependency. " +
                        "Add dependency: " +
                        "nl.galtatia.nfcjmrtd:iddoc-connector");
            }
        }

        // Validate that barcode-scanning is added
        if (flow instanceof VIZFlowInterface) {
            try {
                // A failed lookup of this class is reported as the barcode-scanning dependency
                // being absent.
                Class.forName("com.google.mlkit.vision.barcode.BarcodeScanner");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Could not find barcode-scanning dependency. " +
                        "Add dependency: " +
                        "com.google.mlkit:barcode-scanning or " +
                        "com.google.android.gms:play-services-mlkit-barcode-scanning");
            }
        }

        // Check if NFC is supported
        if (flow instanceof NFCFlowInterface && !(flow instanceof NFCWithVIZFallbackFlowInterface) && NfcAdapter.getDefaultAdapter(context) == null) {
            // Throw NFC not supported exception
            throw new NFCNotSupportedException();
        }

        // Check incompatible settings for CAN/PIN manual input
        if (flow instanceof NFCWithAccessControlFlowInterface) {
            // CAN_ONLY and ALL let the user enter a CAN, which BAC-only access control cannot use.
            NFCWithAccessControlFlowInterface nfcFlow = (NFCWithAccessControlFlowInterface) flow;

            ManualInputMode manualInputMode = nfcFlow.getManualInputMode();
            AccessControlOption accessControlOption = nfcFlow.getAccessControlOption();

            if ((manualInputMode == ManualInputMode.CAN_ONLY || manualInputMode == ManualInputMode.ALL) && accessControlOption == AccessControlOption.BAC_ONLY) {
                throw new IllegalArgumentException("Manual input for CAN cannot be enabled in combination with AccessControlOption.BAC_ONLY!");
            }
        }

        // Runs while the previous flow is still stored, so the reset applies to that flow, not the
        // new one.
        clearAllData();

        // Store the data
        ReadIDData.setFlow(flow);
        // Makes the state saved by setReadIDSession index 0, the one
        // restoreReadIDSessionState(true) returns to. setFlow runs first so the session receives
        // the flow's opaque ID.
        ReadIDData.clearReadIDSessionStates();
        ReadIDData.setReadIDSession(flow.getReadIDSession());

        if (flow instanceof NFCOnlyFlowInterface) {
            NFCOnlyFlowInterface nfcOnlyFlow = (NFCOnlyFlowInterface) flow;

            // Store document info and access key
            ReadIDData.setDocumentInfo(nfcOnlyFlow.getDocumentInfo());
            // resetInternalDocumentTypes needs this key to derive the document type for NFC-only
            // flows.
            ReadIDData.setNFCAccessKey(nfcOnlyFlow.getNFCAccessKey());
        }

        // Create the intent
        return new Intent(context, ReadIDActivity.class);
    }

    /**
     * Disable the NFC foreground dispatcher
     * @param activity The Activity to disable the dispatcher for
     */
    public static void disableForegroundDispatcher(Activity activity) {
        // The NFC adapter rejects the call with IllegalStateException outside the allowed activity
        // state. That is logged here rather than thrown to the caller.
        try {
            LogUtils.i(TAG, "Disable foreground dispatcher");
            // Get the NFC Adapter
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            // Check if the NFC Adapter can be used
            if (nfcAdapter != null) {
                // Disable the foreground dispatch for the activity
                nfcAdapter.disableForegroundDispatch(activity);
            } else {
                LogUtils.e(TAG, "Unable to disable foreground dispatcher! NfcAdapter == null");
            }
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Enable the NFC foreground dispatcher.
     * @param activity The Activity to enable the dispatcher for
     */
    public static void enableForegroundDispatcher(Activity activity) {
        // SINGLE_TOP routes discovered tags to the running activity through onNewIntent instead of
        // a new instance. The PendingIntent is mutable so the system can add the tag extras. Null
        // filters and tech lists dispatch every tag to this activity.
        try {
            LogUtils.i(TAG, "Enable foreground dispatcher");
            // Get the NFC Adapter
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            // Check if the NFC Adapter can be used
            if (nfcAdapter != null) {
                // Activity that should be used for the dispatcher
                Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Pending intent that is delivered to the activity when a tag is discovered
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);

                // Setup the foreground dispatch for the activity
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
            } else {
                LogUtils.e(TAG, "Unable to enable foreground dispatcher! NfcAdapter == null");
            }
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Initialize the engine of the OCR library
     */
    public static void initEngine(Context context) {
        try {
            // Resolved by name at run time, so this class does not link against the OCR library.
            // An InvocationTargetException from initEngine is only logged as a warning.
            ReflectionUtils.invokeStaticMethod(
                    "nl.galtatia.ocr.vizcapture.api.VIZCaptureView",
                    "initEngine",
                    Void.class,
                    new Class<?>[]{Context.class},
                    new Object[]{context},
                    true
            );
        } catch (InvocationTargetException e) {
            LogUtils.w(TAG, "Unable to init ReadID engine!", e);
        }
    }

    /**
     * Get the failure that caused the ReadID session to failure
     * @return The failure that caused the ReadID session to fail or null
     */
    public static Failure getFailure() {
        return ReadIDData.getFailure();
    }

    /**
     * Get the stored result of the given type, or null if no result was found.
     * @param resultType The type of result that should be returned
     * @param ignored This parameter is ignored
     * @param <T> The type of result that should be returned
     * @return The result for the given type or null
     */
    @SuppressWarnings("unused")
    public static <T extends BaseResult> T getResult(Class<T> resultType, Intent ignored) {
        // Results are read from the static session data, and the Intent plays no part.
        return ReadIDData.getResult(resultType);
    }

    /**
     * Prevent instantiation
     */
    private ReadIDUI() {}
}
