package app.camera;

/**
 * Overrides for the default camera capture settings, handed to VIZCaptureView.setCameraConfiguration.
 * No caller sets any override yet, so it carries none.
 */
public class CameraConfiguration {
}
