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

import java.util.ArrayList;
import java.util.List;

import nl.galtatia.mrtd.model.CaptureMode;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZCapture;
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
    public void manualCaptureButtonReportsAndStoresThePage() {
        VIZCaptureView view = openScanView();
        List<CaptureResult> results = new ArrayList<>();
        ReadIDSession session = new ReadIDSession();
        Button button = new Button(view.getContext());
        view.setManualCaptureButton(button);

        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null,
                CaptureRequestConfiguration.ALLOW_MANUAL, session, new VisualDocumentCaptureCallback() {
                    @Override
                    public void result(CaptureCompletion completion, CaptureResult result,
                            CaptureRequestConfiguration request, List<PageCaptureConfiguration> allowed, Throwable error) {
                        assertEquals(CaptureCompletion.SUCCESS, completion);
                        results.add(result);
                    }

                    @Override
                    public void captureStatusUpdated(PageCaptureConfiguration page, QualityAssessment assessment) {
                    }
                });
        button.performClick();
        VizProcessor processor = ReflectionHelpers.getField(view, "processor");
        processor.onImageCaptured(new YuvImageProxy(640, 480));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(CaptureMode.MANUAL, results.get(0).getCaptureMode());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertNotNull(results.get(0).getDocumentImage());
        VIZCapture front = session.getViz().getFront();
        assertEquals(VIZCapture.Completion.SUCCESS, front.getCompletion());
        assertEquals(CaptureMode.MANUAL, session.getVIZImages().getFrontVizImage().getCaptureMode());
    }

    /** The scan screen's layout in an activity, with ML Kit started as its manifest would. */
    private static VIZCaptureView openScanView() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        MlKitRuntime.start(activity.getApplicationContext());
        VizScanBinding binding = VizScanBinding.inflate(activity.getLayoutInflater(), null, false);
        activity.setContentView(binding.getRoot());
        return binding.vizCaptureView;
    }

    @Test
    public void frameWithoutADocumentGivesGuidanceAndNoCapture() {
        VIZCaptureView view = openScanView();
        List<CaptureResult> results = new ArrayList<>();
        List<PageCaptureConfiguration> statuses = new ArrayList<>();
        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null,
                CaptureRequestConfiguration.DEFAULT_AUTO, new ReadIDSession(), new VisualDocumentCaptureCallback() {
                    @Override
                    public void result(CaptureCompletion completion, CaptureResult result,
                            CaptureRequestConfiguration request, List<PageCaptureConfiguration> allowed, Throwable error) {
                        results.add(result);
                    }

                    @Override
                    public void captureStatusUpdated(PageCaptureConfiguration page, QualityAssessment assessment) {
                        statuses.add(page);
                    }
                });
        VizProcessor processor = ReflectionHelpers.getField(view, "processor");
        processor.onImageCaptured(new YuvImageProxy(640, 480));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, statuses.size());
        assertEquals(0, results.size());
    }

    @Test
    public void aFrameTheEngineCannotSetUpForReportsFailure() {
        VIZCaptureView view = openScanView();
        List<CaptureCompletion> completions = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null,
                CaptureRequestConfiguration.DEFAULT_AUTO, new ReadIDSession(), new VisualDocumentCaptureCallback() {
                    @Override
                    public void result(CaptureCompletion completion, CaptureResult result,
                            CaptureRequestConfiguration request, List<PageCaptureConfiguration> allowed, Throwable error) {
                        completions.add(completion);
                        errors.add(error);
                    }

                    @Override
                    public void captureStatusUpdated(PageCaptureConfiguration page, QualityAssessment assessment) {
                    }
                });
        VizProcessor processor = ReflectionHelpers.getField(view, "processor");
        processor.onImageCaptured(new YuvImageProxy(0, 0)); // a frame without pixels: the engine's sizes divide by its width
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(CaptureCompletion.FAILURE), completions);
        assertTrue(errors.get(0) instanceof ArithmeticException);
    }
}
