package nl.galtatia.ocr.vizcapture.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaActionSound;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.FocusMeteringAction;

import app.camera.VizProcessor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.util.ReflectionHelpers;

/** The view's torch, touch-to-focus and shutter-sound setters reach the camera and the capture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VIZCaptureViewCameraSettingsTest {

    @Test
    public void torchFocusAndShutterSoundFollowTheSetters() throws Exception {
        VIZCaptureView view = VIZCaptureViewFramesTest.openScanView();
        shadowOf(Looper.getMainLooper()).idle();
        VizProcessor processor = ReflectionHelpers.getField(view, "processor");
        // The bound camera, as CameraX's bindToLifecycle would hand it over: it has a flash and records its controls.
        List<Object> controlCalls = new ArrayList<>();
        CameraControl control = (CameraControl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CameraControl.class},
                (proxy, method, args) -> controlCalls.add(method.getName() + "(" + args[0] + ")") ? null : null);
        CameraInfo info = (CameraInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CameraInfo.class},
                (proxy, method, args) -> method.getName().equals("hasFlashUnit") ? true : null);
        Camera camera = (Camera) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Camera.class},
                (proxy, method, args) -> method.getName().equals("getCameraControl") ? control : info);
        ReflectionHelpers.setField(ReflectionHelpers.getField(processor, "cameraController"), "camera", camera);

        assertTrue(view.isTorchAvailable());
        view.setTorchOn(true);
        assertTrue(view.isTorchOn());
        assertEquals("enableTorch(true)", controlCalls.get(0));

        view.setTouchToFocusEnabled(true);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20f, 20f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20f, 20f, 0));
        assertEquals(2, controlCalls.size());
        assertTrue(controlCalls.get(1).toString().startsWith("startFocusAndMetering(" + FocusMeteringAction.class.getName()));

        view.setShutterSoundEnabled(false);
        RecordingCaptureCallback callback = new RecordingCaptureCallback();
        Button button = new Button(view.getContext());
        view.setManualCaptureButton(button);
        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null, CaptureRequestConfiguration.ALLOW_MANUAL,
                new ReadIDSession(), callback);
        button.performClick();
        processor.onImageCaptured(new YuvImageProxy(640, 480));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(CaptureCompletion.SUCCESS), callback.completions);
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
    }
}
