package nl.galtatia.ocr.vizcapture.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import databinding.VizScanBinding;

import java.util.List;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZCapture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the scan screen's layout, a page capture the user cancels is reported to the caller, and stored on the session, as CANCELLED. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VIZCaptureViewCancelTest {

    @Test
    public void cancelPageCaptureReportsCancelled() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        VizScanBinding binding = VizScanBinding.inflate(activity.getLayoutInflater(), null, false);
        activity.setContentView(binding.getRoot());
        VIZCaptureView view = binding.vizCaptureView;
        RecordingCaptureCallback callback = new RecordingCaptureCallback();
        ReadIDSession session = new ReadIDSession();

        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null,
                CaptureRequestConfiguration.DEFAULT_AUTO, session, callback);
        view.cancelPageCapture();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(CaptureCompletion.CANCELLED), callback.completions);
        assertEquals(VIZCapture.Completion.CANCELLED, session.getViz().getFront().getCompletion());
    }
}
