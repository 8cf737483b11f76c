/*
 * Mutable header for one trace. It holds the SDK version, fixed at construction, plus document
 * size, MRZ size, face size and completion status, each null until set. The encoder writes the
 * completion, the SDK version and the face and MRZ sizes. The document size only reaches
 * TraceRecorder's logged preview resolution.
 */
package document.trace;

import nl.galtatia.ocr.vizcapture.api.CaptureCompletion;

public final class TraceHeader {

	private final int sdkVersion;

	/**
	 * Not written by the encoder; it is only read back for the log's preview resolution.
	 */
	private Size2 documentSize;

	private CaptureCompletion completion;

	private Size2 mrzSize;

	/**
	 * Besides being written to the header, this size is the scale the encoder uses for every edge
	 * position.
	 */
	private Size2 faceSize;

	public TraceHeader(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public final int getSdkVersion() {
		return sdkVersion;
	}

	public final void setDocumentSize(Size2 size) {
		documentSize = size;
	}

	public final void setCompletion(CaptureCompletion completion) {
		this.completion = completion;
	}

	public final Size2 getDocumentSize() {
		return documentSize;
	}

	public final void setMrzSize(Size2 size) {
		mrzSize = size;
	}

	public final CaptureCompletion getCompletion() {
		return completion;
	}

	public final void setFaceSize(Size2 size) {
		faceSize = size;
	}

	public final Size2 getMrzSize() {
		return mrzSize;
	}

	public final Size2 getFaceSize() {
		return faceSize;
	}

}
