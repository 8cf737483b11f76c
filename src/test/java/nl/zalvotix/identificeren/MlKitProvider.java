package nl.zalvotix.identificeren;

import android.content.ComponentName;
import android.content.Context;

import com.google.mlkit.common.internal.MlKitInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test-side: starts ML Kit's content provider as the app's manifest declares it, once a process,
 * as a device does when the app's process starts (Robolectric starts no manifest providers).
 */
public final class MlKitProvider {
    private static boolean started;

    private MlKitProvider() {
    }

    public static void start() throws Exception {
        if (!started) {
            Context context = RuntimeEnvironment.getApplication();
            Robolectric.buildContentProvider(MlKitInitProvider.class).create(context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, MlKitInitProvider.class), 0));
            started = true;
        }
    }
}
