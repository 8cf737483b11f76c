package nl.galtatia.ocr.vizcapture.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;
import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Test-side: starts ML Kit as the merged manifest of its AARs does on a device (the discovery
 * service's registrar entries, then MlKitInitProvider's initializeIfNeeded). Robolectric reads
 * only the app's own manifest, which has no merged entries.
 */
final class MlKitRuntime {
    private MlKitRuntime() {
    }

    static void start(Context context) {
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = context.getPackageName();
        discovery.name = MlKitComponentDiscoveryService.class.getName();
        discovery.metaData = new Bundle();
        for (String registrar : new String[]{"com.google.mlkit.common.internal.CommonComponentRegistrar",
                "com.google.mlkit.vision.common.internal.VisionCommonRegistrar",
                "com.google.mlkit.vision.barcode.internal.BarcodeRegistrar"}) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar,
                    "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(context.getPackageManager()).addOrUpdateService(discovery);
        MlKitContext.initializeIfNeeded(context);
    }
}
