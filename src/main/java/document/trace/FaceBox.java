package document.trace;

/**
 * Bounds of one detected face as fractions (0..1) of the frame width and height, as the trace
 * records them.
 */
public final class FaceBox {

	private final float left;

	private final float right;

	private final float top;

	private final float bottom;

	public FaceBox(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public final float getLeft() {
		return left;
	}

	public final float getRight() {
		return right;
	}

	public final float getTop() {
		return top;
	}

	public final float getBottom() {
		return bottom;
	}
}
