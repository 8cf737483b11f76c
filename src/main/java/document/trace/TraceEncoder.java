/*
 * Serialises one header and a list of trace frames into a compact binary trace, then deflates it.
 * The header is four single bytes followed by the face and MRZ sizes as 16-bit pairs. Each frame
 * is a time-delta byte relative to the previous frame, four flag and count bytes, four packed
 * two-byte edges, a face count byte and eight bytes per face box. The result is raw deflate
 * output, or the uncompressed bytes if compression throws IOException.
 */
package document.trace;

import app.mrz.Edge;
import app.mrz.EdgeSet;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion;

public final class TraceEncoder {

	public static final Companion Companion = new Companion(null);

	private final TraceHeader header;

	private final List<TraceFrame> frames;

	public TraceEncoder(TraceHeader header, List<TraceFrame> frames) {
		Intrinsics.checkNotNullParameter(header, "header");
		Intrinsics.checkNotNullParameter(frames, "frames");

		this.header = header;
		this.frames = frames;
	}

	/**
	 * Bit 0 is QR code, 1 face image, 2 MRZ, 3 finger, 4 glare and 5 sharpness degradation; bits 6
	 * and 7 stay 0. For example, finger plus glare gives 0x08 | 0x10 = 0x18.
	 */
	private final byte encodeEvaluationFlags(TraceFrame frame) {
		return (byte) (
				(frame.getEvaluation().isQrCodeDegraded() ? 1 : 0) |
				((frame.getEvaluation().isFaceImageDegraded() ? 1 : 0) << 1) |
				((frame.getEvaluation().isMrzDegraded() ? 1 : 0) << 2) |
				((frame.getEvaluation().isFingerDegraded() ? 1 : 0) << 3) |
				((frame.getEvaluation().isGlareDegraded() ? 1 : 0) << 4) |
				((frame.getEvaluation().isSharpnessDegraded() ? 1 : 0) << 5)
		);
	}

	/**
	 * Null means no completion was set and maps to 0. An enum constant without a branch here
	 * throws, so any new constant needs its own code.
	 */
	private final int encodeCompletion(CaptureCompletion completion) {
		if (completion == null) {
			return 0;
		} else if (completion == CaptureCompletion.SUCCESS) {
			return 1;
		} else if (completion == CaptureCompletion.CANCELLED) {
			return 2;
		} else if (completion == CaptureCompletion.FAILURE) {
			return 3;
		}
		throw new NoWhenBranchMatchedException();
	}

	/**
	 * Writes big-endian and keeps only the low 16 bits. For example, 1080 (0x0438) becomes bytes
	 * 0x04 then 0x38.
	 */
	private final void writeShort(ByteArrayOutputStream output, int value) {
		output.write((value >> 8) & 0xff);
		output.write(value & 0xff);
	}

	// Packs an edge into 16 bits: 9 bits position, 1 bit inverted, the remaining bits angle.
	private final void writeBox(ByteArrayOutputStream output, Edge box) {
		// A null edge writes 0. The position is scaled against the header's face size, not against
		// the document size.
		int angle = box != null ? quantizeScore(box.getAngle()) : 0;
		int inverted = box != null && box.isInverted() ? 1 : 0;
		int position = box != null ? normalizeDistance(box.getPosition(), header.getFaceSize()) : 0;
		// The 511 mask keeps the position to 9 bits, so a result of -1 is stored as 511.
		// writeShort keeps only the low 6 bits of the angle. For example, position 100, inverted,
		// angle 20 gives 100 | 512 | 20480 = 21092.
		int boxValue = (position & 511) | (inverted << 9) | (angle << 10);

		writeShort(output, boxValue);
	}

	private final void writeSize(ByteArrayOutputStream output, Size2 size) {
		// A missing size still takes four zero bytes, so the header always takes 12 bytes.
		if (size == null) {
			writeShort(output, 0);
			writeShort(output, 0);
		} else {
			writeShort(output, size.getWidth());
			writeShort(output, size.getHeight());
		}
	}

	/**
	 * Writes left, top, right and bottom as four 16-bit values, eight bytes per box.
	 */
	private final void writeFaceLocation(ByteArrayOutputStream output, FaceBox bounds) {
		writeShort(output, quantizeCoordinate(bounds.getLeft()));
		writeShort(output, quantizeCoordinate(bounds.getTop()));
		writeShort(output, quantizeCoordinate(bounds.getRight()));
		writeShort(output, quantizeCoordinate(bounds.getBottom()));
	}

	private final void writeFrame(ByteArrayOutputStream output, TraceFrame frame, TraceFrame previousFrame) {
		// For the first frame there is no previous frame, so the delta byte is 0.
		long delta = frame.getDetection().elapsedSince(previousFrame == null ? null : previousFrame.getDetection());

		// This write order is the frame layout. Reordering these calls changes the binary format.
		output.write(encodeTimeDelta(delta));
		output.write(encodeEvaluationFlags(frame));
		output.write(encodeDetectionFlags(frame));
		output.write(encodePowerFlags(frame));
		output.write(encodeMrzBoxCount(frame));

		EdgeSet edges = frame.getDetection().getDocumentBorderResult();

		writeBox(output, edges.getTop());
		writeBox(output, edges.getBottom());
		writeBox(output, edges.getLeft());
		writeBox(output, edges.getRight());

		// ByteArrayOutputStream.write keeps only the low 8 bits of this count.
		output.write(frame.getDetection().getFaceLocations().size());

		for (FaceBox bounds : frame.getDetection().getFaceLocations()) {
			writeFaceLocation(output, bounds);
		}
	}

	private final void writeHeader(ByteArrayOutputStream output, TraceHeader header) {
		// A constant leading byte, followed by the completion code, the low 8 bits of the SDK
		// version and a zero byte.
		output.write(4);
		output.write(encodeCompletion(header.getCompletion()));
		output.write(header.getSdkVersion());
		output.write(0);

		writeSize(output, header.getFaceSize());
		writeSize(output, header.getMrzSize());
	}

	// Raw deflate; falls back to the uncompressed bytes on an I/O error.
	private final byte[] compress(ByteArrayOutputStream output) {
		try {
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			// Uses the default compression level. With nowrap true the output has no zlib header
			// or checksum.
			Deflater deflater = new Deflater(-1, true);
			DeflaterOutputStream compressingStream = new DeflaterOutputStream(compressed, deflater);

			try {
				compressingStream.write(output.toByteArray());
				Unit unit = Unit.INSTANCE;

				// Closing the stream flushes the final deflate block before the bytes are read.
				// end then releases the deflater's native memory.
				CloseableKt.closeFinally(compressingStream, null);
				deflater.end();

				byte[] result = compressed.toByteArray();

				Intrinsics.checkNotNullExpressionValue(result, "compressedStream.toByteArray()");

				return result;
			} catch (Throwable throwable) {
				// On any failure the stream is closed with the original throwable attached, the
				// deflater is ended, and the error is rethrown. The catch below handles it only if
				// it is an IOException.
				try {
					throw throwable;
				} catch (Throwable throwable2) {
					CloseableKt.closeFinally(compressingStream, throwable);
					deflater.end();

					throw throwable2;
				}
			}
		} catch (IOException throwable) {
			// Falls back to the raw, undeflated bytes, so a reader must be able to tell the two
			// forms apart.
			byte[] result = output.toByteArray();

			Intrinsics.checkNotNullExpressionValue(result, "this.toByteArray()");

			return result;
		}
	}

	/**
	 * Bit 0 is face image upside down, 1 MRZ upside down, 2 QR code valid and 3 power save. Bits 4
	 * to 6 hold the thermal level and bit 7 the candidate flag. For example, HIGH thermal state on
	 * a candidate frame gives (2 << 4) | 0x80 = 0xA0.
	 */
	private final byte encodeDetectionFlags(TraceFrame frame) {
		return (byte) (
				(frame.getDetection().isFaceImageUpsideDown() ? 1 : 0) |
				((frame.getDetection().isMrzUpsideDown() ? 1 : 0) << 1) |
				((frame.getEvaluation().isQrCodeValid() ? 1 : 0) << 2) |
				((frame.getDetection().getPowerState().isPowerSaveEnabled() ? 1 : 0) << 3) |
				((frame.getDetection().getPowerState().getThermalState().getLevel()) << 4) |
				((frame.isCandidate() ? 1 : 0) << 7)
		);
	}

	/**
	 * Bit 0 is QR code detected, 1 face image detected, 2 MRZ valid, 3 MRZ detected, 4 sharp, 5
	 * finger, 6 glare and 7 document detected.
	 */
	private final byte encodePowerFlags(TraceFrame frame) {
		return (byte) (
				(frame.getDetection().isQrCodeDetected() ? 1 : 0) |
				((frame.getDetection().isFaceImageDetected() ? 1 : 0) << 1) |
				((frame.getEvaluation().isMrzValid() ? 1 : 0) << 2) |
				((frame.getDetection().isMrzDetected() ? 1 : 0) << 3) |
				((frame.getDetection().isSharpDocument() ? 1 : 0) << 4) |
				((frame.getDetection().isFingerDetected() ? 1 : 0) << 5) |
				((frame.getDetection().isGlareDetected() ? 1 : 0) << 6) |
				((frame.getDetection().isDocumentDetected() ? 1 : 0) << 7)
		);
	}

	public final byte[] encode() {
		// The capacity is only a size hint; the stream grows as faces and edges are added.
		ByteArrayOutputStream output = new ByteArrayOutputStream(frames.size() * 12 + 12);

		writeHeader(output, header);

		Collection<Unit> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(frames, 10));
		// Carries the previous frame forward so each delta is measured against the frame written
		// just before it.
		TraceFrame previousFrame = null;

		for (TraceFrame frame : frames) {
			writeFrame(output, frame, previousFrame);
			results.add(Unit.INSTANCE);

			previousFrame = frame;
		}

		return compress(output);
	}

	// Encodes the delta as a 2-bit exponent and a 6-bit mantissa; 0xff marks overflow.
	private final byte encodeTimeDelta(long duration) {
		// Zero or negative deltas become 0, and deltas of 504 or more become 0xff.
		if (duration <= 0L) {
			return 0;
		} else if (duration >= 504L) {
			return -1;
		}

		int normalized = (int) duration;
		int exponent = 0;

		// Halves the value until it is below 64, counting the halvings. For example, 200 becomes
		// 100 and then 50 with exponent 2, giving (2 << 6) | 50 = 178. Dropped low bits are lost,
		// so 503 and 496 both encode as 0xFE.
		while (normalized >= 64) {
			normalized >>= 1;

			++exponent;
		}

		return (byte) ((exponent << 6) | normalized);
	}

	private final int quantizeScore(double value) {
		// Maps a value v to the truncated 2(v + 10) + 0.2. For example, 0 gives 20 and -10 gives
		// 0, and values below about 21.9 stay within 6 bits.
		return (int) ((2 * (value + 10)) + 0.2);
	}

	private final int quantizeCoordinate(float value) {
		// Scales by 65535 and truncates. For example, 0.5 becomes 32767.
		return (int) (value * 65535);
	}

	/**
	 * A missing size gives 0. Otherwise the distance is divided by half the diagonal, scaled to
	 * 512, and reduced by 1. For example, a 640×480 size has half-diagonal 400, so distance 200
	 * gives 0.5 × 512 − 1 = 255.
	 */
	private final int normalizeDistance(int distance, Size2 size) {
		if (size == null) {
			return 0;
		}

		double diagonal = Math.hypot(size.getWidth() / 2.0, size.getHeight() / 2.0);

		return (int) (((distance / diagonal) * 512) - 1);
	}

	private final byte encodeMrzBoxCount(TraceFrame frame) {
		int count = frame.getDetection().getMrzBoxes();

		if (count < 0) {
			return 0;
		} else if (count >= 255) {
			return -1;
		}

		return (byte) count;
	}

	public static final class Companion {

		private Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}

}
