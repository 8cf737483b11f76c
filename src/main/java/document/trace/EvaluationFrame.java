/*
 * Each instance holds the outcome of evaluating one frame. That outcome is whether the MRZ and QR
 * code were judged valid, and whether sharpness, glare, finger, MRZ, face image or QR code were
 * judged degraded. A shared all-false instance comes from Companion.getEmpty. TraceFrame's
 * defaulting constructor substitutes it when the evaluation argument is masked out. TraceEncoder
 * spreads the eight flags over three of its per-frame bytes, and TraceRecorder times the two
 * validity flags.
 */
package document.trace;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EvaluationFrame {

	public static final Companion Companion = new Companion(null);

	/**
	 * All eight flags are false. Fields are final and there are no setters, so one instance can be
	 * handed out to every caller.
	 */
	private final static EvaluationFrame EMPTY = new EvaluationFrame(false, false, false, false, false, false, false, false);

	private final boolean isMrzValid;

	private final boolean isQrCodeValid;

	private final boolean isSharpnessDegraded;

	private final boolean isGlareDegraded;

	private final boolean isFingerDegraded;

	private final boolean isMrzDegraded;

	private final boolean isFaceImageDegraded;

	private final boolean isQrCodeDegraded;

	public EvaluationFrame(boolean isMrzValid, boolean isQrCodeValid, boolean isSharpnessDegraded, boolean isGlareDegraded, boolean isFingerDegraded, boolean isMrzDegraded, boolean isFaceImageDegraded, boolean isQrCodeDegraded) {
		this.isMrzValid = isMrzValid;
		this.isQrCodeValid = isQrCodeValid;
		this.isSharpnessDegraded = isSharpnessDegraded;
		this.isGlareDegraded = isGlareDegraded;
		this.isFingerDegraded = isFingerDegraded;
		this.isMrzDegraded = isMrzDegraded;
		this.isFaceImageDegraded = isFaceImageDegraded;
		this.isQrCodeDegraded = isQrCodeDegraded;
	}

	/**
	 * Every flag comes from the arguments and none from this instance, so callers must pass all
	 * eight even when changing one.
	 */
	public final EvaluationFrame copy(boolean isMrzValid, boolean isQrCodeValid, boolean isSharpnessDegraded, boolean isGlareDegraded, boolean isFingerDegraded, boolean isMrzDegraded, boolean isFaceImageDegraded, boolean isQrCodeDegraded) {
		return new EvaluationFrame(isMrzValid, isQrCodeValid, isSharpnessDegraded, isGlareDegraded, isFingerDegraded, isMrzDegraded, isFaceImageDegraded, isQrCodeDegraded);
	}

	public final boolean isFaceImageDegraded() {
		return isFaceImageDegraded;
	}

	public final boolean isFingerDegraded() {
		return isFingerDegraded;
	}

	/**
	 * Compares the eight flags in declaration order and stops at the first difference.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof EvaluationFrame)) {
			return false;
		}

		EvaluationFrame that = (EvaluationFrame) other;

		if (isMrzValid != that.isMrzValid) {
			return false;
		} else if (isQrCodeValid != that.isQrCodeValid) {
			return false;
		} else if (isSharpnessDegraded != that.isSharpnessDegraded) {
			return false;
		} else if (isGlareDegraded != that.isGlareDegraded) {
			return false;
		} else if (isFingerDegraded != that.isFingerDegraded) {
			return false;
		} else if (isMrzDegraded != that.isMrzDegraded) {
			return false;
		} else if (isFaceImageDegraded != that.isFaceImageDegraded) {
			return false;
		} else if (isQrCodeDegraded != that.isQrCodeDegraded) {
			return false;
		}

		return true;
	}

	public final boolean isGlareDegraded() {
		return isGlareDegraded;
	}

	public final boolean isMrzDegraded() {
		return isMrzDegraded;
	}

	public final boolean isMrzValid() {
		return isMrzValid;
	}

	public final boolean isQrCodeDegraded() {
		return isQrCodeDegraded;
	}

	public final boolean isQrCodeValid() {
		return isQrCodeValid;
	}

	/**
	 * The first flag seeds the result with 1 or 0, and each later flag multiplies the running
	 * value by 31 before adding its bit. For example, only isMrzDegraded set gives 1 × 31 × 31 =
	 * 961, because two flags follow it.
	 */
	public int hashCode() {
		int result = isMrzValid ? 1 : 0;

		result = 31 * result + (isQrCodeValid ? 1 : 0);
		result = 31 * result + (isSharpnessDegraded ? 1 : 0);
		result = 31 * result + (isGlareDegraded ? 1 : 0);
		result = 31 * result + (isFingerDegraded ? 1 : 0);
		result = 31 * result + (isMrzDegraded ? 1 : 0);
		result = 31 * result + (isFaceImageDegraded ? 1 : 0);
		result = 31 * result + (isQrCodeDegraded ? 1 : 0);

		return result;
	}

	public final boolean isSharpnessDegraded() {
		return isSharpnessDegraded;
	}

	public String toString() {
		return "VIZEvaluationTraceFrame(" +
				"isMrzValid=" + isMrzValid + ", " +
				"isQrCodeValid=" + isQrCodeValid + ", " +
				"isSharpnessDegraded=" + isSharpnessDegraded + ", " +
				"isGlareDegraded=" + isGlareDegraded + ", " +
				"isFingerDegraded=" + isFingerDegraded + ", " +
				"isMrzDegraded=" + isMrzDegraded + ", " +
				"isFaceImageDegraded=" + isFaceImageDegraded + ", " +
				"isQrCodeDegraded=" + isQrCodeDegraded +
				")";
	}

	/**
	 * Exists only to expose the shared empty instance through getEmpty.
	 */
	public static final class Companion {

		private Companion() {}

		/**
		 * The marker argument is ignored. This overload just lets the static field construct the
		 * companion.
		 */
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final EvaluationFrame getEmpty() {
			return EMPTY;
		}

	}

}
