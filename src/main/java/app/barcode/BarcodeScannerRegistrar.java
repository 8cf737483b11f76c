/*
 * Supplies, through one shared INSTANCE, the factory a Firebase component container calls to build
 * a zzi from that container's MlKitContext; the private constructor keeps INSTANCE the only
 * instance.
 */
package app.barcode;

import com.google.mlkit.vision.barcode.internal.zzi;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class BarcodeScannerRegistrar implements ComponentFactory {
    public static final BarcodeScannerRegistrar INSTANCE = new BarcodeScannerRegistrar();

    private BarcodeScannerRegistrar() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Each call builds a new zzi from the container's MlKitContext.
        return new zzi(container.get(MlKitContext.class));
    }
}
