/*
 * Each instance is a snapshot of one camera frame's detection results. It holds a time mark, the
 * document's edge set, flags for document, glare, finger, sharpness, MRZ, face image and QR code,
 * the MRZ box count, the face boxes and the device power state. elapsedSince measures the gap to
 * an earlier frame. Both TraceRecorder's accumulators and TraceEncoder's per-frame time byte
 * depend on that gap. equals and hashCode use all fourteen fields, so two frames are equal only
 * when every field matches.
 */
package document.trace;

import app.mrz.EdgeSet;
import app.mrz.UptimeClock.TimeMark;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class DetectionFrame {

	/**
	 * Only elapsedSince, equals, hashCode and toString read this mark.
	 */
	private final TimeMark time;

	/**
	 * The encoder reads the top, bottom, left and right edges in that order and packs each into
	 * two bytes.
	 */
	private final EdgeSet documentBorderResult;

	private final boolean documentDetected;

	private final boolean glareDetected;

	private final boolean fingerDetected;

	private final boolean sharpDocument;

	private final boolean mrzDetected;

	private final boolean mrzUpsideDown;

	private final boolean faceImageDetected;

	private final boolean faceImageUpsideDown;

	private final boolean qrCodeDetected;

	/**
	 * The encoder writes this as one byte: negative counts become 0, and counts of 255 or more
	 * become 0xff.
	 */
	private final int mrzBoxes;

	/**
	 * The encoder writes the list size as a single byte, then eight bytes per box.
	 */
	private final List<FaceBox> faceLocations;

	/**
	 * Supplies the power-save bit and the three thermal-level bits of the encoder's detection
	 * flags byte.
	 */
	private final PowerState powerState;

	/**
	 * The four reference arguments go through Kotlin's null check and fail at construction rather
	 * than later in the encoder. The booleans and the count have no range check.
	 */
	public DetectionFrame(TimeMark time, EdgeSet documentBorderResult, boolean documentDetected, boolean glareDetected, boolean fingerDetected, boolean sharpDocument, boolean mrzDetected, boolean mrzUpsideDown, boolean faceImageDetected, boolean faceImageUpsideDown, boolean qrCodeDetected, int mrzBoxes, List<FaceBox> faceLocations, PowerState powerState) {
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(documentBorderResult, "documentBorderResult");
		Intrinsics.checkNotNullParameter(faceLocations, "faceLocations");
		Intrinsics.checkNotNullParameter(powerState, "powerState");

		this.time = time;
		this.documentBorderResult = documentBorderResult;
		this.documentDetected = documentDetected;
		this.glareDetected = glareDetected;
		this.fingerDetected = fingerDetected;
		this.sharpDocument = sharpDocument;
		this.mrzDetected = mrzDetected;
		this.mrzUpsideDown = mrzUpsideDown;
		this.faceImageDetected = faceImageDetected;
		this.faceImageUpsideDown = faceImageUpsideDown;
		this.qrCodeDetected = qrCodeDetected;
		this.mrzBoxes = mrzBoxes;
		this.faceLocations = faceLocations;
		this.powerState = powerState;
	}

	/**
	 * A null previous frame yields 0, so the first frame of a sequence adds no time anywhere.
	 * Otherwise the result is this frame's time mark measured against the previous frame's mark.
	 */
	public final long elapsedSince(DetectionFrame previous) {
		return previous != null ? time.elapsedSince(previous.time) : 0L;
	}

	public final EdgeSet getDocumentBorderResult() {
		return documentBorderResult;
	}

	public final List<FaceBox> getFaceLocations() {
		return faceLocations;
	}

	public final int getMrzBoxes() {
		return mrzBoxes;
	}

	public final PowerState getPowerState() {
		return powerState;
	}

	/**
	 * Fields are compared in declaration order and the method returns at the first mismatch.
	 * Reference fields use Kotlin's null-aware equality.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof DetectionFrame)) {
			return false;
		}

		DetectionFrame that = (DetectionFrame) other;

		if (!Intrinsics.areEqual(time, that.time)) {
			return false;
		} else if (!Intrinsics.areEqual(documentBorderResult, that.documentBorderResult)) {
			return false;
		} else if (documentDetected != that.documentDetected) {
			return false;
		} else if (glareDetected != that.glareDetected) {
			return false;
		} else if (fingerDetected != that.fingerDetected) {
			return false;
		} else if (sharpDocument != that.sharpDocument) {
			return false;
		} else if (mrzDetected != that.mrzDetected) {
			return false;
		} else if (mrzUpsideDown != that.mrzUpsideDown) {
			return false;
		} else if (faceImageDetected != that.faceImageDetected) {
			return false;
		} else if (faceImageUpsideDown != that.faceImageUpsideDown) {
			return false;
		} else if (qrCodeDetected != that.qrCodeDetected) {
			return false;
		} else if (mrzBoxes != that.mrzBoxes) {
			return false;
		} else if (!Intrinsics.areEqual(faceLocations, that.faceLocations)) {
			return false;
		} else if (!Intrinsics.areEqual(powerState, that.powerState)) {
			return false;
		}

		return true;
	}

	public final boolean isDocumentDetected() {
		return documentDetected;
	}

	public final boolean isFaceImageDetected() {
		return faceImageDetected;
	}

	public final boolean isFaceImageUpsideDown() {
		return faceImageUpsideDown;
	}

	public final boolean isFingerDetected() {
		return fingerDetected;
	}

	public final boolean isGlareDetected() {
		return glareDetected;
	}

	public final boolean isMrzDetected() {
		return mrzDetected;
	}

	public final boolean isMrzUpsideDown() {
		return mrzUpsideDown;
	}

	public final boolean isQrCodeDetected() {
		return qrCodeDetected;
	}

	public final boolean isSharpDocument() {
		return sharpDocument;
	}

	/**
	 * Uses the usual 31-multiplier chain seeded with the time mark's hash. Each boolean
	 * contributes 1 or 0, which keeps the result consistent with equals.
	 */
	public int hashCode() {
		int result = time.hashCode();

		result = 31 * result + documentBorderResult.hashCode();
		result = 31 * result + (documentDetected ? 1 : 0);
		result = 31 * result + (glareDetected ? 1 : 0);
		result = 31 * result + (fingerDetected ? 1 : 0);
		result = 31 * result + (sharpDocument ? 1 : 0);
		result = 31 * result + (mrzDetected ? 1 : 0);
		result = 31 * result + (mrzUpsideDown ? 1 : 0);
		result = 31 * result + (faceImageDetected ? 1 : 0);
		result = 31 * result + (faceImageUpsideDown ? 1 : 0);
		result = 31 * result + (qrCodeDetected ? 1 : 0);
		result = 31 * result + mrzBoxes;
		result = 31 * result + faceLocations.hashCode();
		result = 31 * result + powerState.hashCode();

		return result;
	}

	public String toString() {
		// The label and field names are literal strings, so renaming fields does not change the
		// text this produces.
		return "VIZDetectionTraceFrame(" +
				"time=" + time + ", " +
				"documentBorderResult=" + documentBorderResult + ", " +
				"isDocumentDetected=" + documentDetected + ", " +
				"isGlareDetected=" + glareDetected + ", " +
				"isFingerDetected=" + fingerDetected + ", " +
				"isSharpDocument=" + sharpDocument + ", " +
				"isMrzDetected=" + mrzDetected + ", " +
				"isMrzUpsideDown=" + mrzUpsideDown + ", " +
				"isFaceImageDetected=" + faceImageDetected + ", " +
				"isFaceImageUpsideDown=" + faceImageUpsideDown + ", " +
				"isQrCodeDetected=" + qrCodeDetected + ", " +
				"mrzBoxes=" + mrzBoxes + ", " +
				"faceLocations=" + faceLocations + ", " +
				"powerState=" + powerState +
				")";
	}

}
