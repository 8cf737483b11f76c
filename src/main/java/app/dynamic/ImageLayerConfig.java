package app.dynamic;

import android.os.IBinder;

/**
 * An ObjectWrapper held by another process, reached through its binder.
 */
final class ImageLayerConfig implements ObjectWrapper {
    private final IBinder remote;

    ImageLayerConfig(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
