package nl.galtatia.ocr.vizcapture.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;

import app.camera.VizProcessor;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.zip.Inflater;

import nl.galtatia.logging.android.LoggerConfiguration;
import nl.galtatia.logging.android.LoggingToAcceptor;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.engine.OCREngine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.logacceptor.LogAcceptor;

/** A manual capture, with logging switched on, ends with its page, trace and versions posted to the log acceptor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VIZCaptureViewAnalyticsTest {

    private LogAcceptor acceptor;

    @After
    public void tearDown() {
        LoggingToAcceptor.stop(acceptor);
    }

    @Test
    public void capturedPageIsSentToTheLogAcceptor() throws Exception {
        acceptor = LoggingToAcceptor.start();
        LoggerConfiguration.INSTANCE.setEnabled(true);

        VIZCaptureView view = VIZCaptureViewFramesTest.openScanView();
        Button button = new Button(view.getContext());
        view.setManualCaptureButton(button);
        view.capturePage(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null,
                CaptureRequestConfiguration.ALLOW_MANUAL, new ReadIDSession(), new RecordingCaptureCallback());
        button.performClick();
        VizProcessor processor = ReflectionHelpers.getField(view, "processor");
        processor.onImageCaptured(new YuvImageProxy(640, 480));
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject message = acceptor.awaitMessage(10000);
        assertNotNull(message);
        JsonObject front = message.getAsJsonObject("viz").getAsJsonObject("front");
        assertEquals("SUCCESS", front.get("completion").getAsString());
        assertEquals(CaptureRequestConfiguration.ALLOW_MANUAL.getDescription(),
                front.getAsJsonObject("request").get("description").getAsString());
        assertEquals(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT.getDescription(),
                front.getAsJsonArray("allowedPageConfigurations").get(0).getAsString());
        JsonObject trace = front.getAsJsonObject("captureTrace");
        assertEquals(640, trace.getAsJsonObject("previewResolution").get("width").getAsInt());
        Inflater inflater = new Inflater(true);
        inflater.setInput(Base64.getDecoder().decode(trace.get("vizTraceLog").getAsString()));
        byte[] header = new byte[2];
        inflater.inflate(header);
        assertArrayEquals("trace version 4, completion SUCCESS", new byte[] {4, 1}, header);
        assertEquals(OCREngine.getVersionName(), message.getAsJsonObject("lib").get("OCRVersion").getAsString());
    }
}
