/*
 * Immutable record of one capture attempt. It holds the timestamp, the full photo result, the
 * preview frame result, and the page configuration, quality criteria, features and flag that go
 * with them. BestFramePicker compares frames by the preview result's face quality and uses the
 * timestamp for its wait window.
 */
package app.camera;

import app.mrz.ScanResult;

import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;

public final class CaptureFrame {
    private final PageCaptureConfiguration config;
    private final Features features;
    private final boolean flagged;
    private final ScanResult photoResult;
    private final FrameResult previewResult;
    private final QualityCriteria quality;
    private final long timestamp;

    /**
     * Only photoResult and previewResult are checked for null here; config, quality and features
     * are accepted as null.
     */
    public CaptureFrame(long timestamp, ScanResult photoResult, FrameResult previewResult,
                        PageCaptureConfiguration config, QualityCriteria quality, Features features, boolean flagged) {
        Intrinsics.checkNotNullParameter(photoResult, "photoResult");
        Intrinsics.checkNotNullParameter(previewResult, "previewResult");
        this.timestamp = timestamp;
        this.photoResult = photoResult;
        this.previewResult = previewResult;
        this.config = config;
        this.quality = quality;
        this.features = features;
        this.flagged = flagged;
    }

    public PageCaptureConfiguration getConfig() {
        return this.config;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public Features getFeatures() {
        return this.features;
    }

    public ScanResult getPhotoResult() {
        return this.photoResult;
    }

    public FrameResult getPreviewResult() {
        return this.previewResult;
    }

    public QualityCriteria getQuality() {
        return this.quality;
    }

    /**
     * BestFramePicker compares this against the timestamps passed to isReady, so both must use the
     * same time base and unit.
     */
    public long getTimestamp() {
        return this.timestamp;
    }
}
