/*
 * Describes a camera component that is bound to a lifecycle, started, and then paused, resumed or
 * given torch changes. A CameraEventListener receives captured images, the preview size, notice of
 * release and errors. CameraError lists the failure kinds that onError reports alongside a
 * message.
 */
package app.camera;

import androidx.camera.core.ImageProxy;
import androidx.lifecycle.LifecycleOwner;

public interface CameraController {

    enum CameraError {
        GENERAL_ERROR,
        NO_CAMERA_PERMISSION,
        CAMERA_PROVIDER_ERROR,
        CAMERA_ACCESS_ERROR,
        CAMERA_ACCESS_ERROR_DISABLED,
        CAMERA_ACCESS_ERROR_DISCONNECTED,
        CAMERA_ACCESS_ERROR_IN_USE,
        CAMERA_ACCESS_ERROR_MAX_IN_USE,
        CONCURRENCY_ERROR
    }

    public interface CameraEventListener {
        void onImageCaptured(ImageProxy result);
        void onCameraReleased();
        void onError(CameraError error, String errorMessage);
        void onPreviewSize(int width, int height);
    }

    int getOrientation();
    int getRotation();
    boolean isRunning();
    boolean isTorchOn();

    void bindLifecycle(LifecycleOwner owner);
    void startCamera();
    void setPaused(boolean paused);
    void setTorch(boolean enabled);
}
