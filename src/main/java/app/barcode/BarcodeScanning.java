package app.barcode;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.internal.zzg;

import com.google.android.gms.common.internal.Preconditions;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public class BarcodeScanning {

    /**
     * Gets a {@link BarcodeScanner} by using the given options.
     *
     * @param options A {@link BarcodeScannerOptions} object to configure the {@link BarcodeScanner}
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        // The options are checked before the shared MlKitContext instance is consulted, so a null
        // fails here with this message.
        Preconditions.checkNotNull(options, "You must provide a valid BarcodeScannerOptions.");
        return MlKitContext.getInstance()
                .get(zzg.class)
                .zzb(options);
    }

}
