package detection;

import vision.MetricMap;

public final class Detection {

    private Detection() {
    }

    /** A face frame's status with the metrics it was judged on. */
    public static final class DetectionResult {
        public final FaceStatus status;
        public final MetricMap metrics;

        public DetectionResult(FaceStatus status, MetricMap metrics) {
            this.status = status;
            this.metrics = metrics;
        }
    }
}
