package app.res;

import app.nfc.images.DownloadImagesUseCase;

public final class SharedFactory {
    public static final SharedFactory INSTANCE = new SharedFactory();

    private SharedFactory() {
    }

    /**
     * Returns a new DownloadImagesUseCase on every call; nothing is cached or shared between callers.
     */
    public final DownloadImagesUseCase createHelper() {
        return new DownloadImagesUseCase();
    }
}
