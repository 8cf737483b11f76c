package app.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.mrz.CaptureSettings;
import app.mrz.ScanResult;
import app.mrz.UptimeClock;
import document.trace.EvaluationFrame;
import nl.galtatia.ocr.vizcapture.api.MRZValidation;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption;
import nl.galtatia.ocr.vizcapture.api.PageMetrics;
import nl.galtatia.ocr.vizcapture.api.PageType;
import nl.galtatia.ocr.vizcapture.api.QRCodeValidation;

/**
 * Acceptance of a full-resolution capture of a page that must carry a QR code with a Dutch BSN:
 * accepted with a valid number, refused (and so retried) with a misread one, and accepted anyway
 * when the user pressed the manual-capture button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameResultEvaluatorTest {

    private static final PageCaptureConfiguration BSN_PAGE = new PageCaptureConfiguration("Back with BSN code",
            new PageCaptureOption[]{PageCaptureOption.HAS_QR_CODE}, PageMetrics.ICAO_TD1, PageType.BACK, null,
            QRCodeValidation.DUTCH_BSN);

    // QR required (barcodeEnabled), no other check; the QR requirement is excused after 15 s.
    private static final CaptureSettings SETTINGS = new CaptureSettings(false, false, false, false, false, true,
            false, null, null, 15000L, 15000L, 15000L, MRZValidation.NO_VALIDATION);

    private static boolean accepted(String qrText, boolean manual) {
        ScanResult scan = new ScanResult(Collections.emptyList(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                null, null, null, null, null, qrText, null);
        return new FrameResultEvaluator().evaluatePreview(scan, BSN_PAGE, SETTINGS, UptimeClock.instance.now(),
                EvaluationFrame.Companion.getEmpty(), manual).isAccepted();
    }

    @Test
    public void qrCodeMustHoldValidBsnUnlessCapturedManually() {
        assertTrue(accepted("111222333", false));
        assertFalse(accepted("111222334", false));
        assertFalse(accepted(null, false));
        assertTrue(accepted("111222334", true));
    }
}
