package nl.galtatia.ocr.vizcapture.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaActionSound;
import android.os.Looper;
import android.widget.Button;

import androidx.activity.ComponentActivity;

import app.camera.VizProcessor;
import databinding.VizScanBinding;

import java.util.List;

import nl.galtatia.mrtd.model.CaptureMode;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.zalvotix.identificeren.MlKitProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.util.ReflectionHelpers;

/** Camera frames handed to the scan screen's capture view: the manual-capture button takes the next one as the page (reported and stored on the session), a frame without a document gives guidance, a frame the engine cannot set up for reports FAILURE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VIZCaptureViewFramesTest {

    @Test
    public void manualCaptureButtonReportsAndStoresThePage() throws Exception {
        VIZCaptureView view = openScanView();
        RecordingCaptureCallback callback = new RecordingCaptureCallback();
        ReadIDSession session = new ReadIDSession();
        Button button = new Button(view.getContext());
        view.setManualCaptureButton(button);

        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null,
                CaptureRequestConfiguration.ALLOW_MANUAL, session, callback);
        button.performClick();
        VizProcessor processor = ReflectionHelpers.getField(view, "processor");
        processor.onImageCaptured(new YuvImageProxy(640, 480));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(CaptureCompletion.SUCCESS), callback.completions);
        assertEquals(CaptureMode.MANUAL, callback.results.get(0).getCaptureMode());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertNotNull(callback.results.get(0).getDocumentImage());
        VIZCapture front = session.getViz().getFront();
        assertEquals(VIZCapture.Completion.SUCCESS, front.getCompletion());
        assertEquals(CaptureMode.MANUAL, session.getVIZImages().getFrontVizImage().getCaptureMode());
    }

    /** The scan screen's layout in an activity, with ML Kit started by the app manifest's provider. */
    static VIZCaptureView openScanView() throws Exception {
        MlKitProvider.start();
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        VizScanBinding binding = VizScanBinding.inflate(activity.getLayoutInflater(), null, false);
        activity.setContentView(binding.getRoot());
        return binding.vizCaptureView;
    }

    /** An automatic capture of a TD1 front on the scan view, handed one camera frame of this size. */
    private static RecordingCaptureCallback captureOneFrame(int width, int height) throws Exception {
        VIZCaptureView view = openScanView();
        RecordingCaptureCallback callback = new RecordingCaptureCallback();
        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null,
                CaptureRequestConfiguration.DEFAULT_AUTO, new ReadIDSession(), callback);
        VizProcessor processor = ReflectionHelpers.getField(view, "processor");
        processor.onImageCaptured(new YuvImageProxy(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    @Test
    public void frameWithoutADocumentGivesGuidanceAndNoCapture() throws Exception {
        RecordingCaptureCallback callback = captureOneFrame(640, 480);

        assertEquals(1, callback.statusUpdates.size());
        assertEquals(0, callback.completions.size());
    }

    @Test
    public void aFrameTheEngineCannotSetUpForReportsFailure() throws Exception {
        // a frame without pixels: the engine's sizes divide by its width
        RecordingCaptureCallback callback = captureOneFrame(0, 0);

        assertEquals(List.of(CaptureCompletion.FAILURE), callback.completions);
        assertTrue(callback.errors.get(0) instanceof ArithmeticException);
    }
}
