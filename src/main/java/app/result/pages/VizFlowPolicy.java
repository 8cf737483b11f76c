/*
 * Answers the yes/no questions that decide what the confirmation and result screens of a VIZ flow
 * show, and adds two helpers for personal-number checks and event tracking. Each visibility check
 * combines the flow's screen configuration, whether the flow masks personal data, and whether the
 * capture results actually hold the needed image or data. Every check except
 * requiresPersonalNumber returns false for a non-null flow that is not a VIZFlowInterface.
 * shouldShowVizResult and shouldShowVizData sit on top and combine the image, data, MRZ and QR
 * checks below them; VizResultExtractor supplies the QR value and MRZ image lookups.
 */
package app.result.pages;

import android.graphics.Bitmap;

import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.configuration.VIZResultDataMode;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ReadIDTracker;
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.VIZFlowInterface;
import com.pelmelin.mrz.results.CaptureResult;
import com.pelmelin.mrz.results.Feature;
import com.pelmelin.mrz.results.VIZResult;

import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.ocr.engine.mrz.MRZData;

public final class VizFlowPolicy {
    /**
     * Only flows implementing DocumentTypeFlowInterface can require a personal number; all others,
     * null included, answer false.
     */
    public static final boolean requiresPersonalNumber(Flow flow) {
        if (flow instanceof DocumentTypeFlowInterface) {
            return ((DocumentTypeFlowInterface) flow).shouldRequirePersonalNumber();
        }
        return false;
    }

    /**
     * Drops the event silently when there is no flow or the flow has no tracker.
     */
    public static final void trackEvent(Flow flow, ReadIDEvent readIDEvent) {
        ReadIDTracker readIDTracker;
        Intrinsics.checkNotNullParameter(readIDEvent, "event");
        if (!(flow == null || (readIDTracker = flow.getReadIDTracker()) == null)) {
            readIDTracker.trackEvent(readIDEvent);
        }
    }

    /**
     * Checks only the one capture result passed in. It returns true when the confirmation
     * configuration asks for the QR image, the QR feature has an image, and personal data is not
     * masked.
     */
    public static final boolean hasQrCodeImageOnConfirmation(Flow flow, CaptureResult captureResult) {
        Bitmap bitmap = null;
        if (flow instanceof VIZFlowInterface) {
            if (((VIZFlowInterface) flow).getVIZConfirmationScreenConfiguration().shouldShowQRCodeImage()) {
                if (captureResult != null) {
                    Feature qrCodeFeature = captureResult.getQRCodeFeature();
                    if (qrCodeFeature != null) {
                        bitmap = qrCodeFeature.getImage();
                    }
                }
                if (bitmap != null && !flow.shouldMaskPersonalData()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only that a capture result exists, not that it carries an image; masking also turns
     * this off.
     */
    public static final boolean shouldShowVizImageOnConfirmation(Flow flow, CaptureResult captureResult) {
        if (!(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).getVIZConfirmationScreenConfiguration().shouldShowVIZImage() || flow.shouldMaskPersonalData() || captureResult == null) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the QR and VIZ image checks, this one does not consult shouldMaskPersonalData, so a
     * face image can show while other images are masked.
     */
    public static final boolean hasFaceImageOnConfirmation(Flow flow, CaptureResult captureResult) {
        Bitmap bitmap = null;
        if (flow instanceof VIZFlowInterface) {
            if (((VIZFlowInterface) flow).getVIZConfirmationScreenConfiguration().shouldShowFaceImage()) {
                if (captureResult != null) {
                    Feature faceImageFeature = captureResult.getFaceImageFeature();
                    if (faceImageFeature != null) {
                        bitmap = faceImageFeature.getImage();
                    }
                }
                if (bitmap != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the result-screen configuration and succeeds when either the front or the back capture
     * holds a face image, checking front first. Masking is again not consulted.
     */
    public static final boolean hasFaceImageOnResult(Flow flow, VIZResult vizResult) {
        Intrinsics.checkNotNullParameter(flow, "<this>");
        Intrinsics.checkNotNullParameter(vizResult, "vizResult");
        CaptureResult frontCaptureResult = vizResult.getFrontCaptureResult();
        CaptureResult backCaptureResult = vizResult.getBackCaptureResult();
        if (!(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).getVIZResultScreenConfiguration().shouldShowFaceImage()) {
            return false;
        }
        Feature feature = null;
        Bitmap image = (frontCaptureResult == null || (feature = frontCaptureResult.getFaceImageFeature()) == null) ? null : feature.getImage();
        if (image == null) {
            Bitmap backImage = (backCaptureResult == null || (feature = backCaptureResult.getFaceImageFeature()) == null) ? null : feature.getImage();
            if (backImage == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same front-then-back search as hasFaceImageOnResult, but looks for QR feature
     * images and returns false whenever personal data is masked.
     */
    public static final boolean shouldShowQrCodeImageOnResult(Flow flow, VIZResult vizResult) {
        Intrinsics.checkNotNullParameter(flow, "<this>");
        Intrinsics.checkNotNullParameter(vizResult, "vizResult");
        CaptureResult frontCaptureResult = vizResult.getFrontCaptureResult();
        CaptureResult backCaptureResult = vizResult.getBackCaptureResult();
        if (!(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).getVIZResultScreenConfiguration().shouldShowQRCodeImage() || flow.shouldMaskPersonalData()) {
            return false;
        }
        Feature feature = null;
        Bitmap image = (frontCaptureResult == null || (feature = frontCaptureResult.getQRCodeFeature()) == null) ? null : feature.getImage();
        if (image == null) {
            Bitmap backImage = (backCaptureResult == null || (feature = backCaptureResult.getQRCodeFeature()) == null) ? null : feature.getImage();
            if (backImage == null) {
                return false;
            }
        }
        return true;
    }

    public static final boolean shouldShowVizImageOnResult(Flow flow, VIZResult vizResult) {
        Intrinsics.checkNotNullParameter(flow, "<this>");
        Intrinsics.checkNotNullParameter(vizResult, "vizResult");
        // Needs at least one capture result on either side; the image itself is not looked up.
        if (!(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).getVIZResultScreenConfiguration().shouldShowVIZImage() || (vizResult.getFrontCaptureResult() == null && vizResult.getBackCaptureResult() == null)) {
            return false;
        }
        if (!flow.shouldMaskPersonalData()) {
            return true;
        }
        return false;
    }

    /**
     * A null result or missing MRZ data answers false before anything else. Otherwise a data mode
     * other than NONE, MRZ text, an MRZ image or a QR value each make it true; with mode NONE and
     * none of the other three, it is false.
     */
    public static final boolean shouldShowVizData(Flow flow, VIZResult vizResult) {
        boolean shouldShow = true;
        if (!(flow instanceof VIZFlowInterface) || vizResult == null) {
            return false;
        }
        boolean showsDataMode = ((VIZFlowInterface) flow).getVIZResultScreenConfiguration().getVIZResultDataMode() != VIZResultDataMode.NONE;
        if (vizResult.getMRZData() == null) {
            return false;
        }
        if (!showsDataMode && !shouldShowMrzText(flow, vizResult.getMRZData()) && !shouldShowMrzImage(flow, vizResult) && !shouldShowQrCodeResult(flow, vizResult)) {
            shouldShow = false;
        }
        return shouldShow;
    }

    public static final boolean shouldShowVizResult(Flow flow, VIZResult vizResult) {
        // Short-circuits left to right: images, then data, then performance. A null vizResult
        // falls through to the performance setting alone, because the first two checks answer
        // false on null.
        if ((flow instanceof VIZFlowInterface) && ((VIZFlowInterface) flow).shouldShowVIZResult() && (shouldShowResultImages(flow, vizResult) || shouldShowVizData(flow, vizResult) || shouldShowPerformanceResult(flow))) {
            return true;
        }
        return false;
    }

    public static final boolean shouldShowPerformanceResult(Flow flow) {
        if (!(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).getVIZResultScreenConfiguration().shouldShowVIZPerformanceResult()) {
            return false;
        }
        return true;
    }

    public static final boolean shouldShowConfirmation(Flow flow, VIZResult vizResult, PageType pageType) {
        boolean isFrontPage;
        // A null page type counts as the back side. For example, a front page such as CNIS_FRONT
        // picks the front capture result, while null or CNIS_BACK picks the back one.
        if (pageType == null) {
            isFrontPage = false;
        } else {
            isFrontPage = PageSides.isFrontPage(pageType);
        }
        CaptureResult captureResult = null;
        if (isFrontPage) {
            if (vizResult != null) {
                captureResult = vizResult.getFrontCaptureResult();
            }
        } else if (vizResult != null) {
            captureResult = vizResult.getBackCaptureResult();
        }
        // Confirmation appears only if the flow enables it and at least one of the VIZ image, face
        // image or QR image checks passes for the chosen side.
        if (!(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).shouldShowVIZConfirmation() || (!shouldShowVizImageOnConfirmation(flow, captureResult) && !hasFaceImageOnConfirmation(flow, captureResult) && !hasQrCodeImageOnConfirmation(flow, captureResult))) {
            return false;
        }
        return true;
    }

    public static final boolean shouldShowQrCodeResult(Flow flow, VIZResult vizResult) {
        Intrinsics.checkNotNullParameter(flow, "<this>");
        Intrinsics.checkNotNullParameter(vizResult, "vizResult");
        // qrCodeValue is evaluated before the flow checks, so it runs on every call; a null or
        // empty QR value answers false.
        if (!((VizResultExtractor.qrCodeValue(vizResult) == null) || !(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).getVIZResultScreenConfiguration().shouldShowQRCodeResult())) {
            return true;
        }
        return false;
    }

    /**
     * A null flow or result answers false. Otherwise it returns true as soon as the VIZ image,
     * face image or QR image check for the result screen passes.
     */
    public static final boolean shouldShowResultImages(Flow flow, VIZResult vizResult) {
        if (flow == null || vizResult == null) {
            return false;
        }
        if (shouldShowVizImageOnResult(flow, vizResult) || hasFaceImageOnResult(flow, vizResult) || shouldShowQrCodeImageOnResult(flow, vizResult)) {
            return true;
        }
        return false;
    }

    public static final boolean shouldShowMrzImage(Flow flow, VIZResult vizResult) {
        Intrinsics.checkNotNullParameter(flow, "<this>");
        Intrinsics.checkNotNullParameter(vizResult, "vizResult");
        // The MRZ image comes from VizResultExtractor, which prefers the front capture; masking
        // hides it.
        if ((VizResultExtractor.mrzImage(vizResult) == null) || !(flow instanceof VIZFlowInterface) || !((VIZFlowInterface) flow).getVIZResultScreenConfiguration().shouldShowMRZImage() || flow.shouldMaskPersonalData()) {
            return false;
        }
        return true;
    }

    public static final boolean shouldShowMrzText(Flow flow, MRZData mrzData) {
        Intrinsics.checkNotNullParameter(flow, "<this>");
        // A null MRZ data object, null lines or a zero-length line array all count as no text and
        // answer false.
        String[] lines = mrzData == null ? null : mrzData.getLines();
        boolean noLines = true;
        if (!(lines == null || lines.length == 0)) {
            noLines = false;
        }
        if (!noLines && (flow instanceof VIZFlowInterface) && ((VIZFlowInterface) flow).getVIZResultScreenConfiguration().shouldShowMRZText()) {
            return true;
        }
        return false;
    }
}
