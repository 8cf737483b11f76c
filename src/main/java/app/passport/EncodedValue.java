package app.passport;

/**
 * Holds a value together with its byte representation.
 * 
 * @param <R>
 *            The type
 */
public class EncodedValue<R> {
	/** Byte representation */
	private byte[] bytes;
	/** Value representation */
	private R value;

	/**
	 * The array is kept as given and getBytes returns that same array, so changes made by a caller
	 * are seen here.
	 */
	EncodedValue(byte[] bytes, R value) {
		this.bytes = bytes;
		this.value = value;
	}

	/**
	 * Gets the value.
	 * 
	 * @return The value
	 */
	public R getValue() {
		return value;
	}

	/**
	 * Gets the byte representation.
	 * 
	 * @return The byte representation
	 */
	public byte[] getBytes() {
		return bytes;
	}
}
