package app.barcode2;

import com.google.mlkit.vision.barcode.internal.e_2;

import n4.i_2;

import t3.d_2;
import t3.g_2;

/**
 * Holds no state, so the single INSTANCE can be shared.
 */
public final class BarcodeScannerRegistrar implements g_2 {
    public static final BarcodeScannerRegistrar INSTANCE = new BarcodeScannerRegistrar();

    private BarcodeScannerRegistrar() {
    }

    @Override
    public final Object a(d_2 container) {
        // Each call builds a new e_2 from the container's i_2.
        return new e_2(container.a(i_2.class));
    }
}
