package nl.galtatia.ocr.engine;

/**
 * Holder of the compiled "ocr" RenderScript bitcode (32- and 64-bit) that OcrScript loads. The
 * bitcode is not part of this source tree, so both getters throw and no OcrScript can be created
 * until the data is supplied.
 */
final class OcrBitcode {

    private OcrBitcode() {
    }

    static byte[] getBitCode32() {
        throw new IllegalStateException("The compiled \"ocr\" script bitcode is absent from this build");
    }

    static byte[] getBitCode64() {
        throw new IllegalStateException("The compiled \"ocr\" script bitcode is absent from this build");
    }
}
