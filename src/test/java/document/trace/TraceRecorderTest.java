package document.trace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Inflater;

import app.mrz.EdgeSet;
import app.mrz.UptimeClock.TimeMark;
import nl.galtatia.logging.data.VizCaptureTrace;
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion;

/**
 * The capture trace sent with a page: flag timers and the raw-deflated binary log, from frames
 * made for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceRecorderTest {

    private static TraceFrame frame(long ms, boolean document, boolean glare, boolean mrzValid, FaceBox... faces) {
        DetectionFrame detection = new DetectionFrame(new TimeMark(ms), EdgeSet.empty(), document, glare, false,
                true, mrzValid, false, faces.length > 0, false, false, 12, Arrays.asList(faces),
                new PowerState(true, PowerState.ThermalState.HIGH));
        EvaluationFrame evaluation = new EvaluationFrame(mrzValid, false, false, glare, false, false, false, false);
        return new TraceFrame(detection, evaluation, mrzValid);
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (!inflater.finished()) {
            out.write(buffer, 0, inflater.inflate(buffer));
        }
        return out.toByteArray();
    }

    @Test
    public void framesGiveTimersAndBinaryLog() throws Exception {
        TraceRecorder recorder = new TraceRecorder();
        recorder.setFaceSize(640, 480);
        recorder.setMrzSize(1920, 1080);
        recorder.setDocumentSize(1080, 1920);
        recorder.setCompletion(CaptureCompletion.SUCCESS);
        recorder.addFrame(frame(1000, true, true, false));
        recorder.addFrame(frame(1100, true, false, true, new FaceBox(0.5f, 0.75f, 0.25f, 1f)));
        recorder.addFrame(frame(1150, false, false, true));

        VizCaptureTrace trace = recorder.buildLogData();

        // Each gap counts for the flags of the frame before it.
        assertEquals(150L, (long) trace.getDocumentDetectedTime());
        assertEquals(100L, (long) trace.getGlareDetectedTime());
        assertEquals(50L, (long) trace.getMrzValidTime());

        byte[] log = inflate(trace.getVizTraceLog());
        byte[] header = {4, 1, (byte) Build.VERSION.SDK_INT, 0, 2, (byte) 0x80, 1, (byte) 0xE0, 7, (byte) 0x80, 4, 0x38};
        assertArrayEquals(header, Arrays.copyOf(log, 12));
        // Second frame: delta 100 ms (exponent 1, 50), no degradations, candidate with power save
        // and thermal level 2, 12 MRZ boxes, four empty edges, then one face at 0..65535.
        int second = 12 + 14;
        assertEquals(0x72, log[second] & 0xFF);
        assertEquals(0, log[second + 1]);
        assertEquals(0x80 | 0x20 | 0x08, log[second + 2] & 0xFF);
        assertEquals(12, log[second + 4]);
        assertEquals(1, log[second + 13]);
        assertEquals(0x7F, log[second + 14] & 0xFF);
        assertEquals(12 + 14 + 22 + 14, log.length);
    }
}
