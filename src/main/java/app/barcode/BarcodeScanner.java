package app.barcode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;
import java.util.List;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.android.gms.tasks.Task;

/**
 * Registering an instance as a lifecycle observer closes it on ON_DESTROY. close() throws no
 * checked exception, so callers need no catch.
 */
public interface BarcodeScanner extends Closeable, LifecycleObserver {

    /**
     * Closes and releases the {@link BarcodeScanner}.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();

    /**
     * Processes the image.
     *
     * @param image The image to process.
     */
    Task<List<Barcode>> process(InputImage image);
}
