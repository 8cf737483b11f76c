/*
 * Collects trace frames during a capture and builds the log record. addFrame appends under a lock
 * to a list capped at 1000 frames. It also adds the time since the previous frame to nine
 * accumulators, each tied to one detection or validity flag. buildLogData reports the accumulated
 * totals and the preview resolution. It also encodes a snapshot of the frames, taken under the
 * same lock, together with the header. The header's sizes and completion are set through the
 * setters below.
 */
package document.trace;

import android.os.Build;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;
import nl.galtatia.logging.data.DimensionLog;
import nl.galtatia.logging.data.VizCaptureTrace;
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion;

public final class TraceRecorder {

	public static final Companion Companion = new Companion(null);

	/**
	 * The SDK version is taken from the running device when the recorder is created.
	 */
	private final TraceHeader header = new TraceHeader(Build.VERSION.SDK_INT);

	private final List<TraceFrame> frames = new ArrayList<>();

	private final Accumulator documentTimer = new Accumulator();

	private final Accumulator glareTimer = new Accumulator();

	private final Accumulator fingerTimer = new Accumulator();

	private final Accumulator sharpTimer = new Accumulator();

	private final Accumulator mrzTimer = new Accumulator();

	private final Accumulator mrzValidTimer = new Accumulator();

	private final Accumulator faceTimer = new Accumulator();

	private final Accumulator qrTimer = new Accumulator();

	private final Accumulator qrValidTimer = new Accumulator();

	/**
	 * Unlike the frame list, this field and the accumulators are updated outside the lock.
	 */
	private TraceFrame lastFrame;

	public final VizCaptureTrace buildLogData() {
		VizCaptureTrace logData = new VizCaptureTrace();

		logData.setPreviewResolution(toLogSize(header.getDocumentSize()));
		logData.setDocumentDetectedTime(documentTimer.getTotal());
		logData.setGlareDetectedTime(glareTimer.getTotal());
		logData.setFingerDetectedTime(fingerTimer.getTotal());
		logData.setSharpDocumentTime(sharpTimer.getTotal());
		logData.setMrzDetectedTime(mrzTimer.getTotal());
		logData.setMrzValidTime(mrzValidTimer.getTotal());
		logData.setFaceImageDetectedTime(faceTimer.getTotal());
		logData.setQrDetectedTime(qrTimer.getTotal());
		logData.setQrValidTime(qrValidTimer.getTotal());

		List<TraceFrame> frames;

		// Copies under the same lock addFrame uses, so the encoder iterates a snapshot that
		// concurrent adds cannot change.
		synchronized (this.frames) {
			frames = new ArrayList<>(this.frames);
		}

		logData.setVizTraceLog(new TraceEncoder(header, frames).encode());

		return logData;
	}

	public final void addFrame(TraceFrame frame) {
		Intrinsics.checkNotNullParameter(frame, "frame");

		synchronized (frames) {
			frames.add(frame);

			// Once the list grows past 1000 frames, the oldest is dropped, keeping the latest
			// 1000. The encoded trace then starts at a later frame with a delta of 0.
			if (frames.size() > 1000) {
				CollectionsKt.removeFirst(frames);
			}

			Unit unit = Unit.INSTANCE;
		}

		DetectionFrame detection = frame.getDetection();
		// Measured against lastFrame rather than the list, so the timers keep counting time for
		// frames that were dropped from the list.
		long delta = detection.elapsedSince(lastFrame == null ? null : lastFrame.getDetection());

		// Each timer credits this delta to the previous frame's flag, then records the current
		// frame's flag for the next call.
		this.documentTimer.accumulate(delta, detection.isDocumentDetected());
		this.glareTimer.accumulate(delta, detection.isGlareDetected());
		this.fingerTimer.accumulate(delta, detection.isFingerDetected());
		this.sharpTimer.accumulate(delta, detection.isSharpDocument());
		this.mrzTimer.accumulate(delta, detection.isMrzDetected());
		this.mrzValidTimer.accumulate(delta, frame.getEvaluation().isMrzValid());
		this.faceTimer.accumulate(delta, detection.isFaceImageDetected());
		this.qrTimer.accumulate(delta, detection.isQrCodeDetected());
		this.qrValidTimer.accumulate(delta, frame.getEvaluation().isQrCodeValid());

		lastFrame = frame;
	}

	/**
	 * A missing size becomes a null resolution in the log record.
	 */
	private final DimensionLog toLogSize(Size2 size) {
		return size != null ? DimensionLog.of(size.getWidth(), size.getHeight()) : null;
	}

	public final void setDocumentSize(int width, int height) {
		this.header.setDocumentSize(new Size2(width, height));
	}

	public final void setCompletion(CaptureCompletion completion) {
		this.header.setCompletion(completion);
	}

	public final void setMrzSize(int width, int height) {
		this.header.setMrzSize(new Size2(width, height));
	}

	public final void setFaceSize(int width, int height) {
		this.header.setFaceSize(new Size2(width, height));
	}

	public static final class Companion {

		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}

	// Sums the time spent while the previous frame had the flag set.
	private static final class Accumulator {

		private boolean wasActive;

		private long total;

		/**
		 * The duration is added only when the previous call's flag was set. For example, marks 0,
		 * 40 and 80 with flags true, true, false add 0, then 40, then 40, for a total of 80.
		 */
		public final void accumulate(long duration, boolean active) {
			if (this.wasActive) {
				this.total += duration;
			}

			this.wasActive = active;
		}

		public final long getTotal() {
			return this.total;
		}

	}

}
