/*
 * Decides whether a live camera frame, a captured preview photo or a full-resolution frame is good
 * enough to accept for a document page. Each content check (MRZ, face, QR) applies only when both
 * the capture settings and the page configuration ask for it. A failed check is waived once its
 * own timeout, measured from captureStartTime, has passed. evaluate and evaluatePreview return an
 * EvaluationResult whose trace frame records which checks were validated and which were waived.
 * The quality gate relaxes over time through countFramesSince.
 */
package app.camera;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import app.mrz.CaptureSettings;
import app.mrz.MrzData;
import app.mrz.ScanResult;
import app.mrz.UptimeClock;
import app.mrz.UptimeClock.TimeMark;

import nl.galtatia.ocr.vizcapture.api.MRZValidation;
import nl.galtatia.ocr.vizcapture.api.MRZValidator;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption;

import qrcode.QrCodeValidators;

import document.trace.EvaluationFrame;

public final class FrameResultEvaluator {
    /**
     * True only when the optional timeout is set and the elapsed time exceeds it; a missing
     * timeout never counts as passed.
     */
    private final boolean isBefore(Long event, long clockTime) {
        if (event != null) {
            return event.longValue() < clockTime;
        }
        return false;
    }

    // Number of quality checks that may be skipped: one more per interval once the start delay has passed.
    private final int countFramesSince(TimeMark captureStartTime, CaptureSettings settings) {
        Long firstSeenDuration = settings.getDocumentFirstSeenAfter();
        Long capturedInterval = settings.getDocumentCapturedAfter();
        if (captureStartTime != null && firstSeenDuration != null && capturedInterval != null) {
            // Example: firstSeenAfter 2000, capturedAfter 500 and 3200 elapsed leave 1200 past the
            // delay, so 1200/500 + 1 = 3 checks may be skipped. Until the delay has passed, or if
            // any input is null, none may be skipped.
            long timePassed = UptimeClock.instance.now().elapsedSince(captureStartTime) - firstSeenDuration;
            if (timePassed > 0L) {
                return (int) (timePassed / capturedInterval) + 1;
            }
        }
        return 0;
    }

    /**
     * Counts the enabled quality checks and how many passed, then accepts when the shortfall is no
     * more than the countFramesSince allowance. With no checks enabled, required is 0 and the gate
     * always passes. With 3 required, 1 passed and an allowance of 2, it passes because 1 ≥ 1.
     */
    private final boolean passesQualityChecks(
        FrameResult result,
        CaptureSettings settings,
        TimeMark captureStartTime
    ) {
        int framesSince = countFramesSince(captureStartTime, settings);
        int required = 0;
        int passed = 0;
        if (settings.isFaceDetectionEnabled()) {
            FrameQuality frameQuality = result.getFaceResult();
            // A missing face result counts as no finger, so this check passes.
            boolean fingerDetected = frameQuality != null && Intrinsics.areEqual(frameQuality.getFinger(), Boolean.TRUE);
            Log.d("FrameResultEvaluator", "Finger detected? " + fingerDetected);
            // Plain assignment works because this is the first check counted; the later blocks add
            // to these totals.
            passed = fingerDetected ? 0 : 1;
            required = 1;
        }
        if (settings.isQrCodeEnabled()) {
            FrameQuality frameQuality = result.getFaceResult();
            // A missing face result counts as not sharp, so this check fails.
            boolean sharp = frameQuality != null && frameQuality.isSharp();
            Log.d("FrameResultEvaluator", "Sharp? " + sharp);
            required++;
            passed += sharp ? 1 : 0;
        }
        if (settings.isFlashEnabled()) {
            FrameQuality frameQuality = result.getFaceResult();
            // A missing face result counts as no glare and passes.
            boolean glare = frameQuality != null && frameQuality.isGlare();
            Log.d("FrameResultEvaluator", "Glare? " + glare);
            required++;
            passed += glare ? 0 : 1;
        }
        return passed >= required - framesSince;
    }

    public final EvaluationResult evaluate(
        FrameResult result,
        PageCaptureConfiguration matchingCaptureConfiguration,
        CaptureSettings captureSettings,
        TimeMark captureStartTime
    ) {
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(matchingCaptureConfiguration, "matchingCaptureConfiguration");
        Intrinsics.checkNotNullParameter(captureSettings, "captureSettings");
        // The quality gate uses its own time allowance, separate from the three timeouts below.
        boolean quality = passesQualityChecks(result, captureSettings, captureStartTime);
        boolean passedTimeout = false;
        boolean passedFirstSeen = false;
        boolean passedCapturing = false;
        // Without a start time no timeout can pass, so every enabled check must succeed outright.
        if (captureStartTime != null) {
            long capturingDuration = UptimeClock.instance.now().elapsedSince(captureStartTime);
            // MRZ is waived by captureTimeout, face by firstSeenTimeout and QR by fullResTimeout.
            passedFirstSeen = isBefore(captureSettings.getFirstSeenTimeout(), capturingDuration);
            passedCapturing = isBefore(captureSettings.getCaptureTimeout(), capturingDuration);
            passedTimeout = isBefore(captureSettings.getFullResTimeout(), capturingDuration);
        }
        boolean mrz;
        if (isMrzCheckEnabled(matchingCaptureConfiguration, captureSettings)) {
            mrz = result.getOcrResult() != null;
            Log.d("FrameResultEvaluator", "MRZ detected? " + mrz);
        } else {
            mrz = true;
        }
        boolean face;
        if (isFaceCheckEnabled(matchingCaptureConfiguration, captureSettings)) {
            // Both face and QR presence come from the combined face/QR result: face from
            // isFaceFound, QR from isFaceCentered.
            face = result.getFaceQRCodeResult().isFaceFound();
            Log.d("FrameResultEvaluator", "Face detected? " + face);
        } else {
            face = true;
        }
        boolean qr;
        if (isQrCheckEnabled(matchingCaptureConfiguration, captureSettings)) {
            qr = result.getFaceQRCodeResult().isFaceCentered();
            Log.d("FrameResultEvaluator", "QR code detected? " + qr);
        } else {
            qr = true;
        }
        // Acceptance also needs a mapped document border; each content check must either pass or
        // be waived by its timeout.
        boolean frameAccepted = result.getDocumentResult() instanceof BorderMatchResult.MappedBorder && quality && (mrz || passedCapturing) && (face || passedFirstSeen) && (qr || passedTimeout);
        boolean notSharp = false;
        boolean glare = false;
        boolean finger = false;
        // The degradation flags are filled only when the quality gate passed, so they mark
        // readings that the allowance or a disabled check let through. A frame that fails the gate
        // records none.
        if (quality) {
            FrameQuality frameQuality = result.getFaceResult();
            notSharp = frameQuality != null && !frameQuality.isSharp();
            glare = frameQuality != null && frameQuality.isGlare();
            finger = frameQuality != null && Intrinsics.areEqual(frameQuality.getFinger(), Boolean.TRUE);
        }
        // Both validation flags are false for live frames; the last three flags mark a check that
        // failed but was waived by its timeout.
        EvaluationFrame traceFrame = new EvaluationFrame(false, false, notSharp, glare, finger, !mrz && passedCapturing, !face && passedFirstSeen, !qr && passedTimeout);
        // The QR outcome is not carried into the result, so shouldRetry never depends on it.
        return new EvaluationResult(frameAccepted, mrz, passedCapturing, face, passedFirstSeen, traceFrame);
    }

    /**
     * Applies the same kind of decision to a captured photo. MRZ seen means the scan has a zone,
     * face means it has an MRZ rectangle, and QR means its raw text validates. forceAccept counts
     * every timeout as passed and accepts even without a bitmap.
     */
    public final EvaluationResult evaluatePreview(ScanResult scanResult, PageCaptureConfiguration matchingCaptureConfiguration, CaptureSettings captureSettings, TimeMark captureStartTime, EvaluationFrame previewTraceFrame, boolean forceAccept) {
        Intrinsics.checkNotNullParameter(matchingCaptureConfiguration, "matchingCaptureConfiguration");
        Intrinsics.checkNotNullParameter(captureSettings, "captureSettings");
        Intrinsics.checkNotNullParameter(previewTraceFrame, "previewTraceFrame");
        boolean passedFirstSeen;
        boolean passedCapturing;
        boolean passedTimeout;
        if (captureStartTime != null && !forceAccept) {
            long captureElapsed = UptimeClock.instance.now().elapsedSince(captureStartTime);
            passedFirstSeen = isBefore(captureSettings.getFirstSeenTimeout(), captureElapsed);
            passedCapturing = isBefore(captureSettings.getCaptureTimeout(), captureElapsed);
            passedTimeout = isBefore(captureSettings.getFullResTimeout(), captureElapsed);
        } else {
            // When forced, all three timeouts count as passed; when not forced and there is no
            // start time, none do.
            passedTimeout = forceAccept;
            passedCapturing = passedTimeout;
            passedFirstSeen = passedCapturing;
        }
        boolean mrz = (scanResult != null ? scanResult.getZone() : null) != null;
        Log.d("FrameResultEvaluator", "mrzSeen? " + mrz);
        boolean mrzValidated;
        if (isMrzCheckEnabled(matchingCaptureConfiguration, captureSettings)) {
            // Validation runs only when an MRZ was seen, the mode is not NO_VALIDATION and the
            // configuration has a validator. Otherwise mrz keeps its seen value and mrzValidated
            // stays false.
            if (mrz && captureSettings.getMrzValidation() != MRZValidation.NO_VALIDATION && matchingCaptureConfiguration.getMrzValidator() != null) {
                mrz = matchingCaptureConfiguration.getMrzValidator().isValid(scanResult != null ? scanResult.getZone() : null, captureSettings.getMrzValidation());
                mrzValidated = true;
            } else {
                mrzValidated = false;
            }
            Log.d("FrameResultEvaluator", "Photo passed mrz check? " + mrz);
        } else {
            mrzValidated = false;
            mrz = true;
        }
        boolean photoFaceDetected = (scanResult != null ? scanResult.getMrzRect() : null) != null;
        if (isFaceCheckEnabled(matchingCaptureConfiguration, captureSettings)) {
            Log.d("FrameResultEvaluator", "Photo passed face check? " + photoFaceDetected);
        } else {
            photoFaceDetected = true;
        }
        boolean qr;
        boolean qrValidated;
        if (isQrCheckEnabled(matchingCaptureConfiguration, captureSettings)) {
            // Missing raw text fails the QR check without validation, though fullResTimeout can
            // still waive it.
            if ((scanResult != null ? scanResult.getRawText() : null) != null) {
                // The validator is chosen from the configuration's QR validation setting.
                qr = QrCodeValidators.Companion.forValidation(matchingCaptureConfiguration.getQRCodeValidation()).validate(scanResult.getRawText());
                qrValidated = true;
            } else {
                qr = false;
                qrValidated = false;
            }
        } else {
            qr = true;
            qrValidated = false;
        }
        // The bitmap test and the three check-or-timeout terms are combined with && first, then ||
        // forceAccept overrides them all.
        boolean frameAccepted = (scanResult != null ? scanResult.getBitmap() : null) != null && (photoFaceDetected || passedFirstSeen) && (mrz || passedCapturing) && (qr || passedTimeout) || forceAccept;
        // Mask 28 keeps the preview frame's sharpness, glare and finger values.
        EvaluationFrame traceFrame = previewTraceFrame.copy(mrzValidated && mrz, qrValidated && qr, previewTraceFrame.isSharpnessDegraded(), previewTraceFrame.isGlareDegraded(), previewTraceFrame.isFingerDegraded(), !mrz && passedCapturing, !photoFaceDetected && passedFirstSeen, !qr && passedTimeout);
        return new EvaluationResult(frameAccepted, mrz, passedCapturing, photoFaceDetected, passedFirstSeen, traceFrame);
    }

    /**
     * Final MRZ gate for a full-resolution frame, returning true when the check is disabled.
     * Otherwise the OCR result must exist and, when a validation mode and validator apply, the
     * zone built from it must validate. No timeout waives this check.
     */
    public final boolean evaluateFullResMrz(FrameResult result, PageCaptureConfiguration matchingCaptureConfiguration, CaptureSettings captureSettings) {
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(matchingCaptureConfiguration, "matchingCaptureConfiguration");
        Intrinsics.checkNotNullParameter(captureSettings, "captureSettings");
        if (!isMrzCheckEnabled(matchingCaptureConfiguration, captureSettings)) {
            return true;
        }
        boolean mrzValid = result.getOcrResult() != null;
        if (mrzValid && captureSettings.getMrzValidation() != MRZValidation.NO_VALIDATION && matchingCaptureConfiguration.getMrzValidator() != null) {
            MRZValidator mrzValidator = matchingCaptureConfiguration.getMrzValidator();
            MrzData ocrResult = result.getOcrResult();
            mrzValid = mrzValidator.isValid(ocrResult != null ? ocrResult.buildZone() : null, captureSettings.getMrzValidation());
        }
        Log.d("FrameResultEvaluator", "Full res mrz check validated? " + mrzValid);
        return mrzValid;
    }

    /**
     * Each check needs both the setting and the page option; the face check is gated by
     * isFullPageOnly.
     */
    private final boolean isFaceCheckEnabled(PageCaptureConfiguration configuration, CaptureSettings settings) {
        return settings.isFullPageOnly() && configuration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE);
    }

    private final boolean isMrzCheckEnabled(PageCaptureConfiguration configuration, CaptureSettings settings) {
        return settings.isMrzEnabled() && configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ);
    }

    private final boolean isQrCheckEnabled(PageCaptureConfiguration configuration, CaptureSettings settings) {
        return settings.isBarcodeEnabled() && configuration.hasPageCaptureOption(PageCaptureOption.HAS_QR_CODE);
    }

    /**
     * Outcome of one evaluation. mrzTimedOut and faceTimedOut record whether each check's timeout
     * had passed, whether or not the check needed it.
     */
    public static final class EvaluationResult {
        private final boolean accepted;
        private final boolean mrz;
        private final boolean mrzTimedOut;
        private final boolean face;
        private final boolean faceTimedOut;
        private final EvaluationFrame traceFrame;

        public EvaluationResult(
            boolean accepted,
            boolean mrz,
            boolean mrzTimedOut,
            boolean face,
            boolean faceTimedOut,
            EvaluationFrame traceFrame
        ) {
            Intrinsics.checkNotNullParameter(traceFrame, "evaluationTraceFrame");
            this.accepted = accepted;
            this.mrz = mrz;
            this.mrzTimedOut = mrzTimedOut;
            this.face = face;
            this.faceTimedOut = faceTimedOut;
            this.traceFrame = traceFrame;
        }

        public final EvaluationFrame getTraceFrame() {
            return this.traceFrame;
        }

        public final boolean getMrzTimedOut() {
            return this.mrzTimedOut;
        }

        public final boolean getMrz() {
            return this.mrz;
        }

        public final boolean getFace() {
            return this.face;
        }

        /**
         * True while a missing face or MRZ can still appear before its timeout. For example, mrz
         * false with mrzTimedOut false gives true, and once both checks are present or waived it
         * is false.
         */
        public final boolean shouldRetry() {
            return !this.face && !this.faceTimedOut || !this.mrz && !this.mrzTimedOut;
        }

        public final boolean isAccepted() {
            return this.accepted;
        }
    }
}
