/*
 * An immutable width and height pair. The encoder writes each value as a big-endian 16-bit field,
 * so only values from 0 to 65535 survive unchanged.
 */
package document.trace;

public final class Size2 {

	private final int width;

	private final int height;

	public Size2(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getHeight() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

}
