/*
 * Pairs one frame's detection and evaluation results with a candidate flag. It is the unit that
 * TraceRecorder stores and TraceEncoder serialises, and the candidate flag ends up in bit 7 of the
 * detection flags byte.
 */
package document.trace;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TraceFrame {

	private final DetectionFrame detection;

	private final EvaluationFrame evaluation;

	private final boolean isCandidate;

	public TraceFrame(DetectionFrame detection, EvaluationFrame evaluation, boolean isCandidate) {
		Intrinsics.checkNotNullParameter(detection, "detection");
		Intrinsics.checkNotNullParameter(evaluation, "evaluation");

		this.detection = detection;
		this.evaluation = evaluation;
		this.isCandidate = isCandidate;
	}

	/**
	 * This is a Kotlin default-argument constructor. Mask bit 2 replaces the evaluation with the
	 * shared empty frame, and bit 4 forces isCandidate to false. For example, mask 6 ignores both
	 * passed values. The marker argument is unused.
	 */
	public TraceFrame(DetectionFrame detection, EvaluationFrame evaluation, boolean isCandidate, int mask, DefaultConstructorMarker marker) {
		this(detection, (mask & 2) != 0 ? EvaluationFrame.Companion.getEmpty() : evaluation, (mask & 4) != 0 ? false : isCandidate);
	}

	public final DetectionFrame getDetection() {
		return detection;
	}

	public final EvaluationFrame getEvaluation() {
		return evaluation;
	}

	public final boolean isCandidate() {
		return isCandidate;
	}

	/**
	 * Equality is structural over detection, evaluation and the candidate flag, so equal frames
	 * need equal detection snapshots including time marks.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof TraceFrame)) {
			return false;
		}

		TraceFrame that = (TraceFrame) other;

		if (!Intrinsics.areEqual(detection, that.detection)) {
			return false;
		} else if (!Intrinsics.areEqual(evaluation, that.evaluation)) {
			return false;
		} else if (isCandidate != that.isCandidate) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result = detection.hashCode();

		result = 31 * result + evaluation.hashCode();
		result = 31 * result + (isCandidate ? 1 : 0);

		return result;
	}

	public String toString() {
		return "VIZTraceFrame(detection=" + detection + ", evaluation=" + evaluation + ", isCandidate=" + isCandidate + ")";
	}

}
