package app.camera;

/**
 * Holder of the compiled "viz" RenderScript bitcode (32- and 64-bit) that CaptureSession loads.
 * The bitcode is not part of this source tree, so there is nothing to hand out: both getters
 * throw, and no CaptureSession can be created until the data is supplied.
 */
final class VizBitCode {

    private VizBitCode() {
    }

    static byte[] getBitCode32() {
        throw new IllegalStateException("The compiled \"viz\" script bitcode is absent from this build");
    }

    static byte[] getBitCode64() {
        throw new IllegalStateException("The compiled \"viz\" script bitcode is absent from this build");
    }
}
