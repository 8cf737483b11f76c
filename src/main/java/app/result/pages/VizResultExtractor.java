/*
 * Pulls QR and MRZ data out of a VIZ result, looking at the front capture first and falling back
 * to the back capture. VizFlowPolicy uses both lookups to decide what the result screen shows.
 */
package app.result.pages;

import android.graphics.Bitmap;

import com.pelmelin.mrz.results.CaptureResult;
import com.pelmelin.mrz.results.Feature;
import com.pelmelin.mrz.results.QRCodeResult;
import com.pelmelin.mrz.results.VIZResult;

import kotlin.jvm.internal.Intrinsics;

public final class VizResultExtractor {
    public static final String qrCodeValue(VIZResult vizResult) {
        Intrinsics.checkNotNullParameter(vizResult, "vizResult");
        CaptureResult frontCaptureResult = vizResult.getFrontCaptureResult();
        CaptureResult backCaptureResult = vizResult.getBackCaptureResult();
        QRCodeResult qrCodeResult = null;
        // The back side is consulted only when the front has no QR result at all. A front QR
        // result with an empty value still wins, and the method then returns null.
        if ((frontCaptureResult == null ? null : frontCaptureResult.getQRCodeResult()) != null) {
            qrCodeResult = frontCaptureResult.getQRCodeResult();
        } else if ((backCaptureResult == null ? null : backCaptureResult.getQRCodeResult()) != null) {
            qrCodeResult = backCaptureResult.getQRCodeResult();
        }
        String qrValue = null;
        String value = qrCodeResult == null ? null : qrCodeResult.getValue();
        boolean isEmpty = true;
        // Null and empty values both become null, so callers only need to test for null.
        if (!(value == null || value.length() == 0)) {
            isEmpty = false;
        }
        if (!isEmpty && qrCodeResult != null) {
            qrValue = qrCodeResult.getValue();
        }
        return qrValue;
    }

    public static final Bitmap mrzImage(VIZResult vizResult) {
        Bitmap image;
        Bitmap frontImage;
        Intrinsics.checkNotNullParameter(vizResult, "vizResult");
        CaptureResult frontCaptureResult = vizResult.getFrontCaptureResult();
        if (frontCaptureResult != null) {
            Feature mrzFeature = frontCaptureResult.getMRZFeature();
            // A front MRZ feature without an image still falls through to the back side, unlike
            // the QR lookup.
            if (!(mrzFeature == null || (frontImage = mrzFeature.getImage()) == null)) {
                return frontImage;
            }
        }
        CaptureResult backCaptureResult = vizResult.getBackCaptureResult();
        if (backCaptureResult == null) {
            return null;
        }
        Feature backMrzFeature = backCaptureResult.getMRZFeature();
        if (backMrzFeature == null) {
            image = null;
        } else {
            image = backMrzFeature.getImage();
        }
        return image;
    }
}
